package cn.torvenia.app.ui;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.Callable;

import backend.StandInBackend;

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

    private static void delete(File file) {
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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
