/*
 * Routes an incoming deep-link intent to a screen and then finishes itself. onCreate calls
 * initView, which stores the intent's data string and Uri and then calls checkPermission. Only
 * when all five permission checks pass does initHostType read the type segment from the data
 * string and start the matching activity. Every other outcome starts SplashActivity: a denied
 * permission, a null or empty link, or an unrecognised type. Every branch reached from
 * checkPermission ends in finish.
 */
package cn.torvenia.app.ui.activity.notic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.util.CcwbPermissionUtils;
import cn.torvenia.app.ui.activity.ar.ARShowActivity;
import cn.torvenia.app.ui.activity.home.HomeActivity;
import cn.torvenia.app.ui.activity.splash.SplashActivity;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

public class NotificationActivity extends CustomActivity {
    /**
     * 根据传入的scheme跳转到对应界面
     */
    private CcwbPermissionUtils ccwbPermissionUtils;

    /**
     * These are type names compared against the segment that initHostType extracts. Only news and
     * ar lead anywhere other than SplashActivity.
     */
    private String HOST_TYPE_AR = "ar";
    private String HOST_TYPE_NEWS = "news";  //新闻内容
    private String HOST_TYPE_URL = "url";    //url
    private String HOST_TYPE_BIZ = "biz"; //APP_CENTER
    private String HOST_TYPE_BIZSHOP = "bizshop"; //商城
    private String HOST_TYPE_OTHER = "other"; //跳转到启动页
    private String scheme = "";
    private String id = "";
    private String HOST_APP_TYPE = "";
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // scheme holds the raw data string that initHostType parses. It is null when the intent
        // carries no data, and that case goes straight to the splash screen.
        scheme = getIntent().getDataString();
        uri=getIntent().getData();
        checkPermission();
    }
    private void gotoScheme() {
        String scheme = getIntent().getDataString();
        if (scheme != null && scheme.length() > 0) {
            Intent intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("scheme", scheme);
            startActivity(intent);
        }
    }
    private void bindData() {
    }

    /**
     * 取scheme最后一个"/"之后的部分作为id
     */
    private String getQueryParams(String scheme) {
        String id = "";
        if (scheme == null || scheme.length() == 0) {
            id = "";
        } else {
            int idIndex = scheme.lastIndexOf("/");
            id = scheme.substring(idIndex + 1, scheme.length());
        }
        return id;
    }

    /**
     * 根据scheme中的类型跳转到对应界面
     */
    private void initHostType() {
        if (scheme == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        } else if (scheme.length() == 0) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        } else {
            int idIndex = scheme.lastIndexOf("//");
            int idIndex2 = scheme.lastIndexOf("/");
            if (idIndex2 < idIndex + 2) idIndex2 = scheme.length(); // 没有id时(如x://ar)取整个类型
            HOST_APP_TYPE = scheme.substring(idIndex + 2, idIndex2);
            if (HOST_APP_TYPE.equals(HOST_TYPE_NEWS)) {        //跳转到新闻内容界面
                String deviceId = SystemUtils.getSharedPreferences(this, "deviceid");
                // HomeActivity is started first. Then IntentToActivity receives a map with in_type
                // "news", the trailing id as cw_id, and an empty url and title.
                String nid = getQueryParams(scheme);
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                Map<String, String> configMap = new HashMap<>();
                configMap.put("url", "");
                configMap.put("in_type", "news");
                configMap.put("cw_id", nid);
                configMap.put("title", "");
                IntentToActivity.doIntentToActivity(configMap, this, "");
                finish();
            } else if (HOST_APP_TYPE.equals(HOST_TYPE_URL)) {  //跳转到启动页
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
            } else if (HOST_APP_TYPE.equals(HOST_TYPE_AR)) {  //跳转到ar界面
                Intent intent = new Intent(this,ARShowActivity.class);
                startActivity(intent);
                finish();
            } else if (HOST_APP_TYPE.equals(HOST_TYPE_BIZ)) {  //跳转到启动页
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
            } else if (HOST_APP_TYPE.equals(HOST_TYPE_BIZSHOP)) {  //跳转到启动页
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }



    private void checkPermission() {
        ccwbPermissionUtils = new CcwbPermissionUtils(this);
        // A single missing permission sends the user to SplashActivity instead of the linked
        // screen, so a link reaches its target only when all five are granted.
        boolean CHECK_PHONE_STATE = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_READ_PHONE_STATE);
        boolean CHECK_PHONE_STORAGE = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);
        boolean CHECK_PHONE_LOC = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_ACCESS_COARSE_LOCATION);
        boolean CHECK_PHONE_FINE_LOC = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_ACCESS_FINE_LOCATION);
        boolean CHECK_PHONE_CAMERA = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_CAMERA);

        if (CHECK_PHONE_STATE
                && CHECK_PHONE_STORAGE
                && CHECK_PHONE_LOC
                && CHECK_PHONE_FINE_LOC
                && CHECK_PHONE_CAMERA) {

            initHostType();
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
