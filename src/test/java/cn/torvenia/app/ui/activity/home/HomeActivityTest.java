/*
 * Drives the home screen end to end against stored apps. It covers the foot bar, the fixed home
 * page with its channel tabs and list, web apps that load with cw_android_param=1, the app panel,
 * adding and deleting an app, push messages, and the file receivers that channel pages register.
 * Every case except the first stores isFirstGuid as true so the guide is not shown. Asynchronous
 * loads are waited for with waitFor or idleUntil, each given a condition on the views, the
 * database or the preferences.
 */
package cn.torvenia.app.ui.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.ar.ARShowActivity;
import cn.torvenia.app.ui.activity.home.fragment.IndexView;
import cn.torvenia.app.ui.activity.splash.StartTestCase;
import cn.torvenia.app.ui.activity.user.AppManageActivity;
import cn.torvenia.app.ui.activity.user.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends StartTestCase {

    /**
     * storeApps runs before each case so the app list the home screen reads is already stored.
     */
    @Before
    public void apps() throws Exception {
        storeApps();
    }

    /**
     * push_msg may be null; when it is set, its JSON tells home what to open on start.
     */
    private static HomeActivity home(String pushMsg) {
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class).putExtra("push_msg", pushMsg)).setup().get();
    }

    @Test
    public void firstHomeShowsTheGuideAndOpensTheFixedAppWithItsChannels() throws Exception {
        HomeActivity home = home(null);
        // With isFirstGuid unset, the first screen home is expected to start is the guide.
        next(home, HomeGuideActivity.class);
        LinearLayout foot = home.findViewById(R.id.ccwb_home_foot_sclayout_function_linearLayout);
        // The foot bar holds four entries, one of which is 问答.
        assertEquals(4, foot.getChildCount());
        assertNotNull(findText(foot, "问答"));
        assertNotNull(findText(home.findViewById(R.id.ccwb_home_foot_bar_function_index), "首页"));

        FrameLayout appView = home.findViewById(R.id.ccwb_home_app_view);
        LinearLayout tabs = appView.findViewById(R.id.ccwb_home_index_list_head_item_column_linearLayout);
        // The fixed app's page is expected to show three channel tabs once its channels arrive,
        // and then a list holding more than one row.
        waitFor(() -> tabs.getChildCount() == 3);
        assertNotNull(findText(tabs, "推荐"));
        RecyclerView list = appView.findViewById(R.id.ccwb_common_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
    }

    @Test
    public void appsOpenAsChannelPagesOrWebPages() throws Exception {
        SystemUtils.setSharedPreferences(app(), "isFirstGuid", "true");
        HomeActivity home = home(null);
        LinearLayout foot = home.findViewById(R.id.ccwb_home_foot_sclayout_function_linearLayout);
        FrameLayout content = home.findViewById(R.id.ccwb_home_content_view);

        ((View) findText(foot, "问答").getParent()).performClick();
        // The 问答 entry opens as a web page in the content area, with JavaScript enabled and
        // cw_android_param=1 in its URL.
        WebView web = content.findViewById(R.id.ccwb_common_web_view);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://app.example/apppage/AppAsk/ask_index.html?cw_android_param=1"));

        // 本地 is opened for the first time: its ad page comes up over its channel page
        ((View) findText(foot, "本地").getParent()).performClick();
        // Opening 本地 starts the ad screen asynchronously, so the test waits for a pending start
        // before taking it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent ad = next(home, CcwbAdActivity.class);
        // The ad Intent carries the app's id as cw_appid, and the ad page's WebView must load the
        // url extra.
        assertEquals("2", ad.getStringExtra("cw_appid"));
        assertNotNull(findText(content, "本地"));
        CcwbAdActivity adPage = Robolectric.buildActivity(CcwbAdActivity.class, ad).setup().get();
        String adUrl = shadowOf((WebView) adPage.findViewById(R.id.ccwb_ad_web_view)).getLastLoadedUrl();
        assertTrue(adUrl, adUrl.startsWith(ad.getStringExtra("url")));
    }

    /** Home (its guide seen) with the app panel open, once the panel's list has come. */
    private static RecyclerView appPanel() throws Exception {
        SystemUtils.setSharedPreferences(app(), "isFirstGuid", "true");
        HomeActivity home = home(null);
        // The foot bar's app button opens the panel inside ccwb_home_app_view, and its list counts
        // as loaded once it holds more than one row.
        home.findViewById(R.id.ccwb_home_foot_bar_function_app).performClick();
        RecyclerView list = home.findViewById(R.id.ccwb_home_app_view).findViewById(R.id.ccwb_common_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list;
    }

    @Test
    public void appPanelShowsEveryGroupOfApps() throws Exception {
        RecyclerView list = appPanel();
        // Scrolling to the last row makes the recycler bind the later groups, so a label near the
        // end such as 财经 can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> findText(list, "财经") != null);
        assertNotNull(findText(list, "问答"));
    }

    @Test
    public void appAddedOnThePanelShowsInTheFootBarAndCanBeDeletedAfterLogin() throws Exception {
        RecyclerView list = appPanel();
        // Scrolling to position 2 brings 天气 into view, and its plus button sits in the row two
        // parents above its label.
        list.scrollToPosition(2);
        waitFor(() -> findText(list, "天气") != null);

        ((ViewGroup) findText(list, "天气").getParent().getParent()).findViewById(R.id.ccwb_home_app_plus_layout).performClick();
        // The list's context is the home activity, which owns the foot bar.
        LinearLayout foot = ((Activity) list.getContext()).findViewById(R.id.ccwb_home_foot_sclayout_function_linearLayout);
        waitFor(() -> findText(foot, "天气") != null);
        // Adding the app makes five foot entries and stores a SubDao row with subId 3 and type
        // url.
        assertEquals(5, foot.getChildCount());
        assertEquals("url", db().selector(SubDao.class).where("subId", "=", "3").findFirst().getType());

        // Deletion is checked after a login: AppManageActivity lists the apps, and its delete
        // button must remove the stored row.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ccwb_login_edt_tel)).setText("13800000001");
        ((EditText) login.findViewById(R.id.ccwb_login_edt_pwd)).setText("123456");
        login.findViewById(R.id.ccwb_login_btn_login).performClick();
        waitFor(login::isFinishing);
        RecyclerView mine = Robolectric.buildActivity(AppManageActivity.class).setup().get().findViewById(R.id.ccwb_common_list);
        mine.findContainingViewHolder(findText(mine, "天气")).itemView.findViewById(R.id.ccwb_appmanage_list_layout_del).performClick();
        waitFor(() -> db().selector(SubDao.class).where("subId", "=", "3").findFirst() == null);
    }

    @Test
    public void appThatAPageAddedOpensAtItsUrl() throws Exception {
        SystemUtils.setSharedPreferences(app(), "isFirstGuid", "true");
        HomeActivity home = home(null);
        LinearLayout foot = home.findViewById(R.id.ccwb_home_foot_sclayout_function_linearLayout);
        FrameLayout content = home.findViewById(R.id.ccwb_home_content_view);
        ((View) findText(foot, "问答").getParent()).performClick();
        WebView asked = content.findViewById(R.id.ccwb_common_web_view);
        // The bridge is the object registered on the WebView under the name Android, the same
        // object a page's script would call.
        JavaScriptManage page = (JavaScriptManage) shadowOf(asked).getJavascriptInterface("Android");
        // Adding app 3 with type url and a web address puts it in the foot bar; openApp then
        // replaces the shown WebView with one that loads that address.
        page.addApp("3", "天气", "", "url", "http://app.example/apppage/AppWeather/index.html");
        waitFor(() -> findText(foot, "天气") != null);
        page.openApp("3");
        // The wait requires a different WebView instance, because the old one keeps reporting its
        // own last URL.
        waitFor(() -> content.findViewById(R.id.ccwb_common_web_view) != asked
                && shadowOf((WebView) content.findViewById(R.id.ccwb_common_web_view)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) content.findViewById(R.id.ccwb_common_web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://app.example/apppage/AppWeather/index.html?cw_android_param=1"));
    }

    @Test
    public void reopenedHomePageLeavesNoReplacedPageListening() throws Exception {
        SystemUtils.setSharedPreferences(app(), "isFirstGuid", "true");
        HomeActivity home = home(null);
        // The receiver count with the fixed home page shown is the baseline. Switching pages back
        // and forth must not raise it, since a higher count would mean a replaced page kept its
        // receiver.
        long listening = shownPageReceivers(home, R.id.ccwb_home_app_view);
        View fixedHome = (View) findText(home.findViewById(R.id.ccwb_home_foot_bar_function_index), "首页").getParent();
        fixedHome.performClick();
        assertEquals(listening, shownPageReceivers(home, R.id.ccwb_home_app_view));
        home.findViewById(R.id.ccwb_home_foot_bar_function_app).performClick();
        fixedHome.performClick();
        assertEquals(listening, shownPageReceivers(home, R.id.ccwb_home_app_view));
        ((View) findText(home.findViewById(R.id.ccwb_home_foot_sclayout_function_linearLayout), "首页").getParent()).performClick();
        // Opening 首页 from the foot bar shows the page in the content view instead, and that must
        // add no receiver either.
        assertEquals(listening, shownPageReceivers(home, R.id.ccwb_home_content_view));
    }

    /** Waits until the page shown in the given container has its channel tabs, then counts as fileReceivers does. */
    private static long shownPageReceivers(HomeActivity home, int container) throws Exception {
        // Counting only after the three tabs appear means the newly shown page has finished
        // setting up before receivers are counted.
        LinearLayout tabs = home.findViewById(container).findViewById(R.id.ccwb_home_index_list_head_item_column_linearLayout);
        waitFor(() -> tabs.getChildCount() == 3);
        return fileReceivers();
    }

    /** Receivers of a chosen file (a photo or a recording), which each channel web page registers. */
    private static long fileReceivers() {
        // Counts every registered receiver whose filter has the file action, across the whole app.
        return shadowOf(app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("cn.torvenia.app.ui.file")).count();
    }

    @Test
    public void homeFollowsThePushMessageItWasStartedWith() throws Exception {
        SystemUtils.setSharedPreferences(app(), "isFirstGuid", "true");
        // The push JSON's function ar makes home start the AR screen, and that screen's back
        // button must finish it.
        HomeActivity home = home("{\"success\":\"true\",\"url\":\"\",\"function\":\"ar\"}");
        ARShowActivity ar = Robolectric.buildActivity(ARShowActivity.class, next(home, ARShowActivity.class)).setup().get();
        ar.findViewById(R.id.ccwb_ar_show_back).performClick();
        assertTrue(ar.isFinishing());
    }

    @Test
    public void logoutDoesNotFollowThePushMessageAgain() throws Exception {
        SystemUtils.setSharedPreferences(app(), "isFirstGuid", "true");
        HomeActivity home = home("{\"success\":\"true\",\"url\":\"\",\"function\":\"ar\"}");
        next(home, ARShowActivity.class);
        // After the logout broadcast is handled, every further start queued by home is drained,
        // and none of them may be the AR screen.
        app().sendBroadcast(new Intent("cn.torvenia.app.ui.login").putExtra("action", "logout"));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent again = shadowOf(home).getNextStartedActivity(); again != null; again = shadowOf(home).getNextStartedActivity()) {
            assertTrue(!ARShowActivity.class.getName().equals(again.getComponent().getClassName()));
        }
    }

    @Test
    public void appUnknownToTheServerWithNothingCachedShowsTheFailurePage() throws Exception {
        SystemUtils.setSharedPreferences(app(), "isFirstGuid", "true");
        // An IndexView for id 999, which the server does not know and nothing has cached, must end
        // on the failure layout with the loading view hidden.
        View page = new IndexView(home(null), "999").getView();
        View fail = page.findViewById(R.id.ccwb_common_fail_layout);
        waitFor(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.common_layout_load).getVisibility());
    }

    @Test
    public void loggedInHomeFetchesTheUserPictures() throws Exception {
        SystemUtils.setSharedPreferences(app(), "isFirstGuid", "true");
        // With a user id stored, home must fetch the user's picture; the test idles until the
        // ccwb_v5_userpic preference ends with head1.png.
        SystemUtils.setSharedPreferences(app(), "ccwb_v5_userid", "1");
        home(null);
        idleUntil(() -> pref("ccwb_v5_userpic").endsWith("head1.png"));
    }
}
