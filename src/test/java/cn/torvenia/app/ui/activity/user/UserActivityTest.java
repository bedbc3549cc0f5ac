/*
 * Builds UserActivity with and without a stored user id and checks the head name, the weather, the
 * red dots and where each tile leads. tap clicks a view and returns the next activity the screen
 * started. login sends the login broadcast and then drains the main looper, so the screen's
 * receiver has run before the next assertion.
 */
package cn.torvenia.app.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.broke.CcwbAskActivity;
import cn.torvenia.app.ui.activity.setting.SettingActivity;
import cn.torvenia.app.ui.activity.web.CommonWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre logged out and logged in: name, pictures, red dots, weather, tiles, the login broadcast. */
public class UserActivityTest extends AppTestCase {

    /**
     * getNextStartedActivity consumes the intent it returns, so each tap sees only the start its
     * own click caused, or null if it started nothing.
     */
    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void login(Activity a, String action) {
        Intent intent = new Intent("cn.torvenia.app.ui.login");
        intent.putExtra("action", action);
        a.sendBroadcast(intent);
        // Idling runs the receiver that sendBroadcast queued; before that, the screen has not
        // reacted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggedOutSendsToLoginThenReloadsOnLoginAndClosesOnLogout() throws Exception {
        // Logged out, the head name shows the login prompt, and both the name and the favourites
        // tile lead to LoginActivity.
        Activity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("登录", text(a, R.id.ccwb_user_head_name_tv));
        assertEquals(LoginActivity.class.getName(), tap(a, R.id.ccwb_user_head_name_tv).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), tap(a, R.id.ccwb_home_user_head_layout_function_1).getComponent().getClassName());

        // LoginActivity stores the user and broadcasts "login": the centre loads the user from the server
        SystemUtils.setSharedPreferences(a, "ccwb_v5_userid", "1");
        login(a, "login");
        idleUntil(() -> text(a, R.id.ccwb_user_head_name_tv).equals("小明"));

        // A logout broadcast finishes the centre with no wait beyond the idle inside login.
        login(a, "logout");
        assertTrue(a.isFinishing());
    }

    @Test
    public void loggedInShowsUserWeatherAndOpensTiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The user, name and city are stored on the application before the screen is built, so its
        // first display already shows the city in the title bar.
        SystemUtils.setSharedPreferences(app, "ccwb_v5_userid", "1");
        SystemUtils.setSharedPreferences(app, "ccwb_v5_username", "小明");
        SystemUtils.setSharedPreferences(app, "city", "北京市");
        Activity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("北京市", text(a, R.id.ccwb_common_title_bar_tv_right));
        // The weather and the user's pictures come from the server, so both are awaited together
        // before their values are checked.
        idleUntil(() -> text(a, R.id.ccwb_home_user_head_tmstat_tv).equals("多云")
                && SystemUtils.getSharedPreferences(a, "ccwb_v5_userpic").length() > 0);
        assertEquals("9℃", text(a, R.id.ccwb_user_head_tm_tv));
        assertTrue(SystemUtils.getSharedPreferences(a, "ccwb_v5_userpic2").endsWith(".png"));
        // user 1 has a tip-off with an answer and no favourites
        assertEquals(View.VISIBLE, a.findViewById(R.id.ccwb_home_user_head_layout_function_img_3).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ccwb_home_user_head_layout_function_img_1).getVisibility());
        // A logged-in user gets the background image view shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ccwb_user_bg_user_img).getVisibility());

        // Each tap reads only its own started intent. Favourites open CommonWebActivity on
        // collect.html, the cart tile gives an asset URL, and the other tiles open the ask,
        // my-apps and settings screens.
        Intent fav = tap(a, R.id.ccwb_home_user_head_layout_function_1);
        assertEquals(CommonWebActivity.class.getName(), fav.getComponent().getClassName());
        assertTrue(fav.getStringExtra("url").endsWith("/apppage/AppUser/collect.html"));
        assertEquals("file:///android_asset/ccwbbiz/index.html#/cart", tap(a, R.id.ccwb_user_setting_layout_4).getStringExtra("url"));
        assertEquals(CcwbAskActivity.class.getName(), tap(a, R.id.ccwb_home_user_head_layout_function_3).getComponent().getClassName());
        assertEquals(AppManageActivity.class.getName(), tap(a, R.id.ccwb_home_user_head_layout_function_4).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(a, R.id.ccwb_user_setting_layout_7).getComponent().getClassName());
    }

    @Test
    public void cartTileOpensTheShopPageFromTheAppsAssets() throws Exception {
        SystemUtils.setSharedPreferences(app(), "ccwb_v5_userid", "1");
        Activity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The intent the cart tile started is fed straight into CommonWebActivity, so the page
        // loaded is the one the tile asked for.
        Activity web = Robolectric.buildActivity(CommonWebActivity.class, tap(a, R.id.ccwb_user_setting_layout_4)).setup().get();
        WebView view = web.findViewById(R.id.ccwb_common_web_view);
        idleUntil(() -> shadowOf(view).getLastLoadedUrl() != null, 100);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/ccwbbiz/index.html#/cart"));
        // the WebView reads a file:///android_asset/ page from the app's assets
        web.getAssets().open(url.substring("file:///android_asset/".length()).split("[#?]")[0]).close();
    }
}
