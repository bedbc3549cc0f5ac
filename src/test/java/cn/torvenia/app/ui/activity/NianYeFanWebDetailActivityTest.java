/*
 * Tests the special-event web screen and its entry form. NianYeFanWebDetailActivity loads the URL
 * from its intent into a WebView and exposes a JavaScriptManage bridge named "Android". It sends
 * link clicks through its WebViewClient. Its more button either asks for a login or opens
 * AddNianYeFanActivity with the same news id. The form test leaves fields empty one at a time to
 * see the toast each check gives. It then sends a full entry and looks for it on the page the
 * server returns.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The special page (web page with the app bridge) and taking part in it with a topic, phone, text and photos. */
public class NianYeFanWebDetailActivityTest extends OldVersionTestCase {

    @Test
    public void pageAsksToLogInBeforeTakingPartAndReloadsForTheUser() throws Exception {
        // The u parameter holds a placeholder user value, which the final reload replaces with the
        // logged-in user's id.
        Intent it = new Intent().putExtra("news_id", "1013").putExtra("news_url", "http://portal.example/stub/nyf.html?u=u_000");
        NianYeFanWebDetailActivity a = Robolectric.buildActivity(NianYeFanWebDetailActivity.class, it).setup().get();
        WebView web = view(a, R.id.web_detail_content);
        assertEquals("http://portal.example/stub/nyf.html?u=u_000", shadowOf(web).getLastLoadedUrl());
        view(a, R.id.web_detail_layout_more).performClick();
        // While logged out, the more button starts LoginActivity for a result instead of opening
        // the form.
        Intent login = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        logIn("1");
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        view(a, R.id.web_detail_layout_more).performClick();
        // After the login result the same button opens the form at once and passes the news id
        // along.
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(AddNianYeFanActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1013", add.getStringExtra("news_id"));

        // A downward pull on the swipe layout reloads the page, and the reloaded URL carries u_1
        // for user 1 in place of the placeholder.
        pull(view(a, R.id.ccwb_plugin_home_default_swp), 50, 300);
        assertEquals("http://portal.example/stub/nyf.html?u=u_1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void thePagesBackCallGoesBackInThePageThenClosesTheScreen() throws Exception {
        Intent it = new Intent().putExtra("news_id", "1013").putExtra("news_url", "http://portal.example/stub/nyf.html?u=u_000");
        NianYeFanWebDetailActivity a = Robolectric.buildActivity(NianYeFanWebDetailActivity.class, it).setup().get();
        WebView web = view(a, R.id.web_detail_content);
        // the loaded page, then a link followed in it
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://portal.example/stub/nyf.html?u=u_000#list");
        JavaScriptManage bridge = (JavaScriptManage) shadowOf(web).getJavascriptInterface("Android");
        bridge.commonBack();
        // The bridge's work is run on the main thread, so the looper is idled before the effect is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The second call leads to the screen finishing rather than another step back.
        bridge.commonBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndOneOnThePagesSiteStays() throws Exception {
        Intent it = new Intent().putExtra("news_id", "1013").putExtra("news_url", "http://portal.example/stub/nyf.html?u=u_000");
        NianYeFanWebDetailActivity a = Robolectric.buildActivity(NianYeFanWebDetailActivity.class, it).setup().get();
        WebView web = view(a, R.id.web_detail_content);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the page's own host is loaded in the WebView itself and reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://portal.example/stub/nyf.html?page=2"));
        assertEquals("http://portal.example/stub/nyf.html?page=2", shadowOf(web).getLastLoadedUrl());
        // A link to another host is also reported as handled but is not loaded. The last loaded
        // URL stays the same, and an ACTION_VIEW intent for that link is started instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/"));
        assertEquals("http://portal.example/stub/nyf.html?page=2", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/", browser.getDataString());
    }

    @Test
    public void takingPartNeedsAPhotoATopicAPhoneAndText() throws Exception {
        logIn("1");
        final AddNianYeFanActivity a = Robolectric.buildActivity(AddNianYeFanActivity.class,
                new Intent().putExtra("news_id", "1013")).setup().get();
        final Button send = view(a, R.id.home_center_btn_rigth);
        // Send is clicked until the photo check's toast shows. With no photo chosen, that check
        // answers first, before the topic, phone or text are looked at.
        waitFor(() -> {
            send.performClick();
            return "请选择至少一张图片".equals(ShadowToast.getTextOfLatestToast());
        });
        // The phone field is filled from the logged-in user's data, which arrives after the screen
        // is built.
        waitFor(() -> ((EditText) view(a, R.id.nianyefan_edt_tel)).getText().length() > 0);
        assertEquals("13800000001", ((EditText) view(a, R.id.nianyefan_edt_tel)).getText().toString());

        // The gallery request asks for at most 3 pictures through its maxpic extra.
        assertEquals(3, pickFromGallery(a, R.id.nianyefan_gv_grid, "dish.jpg").getIntExtra("maxpic", 0));

        send.performClick();
        assertEquals("请选择一个主题", ShadowToast.getTextOfLatestToast());
        view(a, R.id.nianyefan_layout_info).performClick();
        // Item 1 of the topic dialog sets the topic label shown beside the field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("团圆时刻", ((TextView) view(a, R.id.nianyefan_tv_zt)).getText().toString());
        send.performClick();
        assertEquals("请填写描述内容", ShadowToast.getTextOfLatestToast());
        ((EditText) view(a, R.id.nianyefan_edt_info)).setText("我家的团圆饭");
        send.performClick();
        // A successful entry gives a toast saying it is under review, and the page fetched from
        // the server then contains the text.
        waitFor(() -> "添加成功,审核通过后将显示在页面上".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get("http://portal.example/stub/nyf.html").contains("我家的团圆饭"));
    }
}
