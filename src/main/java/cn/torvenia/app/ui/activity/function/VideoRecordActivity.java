/*
 * Records a video while the start button is held and hands the resulting file path to the rest of
 * the app by broadcast. onCreate first registers a receiver for permission results, then checks
 * camera and audio permissions, and the recording UI is built only once both are granted, either
 * at once or when that receiver gets "true". A press starts both the countdown timer and the
 * recorder. A release after enough recorded time, or the timer running out, posts a message to the
 * handler, which calls finishActivity. A release that is too short deletes the file and rebuilds
 * the view. finishActivity acts only while isFinish is true; onSaveInstanceState clears that flag
 * and onResume sets it again.
 */
package cn.torvenia.app.ui.activity.function;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.torvenia.app.common.util.CcwbPermissionUtils;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomBaseActivity;
import cn.torvenia.app.ui.custom.circleprogressbar.CcwbCircleProgressBar;
import cn.torvenia.app.ui.custom.video.MovieRecorderView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Records a video while the start button is held, up to videoSecond, then broadcasts the file path
 * with action "cn.torvenia.app.ui.file" and closes.
 */
public class VideoRecordActivity extends CustomBaseActivity {
    private int videoFlag = 1;
    /**
     * Milliseconds: 30 * 1000 = 30000 is the countdown length and the recorder's maximum time, and
     * 30000 / 1000 = 30 becomes the progress bar maximum.
     */
    private int videoSecond = 30 * 1000;
    /**
     * Gates finishActivity so that a finish message arriving after the instance state is saved
     * does not stop the recorder, broadcast or finish.
     */
    private boolean isFinish = true;

    @ViewInject(R.id.ccwb_broke_add_video_layout)
    private MovieRecorderView ccwb_broke_add_video_layout;//视频录制控件
    @ViewInject(R.id.ccwb_broke_add_video_view_pb)
    private CcwbCircleProgressBar ccwb_broke_add_video_view_pb;//视频进度条控件

    private String filePath;
    /**
     * Filled in finishActivity from the recorder's file just before it is put into the broadcast.
     */
    private String videoPath = "";
    @ViewInject(R.id.ccwb_broke_add_video_btn_start)
    private Button ccwb_broke_add_video_btn_start;//视频录制按钮
    /**
     * Configured by setProgressDialog on every initView as a non-cancelable horizontal dialog.
     */
    private ProgressDialog progressDialog;
    private CcwbPermissionUtils ccwbPermissionUtils;
    /**
     * Registered in permissionIF during onCreate and unregistered in onDestroy, so it lives for
     * the whole activity.
     */
    private PermissionReceiver premissionReceiver;

    /**
     * 计时器
     */
    private CountDownTimer startVideoTime = new CountDownTimer(videoSecond, 1000) {
        // Called about once a second, copying the recorder's time count onto the bar, whose
        // maximum initView sets to 30.
        @Override
        public void onTick(long millisUntilFinished) {
            ccwb_broke_add_video_view_pb.setProgress(ccwb_broke_add_video_layout.getTimeCount());
            LogUtil.e("计时器调用", "" + ccwb_broke_add_video_layout.getTimeCount());
        }

        // Fires only if the timer runs its full 30 s, because ACTION_UP cancels it. It resets the
        // bar and calls record with a listener that posts message 1, which leads to
        // finishActivity.
        @Override
        public void onFinish() {
            ccwb_broke_add_video_view_pb.setProgress(0);
            Toast.makeText(VideoRecordActivity.this, "视频录制完成", Toast.LENGTH_SHORT).show();
            ccwb_broke_add_video_layout.record(new MovieRecorderView.OnRecordFinishListener() {
                @Override
                public void onRecordFinish() {
                    handler.sendEmptyMessage(1);
                }
            });
        }
    };

