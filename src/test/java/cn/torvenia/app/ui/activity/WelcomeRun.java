package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.ui.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's second start command (mvn test -Dtest=WelcomeRun): the stand-in backend, then the older version
 * started from its own start, WelcomeActivity, through its new-year guide to its drawer home; the column tabs, both
 * drawers and column edit.
 * Each screen passed is left as a PNG in target/welcome-run/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class WelcomeRun extends OldVersionTestCase {

    private final File dir = new File("target/welcome-run");
    private int shot;

    @Test
    public void startFromWelcomeToTheDrawerHome() throws Exception {
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        // the old version last started yesterday: within getColumn.wb's period its start shows the new-year guide
        SystemConfig.setSharedPreferences(app(), "locTime", LocalDate.now().minusDays(1).toString());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();
        screenshot(welcome, "welcome");
        waitFor(welcome::isFinishing);
        WelcomPicActivity guide = Robolectric.buildActivity(WelcomPicActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        settle(guide);
        screenshot(guide, "welcome-pic");
        guide.findViewById(R.id.welcome_pic_tv_tiaoguo).performClick(); // skip
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null); // the update check: the stand-in offers 5.1
        settle(home);
        screenshot(home, "home-update-check");
        ShadowDialog.getLatestDialog().dismiss();
        final ListView news = OldHomeTest.list(home, 0, R.id.home_news_listview);
        waitFor(() -> OldHomeTest.rows(news) > 0);
        settle(home);
        screenshot(home, "home-news");

        ViewPager pager = home.findViewById(R.id.home_center_page);
        String[] tabs = {"news", "pictures", "local", "topic", "live"};
        for (int i = 1; i < tabs.length; i++) {
            home.findViewById(R.id.home_center_title).findViewWithTag(i).performClick();
            assertEquals(i, pager.getCurrentItem());
            settle(home);
            screenshot(home, "home-tab-" + tabs[i]);
        }

        home.findViewById(R.id.home_center_btn_left).performClick();
        settle(home);
        screenshot(home, "left-drawer");
        home.findViewById(R.id.home_center_btn_left).performClick();
        home.findViewById(R.id.home_center_btn_rigth).performClick();
        settle(home);
        screenshot(home, "right-drawer");

        home.findViewById(R.id.home_right_layout1).performClick();
        Activity edit = Robolectric.buildActivity(ColumnEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle(edit);
        screenshot(edit, "column-edit");
        System.out.println("welcome run: " + shot + " screenshots in " + dir.getAbsolutePath());
    }

    /** Lets the screen lay out, its pictures arrive and a drawer slide (it moves as it is drawn). */
    private static void settle(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(canvas);
            Thread.sleep(30);
        }
    }

    private void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity, new File(dir, String.format("%02d-%s.png", ++shot, name)));
    }
}
