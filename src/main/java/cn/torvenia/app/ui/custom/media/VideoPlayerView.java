/*
 * A SurfaceView that plays a URI with the platform MediaPlayer and offers the IMediaPlayer
 * listener interface, passing itself as the player in every callback. setVideoURI releases any
 * earlier player, builds a new one and prepares it asynchronously. onPrepared marks it ready,
 * applies any seek asked for earlier, starts playback and shows the controller. The prepared flag
 * guards every call to the underlying player, so before preparation queries return 0 or false and
 * commands are ignored or deferred. The surface may appear before or after the player exists, so
 * setVideoURI and surfaceCreated can each attach the display.
 */
package cn.torvenia.app.ui.custom.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;


import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放控件: 用系统 MediaPlayer 播放 setVideoURI 给的地址, 准备好后自动播放,
 * 事件以 IMediaPlayer 监听的形式交给调用方(传回的播放器就是控件本身).
 * 地址打不开(准备完成前出错)时以 MEDIA_ERROR_PATH 报错.
 */
public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback, IMediaPlayer {
    private static final String TAG = "VideoPlayerView";
    /**
     * 视频地址无法解析
     */
    public static final int MEDIA_ERROR_PATH = -10000;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * True only from onPrepared until the next release; it guards each MediaPlayer call that needs
     * a prepared player.
     */
    private boolean prepared = false;
    /**
     * A seek asked for before preparation, in ms. 0 means none, so a seek to position 0 before
     * preparation is not kept.
     */
    private int seekWhenPrepared = 0;
    /**
     * Video size reported by the player, 0 until known; onMeasure uses it to keep the aspect
     * ratio.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private MediaController mediaController;
    private View bufferingIndicator;

    /**
     * Caller listeners, each called with this view as the player; any may be null.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private OnControllerEventsListener onControllerEventsListener;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * 播放/暂停事件
     */
    public interface OnControllerEventsListener {
        /**
         * Sent from pause() only when playback was actually running.
         */
        void onVideoPause();

        /**
         * Sent on every start() of a prepared player, including the automatic start after
         * preparation.
         */
        void OnVideoResume();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnControllerEventsListener(OnControllerEventsListener l) {
        onControllerEventsListener = l;
    }

    /**
     * 缓冲时显示的视图
     */
    public void setMediaBufferingIndicator(View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
    }

    /**
     * 控制条盖在本控件的父布局上
     */
    public void setMediaController(MediaController controller) {
        // Also links back so the controller can query and drive this view.
        mediaController = controller;
        controller.setMediaPlayer(this);
        // The controller is added to this view's parent, filling it, only if the controller has no
        // parent yet; while this view itself has no parent, the controller is not added.
        if (getParent() instanceof ViewGroup && controller.getParent() == null) {
            ((ViewGroup) getParent()).addView(controller, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setVideoURI(Uri uri) {
        // Releases any earlier player first, so this view holds at most one MediaPlayer and
        // prepared is reset to false.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            // If the surface is not ready yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once and preparedListener runs when ready; the buffering
            // view stays visible until then.
            mediaPlayer.prepareAsync();
            showBuffering(true);
        } catch (Exception e) {
            Log.e(TAG, "open " + uri, e);
            release();
            if (onErrorListener != null) {
                onErrorListener.onError(this, MEDIA_ERROR_PATH, 0);
            }
        }
    }

    public void start() {
        // Does nothing before preparation; onPrepared calls it itself once the player is ready.
        if (prepared) {
            mediaPlayer.start();
            if (onControllerEventsListener != null) {
                onControllerEventsListener.OnVideoResume();
            }
        }
    }

    public void pause() {
        // isPlaying already checks prepared, so pausing an unprepared or paused player does
        // nothing and sends no pause event.
        if (isPlaying()) {
            mediaPlayer.pause();
            if (onControllerEventsListener != null) {
                onControllerEventsListener.onVideoPause();
            }
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            // Kept until onPrepared applies it; a later call overwrites an earlier one.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public void seekTo(long msec) {
        // IMediaPlayer's long form, narrowed to the int milliseconds MediaPlayer takes.
        seekTo((int) msec);
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    private void release() {
        // Cleared first so no guarded method reaches the player while it is being released.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set before the caller is notified, so calls made from its onPrepared already see a
            // ready player.
            prepared = true;
            showBuffering(false);
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // A new size triggers a new measure that fits the aspect ratio.
            requestLayout();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(VideoPlayerView.this);
            }
            // The deferred seek is applied before playback starts.
            if (seekWhenPrepared != 0) {
                mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
            // Playback begins automatically once preparation completes.
            start();
            if (mediaController != null) {
                // Showing the bar also starts its progress refresh.
                mediaController.show();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(VideoPlayerView.this);
            }
        }
    };

    private final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(VideoPlayerView.this);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            showBuffering(false);
            if (onErrorListener != null) {
                // Before preparation every error becomes MEDIA_ERROR_PATH; after it, the player's
                // own code is passed. Returning true marks the error handled, so MediaPlayer does
                // not go on to call the completion listener.
                onErrorListener.onError(VideoPlayerView.this, prepared ? what : MEDIA_ERROR_PATH, extra);
            }
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // The buffering view follows the player's own buffering start and end info events.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                showBuffering(true);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                showBuffering(false);
            }
            // The caller's return value is passed back; with no listener the event counts as
            // unhandled.
            return onInfoListener != null && onInfoListener.onInfo(VideoPlayerView.this, what, extra);
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only for an UNSPECIFIED spec and the offered size
        // otherwise.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // When the video size is known, one side is shrunk so the view keeps the video's ratio
        // inside the offered area.
        if (videoWidth > 0 && videoHeight > 0) {
            // 按视频比例缩放到可用区域内
            if (videoWidth * height > width * videoHeight) {
                // Example: a 1280 by 720 video offered 1080 by 1080 gives 1280*1080 > 1080*720, so
                // height = 1080*720/1280 = 607 and width stays 1080.
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch down toggles the controller, and returning true consumes the whole gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
            mediaController.toggle();
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so a player created later can be attached in setVideoURI.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the display stops the player drawing to a surface that no longer exists.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window frees the player, so playing again needs a new setVideoURI call.
        release();
        super.onDetachedFromWindow();
    }
}
