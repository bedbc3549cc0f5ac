/*
 * Registers a phone number in two steps: it requests an SMS verification code, then submits the
 * phone, code, password and saved device id. The send-code text view doubles as its own lock
 * through its tag: "true" allows sending, and "false" blocks it while the 180-second sendTime
 * countdown runs. Both requests show a fresh non-cancelable spinner, treat a "type" of "true" in
 * the JSON reply as success, and otherwise show the reply's "msg". A successful registration
 * closes the screen.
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

public class RegisterActivity extends CustomBaseActivity {


    private ProgressDialog progressDialog;

    @ViewInject(R.id.ccwb_common_title_bar_tv_title)
    private TextView ccwb_common_title_bar_tv_title;

    @ViewInject(R.id.ccwb_register_edt_tel)
    private EditText ccwb_register_edt_tel;

    @ViewInject(R.id.ccwb_register_tv_send)
    private TextView ccwb_register_tv_send;

    @ViewInject(R.id.ccwb_register_edt_code)
    private EditText ccwb_register_edt_code;

    @ViewInject(R.id.ccwb_register_edt_pwd)
    private EditText ccwb_register_edt_pwd;

    @ViewInject(R.id.ccwb_register_btn_submit)
    private Button ccwb_register_btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_reg_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick writes to the view after the screen is gone.
        sendTime.cancel();
        super.onDestroy();
    }

    private void initView() {
        x.view().inject(this);
        ccwb_common_title_bar_tv_title.setText("注册");

        // Opens the send-code lock at start. sendCode only refuses when the tag reads "false".
        ccwb_register_tv_send.setTag("true");
        ccwb_register_btn_submit.setOnClickListener(registerClickListener);
        ccwb_register_tv_send.setOnClickListener(sendCodeClickListener);

    }

    /**
     * A new dialog is built on every request. progressDialog stays null until the first send or
     * submit.
     */
    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交数据，请稍候");
        progressDialog.setCancelable(false);
    }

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

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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

    /**
     * A 180000 ms countdown with 1000 ms ticks, so nowSecond starts at 180000 / 1000 = 180.
     */
    private int waitTime = 180 * 1000;
    private int oneSecond = 1 * 1000;
    private int nowSecond = waitTime / oneSecond;
    private CountDownTimer sendTime = new CountDownTimer(waitTime, oneSecond) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The shown number comes from counting ticks, not from millisUntilFinished. The first
            // tick shows "179s", and each later tick lowers it by one.
            nowSecond--;
            ccwb_register_tv_send.setText(nowSecond + "s后重新发送");
        }

        @Override
        public void onFinish() {
            // Resets the text, reopens the tag lock and sets nowSecond back to 180, so the next
            // countdown starts from the full value.
            sendTime.cancel();
            ccwb_register_tv_send.setText("发送验证码");
            ccwb_register_tv_send.setTag("true");
            nowSecond = waitTime / oneSecond;
        }
    };

    private void sendCode() {
        // The tag is still "true" while a send request is in flight. It only turns "false" once
        // the server accepts, in onSuccess below.
        if (!ccwb_register_tv_send.getTag().toString().equals("false")) {
            setProgressDialog();
            String url = "http://user.example/api/user/send_verifycode_register.html";
            RequestParams requestParams = XutilsManage.configRequestParams(url, null, RegisterActivity.this);
            requestParams.addBodyParameter("tel", ccwb_register_edt_tel.getText().toString());
            XLog.e("url", url);
            progressDialog.setMessage("正在发送验证码，请稍候");
            progressDialog.show();
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    XLog.e("json" + result);
                    // The spinner is closed before parsing, so every branch below leaves it
                    // hidden.
                    progressDialog.cancel();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The lock and the countdown start only on a "type" of "true". A refusal,
                        // or a reply with no type, just shows msg and leaves sending open.
                        if (jsonObject.optString("type").equals("true")) {
                            ccwb_register_tv_send.setTag("false");
                            sendTime.start();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.optString("msg").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        XLog.e("error" + e.toString());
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

    /**
     * Called only after the three fields pass the empty checks in registerClickListener.
     * machine_id is the deviceid stored in preferences, and it is sent as whatever is stored
     * there.
     */
    private void addRegister() {
        setProgressDialog();
        String url = "http://user.example/api/user/phone_register.html";
        RequestParams requestParams = XutilsManage.configRequestParams(url, null, RegisterActivity.this);
        requestParams.addBodyParameter("tel", ccwb_register_edt_tel.getText().toString());
        requestParams.addBodyParameter("code", ccwb_register_edt_code.getText().toString());
        requestParams.addBodyParameter("passwd", ccwb_register_edt_pwd.getText().toString());
        requestParams.addBodyParameter("machine_id", SystemUtils.getSharedPreferences(RegisterActivity.this, "deviceid"));
        XLog.e("url" + url);
        progressDialog.setMessage("正在注册，请稍候");
        progressDialog.show();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.e("json" + result);
                progressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success closes the screen. Any other type shows the server's msg and keeps
                    // the form, so the user can correct it and submit again.
                    if (jsonObject.optString("type").equals("true")) {
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                        RegisterActivity.this.finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.optString("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is reported to the user with the same
                    // network-error toast as a failed request.
                    e.printStackTrace();
                    XLog.e("error", e.toString());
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
