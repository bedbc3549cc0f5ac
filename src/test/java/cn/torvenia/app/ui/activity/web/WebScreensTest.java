/*
 * Opens the web screens the way a page does, through a JavaScriptManage bridge hosted on a plain
 * Activity, with the cw_browser_type preference choosing the screen. In these tests, 1 leads to
 * CommonWebActivity, 2 to CommonQQX5WebActivity and 3 to CommonMSWebActivity. Each started intent
 * is then built into its screen. The tests check the loaded URL, the title bar, and how the
 * screen's own bridge, registered as Android, handles logins, apps, header settings, uploads and
 * pay results.
 */
package cn.torvenia.app.ui.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.javascript.JavaScriptCallBackBase;
import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.news.CcwbShareActivity;
import cn.torvenia.app.ui.activity.user.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screens: opened through IntentToActivity, loading the page, and the bridge the page calls. */
public class WebScreensTest extends AppTestCase {

    /** The bridge as a page calls it, from an ordinary screen. */
    private static Intent openFromBridge(String browserType, String call) {
        // The plain Activity is passed as both the first and second bridge arguments, with an
        // empty callback subclass. The started intent is the one effect read back.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SystemUtils.setSharedPreferences(home, "cw_browser_type", browserType);
        JavaScriptManage bridge = new JavaScriptManage(home, home, 0, new JavaScriptCallBackBase() {
        });
        // Any call other than "news" goes to cwOpenBiz, which in these tests opens the shop page
        // from the assets.
        if (call.equals("news")) {
            bridge.ShowNewsDetail("1001");
        } else {
            bridge.cwOpenBiz();
        }
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Opens news item 1001 with browser type 1, asserts that the system web screen was chosen,
     * builds it, and advances the main looper by 200 ms so the page load is issued.
     */
    private static CommonWebActivity openNews() {
        Intent next = openFromBridge("1", "news");
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return web;
    }

    /**
     * The shadow WebView records javascript: URLs too, so this also shows the calls the screen
     * makes into the page.
     */
    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.ccwb_common_web_view)).getLastLoadedUrl();
    }

    private static JavaScriptManage bridgeOf(Activity web) {
        // The object the screen registered under the name Android, which is the bridge its page
        // calls.
        return (JavaScriptManage) shadowOf((WebView) web.findViewById(R.id.ccwb_common_web_view)).getJavascriptInterface("Android");
    }

    /** The broadcast a chosen picture sends. */
    private static Intent picture() throws Exception {
        // Both the system and X5 screens answer this broadcast by uploading the picture and then
        // calling the page.
        return new Intent("cn.torvenia.app.ui.file").putExtra("file_type", "image").putExtra("file_path", photo("chosen.jpg"));
    }

    @Test
    public void newsItemOpensItsPageInTheSystemWebScreen() {
        CommonWebActivity web = openNews();
        String url = loaded(web);
        // The detail URL carries the id and cw_android_param=1 at its start, and cw_device=android
        // further on.
        assertTrue(url, url.startsWith("http://news.example/apppage/AppNews/detail.html?cw_id=1001&cw_android_param=1"));
        assertTrue(url, url.contains("cw_device=android"));
        assertEquals("详细信息", ((TextView) web.findViewById(R.id.ccwb_common_title_bar_type_1_tv_title)).getText().toString());
    }

    @Test
    public void browserTypeThreeOpensTheXiaoIceScreen() {
        // Type 3 with the biz call loads the shop page from the assets, with cw_android_param=1 as
        // its first parameter.
        Intent next = openFromBridge("3", "biz");
        assertEquals(CommonMSWebActivity.class.getName(), next.getComponent().getClassName());
        CommonMSWebActivity web = Robolectric.buildActivity(CommonMSWebActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(loaded(web), loaded(web).startsWith("file:///android_asset/ccwbbiz/index.html?cw_android_param=1"));
    }

    @Test
    public void x5ScreenGetsTheThirdPartyLoginTheUploadAndThePayResult() throws Exception {
        // With type 2 the news call opens the X5 screen. Its X5 WebView's getUrl reports the
        // latest load, javascript: calls included.
        Intent next = openFromBridge("2", "news");
        assertEquals(CommonQQX5WebActivity.class.getName(), next.getComponent().getClassName());
        CommonQQX5WebActivity web = Robolectric.buildActivity(CommonQQX5WebActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        com.tencent.smtt.sdk.WebView x5 = web.findViewById(R.id.ccwb_common_web_view);
        assertTrue(x5.getUrl(), x5.getUrl().startsWith("http://news.example/apppage/AppNews/detail.html?cw_id=1001&"));
        // a news page gets the share button
        assertEquals(View.VISIBLE, web.findViewById(R.id.ccwb_common_title_bar_type_1_layout_right).getVisibility());

        // The otherlogin broadcast reaches the page as a loginSuccess call with the login_data
        // JSON passed through unchanged.
        Intent login = new Intent("cn.torvenia.app.ui.otherlogin");
        login.putExtra("login_data", "{\"login_id\":\"local-qq\"}");
        web.sendBroadcast(login);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:loginSuccess({\"login_id\":\"local-qq\"});", x5.getUrl());

        // The picture is uploaded before the page hears of it, so the callback URL is awaited.
        web.sendBroadcast(picture());
        idleUntil(() -> x5.getUrl().startsWith("javascript:openAppImageCallback("));

        // The bridge sits on the X5 view's inner system WebView. appCallPay starts
        // CcwbPayActivity, and that screen's unpaid answer makes the X5 screen load the order url.
        JavaScriptManage bridge = (JavaScriptManage) shadowOf((WebView) x5.getView()).getJavascriptInterface("Android");
        bridge.appCallPay("{\"appid\":\"wx1\",\"url\":\"http://news.example/order.html\"}");
        Intent pay = shadowOf(web).getNextStartedActivity();
        Robolectric.buildActivity(cn.torvenia.app.ui.activity.user.CcwbPayActivity.class, pay).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("http://news.example/order.html", x5.getUrl());
    }

    @Test
    public void bridgeStoresTheLoginItIsGiven() {
        CommonWebActivity web = openNews();
        // With success "true", the call stores the id and name, sends the login broadcast and
        // closes the screen. It is the first broadcast in this test, hence get(0).
        bridgeOf(web).getUserInfo("{\"success\":\"true\",\"name\":\"小明\",\"user_id\":\"1\",\"head_pic_path\":\"h.png\",\"bg_pic_path\":\"\"}");
        assertEquals("1", SystemUtils.getSharedPreferences(web, "ccwb_v5_userid"));
        assertEquals("小明", SystemUtils.getSharedPreferences(web, "ccwb_v5_username"));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("cn.torvenia.app.ui.login", sent.getAction());
        assertEquals("login", sent.getStringExtra("action"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeAddsOpensAndDeletesApps() throws Exception {
        // The apps table is emptied first so that addApp adds id 5 afresh. openApp also closes the
        // web screen, and delApp removes the row along with its del broadcast.
        CommonWebActivity web = openNews();
        XutilsManage.getDbManager().delete(SubDao.class);
        JavaScriptManage bridge = bridgeOf(web);
        bridge.addApp("5", "财经", "", "default", "");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("add", sent.get(sent.size() - 1).getStringExtra("action"));
        bridge.openApp("5");
        assertEquals("open", sent.get(sent.size() - 1).getStringExtra("action"));
        assertTrue(web.isFinishing());
        bridge.delApp("5");
        assertEquals("del", sent.get(sent.size() - 1).getStringExtra("action"));
        assertNull(XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", "5").findFirst());
    }

    @Test
    public void bridgeOpensScreensAndHandsSettingsToTheScreen() throws Exception {
        final CommonWebActivity web = openNews();
        JavaScriptManage bridge = bridgeOf(web);
        // openShare starts the share screen with cw_type news, and cwLogin starts LoginActivity.
        bridge.openShare("1001");
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals(CcwbShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("news", share.getStringExtra("cw_type"));
        bridge.cwLogin();
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        bridge.cwHeadBarConfig("{\"type\":\"1\",\"title\":\"配置标题\"}");
        bridge.setHeadBarVisible("false");
        // The header config and the visibility change are applied through the looper, so the new
        // title and the hidden bar show only after this idle.
        ShadowLooper.idleMainLooper();
        assertEquals("配置标题", ((TextView) web.findViewById(R.id.ccwb_common_title_bar_type_1_tv_title)).getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.ccwb_common_title_bar_layout).getVisibility());

        // the page calls back on the bridge's own thread: the screen is closed on the UI thread only
        Thread js = new Thread(() -> bridge.commonBack());
        js.start();
        js.join();
        // join ensures commonBack has returned, yet the screen stays open until the looper runs
        // the close it posted.
        assertFalse(web.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
    }

    @Test
    public void chosenPictureIsUploadedAndHandedToThePage() throws Exception {
        CommonWebActivity web = openNews();
        web.sendBroadcast(picture());
        // The upload result reaches the page as a getFileInfo javascript: URL that carries the
        // success text.
        idleUntil(() -> loaded(web).startsWith("javascript:getFileInfo("));
        assertTrue(loaded(web), loaded(web).contains("上传成功"));
    }
}
