/*
 * Runs the login screen, which supports phone-and-password login and third-party login, then
 * fetches an app token before it closes. Both login paths post to a user service, save the
 * returned profile into shared-preference keys prefixed "ccwb_v5_", call addUserLoc, and then run
 * initAppAuth. initAppAuth reads the saved user id back, requests the token, and sends the
 * "cn.torvenia.app.ui.login" broadcast. This activity's own LoginReceiver catches that broadcast
 * and finishes the screen. For third-party login, LoginTools is given cwLoginCallBack, and its
 * onSuccess map feeds otherLogin together with the provider code held in OTHER_LOGIN_TYPE.
 */
package cn.torvenia.app.ui.activity.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.BizTokenEntity;
import cn.torvenia.app.common.entity.UserLoginEntity;
import cn.torvenia.app.common.util.CwLoginCallBack;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.base.CustomBaseActivity;
import cn.torvenia.app.ui.base.LoginTools;

import com.elvishew.xlog.XLog;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity extends CustomBaseActivity {

    /**
     * Built once by setProgressDialog and made non-cancelable, so the user cannot dismiss it.
     * Every request path has to call cancel itself, or the spinner stays on screen.
     */
    private ProgressDialog progressDialog;

    @ViewInject(R.id.ccwb_common_title_bar_tv_title)
    private TextView ccwb_common_title_bar_tv_title;

    @ViewInject(R.id.ccwb_login_edt_tel)
    private EditText ccwb_login_edt_tel;

    @ViewInject(R.id.ccwb_login_edt_pwd)
    private EditText ccwb_login_edt_pwd;

    @ViewInject(R.id.ccwb_login_btn_login)
    private Button ccwb_login_btn_login;

    @ViewInject(R.id.ccwb_login_tv_register)
    private TextView ccwb_login_tv_register;

    @ViewInject(R.id.ccwb_login_tv_findpwd)
    private TextView ccwb_login_tv_findpwd;

    @ViewInject(R.id.ccwb_login_layout_wx)
    private FrameLayout ccwb_login_layout_wx;

    @ViewInject(R.id.ccwb_login_layout_wb)
    private FrameLayout ccwb_login_layout_wb;

    @ViewInject(R.id.ccwb_login_layout_qq)
    private FrameLayout ccwb_login_layout_qq;

    /**
     * Provider code sent as login_type by otherLogin. The click handler sets it before starting a
     * provider login, so the code matches the button that was pressed. "WX" is only the default.
     */
    private String OTHER_LOGIN_TYPE = "WX";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_login_layout);

        // Registers the login receiver as the screen is created. A login broadcast can then close
        // this screen for the whole time it is alive, and onDestroy removes the receiver.
        loginIF();
        initView();
    }

    private void initView() {
        // Fills the @ViewInject fields from the layout set just above. It must run before any
        // field below is touched, or those fields are still null.
        x.view().inject(this);
        setProgressDialog();
        ccwb_common_title_bar_tv_title.setText("用户登录");

        // Pre-fills the phone field with the login name saved by the last successful login.
        ccwb_login_edt_tel.setText(SystemUtils.getSharedPreferences(this, "ccwb_v5_loginname"));

        ccwb_login_btn_login.setOnClickListener(loginClickListener);
        ccwb_login_tv_register.setOnClickListener(registerClickListener);

        ccwb_login_layout_wx.setOnClickListener(otherClickListener);
        ccwb_login_layout_wb.setOnClickListener(otherClickListener);
        ccwb_login_layout_qq.setOnClickListener(otherClickListener);


        ccwb_login_tv_findpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
                startActivity(intent);
            }
        });
    }



    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在登录，请稍候");
        progressDialog.setCancelable(false);
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login();
        }
    };

    /**
     * Checks the phone field first and then the password field. It shows a toast and sends nothing
     * if either is empty. Otherwise it posts both values and shows the spinner until a reply, an
     * error or initAppAuth closes it.
     */
    private void login() {
        if (ccwb_login_edt_tel.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else if (ccwb_login_edt_pwd.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams requestParams = XutilsManage.configRequestParams("http://user.example/api/user/phone_auth.html", null, LoginActivity.this);
            requestParams.addBodyParameter("tel", ccwb_login_edt_tel.getText().toString());
            requestParams.addBodyParameter("passwd", ccwb_login_edt_pwd.getText().toString());
            LogUtil.e("url", requestParams.getUri());
            progressDialog.setMessage("正在登录，请稍候");
            progressDialog.show();
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e("json", result);
                    try {
                        UserLoginEntity userLoginEntity = JSONHelper.getObject(result, UserLoginEntity.class);
                        // Any parse problem lands in the catch below and shows a generic failure,
                        // including a reply with no success field or no data object.
                        if (userLoginEntity.getSuccess().equals("true")) {

                            // The username typed for this login is saved as the login name, so the
                            // next visit pre-fills it. These keys must be written before
                            // initAppAuth, which reads ccwb_v5_userid back.
                            SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_loginname", ccwb_login_edt_tel.getText().toString());
                            SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_userid", userLoginEntity.getData().getId());
                            SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_usertel", userLoginEntity.getData().getTel());
                            SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_username", userLoginEntity.getData().getName());
                            SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_userpic", userLoginEntity.getData().getHead_pic_path());
                            ((CustomApplication) getApplication()).addUserLoc();
                            // The spinner is left showing on purpose. initAppAuth cancels it once
                            // the token request ends.
                            initAppAuth();

                        } else {
                            progressDialog.cancel();
                            Toast.makeText(LoginActivity.this, userLoginEntity.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("error", e.toString());
                        progressDialog.cancel();
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e("HTTPERROR", ex.toString());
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

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener findPwd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener otherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh LoginTools is made on each click and kept in the field. This lets
            // onActivityResult and onSaveInstanceState forward to the instance that started the
            // flow.
            loginTools = new LoginTools(LoginActivity.this, cwLoginCallBack);
            switch (v.getId()) {
                case R.id.ccwb_login_layout_wx:
                    OTHER_LOGIN_TYPE = "WX";
                    loginTools.doWXLogin();
                    break;
                case R.id.ccwb_login_layout_wb:
                    OTHER_LOGIN_TYPE = "SINA";
                    loginTools.doSinaLogin();
                    break;
                case R.id.ccwb_login_layout_qq:
                    OTHER_LOGIN_TYPE = "QQ";
                    loginTools.doQQLogin();
                    break;
            }
        }
    };

    /**
     * Stays null until the user taps a third-party button, which is why the lifecycle forwards
     * check for null.
     */
    private LoginTools loginTools;

    /**
     * Bridges LoginTools back to this screen. A success map goes to otherLogin, and an error
     * message is only shown as a toast.
     */
    private CwLoginCallBack cwLoginCallBack = new CwLoginCallBack() {

        @Override
        public void onSuccess(Map<String, String> map) {
            otherLogin(map);
        }

        @Override
        public void onError(String msg) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Posts the provider's uid, name and iconurl, plus the provider code and the saved deviceid,
     * latitude and longitude. A missing map key or preference is passed on as whatever get
     * returns. The reply is handled like a phone login.
     */
    private void otherLogin(Map<String, String> user) {
        RequestParams requestParams = XutilsManage.configRequestParams("http://user.example/api/user/thirdUserLogin.html", null, LoginActivity.this);
        requestParams.addBodyParameter("login_id", user.get("uid"));
        requestParams.addBodyParameter("login_name", user.get("name"));
        requestParams.addBodyParameter("head_pic", user.get("iconurl"));
        requestParams.addBodyParameter("login_type", this.OTHER_LOGIN_TYPE);
        requestParams.addBodyParameter("cw_machine_id", SystemUtils.getSharedPreferences(LoginActivity.this, "deviceid"));
        requestParams.addBodyParameter("cw_latitude", SystemUtils.getSharedPreferences(LoginActivity.this, "latitude"));
        requestParams.addBodyParameter("cw_longitude", SystemUtils.getSharedPreferences(LoginActivity.this, "longitude"));
        LogUtil.e("url", requestParams.toString());
        progressDialog.setMessage("正在登录，请稍候");
        progressDialog.show();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("json", result);
                try {
                    UserLoginEntity userLoginEntity = JSONHelper.getObject(result, UserLoginEntity.class);
                    if (userLoginEntity.getSuccess().equals("true")) {
                        // Unlike login(), the user id here comes from getUser_id. The saved login
                        // name is whatever the phone field currently holds.
                        SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_loginname", ccwb_login_edt_tel.getText().toString());
                        SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_userid", userLoginEntity.getData().getUser_id());
                        SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_usertel", userLoginEntity.getData().getTel());
                        SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_username", userLoginEntity.getData().getName());
                        SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_userpic", userLoginEntity.getData().getHead_pic_path());
                        ((CustomApplication) getApplication()).addUserLoc();
                        initAppAuth();
                    } else {
                        progressDialog.cancel();
                        Toast.makeText(LoginActivity.this, userLoginEntity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("error", e.toString());
                    progressDialog.cancel();
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("HTTPERROR", ex.toString());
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

    /**
     * Final step of both login paths. It reads the user id saved just before, requests a token
     * with a GET and stores auth_token under ccwb_v5_appbizToken. It then broadcasts the login
     * action, which this activity's receiver also answers by finishing.
     */
    private void initAppAuth() {
        String ccwb_v5_userid = SystemUtils.getSharedPreferences(this, "ccwb_v5_userid");
        // The user id is put straight into the query string, so it must already be in preferences
        // when this runs.
        RequestParams requestParams = XutilsManage.configRequestParams("http://shop.example/api/login/getToken?cw_user_id=" + ccwb_v5_userid, null, LoginActivity.this);
        XLog.e(requestParams.getBodyContent());
        XLog.e(requestParams.toString());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.e(result);
                try {
                    BizTokenEntity bizTokenEntity = JSONHelper.getObject(result, BizTokenEntity.class);
                    SystemUtils.setSharedPreferences(LoginActivity.this, "ccwb_v5_appbizToken", bizTokenEntity.getAuth_token());
                    Intent intent = new Intent();
                    intent.setAction("cn.torvenia.app.ui.login");
                    intent.putExtra("action", "login");
                    sendBroadcast(intent);
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    LoginActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                    // A reply that cannot be parsed is sent into the same handling as a network
                    // error.
                    onError(e, false);
                }
                // Runs after both branches. If onError already ran in the catch, the dialog is
                // cancelled a second time.
                progressDialog.cancel();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.toString());
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.login");
                intent.putExtra("action", "login");
                sendBroadcast(intent);
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                LoginActivity.this.finish();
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

    //接收
    private LoginReceiver loginReceiver;

    /**
     * Listens for the login action while the screen is alive. The broadcast permission argument
     * limits it to senders holding Manifest.permission.APP_BROADCAST.
     */
    private void loginIF() {
        loginReceiver = new LoginReceiver();
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("cn.torvenia.app.ui.login");
        this.registerReceiver(loginReceiver, broadcastFilter, Manifest.permission.APP_BROADCAST, null);
    }

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            // The filter only admits this action, so this check repeats it. Any matching
            // broadcast, including the one from initAppAuth, closes the login screen.
            if (intent.getAction().equals("cn.torvenia.app.ui.login")) {
                LoginActivity.this.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // to let super.onDestroy still run.
        try {
            unregisterReceiver(loginReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results back so the provider flow started by LoginTools can finish. Nothing is
        // passed on before a third-party button has been tapped.
        if (loginTools != null) {
            loginTools.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets an active LoginTools save its own state along with the activity's.
        if (loginTools != null) {
            loginTools.onSaveInstanceState(outState);
        }
    }
}
