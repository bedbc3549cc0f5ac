/*
 * Exercises the hold-to-record audio screen opened through the bridge's openAppAudio. Touches go
 * straight to the record button, and the main looper is advanced between them, so the length of a
 * hold is simulated time. A 3000 ms hold, or one left down for 31000 ms, must produce exactly one
 * file broadcast of type sound and finish the screen. A 500 ms hold must show the retry toast,
 * broadcast nothing and leave the screen open. Recordings the tests create are deleted at the end
 * of each case.
 */
package cn.torvenia.app.ui.activity.function;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import cn.torvenia.app.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** openAppAudio: hold to record, release to hand the recording to the page. */
public class SoundRecordActivityTest extends MediaTestCase {

    private Button open() {
        // RECORD_AUDIO is granted before the screen is started, so it already holds the permission
        // when it is created.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        bridge().openAppAudio();
        return started(SoundRecordActivity.class).findViewById(R.id.ccwb_broke_add_video_btn_start);
    }

    @Test
    public void holdRecordsAndHandsTheFileOn() {
        Button button = open();
        // open returns only the button, so the activity is reached through the context that
        // inflated the button.
        SoundRecordActivity activity = (SoundRecordActivity) button.getContext();
        touch(button, MotionEvent.ACTION_DOWN);
        wait(3000);
        touch(button, MotionEvent.ACTION_UP);

        List<Intent> sent = fileBroadcasts();
        assertEquals(1, sent.size());
        assertEquals("sound", sent.get(0).getStringExtra("file_type"));
        // file_second arrives as a string, and a 3000 ms hold is expected to read as "3".
        assertEquals("3", sent.get(0).getStringExtra("file_second"));
        String path = sent.get(0).getStringExtra("file_path");
        // The file must have a 14-digit name with an .mp3 suffix under the audio folder; the path
        // is also the assertion message, so a mismatch shows it.
        assertTrue(path, path.matches("/mnt/sdcard/ccwb/audio/\\d{14}\\.mp3"));
        assertTrue(new File(path).isFile());
        assertTrue(activity.isFinishing());
        new File(path).delete();
    }

    @Test
    public void holdingPastTheLimitStopsAndHandsTheFileOn() {
        Button button = open();
        SoundRecordActivity activity = (SoundRecordActivity) button.getContext();
        touch(button, MotionEvent.ACTION_DOWN);
        // No ACTION_UP is sent, because 31000 ms is past the recording limit and the screen must
        // stop and broadcast on its own.
        wait(31000);

        List<Intent> sent = fileBroadcasts();
        assertEquals(1, sent.size());
        assertEquals("sound", sent.get(0).getStringExtra("file_type"));
        assertTrue(activity.isFinishing());
        new File(sent.get(0).getStringExtra("file_path")).delete();
    }

    @Test
    public void shortPressAsksAgain() {
        File dir = new File("/mnt/sdcard/ccwb/audio");
        // The folder's existing files are listed first, so that only files this test leaves behind
        // are deleted at the end.
        List<String> before = Arrays.asList(dir.exists() ? dir.list() : new String[0]);
        Button button = open();
        touch(button, MotionEvent.ACTION_DOWN);
        wait(500);
        touch(button, MotionEvent.ACTION_UP);

        assertEquals("时间太短，请重新录制", ShadowToast.getTextOfLatestToast());
        assertTrue(fileBroadcasts().isEmpty());
        assertFalse(((SoundRecordActivity) button.getContext()).isFinishing());
        for (String name : dir.list()) {
            if (!before.contains(name)) {
                new File(dir, name).delete();
            }
        }
    }
}
