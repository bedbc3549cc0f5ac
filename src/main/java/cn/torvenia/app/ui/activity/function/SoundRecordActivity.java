/*
 * Records an MP3 voice clip while a button is held, for at most 30 seconds, and shows elapsed
 * ticks on a circular progress bar. Touch down starts a countdown and a recorder writing to a
 * timestamped file. Releasing or cancelling stops the recorder, throws away clips under 2 ticks,
 * and otherwise broadcasts the file's path and length and then closes the screen. If the countdown
 * expires while the button is still held, onFinish stops and sends the clip the same way.
 * finishActivity closes the screen only while isFinish is true: onSaveInstanceState clears the
 * flag and onResume sets it again.
 */
package cn.torvenia.app.ui.activity.function;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomBaseActivity;
import cn.torvenia.app.ui.custom.circleprogressbar.CcwbCircleProgressBar;
import cn.torvenia.app.ui.custom.sound.MP3Recorder;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SoundRecordActivity extends CustomBaseActivity {

    @ViewInject(R.id.ccwb_broke_add_video_btn_start)
    private Button            ccwb_broke_add_video_btn_start;
    @ViewInject(R.id.ccwb_broke_add_video_view_pb)
    private CcwbCircleProgressBar ccwb_broke_add_video_view_pb;
    private String            filePath;
    private MP3Recorder mp3recorder;
    private ProgressDialog    progressDialog;
    private int               videoFlag     = 1;
    /**
     * Sets the recording limit in milliseconds for the countdown. Divided by 1000 it gives the
     * progress bar's maximum of 30.
     */
    private int               videoSecond   = 30 * 1000;
    /**
     * Counts the countdown's ticks. This count drives the progress bar and the minimum-length
     * check.
     */
    private int               soundSecond   = 0;
    /**
     * Cleared by onSaveInstanceState and set again by onResume. While it is false, finishActivity
     * does not close the screen.
     */
    private boolean           isFinish      = true;
    /**
     * Stays empty until a clip is accepted. While it is non-empty, onTouch refuses to start
     * another recording.
     */
    private String            soundPath     = "";
    /**
     * Runs for 30000 ms with a 1000 ms interval. The countdown is started on touch down and
     * cancelled on release or in onDestroy.
     */
    private CountDownTimer startVideoTime = new CountDownTimer(videoSecond, 1000) {
                                                                public void onTick(long millisUntilFinished) {
                                                                    soundSecond++;
                                                                    ccwb_broke_add_video_view_pb.setProgress(soundSecond);
                                                                }
                                                                public void onFinish() {
                                                                    // At the 30 s limit the progress bar resets and a running
                                                                    // recording is stopped and kept.
                                                                    ccwb_broke_add_video_view_pb.setProgress(0);
                                                                    Toast.makeText(SoundRecordActivity.this, "语音录制完成", Toast.LENGTH_SHORT).show();
                                                                    // A soundFlag of 2 means the button is still held,
                                                                    // so the clip is finished here rather than on
                                                                    // release.
                                                                    if (soundFlag == 2) {
                                                                        stopMp3Record();
                                                                        soundFlag = 1;
                                                                        voiceOK = 1;
                                                                        soundPath = "/mnt/sdcard/ccwb/audio/" + soundTime;
                                                                        addSound();
                                                                    }
                                                                }
                                                            };
    /**
     * Set to 1 when idle and 2 while recording. It pairs each down with one up, so a second down
     * during recording, or an up with no recording, is ignored.
     */
    private int               soundFlag     = 1;
    private int               voiceOK       = 0;
    private int               mp3Rate       = 8000;
    /**
     * Names the file after the current time: 14 digits from yyyyMMddHHmmss followed by ".mp3". It
     * is joined to the audio directory for both the recorder and soundPath.
     */
    private String            soundTime     = "";

    /**
     * Returns false in every branch, so the touch is not consumed here.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            if (soundPath.length() > 0) {
                                                Toast.makeText(SoundRecordActivity.this, "语音已经录制过了,请先删除之前语音", Toast.LENGTH_LONG).show();
                                                return false;
                                            }
                                            int[] location = new int[2];
                                            ccwb_broke_add_video_btn_start.getLocationInWindow(location);
                                            int btnY = location[1];
                                            int btnX = location[0];
                                            if (event.getAction() == MotionEvent.ACTION_DOWN && soundFlag == 1) {
                                                Log.e("录音", "录音开始");
                                                startVideoTime.start();
                                                // Because the name resolves only to the second, two
                                                // recordings started within the same second would
                                                // share a file name.
                                                soundTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";
                                                mp3recorder = new MP3Recorder("/mnt/sdcard/ccwb/audio/" + soundTime, mp3Rate);
                                                startMp3Record();
                                                soundFlag = 2;
                                            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && soundFlag == 2) {
                                                stopMp3Record();
                                                soundFlag = 1;
                                                // When fewer than two ticks have passed, the clip is
                                                // rejected. soundPath, the counter, the bar and the
                                                // timer are then reset so the button can record
                                                // again.
                                                if (soundSecond < 2) {
                                                    Toast.makeText(SoundRecordActivity.this, "时间太短，请重新录制", Toast.LENGTH_LONG).show();
                                                    voiceOK = 1;
                                                    soundPath = "";
                                                    soundSecond = 0;
                                                    ccwb_broke_add_video_view_pb.setProgress(0);
                                                    startVideoTime.cancel();
                                                } else {
                                                    voiceOK = 1;
                                                    // Setting this makes any further touch show the
                                                    // "already recorded" notice instead of starting
                                                    // again.
                                                    soundPath = "/mnt/sdcard/ccwb/audio/" + soundTime;
                                                    Toast.makeText(SoundRecordActivity.this, "录制成功", Toast.LENGTH_LONG).show();
                                                    startVideoTime.cancel();
                                                    Log.e("录音", "录音成功");
                                                    addSound();
                                                }
                                            }
                                            return false;
                                        }

                                    };

    /**
     * Any message shows the progress dialog and then tries to close the screen. The message code
     * is not checked.
     */
    private Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    progressDialog.show();
                                    finishActivity();
                                }

                            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_broke_add_sound_layout);
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        x.view().inject(this);
        setProgressDialog();
        // A maximum of 30 with one progress step per second-long tick makes the bar full at the
        // time limit.
        ccwb_broke_add_video_view_pb.setMaxProgress(videoSecond / 1000);
        ccwb_broke_add_video_view_pb.setProgress(0);
        ccwb_broke_add_video_btn_start.setOnTouchListener(onTouch);
    }

    /* 设置进度条 */
    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在生成视频文件，请稍候");
        progressDialog.setCancelable(false);
    }

    private void startMp3Record() {
        mp3recorder.start();
    }

    /**
     * Exceptions from stop are printed and swallowed, so callers still reset their flags and go
     * on.
     */
    private void stopMp3Record() {
        try {
            mp3recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps in a different layout and reinjects the views, then repeats the setup for the new
     * views.
     */
    private void refresh() {
        setContentView(R.layout.ccwb_broke_add_video_layout);
        initView();
    }

    /**
     * Sends the clip to a receiver registered for this action, with the type, the recorder's
     * second count as text, and the path. The screen is then closed through finishActivity.
     */
    private void addSound() {
        Intent intent = new Intent();
        intent.setAction("cn.torvenia.app.ui.file");
        intent.putExtra("file_type", "sound");
        intent.putExtra("file_second", mp3recorder.second + "");
        intent.putExtra("file_path", soundPath);
        sendBroadcast(intent);
        finishActivity();
    }

    /**
     * 开始录制
     */
    private void start() {
        mp3recorder.start();
    }

    /**
     * 停止录制
     */
    private void stop() {
        try {
            mp3recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生命周期相关
     */
    public void onResume() {
        super.onResume();
        // The activity is in the foreground again, so finishActivity may close it.
        isFinish = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After the state is saved, finishActivity leaves the screen open instead of calling
        // finish.
        isFinish = false;
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer keeps onFinish from firing after destruction. A recording in
        // progress is then stopped, and soundFlag goes back to idle.
        startVideoTime.cancel();
        if (soundFlag == 2) {
            stopMp3Record();
            soundFlag = 1;
        }
        super.onDestroy();
    }

    /**
     * Calls finish only while isFinish is true.
     */
    private void finishActivity() {
        if (isFinish) {
            finish();
        }
    }
}
