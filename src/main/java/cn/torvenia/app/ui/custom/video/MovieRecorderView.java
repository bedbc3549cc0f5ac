/*
 * Shows the default camera's preview on this surface and records it, with microphone audio, into a
 * new temporary .mp4 file. record() hands the unlocked camera to a MediaRecorder, then a Runnable
 * posted on the view counts whole seconds and stops the recording at mRecordMaxTime. The surface
 * callbacks drive the camera: surfaceCreated opens the preview unless a recording holds it, and
 * surfaceDestroyed or detaching calls stop(). stop() is the one teardown path for the timer,
 * callers and lifecycle alike, and it can run at any time.
 */
package cn.torvenia.app.ui.custom.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * 短视频录制控件: 预览后置摄像头, record() 把画面和声音录成 mp4, 每秒计时一次,
 * 到 mRecordMaxTime(毫秒)自动停止并回调 OnRecordFinishListener.
 * 一个控件只录一段: 已经开始过的控件再调 record() 不做任何事, 重录要换新的控件.
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "MovieRecorderView";

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File mVecordFile;
    /**
     * 已录制秒数
     */
    private int timeCount = 0;
    /**
     * 最长录制时间(毫秒)
     */
    private int mRecordMaxTime = 10 * 1000;
    private OnRecordFinishListener onRecordFinishListener;

    private final Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            timeCount++;
            // The limit is checked only on whole-second ticks: the default 10000 ms stops on tick
            // 10, and a limit of 2500 ms stops on tick 3 (3000 >= 2500).
            if (timeCount * 1000 >= mRecordMaxTime) {
                // stop() releases the recorder and the camera before the listener runs.
                stop();
                if (onRecordFinishListener != null) {
                    onRecordFinishListener.onRecordFinish();
                }
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    /**
     * Milliseconds; it takes effect at the next tick of timeTask.
     */
    public void setmRecordMaxTime(int mRecordMaxTime) {
        this.mRecordMaxTime = mRecordMaxTime;
    }

    public int getTimeCount() {
        return timeCount;
    }

    public File getmVecordFile() {
        return mVecordFile;
    }

    /**
     * 开始录制
     */
    public void record(OnRecordFinishListener onRecordFinishListener) {
        if (mVecordFile != null) {
            return;
        }
        this.onRecordFinishListener = onRecordFinishListener;
        timeCount = 0;
        try {
            // getExternalFilesDir returns null when external storage is unavailable, so the app's
            // internal files folder is used instead.
            File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (dir == null) {
                dir = new File(getContext().getFilesDir(), "video");
            }
            dir.mkdirs();
            // createTempFile makes a uniquely named file such as video_123.mp4. Once it is set,
            // record() returns early on later calls, even if the setup below fails.
            mVecordFile = File.createTempFile("video_", ".mp4", dir);
            openCamera();
            mediaRecorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder.setCamera. If openCamera failed,
            // camera is null and the recorder opens the camera source itself.
            if (camera != null) {
                camera.unlock();
                mediaRecorder.setCamera(camera);
            }
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // 640x480 at 1024 * 1024 = 1,048,576 bits per second. The orientation hint asks
            // players to turn the video 90°, matching the 90° preview set in openCamera.
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // 没有相机/录音权限或相机被占用: 不计时, 松开时按"时间太短"处理
            Log.e(TAG, "record", e);
            // Only the recorder is released here. The timer is never posted, so timeCount stays 0.
            releaseRecorder();
            return;
        }
        // The first tick comes one second after recording starts.
        postDelayed(timeTask, 1000);
    }

    /**
     * 停止录制并释放相机(可重复调用)
     */
    public void stop() {
        // Removing the pending tick first keeps timeTask from calling stop() again after teardown.
        removeCallbacks(timeTask);
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // 录得太短时没有数据可写
                Log.e(TAG, "stop", e);
            }
        }
        // The recorder is released before the camera it was given.
        releaseRecorder();
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "openCamera", e);
            // A half-opened camera is released and camera is reset to null, so the next openCamera
            // call tries again.
            releaseCamera();
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // While recording, the recorder already owns the camera, so it is not opened a second
        // time.
        if (mediaRecorder == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once the surface is gone, the preview has nowhere to draw, so recording stops and the
        // camera is freed.
        stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
