/*
 * Overlay control bar for VideoPlayerView with back, title, play/pause, seek bar, time text and
 * full-screen toggle. It starts hidden. show() makes it visible, starts a once-per-second progress
 * refresh and schedules hiding after SHOW_TIME, and hide() cancels both. VideoPlayerView links
 * itself in through setMediaPlayer and toggles the bar on touch, while back and full-screen taps
 * go to the caller's listeners.
 */
package cn.torvenia.app.ui.custom.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.media.callback.FullScreenCallBack;
import cn.torvenia.app.ui.custom.media.callback.VideoBackListener;

/**
 * 视频控制条: 顶部返回+标题, 底部播放/暂停、进度条、时间、全屏. 点视频显示, 3秒后自动隐藏.
 */
public class MediaController extends FrameLayout {
    /**
     * Milliseconds the bar stays up after the last call to show().
     */
    private static final int SHOW_TIME = 3000;

    private VideoPlayerView player;
    private FullScreenCallBack fullScreenCallBack;
    private VideoBackListener videoBackListener;
    private TextView ccwb_media_controller_title;
    private TextView ccwb_media_controller_play;
    private TextView ccwb_media_controller_time;
    private SeekBar ccwb_media_controller_seekbar;

    /**
     * Posted on this view's message queue; removeCallbacks in show and hide cancels a pending run.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reschedules itself only while visible, so the loop ends once hide() sets GONE; hide
            // also removes any pending run.
            if (getVisibility() == View.VISIBLE) {
                postDelayed(this, 1000);
            }
        }
    };

    public MediaController(Context context, FullScreenCallBack fullScreenCallBack) {
        super(context);
        this.fullScreenCallBack = fullScreenCallBack;
        LayoutInflater.from(context).inflate(R.layout.ccwb_media_controller, this);
        ccwb_media_controller_title = (TextView) findViewById(R.id.ccwb_media_controller_title);
        ccwb_media_controller_play = (TextView) findViewById(R.id.ccwb_media_controller_play);
        ccwb_media_controller_time = (TextView) findViewById(R.id.ccwb_media_controller_time);
        ccwb_media_controller_seekbar = (SeekBar) findViewById(R.id.ccwb_media_controller_seekbar);
        findViewById(R.id.ccwb_media_controller_back).setOnClickListener(onClickListener);
        findViewById(R.id.ccwb_media_controller_fullscreen).setOnClickListener(onClickListener);
        ccwb_media_controller_play.setOnClickListener(onClickListener);
        ccwb_media_controller_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        ccwb_media_controller_title.setText(title);
    }

    public void setVideoBackEvent(VideoBackListener videoBackListener) {
        this.videoBackListener = videoBackListener;
    }

    void setMediaPlayer(VideoPlayerView player) {
        this.player = player;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Removing before posting keeps a single refresh loop and a single hide timer. Repeated
        // calls restart the countdown instead of stacking timers.
        removeCallbacks(progressTask);
        post(progressTask);
        removeCallbacks(hideTask);
        postDelayed(hideTask, SHOW_TIME);
    }

    public void hide() {
        setVisibility(View.GONE);
        removeCallbacks(progressTask);
        removeCallbacks(hideTask);
    }

    /**
     * Called by VideoPlayerView on each touch down.
     */
    void toggle() {
        if (getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    private void updateProgress() {
        // Nothing is updated until a player has been linked.
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // The seek bar range is the duration in milliseconds, and both values are 0 before the
        // player is prepared. Example: at 3 500 ms of 75 000 ms the text reads 00:03/01:15.
        ccwb_media_controller_seekbar.setMax(duration);
        ccwb_media_controller_seekbar.setProgress(position);
        ccwb_media_controller_time.setText(formatTime(position) + "/" + formatTime(duration));
        ccwb_media_controller_play.setText(player.isPlaying() ? R.string.ccwb_media_pause : R.string.ccwb_media_play);
    }

    private String formatTime(int ms) {
        // Minutes are not wrapped at 60, so a 90-minute video shows 90:00.
        int seconds = ms / 1000;
        // Locale.US keeps ASCII digits whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ccwb_media_controller_back:
                    if (videoBackListener != null) {
                        videoBackListener.back();
                    }
                    break;
                case R.id.ccwb_media_controller_fullscreen:
                    if (fullScreenCallBack != null) {
                        fullScreenCallBack.changeScreen();
                    }
                    break;
                case R.id.ccwb_media_controller_play:
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.pause();
                        } else {
                            player.start();
                        }
                    }
                    // Calling show() after play or pause refreshes the button label and restarts
                    // the hide timer.
                    show();
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser filters out the setProgress calls made by updateProgress; without it every
            // refresh would trigger a seek.
            if (fromUser && player != null) {
                player.seekTo(progress);
                show();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
