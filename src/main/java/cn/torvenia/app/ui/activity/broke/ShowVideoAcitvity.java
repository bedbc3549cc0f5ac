/*
 * Plays one video, taken from the "path" intent extra, in a custom player view with a status panel
 * that shows accumulated setup text. onCreate injects the annotated views, and initView wires the
 * controller and the info, seek, completion, controller-event and error listeners, then starts a
 * two-second timer. Only when that timer finishes does loadVideoData hand the URI to the player
 * and register the prepared listener that hides the panel and progress wheel. tp_info is shared
 * text that initAnimation, getDeviceInfo, onPrepared and the error listener each append to before
 * rewriting the panel. onPause and onResume keep the play position in LastPosition, and onDestroy
 * cancels the pending timer.
 */
package cn.torvenia.app.ui.activity.broke;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomFragmentActivity;
import cn.torvenia.app.ui.custom.media.MediaController;
import cn.torvenia.app.ui.custom.media.VideoPlayerView;
import cn.torvenia.app.ui.custom.media.callback.FullScreenCallBack;
import cn.torvenia.app.ui.custom.media.callback.VideoBackListener;
import cn.torvenia.app.ui.custom.progress.ProgressWheel;

import com.elvishew.xlog.XLog;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 *
 * 视频预览
 */
public class ShowVideoAcitvity extends CustomFragmentActivity {

    /**
     * 视频
     **/
    @ViewInject(R.id.ccwb_commond_video_preview_play_videoview)
    private VideoPlayerView ccwb_commond_video_preview_play_videoview;
    /**
     * BaseLayout
     **/
    @ViewInject(R.id.ccwb_commond_layout_init_layout)
    private FrameLayout ccwb_commond_layout_init_layout;
    @ViewInject(R.id.ccwb_commond_layout_init_tv)
    private TextView ccwb_commond_layout_init_tv;
    @ViewInject(R.id.ccwb_commond_layout_init_img)
    private ImageView ccwb_commond_layout_init_img;
    @ViewInject(R.id.ccwb_commond_layout_loading_pb)
    private ProgressWheel ccwb_commond_layout_loading_pb;

    /**
     * Error code compared with the 'what' argument in onErrorListener; only this code closes the
     * screen.
     */
    private int MEDIA_ERROR_PATH = -10000;
    private String path = "";
    /**
     * Starting text of the status panel; every later step appends to it rather than replacing it,
     * so the panel always shows the whole log so far.
     */
    private String tp_info = "视频初始化中......";

