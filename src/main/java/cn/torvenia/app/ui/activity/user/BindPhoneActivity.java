/*
 * Screen for resetting an account password using a verification code sent by text message. The
 * user enters a phone number and asks for a code; sendCode posts the number to the server. If the
 * server accepts, the send button is locked and a three-minute countdown starts, which unlocks it
 * again when it ends. The submit button checks that phone, code and new password are all filled
 * in. It then posts them together with the stored device id through addRegister, and finishes the
 * screen when the server reports success. The send button's tag, "true" or "false", is the shared
 * flag that stops a second request while the countdown runs.
 */
package cn.torvenia.app.ui.activity.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomBaseActivity;

import com.elvishew.xlog.XLog;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BindPhoneActivity extends CustomBaseActivity {

    @ViewInject(R.id.ccwb_register_edt_tel)
    private EditText ccwb_register_edt_tel;//手机号

    @ViewInject(R.id.ccwb_register_edt_code)
    private EditText ccwb_register_edt_code;//验证码

    @ViewInject(R.id.ccwb_register_btn_submit)
    private Button ccwb_register_btn_submit;

    @ViewInject(R.id.ccwb_register_tv_send)
    private TextView ccwb_register_tv_send;

    @ViewInject(R.id.ccwb_register_edt_pwd)
    private EditText ccwb_register_edt_pwd;//密码

    @ViewInject(R.id.ccwb_common_title_bar_tv_title)
    private TextView ccwb_common_title_bar_tv_title;

    //进度
    private ProgressDialog progressDialog;


    //=========================发送验证码相关变量=================================
    //倒计时总时间
    private int waitTime = 1000 * 60 * 3;
    //没次减去的时间
    private int oneSecond = 1000;
    //发送验证码按钮被点击后
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ccwb_register_edt_tel.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            } else {
                sendCode();
            }
        }
    };
    //注册按钮被点击后
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fields are checked in order (phone, then code, then password); only the first empty
            // one is reported and no request is sent.
            if (ccwb_register_edt_tel.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            } else if (ccwb_register_edt_code.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
            } else if (ccwb_register_edt_pwd.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                addRegister();
            }
        }
    };
    //剩余时间
    private int nowSecond = waitTime / 1000;
    //倒计时控制器
    private CountDownTimer sendTime = new CountDownTimer(waitTime, oneSecond) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Counts down on its own instead of reading millisUntilFinished, and the first tick
            // comes right at start, so the text first shows 179.
            nowSecond--;
            ccwb_register_tv_send.setText(nowSecond + "s后重新发送");
        }
        @Override
        public void onFinish() {
            sendTime.cancel();
            ccwb_register_tv_send.setText("发送验证码");
            // Unlocks sendCode, which refuses to send while the tag is "false".
            ccwb_register_tv_send.setTag("true");
            nowSecond = waitTime / 1000;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_findpwd_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer writes to this screen's views after it is destroyed.
        sendTime.cancel();
        super.onDestroy();
    }

    //===========================================
    //初始化控件
    //===========================================
    private void initView() {
        x.view().inject(this);
        ccwb_common_title_bar_tv_title.setText("忘记密码");
        // Initial unlocked state; sendCode reads this tag, so it must be set before the send
        // button can be tapped.
        ccwb_register_tv_send.setTag("true");
        ccwb_register_btn_submit.setOnClickListener(registerClickListener);
        //注册发送验证码监听
        ccwb_register_tv_send.setOnClickListener(sendCodeClickListener);
    }

    /**
     * Creates a new dialog on each call; the callers then replace the default message with their
     * own text before showing it. The user cannot dismiss it.
     */
    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 样式
        progressDialog.setMessage("正在提交数据，请稍候");
        progressDialog.setCancelable(false);
    }

    //===================================================
    //发送验证码方法
    //===================================================
    private void sendCode() {
        // Sends only while the button is unlocked; the tag turns "false" only after the server
        // accepts a send.
        if (!ccwb_register_tv_send.getTag().toString().equals("false")) {
            setProgressDialog();
            String url = "http://users.portal.example/api/user/send_verifycode_findpwd.html";
            RequestParams params = XutilsManage.configRequestParams(url, null, this);
            params.addBodyParameter("tel", ccwb_register_edt_tel.getText().toString());
            XLog.e("url", url);
            progressDialog.setMessage("正在发送验证码，请稍候");
            progressDialog.show();
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    XLog.e("json" + result);
                    progressDialog.cancel();
                    try {
                        JSONObject obj = new JSONObject(result);
                        // This endpoint reports success in its "type" field, while the password
                        // endpoint uses "success".
                        if (obj.optString("type").equals("true")) {
                            // Locks the button before the countdown starts, so a tap during the
                            // countdown is ignored by the check above.
                            ccwb_register_tv_send.setTag("false");
                            sendTime.start();
                        } else {
                            Toast.makeText(getApplicationContext(), obj.optString("msg").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        XLog.e("error" + ex.toString());
                        Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    XLog.e("HTTPERROR" + ex.toString());
                    Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
                    progressDialog.cancel();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    //==================================================
    //注册方法
    //==================================================
    private void addRegister() {
        // Posts phone, code, new password and the device id stored in shared preferences under
        // "deviceid".
        setProgressDialog();
        String url = "http://users.portal.example/api/user/password_modify.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, this);
        params.addBodyParameter("tel", ccwb_register_edt_tel.getText().toString());
        params.addBodyParameter("code", this.ccwb_register_edt_code.getText().toString());
        params.addBodyParameter("passwd", ccwb_register_edt_pwd.getText().toString());
        params.addBodyParameter("machine_id", SystemUtils.getSharedPreferences(this, "deviceid"));
        XLog.e("url" + url);
        progressDialog.setMessage("正在修改密码，请稍候");
        progressDialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.e("json" + result);
                // The dialog is closed before parsing, so a malformed reply still dismisses it and
                // then shows the network toast.
                progressDialog.cancel();
                try {
                    JSONObject obj = new JSONObject(result);
                    // On success the server's message is shown with the activity context and the
                    // screen closes; otherwise the message is shown and the user can try again.
                    if (obj.optString("success").equals("true")) {
                        Toast.makeText(BindPhoneActivity.this, obj.optString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    XLog.e("error", ex.toString());
                    Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e("HTTPERROR" + ex.toString());
                Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
                progressDialog.cancel();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
