/*
 * Lets a user recover a password in two server calls: request a verification code for a phone
 * number, then submit the number, code and new password. sendCode posts the phone number and, when
 * the reply's "type" is "true", sets the send view's tag to "false" and starts a three-minute
 * countdown that writes the remaining seconds into that same view. When the countdown ends, the
 * tag goes back to "true" and the counter is reset. addRegister posts the three fields plus a
 * stored device id and closes the activity when the reply's "success" is "true". Both requests
 * show a non-cancelable progress dialog from setProgressDialog, which their callbacks cancel;
 * onDestroy stops the timer.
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

public class FindPwdActivity extends CustomBaseActivity {
    /**
     * These views are filled by x.view().inject in initView and are null before it runs.
     */
    @ViewInject(R.id.ccwb_register_edt_tel)
    private EditText ccwb_register_edt_tel;
    @ViewInject(R.id.ccwb_register_edt_code)
    private EditText ccwb_register_edt_code;
    @ViewInject(R.id.ccwb_register_edt_pwd)
    private EditText ccwb_register_edt_pwd;
    @ViewInject(R.id.ccwb_register_tv_send)
    private TextView ccwb_register_tv_send;
    @ViewInject(R.id.ccwb_register_btn_submit)
    private Button ccwb_register_btn_submit;
    @ViewInject(R.id.ccwb_common_title_bar_tv_title)
    private TextView ccwb_common_title_bar_tv_title;

    private ProgressDialog progressDialog;
    /**
     * 1000 * 60 * 3 = 180000 ms, the total countdown length, during which another code cannot be
     * requested.
     */
    private int waitTime = 1000*60*3;
    private int oneSecond = 1000;

    // 发送验证码监听
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only emptiness is checked here; the number's format is left to the server.
            if (ccwb_register_edt_tel.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT)
                        .show();
            } else {
                sendCode();
            }

        }
    };

    // 提交修改密码监听
    private View.OnClickListener registerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Fields are checked in order (phone, code, password), and only the first empty one is
            // reported.
            if (ccwb_register_edt_tel.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT)
                        .show();
            } else if (ccwb_register_edt_code.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT)
                        .show();
            } else if (ccwb_register_edt_pwd.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT)
                        .show();
            } else {
                addRegister();
            }

        }
    };

    /**
     * Java runs field initializers in textual order, so waitTime is already 180000 here and this
     * gives 180; declared above waitTime it would be 0.
     */
    private int nowSecond=waitTime/1000;
    /**
     * Ticks every 1000 ms for 180000 ms, and onFinish refers back to this field by name.
     */
    private CountDownTimer sendTime = new CountDownTimer(waitTime, oneSecond) {

        @Override
        public void onTick(long millisUntilFinished) {

            // The counter is tracked separately from millisUntilFinished and lowered before
            // display, so the first tick shows 179.
            nowSecond--;
            ccwb_register_tv_send.setText(nowSecond + "s后重新发送");
        }

        @Override
        public void onFinish() {

            sendTime.cancel();
            ccwb_register_tv_send.setText("发送验证码");
            // Restoring the tag lets sendCode accept a new request, and resetting nowSecond makes
            // the next countdown start again from 180.
            ccwb_register_tv_send.setTag("true");
            nowSecond=waitTime/1000;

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
        // Stops further onTick and onFinish calls from writing to this destroyed activity's views.
        sendTime.cancel();
        super.onDestroy();
    }

    private void initView() {
        x.view().inject(this);
        ccwb_common_title_bar_tv_title.setText("忘记密码");
        // The tag is the send gate. Setting it here keeps getTag() non-null for the toString call
        // in sendCode.
        ccwb_register_tv_send.setTag("true");
        ccwb_register_btn_submit.setOnClickListener(registerClickListener);
        ccwb_register_tv_send.setOnClickListener(sendCodeClickListener);
    }


    private void setProgressDialog() {
        // A new dialog is built on each call, and each request method then replaces the message
        // before showing it.
        progressDialog = new ProgressDialog(this); //提交数据提示
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交数据，请稍候");
        progressDialog.setCancelable(false);
    }

    // 发送验证码方法
    private void sendCode() {
        // Any tag other than "false" allows sending, so taps during a running countdown do
        // nothing.
        if (!ccwb_register_tv_send.getTag().toString().equals("false")) {
            setProgressDialog();
            String url = "https://accounts.example/api/user/send_verifycode_findpwd.html";
            RequestParams params = XutilsManage.configRequestParams(url, null, this);
            params.addBodyParameter("tel", ccwb_register_edt_tel.getText().toString());
            XLog.e("url", url);
            progressDialog.setMessage("正在发送验证码，请稍候");
            progressDialog.show();
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    XLog.e("json" + s);
                    progressDialog.cancel();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // This endpoint reports success in "type". The tag is locked before the
                        // timer starts, so the gate is already closed when the first tick arrives.
                        if (jsonObject.optString("type").equals("true")) {
                            ccwb_register_tv_send.setTag("false");
                            sendTime.start();
                        } else {
                            // The tag stays "true" on a refused request, so the user can retry at
                            // once.
                            Toast.makeText(getApplicationContext(), jsonObject.optString("msg").toString(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception error) {
                        error.printStackTrace();
                        XLog.e("error" + error.toString());
                        Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    XLog.e("HTTPERROR" + throwable.toString());
                    Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT)
                            .show();
                    // The dialog is cancelled on failure, just as onSuccess cancels it before
                    // parsing.
                    progressDialog.cancel();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    // 修改密码方法
    private void addRegister() {
        setProgressDialog();
        String url = "https://accounts.example/api/user/password_modify.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, this);
        params.addBodyParameter("tel", ccwb_register_edt_tel.getText()
                .toString());
        params.addBodyParameter("code", ccwb_register_edt_code.getText()
                .toString());
        params.addBodyParameter("passwd", ccwb_register_edt_pwd.getText()
                .toString());
        // The device id is read from shared preferences under the key "deviceid" and sent with the
        // new password.
        params.addBodyParameter("machine_id", SystemUtils.getSharedPreferences(this, "deviceid"));
        XLog.e("url" + url);
        progressDialog.setMessage("正在修改密码，请稍候");
        progressDialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                XLog.e("json" + s);
                progressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // This endpoint reports its result in "success", not the "type" field used by
                    // the code request.
                    if (jsonObject.optString("success").equals("true")) {
                        // The toast is built with the activity context and shown just before
                        // finish closes the screen.
                        Toast.makeText(FindPwdActivity.this, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // On refusal, the entered values stay in place so the user can correct
                        // them and resubmit.
                        Toast.makeText(getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e("error", e.toString());
                    Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                XLog.e("HTTPERROR" + throwable.toString());
                Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
                progressDialog.cancel();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
