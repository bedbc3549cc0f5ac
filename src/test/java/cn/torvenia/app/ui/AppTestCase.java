package cn.torvenia.app.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.FileLock;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.StandInBackend;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in backend runs in-process on a free port and the app's fixed hosts
 * reach it through the JVM's proxy setting, as in the README's run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StandInBackend backend;
    private static FileLock deviceLock;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (System.getProperty("test.device.cleared") == null) {
            // the app keeps its database and files under the fixed /mnt/sdcard folders: start from an empty device
            System.setProperty("test.device.cleared", "true");
            // every test JVM on this machine shares these folders: wait until another run has ended (held to exit)
            new File("/mnt/sdcard").mkdirs();
            deviceLock = new RandomAccessFile("/mnt/sdcard/.tests-lock", "rw").getChannel().lock();
            for (String dir : new String[]{"/mnt/sdcard/ccwb", "/mnt/sdcard/示例新闻"}) {
                delete(new File(dir));
            }
        }
        backend = new StandInBackend(0);
        backend.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.getPort()));
    }

    protected static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** xUtils keeps the first Application it was given; each test has its own. */
    @Before
    public void pointXutilsAtThisTestsApplication() {
        ReflectionHelpers.setStaticField(x.Ext.class, "app", RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (xUtils calls back there), for at most ten seconds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        idleUntil(condition, 0);
    }

    /** The same, moving the looper's clock on by step ms each round, for screens that post their work later. */
    protected static void idleUntil(Callable<Boolean> condition, long step) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(20);
        }
    }

    /** A finger drags the list up to its end and lets go, which is when a screen asks for its next page. */
    protected static void dragToEnd(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y > -4000; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 1000, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, -4000, 0));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A small photo on disk, as the camera or the gallery leaves one. */
    protected static String photo(String name) throws Exception {
        File f = new File(app().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    /** Asks the stand-in backend directly (through the same proxy setting), e.g. to see what a screen stored. */
    protected static String get(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The code the stand-in backend "sent by SMS". */
    protected static String sentCode(String phone) throws Exception {
        return get("http://news.example/stub/verifycode?phone=" + phone);
    }

    protected static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** The activity's window, with a dialog of its own showing over it drawn on top, as a PNG (the start commands). */
    protected static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && ownerOf(dialog) == activity) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