    /**
     * Returns true for every event so the button consumes the whole gesture and still receives
     * ACTION_UP after ACTION_DOWN.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On press the timer is started before record, and the record listener routes
            // completion through the handler in the same way as onFinish.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startVideoTime.start();
                ccwb_broke_add_video_layout.record(new MovieRecorderView.OnRecordFinishListener() {
                    @Override
                    public void onRecordFinish() {
                        handler.sendEmptyMessage(1);
                    }
                });
                ccwb_broke_add_video_btn_start.setBackgroundResource(R.drawable.ccwb_broke_add_video_btn_bg_check_layout);
                ccwb_broke_add_video_view_pb.setProgress(ccwb_broke_add_video_layout.getTimeCount());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A time count above 1 is kept and finished through the handler. A count of 0 or 1
                // deletes any file, stops the recorder and rebuilds the view through refresh.
                if (ccwb_broke_add_video_layout.getTimeCount() > 1) {
                    handler.sendEmptyMessage(1);
                } else {
                    if (ccwb_broke_add_video_layout.getmVecordFile() != null) {
                        ccwb_broke_add_video_layout.getmVecordFile().delete();
                    }
                    ccwb_broke_add_video_layout.stop();
                    refresh();
                    Toast.makeText(VideoRecordActivity.this, "视频录制时间太短,请重新录制", Toast.LENGTH_SHORT).show();
                }
                // Runs in both release branches, so the background resets and the timer's onFinish
                // cannot fire after the button is let go.
                ccwb_broke_add_video_btn_start.setBackgroundResource(R.drawable.ccwb_broke_add_video_btn_bg_uncheck_layout);
                startVideoTime.cancel();
            }
            return true;
        }
    };

    /**
     * Created on the main thread at field initialization, so messages are handled there. Any
     * message, whatever its what value, calls finishActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finishActivity();
        }
    };


    /**
     * No layout is set here; the receiver is registered before the permission check so that a
     * result broadcast sent after the request is caught.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionIF();
        checkPermission();
    }

    /**
     * Can run more than once (from checkPermission, the receiver and refresh). Each run sets the
     * layout, re-injects the views, rebuilds the dialog and rewires the touch listener.
     */
    private void initView() {
        setContentView(R.layout.ccwb_broke_add_video_layout);
        x.view().inject(this);
        setProgressDialog();

        ccwb_broke_add_video_view_pb.setMaxProgress(videoSecond / 1000);
        ccwb_broke_add_video_view_pb.setProgress(0);
        ccwb_broke_add_video_layout.setmRecordMaxTime(videoSecond);
        ccwb_broke_add_video_btn_start.setOnTouchListener(onTouch);
    }

    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在生成视频文件，请稍候");
        progressDialog.setCancelable(false);

    }

    /**
     * Sets the layout and then calls initView, which sets the same layout again and re-binds every
     * view field.
     */
    private void refresh() {
        setContentView(R.layout.ccwb_broke_add_video_layout);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFinish = true;
    }

    /**
     * Stops the recorder when state is saved. Any exception from stop is printed and swallowed, so
     * saving state still completes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isFinish = false;
        try {
            if (ccwb_broke_add_video_layout != null) {
                ccwb_broke_add_video_layout.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(premissionReceiver);
        super.onDestroy();
    }

    /**
     * Reads the recorder's file via getmVecordFile and calls toString on it, so a file must exist
     * by now. The broadcast carries file_type "video" and file_path, and then the activity
     * finishes.
     */
    private void finishActivity() {
        if (isFinish) {
            ccwb_broke_add_video_layout.stop();
            ccwb_broke_add_video_view_pb.setProgress(0);
            LogUtil.e("filePath", ccwb_broke_add_video_layout.getmVecordFile().toString());
            videoPath = ccwb_broke_add_video_layout.getmVecordFile().toString();
            Intent intent = new Intent();
            intent.setAction("cn.torvenia.app.ui.file");
            intent.putExtra("file_type","video");
            intent.putExtra("file_path",videoPath);
            sendBroadcast(intent);
            finish();
        }
    }

    /**
     * Both camera and audio must be granted. Otherwise showPermissionView receives the permission
     * names and their codes as parallel arrays, and initView waits for the receiver.
     */
    private void checkPermission() {
        ccwbPermissionUtils = new CcwbPermissionUtils(VideoRecordActivity.this);
        boolean CHECK_PHONE_CAMERA = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_CAMERA);
        boolean CHECK_PHONE_RECORD_AUDIO = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_RECORD_AUDIO);
        if (CHECK_PHONE_CAMERA && CHECK_PHONE_RECORD_AUDIO) {
            initView();
        } else {
            ccwbPermissionUtils.showPermissionView(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new Integer[]{ccwbPermissionUtils.CODE_CAMERA, ccwbPermissionUtils.CODE_RECORD_AUDIO});
        }
    }

    /**
     * Forwards the result to the utility only if checkPermission has already created it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ccwbPermissionUtils != null) {
            ccwbPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Passing Manifest.permission.APP_BROADCAST limits delivery to senders that hold that
     * permission.
     */
    private void permissionIF() {
        premissionReceiver = new PermissionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.permission");
        registerReceiver(premissionReceiver, filter, Manifest.permission.APP_BROADCAST, null);
    }

    //申请权限后获取结果
    private class PermissionReceiver extends BroadcastReceiver {
        /**
         * The "permission" extra decides the outcome: "true" builds the UI, "false" asks for the
         * permissions again, and any other value closes the activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.torvenia.app.ui.permission")) {
                String action = intent.getStringExtra("permission");
                if (action.equals("true")) {
                    initView();
                } else if (action.equals("false")) {
                    if (ccwbPermissionUtils != null) {
                        ccwbPermissionUtils.showPermissionView(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new Integer[]{ccwbPermissionUtils.CODE_CAMERA, ccwbPermissionUtils.CODE_RECORD_AUDIO});
                    }
                } else {
                    finish();
                }
            }
        }
    }
}
