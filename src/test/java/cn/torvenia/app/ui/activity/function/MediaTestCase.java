package cn.torvenia.app.ui.activity.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.ui.AppTestCase;

import static org.robolectric.Shadows.shadowOf;

/** Media screens are opened by a web page through the bridge; these helpers play the page and the finger. */
public abstract class MediaTestCase extends AppTestCase {

    /** A page that hosts the bridge, as the web screens do. */
    protected Activity page;

    protected JavaScriptManage bridge() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        return new JavaScriptManage(page, page, 0, null);
    }

    /** Starts the screen the bridge asked for, from the Intent it sent. */
    protected <T extends Activity> T started(Class<T> cls) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    protected static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The "cn.torvenia.app.ui.file" broadcasts sent so far. */
    protected List<Intent> fileBroadcasts() {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("cn.torvenia.app.ui.file".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
