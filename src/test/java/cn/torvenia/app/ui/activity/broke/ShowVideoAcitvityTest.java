/*
 * Drives the video screen the way a web page would, through the bridge, while a MediaInfoProvider
 * on ShadowMediaPlayer decides what each data source the player opens looks like. The main looper
 * is then advanced past the open delay. The first case records every opened source and expects
 * exactly one, the requested path, with the loading overlay going from visible to gone and the
 * player playing. The second gives every source no media info and expects an error toast and the
 * screen finishing.
 */
package cn.torvenia.app.ui.activity.broke;

import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.function.MediaTestCase;
import cn.torvenia.app.ui.custom.media.VideoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** showVideo(path): the player opens the path two seconds in, and plays it once prepared. */
public class ShowVideoAcitvityTest extends MediaTestCase {

    private static final String PATH = "http://res.upload.example/video/tip.mp4";

    @Test
    public void playsThePath() {
        final List<DataSource> opened = new ArrayList<DataSource>();
        // Each source the player opens is recorded and described as 60000 ms long with a 300 ms
        // preparation delay, so preparation can finish inside the wait below.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                opened.add(source);
                return new ShadowMediaPlayer.MediaInfo(60000, 300);
            }
        });
        bridge().showVideo(PATH);
        ShowVideoAcitvity activity = started(ShowVideoAcitvity.class);
        View overlay = activity.findViewById(R.id.ccwb_commond_layout_init_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // 2500 ms covers the two-second delay before the path is opened plus the 300 ms
        // preparation (2000 + 300 = 2300).
        wait(2500);
        assertEquals(1, opened.size());
        assertEquals(DataSource.toDataSource(activity, Uri.parse(PATH)), opened.get(0));
        assertEquals(View.GONE, overlay.getVisibility());
        VideoPlayerView player = activity.findViewById(R.id.ccwb_commond_video_preview_play_videoview);
        assertTrue(player.isPlaying());
    }

    @Test
    public void unplayablePathClosesTheScreen() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Returning null gives the shadow player no media info for any source, so opening
                // the path cannot succeed.
                return null;
            }
        });
        // This case enters through cwOpenVideo, and the screen is built from whatever Intent that
        // call started.
        bridge().cwOpenVideo(PATH);
        ShowVideoAcitvity activity = started(ShowVideoAcitvity.class);
        wait(2500);
        assertEquals("视频解析错误，请稍后再试....", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
