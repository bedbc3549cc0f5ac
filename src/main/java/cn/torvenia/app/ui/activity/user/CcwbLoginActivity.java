/*
 * Runs a third-party login with no visible screen content and passes the result on to the rest of
 * the app. The intent extra "cw_login" chooses WeChat ("WX"), QQ or Sina login through LoginTools.
 * When the login succeeds, the returned uid, name and icon URL are combined with the stored device
 * id and location, serialized with Gson and broadcast inside this app's own package, and the
 * activity finishes. Activity results, saved state and destruction are forwarded to LoginTools so
 * the login can complete and release its resources.
 */
package cn.torvenia.app.ui.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.CcwbLoginEntity;
import cn.torvenia.app.common.entity.ShareEntity;
import cn.torvenia.app.common.util.CwLoginCallBack;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomBaseActivity;
import cn.torvenia.app.ui.base.LoginTools;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.jude.swipbackhelper.SwipeBackHelper;

import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CcwbLoginActivity extends CustomBaseActivity {

    @ViewInject(R.id.ccwb_common_dialog_layout_bg)
    private FrameLayout ccwb_common_dialog_layout_bg;

    private String cw_login="WX";//打开登录类型，默认微信登录
    //进度
    private ProgressDialog progressDialog;
    private LoginTools loginTools;
    private ShareEntity shareEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_show_login);
        // Turns off the open animation, so this passing screen does not visibly slide in.
        overridePendingTransition(0, 0);
        // Swipe-back is turned off so the user cannot dismiss the screen by swiping while the
        // login is in progress.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        initView();
    }
    private void initView(){
        x.view().inject(this);
        //初始化登录类型
        cw_login=getIntent().getStringExtra("cw_login");
        //绑定登录回调
        loginTools=new LoginTools(this,cwLoginCallBack);
        if (cw_login.equals("WX")){
            loginTools.doWXLogin();
        }else if(cw_login.equals("QQ")){
            loginTools.doQQLogin();
        }else if(cw_login.equals("SINA")){
            loginTools.doSinaLogin();
        }
    }


    //==========================================================
    //登录回调
    //==========================================================
    private CwLoginCallBack cwLoginCallBack=new CwLoginCallBack() {
        @Override
        public void onSuccess(Map<String, String> data) {
            // Reads the provider's result map under the keys "uid", "name" and "iconurl".
            XLog.e(data.toString());
            CcwbLoginEntity ccwbLoginEntity = new CcwbLoginEntity();
            ccwbLoginEntity.setLogin_id(data.get("uid"));
            ccwbLoginEntity.setLogin_name(data.get("name"));
            ccwbLoginEntity.setHead_pic(data.get("iconurl"));
            // Device id and coordinates come from shared preferences under "deviceid", "latitude"
            // and "longitude".
            ccwbLoginEntity.setCw_machine_id(SystemUtils.getSharedPreferences(CcwbLoginActivity.this,"deviceid"));
            ccwbLoginEntity.setCw_latitude(SystemUtils.getSharedPreferences(CcwbLoginActivity.this,"latitude"));
            ccwbLoginEntity.setCw_longitude(SystemUtils.getSharedPreferences(CcwbLoginActivity.this,"longitude"));
            ccwbLoginEntity.setLogin_type(cw_login);
            Gson gson = new Gson();
            String json = gson.toJson(ccwbLoginEntity);
            Intent intent = new Intent();
            intent.setAction("cn.torvenia.app.ui.otherlogin"); //初始化第三方登录后行为
            // Limits the broadcast to receivers in this app's own package.
            intent.setPackage(getPackageName());
            intent.putExtra("login_data", json);
            sendBroadcast(intent);//发送广播
            finish();
        }

        @Override
        public void onError(String msg) {

        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回调
        if(loginTools!=null){
            // The provider's login screen returns its result here; it has to be passed on to
            // LoginTools, or the login callback never fires.
            loginTools.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(loginTools!=null){
            loginTools.onSaveInstanceState(outState);
        }
    }

    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 样式
        progressDialog.setMessage("正在获取信息，请稍候");
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        if(loginTools!=null){
            loginTools.onDestroy();
        }
        super.onDestroy();
    }
}
