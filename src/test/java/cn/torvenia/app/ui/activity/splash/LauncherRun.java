package cn.torvenia.app.ui.activity.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.home.HomeActivity;
import cn.torvenia.app.ui.activity.home.HomeGuideActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=LauncherRun): the stand-in backend, then the app started from its
 * launcher as a user starts it on a fresh install, through the permission dialog, the guide pages and the home guide to
 * home; then started again, through the stored splash ad to home. Each screen passed is left as a PNG in
 * target/launcher-run/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LauncherRun extends StartTestCase {

    private final File dir = new File("target/launcher-run");
    private int shot;

    @Test
    public void startFromTheLauncherToHome() throws Exception {
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashActivity splash = (SplashActivity) start(launcher);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        screenshot(splash, "permission-dialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.ccwb_permission_ok).performClick();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(asked);
        splash.onRequestPermissionsResult(100, asked, new int[asked.length]);
        waitFor(() -> splash.findViewById(R.id.ccwb_welcome_layout_default).getVisibility() == View.VISIBLE);
        screenshot(splash, "splash");

        waitFor(() -> splash.findViewById(R.id.ccwb_welcome_layout_page).getVisibility() == View.VISIBLE);
        ViewPager pager = splash.findViewById(R.id.ccwb_welcome_layout_view_viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            settle();
            screenshot(splash, "guide-page-" + (i + 1));
        }
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView().findViewById(R.id.ccwb_welcome_page_go).performClick();
        HomeActivity home = (HomeActivity) follow(splash);

        HomeGuideActivity guide = (HomeGuideActivity) follow(home);
        screenshot(guide, "home-guide-1");
        guide.findViewById(R.id.ccwb_guid_img_1).performClick();
        screenshot(guide, "home-guide-2");
        guide.findViewById(R.id.ccwb_guid_img_2).performClick();
        waitForHome(home);
        declineUpdate(home, "home-update-check");
        screenshot(home, "home");

        // started again: the splash ad stored by the first start, its countdown, then home
        SplashActivity again = (SplashActivity) start(launcher);
        waitFor(() -> again.findViewById(R.id.ccwb_welcome_layout_ad).getVisibility() == View.VISIBLE);
        settle();
        screenshot(again, "splash-ad");
        waitFor(again::isFinishing);
        HomeActivity home2 = (HomeActivity) follow(again);
        waitForHome(home2);
        declineUpdate(home2, "home-again-update-check");
        screenshot(home2, "home-again");
        System.out.println("launcher run: " + shot + " screenshots in " + dir.getAbsolutePath());
    }

    /** Lets the screen lay out and its pictures arrive. */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static Activity follow(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Home's first fixed app shows its channel tabs and the first channel's news. */
    private static void waitForHome(HomeActivity home) throws Exception {
        waitFor(() -> {
            RecyclerView list = home.findViewById(R.id.ccwb_home_app_view).findViewById(R.id.ccwb_common_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        settle();
    }

    /** Home's silent update check finds a newer version: its dialog, then "取消" as a user would. */
    private void declineUpdate(HomeActivity home, String name) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ownerOf(ShadowDialog.getLatestDialog()) == home);
        screenshot(home, name);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        settle();
    }

    private void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity, new File(dir, String.format("%02d-%s.png", ++shot, name)));
    }
}
