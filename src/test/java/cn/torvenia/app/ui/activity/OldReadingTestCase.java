package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.ui.AppTestCase;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The old version's reading screens: its device preferences, log-in and the waits its delayed handlers need. */
public abstract class OldReadingTestCase extends AppTestCase {

    /** The screens save pictures under this fixed SD-card folder; a test run removes what it made there. */
    protected static final File SD = new File("/mnt/sdcard/示例新闻");
    private File made;

    @After
    public void removeSdFiles() {
        if (made != null) {
            delete(made);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    @Before
    public void oldStartPrefs() {
        made = !SD.getParentFile().exists() ? SD.getParentFile() : !SD.exists() ? SD : null;
        // written by the old start (WelcomeActivity) before any list is shown
        SystemUtils.setSharedPreferences(RuntimeEnvironment.getApplication(), "devicewidth", "480");
        SystemUtils.setSharedPreferences(RuntimeEnvironment.getApplication(), "density", "1.5");
    }

    /** What the log-in screen stores (seed user 1 may post to lives). */
    protected static void logIn(String userId) {
        SystemUtils.setSharedPreferences(RuntimeEnvironment.getApplication(), "ccwb_v5_userid", userId);
        SystemUtils.setSharedPreferences(RuntimeEnvironment.getApplication(), "ccwb_v5_loginname", "13800000001");
    }

    /** Runs the main looper, moving its clock on (the screens wait 1-4 s before loading), until cond holds. */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    /** A drag on a pull-to-refresh view from y to y (down: to > from). */
    protected static void pull(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, from + (to - from) / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** A small photo on disk, as the camera or the gallery leaves one. */
    protected static String photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    /** Asks the stand-in backend directly (through the same proxy setting), e.g. to see what a screen stored. */
    protected static String post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://news.example/ios/news2_0/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    protected static <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }
}
