/*
 * Covers the video recording screen started by the bridge's openAppVideo. With camera and
 * microphone granted, a 3000 ms hold on the record button must yield one broadcast of type video
 * that points at an existing .mp4 file, and the screen must finish. A 1000 ms hold must show a
 * toast, broadcast nothing and keep the screen and its button. Without the permissions the button
 * is absent until the prompt's OK is clicked, the request is answered as granted and the looper
 * runs.
 */
package cn.torvenia.app.ui.activity.function;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import cn.torvenia.app.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** openAppVideo: hold to film, release to broadcast the file and close. */
public class VideoRecordActivityTest extends MediaTestCase {

    /**
     * Returns the activity built from the Intent that openAppVideo started. Permissions have to be
     * granted before this call for the record button to be in the layout.
     */
    private VideoRecordActivity open() {
        bridge().openAppVideo();
        return started(VideoRecordActivity.class);
    }

    @Test
    public void holdRecordsAndBroadcastsTheFile() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoRecordActivity activity = open();
        Button button = activity.findViewById(R.id.ccwb_broke_add_video_btn_start);
        touch(button, MotionEvent.ACTION_DOWN);
        wait(3000);
        touch(button, MotionEvent.ACTION_UP);
        // A short idle after the release lets any work the release queued on the main looper run
        // before the broadcasts are read.
        wait(10);

        List<Intent> sent = fileBroadcasts();
        assertEquals(1, sent.size());
        assertEquals("video", sent.get(0).getStringExtra("file_type"));
        File file = new File(sent.get(0).getStringExtra("file_path"));
        assertTrue(file.isFile());
        assertTrue(file.getName().endsWith(".mp4"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooShortDropsTheFileAndStays() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoRecordActivity activity = open();
        Button button = activity.findViewById(R.id.ccwb_broke_add_video_btn_start);
        touch(button, MotionEvent.ACTION_DOWN);
        wait(1000);
        touch(button, MotionEvent.ACTION_UP);

        assertEquals("视频录制时间太短,请重新录制", ShadowToast.getTextOfLatestToast());
        assertTrue(fileBroadcasts().isEmpty());
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.ccwb_broke_add_video_btn_start));
    }

    @Test
    public void asksForCameraAndMicrophoneFirst() {
        VideoRecordActivity activity = open();
        // Without the permissions granted, the record button has not been put in the layout yet.
        assertNull(activity.findViewById(R.id.ccwb_broke_add_video_btn_start));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.ccwb_permission_ok).performClick();
        // These are the permissions the screen requested once OK was clicked, and camera is
        // expected to come first.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        shadowOf(app()).grantPermissions(asked);
        // Request code 100 and two GRANTED results imitate the system's answer, and the grants
        // just above make the screen's own permission checks agree with it.
        activity.onRequestPermissionsResult(100, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        wait(10);
        assertNotNull(activity.findViewById(R.id.ccwb_broke_add_video_btn_start));
    }
}
