/*
 * Tests SplashActivity's three start paths. A first start with permissions granted fills
 * preferences and the database and shows five guide pages, the last of which leads home. A later
 * start with a WelcomeAdDao already stored shows the ad, which can be skipped or tapped. A start
 * without permissions shows the permission dialog, asks again after a refusal and goes on after a
 * grant. StartTestCase supplies grantAll, pref, db, next, waitFor and PERMISSIONS; next reads
 * started activities newest first.
 */
package cn.torvenia.app.ui.activity.splash;

import android.app.AlertDialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.FixedSubDao;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.dao.WelcomeAdDao;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.home.HomeActivity;
import cn.torvenia.app.ui.activity.web.CommonWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends StartTestCase {

    @Test
    public void firstStartShowsTheGuidePagesAndTheLastLeadsHome() throws Exception {
        grantAll();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.ccwb_welcome_layout_page).getVisibility() == View.VISIBLE);
        // The check waits until the fixed app list can be read back from the database, before
        // reading its first entry.
        idleUntil(() -> db().findAll(FixedSubDao.class) != null);
        // The first start stores a token, the city and the fixed and subscribed app lists.
        assertTrue(pref("ccwb_v5_appToken").length() > 0);
        assertEquals("北京市", pref("city"));
        assertEquals("首页", db().findAll(FixedSubDao.class).get(0).getName());
        assertEquals("本地", db().selector(SubDao.class).where("subId", "=", "2").findFirst().getName());

        ViewPager pager = splash.findViewById(R.id.ccwb_welcome_layout_view_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // The pager jumps to the last page without animation. That page's fragment view exists
        // only after layout, which is why the waitFor follows.
        pager.setCurrentItem(4, false);
        waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView() != null);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView().findViewById(R.id.ccwb_welcome_page_go).performClick();
        // The last page's go button starts home and finishes the splash.
        next(splash, HomeActivity.class);
        assertTrue(splash.isFinishing());
    }

    /** A later start that shows the ad a start before stored, with its link. */
    private static SplashActivity laterStartWithStoredAd(String url) throws Exception {
        grantAll();
        // the guide pages were seen with this version
        SystemUtils.setSharedPreferences(app(), "isFirst",
                app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName);
        // An empty file is enough, because the ad is read from filePath rather than downloaded.
        File picture = new File(app().getCacheDir(), "ad.png");
        new FileOutputStream(picture).close();
        WelcomeAdDao ad = new WelcomeAdDao();
        ad.setWid("1");
        ad.setPic("http://news.example/stub/pic/ad.png");
        ad.setFilePath(picture.getPath());
        ad.setTime("3000");
        ad.setIsfull("false");
        ad.setUrl(url);
        db().save(ad);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.ccwb_welcome_layout_ad).getVisibility() == View.VISIBLE);
        return splash;
    }

    @Test
    public void laterStartShowsTheStoredAdUntilSkipped() throws Exception {
        // An empty url gives an ad with no link.
        SplashActivity splash = laterStartWithStoredAd("");
        TextView time = splash.findViewById(R.id.ccwb_welcome_tv_time);
        assertTrue(time.getText().toString(), time.getText().toString().endsWith("秒后跳过"));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ccwb_welcome_img_ad_logo_layout).getVisibility());
        // Tapping the countdown area skips the rest of the ad and leads home.
        splash.findViewById(R.id.ccwb_welcome_layout_time).performClick();
        waitFor(splash::isFinishing);
        next(splash, HomeActivity.class);
    }

    @Test
    public void tappedAdOpensTheStoredAdsLinkWithoutAppInitsAnswer() throws Exception {
        // The previous proxy port is restored in finally so later tests reach the backend again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // no network: auth and appInit fail
        try {
            SplashActivity splash = laterStartWithStoredAd("http://news.example/apppage/AppNews/detail.html?cw_id=1002");
            // The stored link is opened even though appInit never answered.
            splash.findViewById(R.id.ccwb_welcome_img_ad).performClick();
            waitFor(splash::isFinishing);
            // the ad's page is started after home (the latest comes first)
            assertEquals("http://news.example/apppage/AppNews/detail.html?cw_id=1002",
                    next(splash, CommonWebActivity.class).getStringExtra("url"));
            next(splash, HomeActivity.class);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void missingPermissionAsksAgainWhenRefusedAndGoesOnWhenGranted() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without grantAll, setup shows the permission dialog at once.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ccwb_permission_ok).performClick();
        // All of PERMISSIONS are requested in one call.
        assertEquals(PERMISSIONS.length, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);

        int[] refused = new int[PERMISSIONS.length];
        // -1 is PackageManager.PERMISSION_DENIED for each permission.
        java.util.Arrays.fill(refused, -1);
        splash.onRequestPermissionsResult(100, PERMISSIONS, refused);
        // A refusal shows a new dialog instance and fetches no token.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("", pref("ccwb_v5_appToken"));

        grantAll();
        // A new int array is zero-filled, and 0 is PERMISSION_GRANTED, so every permission counts
        // as granted and the start goes on to fetch a token.
        splash.onRequestPermissionsResult(100, PERMISSIONS, new int[PERMISSIONS.length]);
        idleUntil(() -> pref("ccwb_v5_appToken").length() > 0);
    }
}
