package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshGridView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The old version's screens: their device preferences, log-in and the waits their delayed handlers need. */
public abstract class OldVersionTestCase extends AppTestCase {

    /** The screens save pictures under this fixed SD-card folder; a test run removes what it made there. */
    protected static final File SD = new File("/mnt/sdcard/示例新闻");
    private File made;

    @After
    public void removeSdFiles() {
        if (made != null) {
            delete(made);
        }
    }

    @Before
    public void oldStartPrefs() {
        made = !SD.getParentFile().exists() ? SD.getParentFile() : !SD.exists() ? SD : null;
        // written by the old start (WelcomeActivity) before any list is shown
        SystemUtils.setSharedPreferences(app(), "devicewidth", "480");
        SystemUtils.setSharedPreferences(app(), "density", "1.5");
    }

    /** What the log-in screen stores (seed user 1 may post to lives). */
    protected static void logIn(String userId) {
        SystemUtils.setSharedPreferences(app(), "ccwb_v5_userid", userId);
        SystemUtils.setSharedPreferences(app(), "ccwb_v5_loginname", "13800000001");
    }

    /** Runs the main looper, moving its clock on (the screens wait 1-4 s before loading), until cond holds. */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        idleUntil(cond, 500);
    }

    /** A drag on a pull-to-refresh view from y to y (down: to > from). */
    protected static void pull(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, from + (to - from) / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** The pull view's tips (its header and footer) are hidden again: the refresh or load has ended. */
    protected static boolean tipsHidden(ViewGroup pv) {
        return pv.getChildAt(0).getVisibility() == View.GONE && pv.getChildAt(2).getVisibility() == View.GONE;
    }

    /** The device's media store: a gallery of these photos; scanning a camera target gives back its address. */
    public static class Media extends ContentProvider {
        static String[] paths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            for (String p : paths) {
                c.addRow(new Object[] {p});
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    protected static void mediaStore(String... photos) {
        Media.paths = photos;
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    /** Taps the photo grid's "add" cell (its last) and picks a source: 0 the camera, 1 the gallery picker. */
    protected static Intent tapAdd(Activity a, int gridId, int source) {
        GridView grid = ((PullToRefreshGridView) view(a, gridId)).getRefreshableView();
        int last = grid.getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return shadowOf(a).peekNextStartedActivityForResult().intent;
    }

    /** Adds photos through the gallery picker, which leaves their scaled copies in SystemConfig.picArray. */
    protected static Intent pickFromGallery(Activity a, int gridId, String... names) throws Exception {
        Intent picker = tapAdd(a, gridId, 1);
        assertEquals(ImageSelectActivity.class.getName(), picker.getComponent().getClassName());
        SystemConfig.picArray = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            SystemConfig.picArray[i] = photo(names[i]);
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, null);
        return picker;
    }

    /** The camera comes back with a photo saved where it was asked to save it. */
    protected static void takePhoto(Activity a, Intent camera) throws Exception {
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        Files.copy(new File(photo("camera.jpg")).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Posts a form to an old endpoint of the stand-in backend directly, e.g. to see what a screen stored. */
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