    /**
     * Loading starts once, 2000 ms after start(), unless onDestroy cancels the timer first; the
     * 1000 ms ticks do nothing.
     */
    private CountDownTimer waitTime = new CountDownTimer(2000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            waitTime.cancel();
            // First point where the video URI reaches the player; everything before this only sets
            // up views and listeners.
            loadVideoData();
        }
    };

    /**
     * 视频错误监听
     **/
    private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
        /** what: 错误代号 extra: 错误描述 **/
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Only the MEDIA_ERROR_PATH code is handled: it appends a message to the panel, shows
            // a toast and closes the activity. Any other code skips this block and is still
            // reported as handled by returning true, so nothing else happens for it.
            if (what == MEDIA_ERROR_PATH) {
                tp_info = tp_info + "视频解析错误，请稍后再试....\n";
                ccwb_commond_layout_init_tv.setText(tp_info);
                Toast.makeText(ShowVideoAcitvity.this, "视频解析错误，请稍后再试....", Toast.LENGTH_SHORT).show();
                finish();
            }
            return true;
        }
    };

    private FullScreenCallBack fullScreenCallBack = new FullScreenCallBack() {
        @SuppressLint("InlinedApi")
        @Override
        public void changeScreen() {
            // Toggles by the requested orientation, not the actual one: from portrait or an
            // unspecified request it goes to landscape and hides the status bar; from landscape it
            // returns to portrait and restores the bar.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // 隐藏顶部状态栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // 恢复顶部状态栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    };

    /**
     * 缓冲监听
     **/
    private IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Buffering start and end map to showing and hiding the progress wheel; other info
            // codes are ignored but still return true.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // 开始缓冲，显示加载
                if (null != ccwb_commond_layout_loading_pb) {
                    ccwb_commond_layout_loading_pb.setVisibility(View.VISIBLE);
                }
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // 缓冲结束，隐藏加载
                if (null != ccwb_commond_layout_loading_pb) {
                    ccwb_commond_layout_loading_pb.setVisibility(View.GONE);
                }
            }
            return true;
        }
    };
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {

        }
    };
    /**
     * 完成监听
     **/
    private IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // 播放完成后暂停并回到开头
            ccwb_commond_video_preview_play_videoview.pause();
            // Pause first, then rewind to 0, so a finished video sits paused at its start.
            mp.seekTo(0);
        }
    };
    private VideoPlayerView.OnControllerEventsListener onControllerEventsListener = new VideoPlayerView.OnControllerEventsListener() {

        @Override
        public void onVideoPause() {

        }

        @Override
        public void OnVideoResume() {

        }
    };
    /**
     * Play position saved in onPause and sought to in onResume; 0 until the first pause.
     */
    private int LastPosition = 0;
    private VideoBackListener videoBackListener = new VideoBackListener() {
        @Override
        public void back() {
            // The controller's back button goes through the same path as the hardware back key.
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_common_video_preview_layout);
        // Views must be injected before initView, which touches all of them.
        x.view().inject(this);
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 记录横竖屏切换
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            XLog.e("ORIENTATION_LANDSCAPE");
        }
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            XLog.e("ORIENTATION_PORTRAIT");
        }
        // 检测实体键盘的状态：推出或者合上
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {// 推开键盘
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {// 合上键盘
        }
    }

    private void initView() {
        path = this.getIntent().getStringExtra("path");
        ccwb_commond_layout_init_layout.setVisibility(View.VISIBLE);
        ccwb_commond_layout_init_tv.setVisibility(View.VISIBLE);
        // initAnimation writes the first status lines before any loading begins; getDeviceInfo is
        // reached through it.
        initAnimation();
        MediaController mMediaController = new MediaController(this, fullScreenCallBack);
        mMediaController.setTitle("视频播放");
        mMediaController.setVideoBackEvent(videoBackListener);
        ccwb_commond_video_preview_play_videoview.setMediaController(mMediaController);
        ccwb_commond_video_preview_play_videoview.setMediaBufferingIndicator(ccwb_commond_layout_loading_pb);
        ccwb_commond_video_preview_play_videoview.requestFocus();
        ccwb_commond_video_preview_play_videoview.setOnInfoListener(onInfoListener);
        ccwb_commond_video_preview_play_videoview.setOnSeekCompleteListener(onSeekCompleteListener);
        ccwb_commond_video_preview_play_videoview.setOnCompletionListener(onCompletionListener);
        ccwb_commond_video_preview_play_videoview.setOnControllerEventsListener(onControllerEventsListener);
        ccwb_commond_video_preview_play_videoview.setOnErrorListener(onErrorListener);
        // Loading is deferred: the video URI is only set when this timer finishes two seconds
        // later.
        waitTime.start();
    }

    /**
     *
     * 获取设备信息
     */
    private void getDeviceInfo() {
        // Starting from the initial text plus initAnimation's lines, this adds brand, model and a
        // buffering note, each on its own line, then rewrites the panel with the whole string.
        tp_info += "设备厂商:" + Build.BRAND + "\n";
        tp_info += "设备名称:" + Build.MODEL + "\n";
        tp_info += "视频缓冲中请稍候" + "...\n";
        ccwb_commond_layout_init_tv.setText(tp_info);
    }

    /**
     *
     * 加载视频数据
     */
    private void loadVideoData() {
        Uri uri = Uri.parse(path);
        ccwb_commond_video_preview_play_videoview.setVideoURI(uri);
        // The prepared callback appends a final line, then hides both the status panel and the
        // progress wheel, so the appended text is set on a panel that is hidden right after.
        ccwb_commond_video_preview_play_videoview.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                tp_info += "【完成】\n视频缓冲中...";
                ccwb_commond_layout_init_tv.setText(tp_info);
                ccwb_commond_layout_init_layout.setVisibility(View.GONE);
                ccwb_commond_layout_loading_pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     *
     * 初始化加载提示
     */
    private void initAnimation() {
        ccwb_commond_layout_init_layout.setVisibility(View.VISIBLE);
        // These "done" marks are written before the URI is parsed or loaded, so the panel text
        // follows this fixed sequence rather than actual progress.
        tp_info += "【完成】\n解析视频地址...";
        tp_info += "【完成】\n";
        ccwb_commond_layout_init_tv.setText(tp_info);
        getDeviceInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 回到界面时跳到上次记录的播放位置
        if (ccwb_commond_video_preview_play_videoview != null) {
            // Seek only when not playing, so a running video is not jumped back to the saved
            // position; on the first resume this seeks to 0.
            if (!ccwb_commond_video_preview_play_videoview.isPlaying()) {
                ccwb_commond_video_preview_play_videoview.seekTo(LastPosition);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 锁屏或离开界面时记录当前播放位置
        if (ccwb_commond_video_preview_play_videoview != null) {
            // Save the position before pausing so onResume can return to it after the screen is
            // locked or left.
            LastPosition = ccwb_commond_video_preview_play_videoview.getCurrentPosition();
            ccwb_commond_video_preview_play_videoview.pause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending two-second timer so loadVideoData cannot run after the activity is
        // destroyed if the screen closes early.
        waitTime.cancel();
        if (null != ccwb_commond_video_preview_play_videoview) {
            // The drawing cache is released only if it was enabled on the player view.
            if (ccwb_commond_video_preview_play_videoview.isDrawingCacheEnabled()) {
                ccwb_commond_video_preview_play_videoview.destroyDrawingCache();
            }
        }
    }
}
