/*
 * Drives the settings screen. onCreate sets the layout, and initView injects the annotated views,
 * restores the push switch and attaches one listener per row. The rows cover several actions:
 * toggling push, clearing caches and download databases, checking for updates, scanning a code,
 * opening feedback, and logging out. Logout posts to the server through initAppAuth. A successful
 * reply is handled by initAppList, which rebuilds both subscription tables and stores the returned
 * token. A failed or rejected reply goes to onError, which wipes the stored user keys and tokens.
 * Both paths refresh the common request parameters and broadcast a logout action. The screen and
 * the rest of the app share state only through SharedPreferences keys such as "isPush",
 * "appversion" and the ccwb_v5_ user entries.
 */
package cn.torvenia.app.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.FixedSubDao;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.WelcomeEntity;
import cn.torvenia.app.common.util.FileTools;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.UpdateApk;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.news.CcwbShareActivity;
import cn.torvenia.app.ui.activity.qrcode.CaptureActivity;
import cn.torvenia.app.ui.base.CustomBaseActivity;
import cn.torvenia.app.ui.base.IntentToActivity;
import cn.jpush.android.api.JPushInterface;

import com.elvishew.xlog.XLog;

import de.mateware.snacky.Snacky;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressWarnings("ALL")
public class SettingActivity extends CustomBaseActivity {
    /**
     * 顶部标题栏
     */
    @ViewInject(R.id.ccwb_common_title_bar_tv_title)
    private TextView ccwb_common_title_bar_tv_title;
    /**
     * 推送开关
     */
    @ViewInject(R.id.ccwb_setting_layout_function_sw_push)
    private SwitchCompat ccwb_setting_layout_function_sw_push;
    /**
     * 清空缓存
     */
    @ViewInject(R.id.ccwb_setting_layout_function_2)
    private LinearLayout ccwb_setting_layout_function_2;
    /**
     * 管理订阅
     */
    @ViewInject(R.id.ccwb_setting_layout_function_3)
    private LinearLayout ccwb_setting_layout_function_3;
    /**
     * 分享
     */
    @ViewInject(R.id.ccwb_setting_layout_function_4)
    private LinearLayout ccwb_setting_layout_function_4;
    /**
     * 意见反馈
     */
    @ViewInject(R.id.ccwb_setting_layout_function_5)
    private LinearLayout ccwb_setting_layout_function_5;
    /**
     * 检查更新
     */
    @ViewInject(R.id.ccwb_setting_layout_function_6)
    private LinearLayout ccwb_setting_layout_function_6;
    /**
     * 二维码
     */
    @ViewInject(R.id.ccwb_setting_layout_function_7)
    private LinearLayout ccwb_setting_layout_function_7;
    /**
     * AR
     */
    @ViewInject(R.id.ccwb_setting_layout_function_8)
    private LinearLayout ccwb_setting_layout_function_8;
    /**
     * 退出登录
     */
    @ViewInject(R.id.ccwb_setting_btn_logout)
    private LinearLayout ccwb_setting_btn_logout;
    /**
     * 版本号
     */
    @ViewInject(R.id.ccwb_setting_tv_version)
    private TextView ccwb_setting_tv_version;
    /**
     * 扫描二维码
     */
    private View.OnClickListener qrcodeClickListener = new View.OnClickListener() {
        // Opens CaptureActivity on top of the settings screen. Nothing is read back from it here.
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SettingActivity.this, CaptureActivity.class);
            SettingActivity.this.startActivity(intent);
        }
    };
    /**
     * ar
     */
    private View.OnClickListener arClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * 推送开关
     */
    private CompoundButton.OnCheckedChangeListener pushCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The choice is stored as the string "true" or "false", which initView reads back on
            // the next launch. JPushInterface.init runs before resumePush or stopPush on every
            // toggle, so the push client is initialised whichever state is chosen.
            if (isChecked) {
                SystemUtils.setSharedPreferences(SettingActivity.this, "isPush", "true");
                JPushInterface.init(SettingActivity.this);
                JPushInterface.resumePush(SettingActivity.this);
            } else {
                SystemUtils.setSharedPreferences(SettingActivity.this, "isPush", "false");
                JPushInterface.init(SettingActivity.this);
                JPushInterface.stopPush(SettingActivity.this);
            }
        }
    };
    /**
     * 检查更新
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toast appears before the check starts. UpdateApk receives the version string
            // stored under "appversion", the same value shown in the version label.
            Toast.makeText(SettingActivity.this, "正在检测新版本", Toast.LENGTH_LONG).show();
            String appversion = SystemUtils.getSharedPreferences(SettingActivity.this, "appversion");
            UpdateApk updateApk = new UpdateApk(SettingActivity.this, appversion, 0);
            updateApk.update();
        }
    };
    /**
     * 分享信息
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The share row is hidden in initView, so this listener is attached but cannot be
            // reached from the visible screen.
            Intent intent = new Intent(SettingActivity.this, CcwbShareActivity.class);
            intent.putExtra("title", "新闻速递");
            intent.putExtra("url", "http://a.app.qq.com/o/simple.jsp?pkgname=cn.torvenia.app.ui");
            intent.putExtra("content", "新闻速递App客户端下载");
            intent.putExtra("image_path", "http://resource.news-app.example//Upload/pic/20160624/20160624173948D2VY0A.png");
            SettingActivity.this.startActivity(intent);
        }
    };
    /**
     * 退出登录
     */
    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logout always goes through the server request. The local user data is cleared in
            // that request's callbacks, not here.
            initAppAuth();

        }
    };
    /**
     * 意见反馈
     */
    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Feedback passes a null config map and a page address to IntentToActivity, which
            // decides how the page is opened.
            IntentToActivity.doIntentToActivity(null, SettingActivity.this, "http://api.news-app.example/apppage/AppUser/feedback.html");
        }
    };
    /**
     * 管理订阅
     */
    private View.OnClickListener manageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * 清空缓存
     */
    private View.OnClickListener clearCacheClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            {
                // Each location is emptied the same way: every child is deleted recursively, then
                // the directory itself is deleted. The check for a non-null, existing directory
                // skips locations that are absent.
                File file = getCacheDir();
                if (file != null && file.exists() && file.isDirectory()) {
                    for (File item : file.listFiles()) {
                        FileTools.deleteRecursively(item);
                    }
                    file.delete();
                }
            }
            {
                // This is a fixed path on external storage, cleared independently of the app's own
                // cache directories.
                File file = new File("/mnt/sdcard/ccwb/resources/");
                if (file != null && file.exists() && file.isDirectory()) {
                    for (File item : file.listFiles()) {
                        FileTools.deleteRecursively(item);
                    }
                    file.delete();
                }
            }
            {
                // The external cache directory is touched only when external storage reports
                // MEDIA_MOUNTED. Otherwise this step is skipped and the others still run.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File file = getApplicationContext().getExternalCacheDir();
                    if (file != null && file.exists() && file.isDirectory()) {
                        for (File item : file.listFiles()) {
                            FileTools.deleteRecursively(item);
                        }
                        file.delete();
                    }
                }
            }
            {
                // Context.deleteDatabase returns false for a name that does not exist rather than
                // throwing, so all four names can be removed unconditionally. The toast shows
                // after every step, whether or not anything was found.
                SettingActivity.this.deleteDatabase("filedownlog");
                SettingActivity.this.deleteDatabase("filedown");
                SettingActivity.this.deleteDatabase("webview.db");
                SettingActivity.this.deleteDatabase("webviewCache.db");

                Toast.makeText(SettingActivity.this, "缓存已清理", Toast.LENGTH_LONG).show();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_setting);
        initView();
    }

    private void initView() {

        // Injection fills every @ViewInject field from the content view set in onCreate. It must
        // run before any field is used, and setContentView must come first or the lookups have
        // nothing to search.
        x.view().inject(this);
        ccwb_common_title_bar_tv_title.setText("设置");

        String isPush = SystemUtils.getSharedPreferences(SettingActivity.this, "isPush");
        // Any stored value other than "false" turns the switch on. The switch is set before its
        // listener is attached at the end of this method, so restoring the state does not re-run
        // the JPush calls.
        if (!isPush.equals("false")) {
            ccwb_setting_layout_function_sw_push.setChecked(true);
        } else {
            ccwb_setting_layout_function_sw_push.setChecked(false);
        }

        // The share, manage and AR rows are hidden but still given listeners. The manage and AR
        // listeners do nothing.
        ccwb_setting_layout_function_4.setVisibility(View.GONE);
        ccwb_setting_layout_function_3.setVisibility(View.GONE);

        ccwb_setting_layout_function_2.setOnClickListener(clearCacheClickListener);
        ccwb_setting_layout_function_3.setOnClickListener(manageClickListener);
        ccwb_setting_layout_function_4.setOnClickListener(shareClickListener);
        ccwb_setting_layout_function_5.setOnClickListener(feedbackClickListener);
        ccwb_setting_btn_logout.setOnClickListener(logoutClickListener);
        ccwb_setting_layout_function_6.setOnClickListener(updateClickListener);
        ccwb_setting_layout_function_7.setOnClickListener(qrcodeClickListener);
        ccwb_setting_layout_function_8.setVisibility(View.GONE);
        ccwb_setting_layout_function_8.setOnClickListener(arClickListener);

        ccwb_setting_layout_function_sw_push.setOnCheckedChangeListener(pushCheckedChangeListener);

        String version = SystemUtils.getSharedPreferences(SettingActivity.this, "appversion");
        ccwb_setting_tv_version.setText(version);
    }

    /**
     * Two fixed parameters are added to the request built by XutilsManage before it is posted. The
     * body and the request are logged at error level. The whole outcome is handled asynchronously
     * in the callback below.
     */
    private void initAppAuth() {
        RequestParams requestParams = XutilsManage.configRequestParams("http://api.news-app.example/api/AppApi/logout.html", null, SettingActivity.this);
        requestParams.addParameter("key", "111");
        requestParams.addParameter("secret", "123");
        XLog.e(requestParams.getBodyContent());
        XLog.e(requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // initAppList returns false only when the reply does not parse into an entity
                    // or its success field is not "true". In that case onError is called by hand,
                    // so a rejected logout still clears local data. Any exception thrown here is
                    // logged and nothing further happens.
                    if (!initAppList(result)) onError(new Exception(result), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This is the local-only logout path. It runs on network failure and on a rejected
                // reply. It blanks all eight user and token keys, including ccwb_v5_appToken,
                // whereas the success path in initAppList replaces that token with one from the
                // server.
                XLog.e(ex.toString());
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_userid", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_usertel", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_username", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_isadmin", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_userpic", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_permission", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_appToken", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_appbizToken", "");

                Snacky.builder()
                        .setActivty(SettingActivity.this)
                        .setText("注销成功")
                        .info()
                        .show();

                // The common request parameters are refreshed only after every key has been
                // rewritten, in both logout paths.
                XutilsManage.setCommonParam(SettingActivity.this);

                // The logout broadcast uses the same action and extra on both paths. Any receiver
                // registered for this action reacts to either outcome the same way.
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.login");
                intent.putExtra("action", "logout");
                sendBroadcast(intent);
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
     * The reply is parsed into a WelcomeEntity. Each subscription table is then deleted and
     * refilled from its list: ccwb_news_sub_v5 from getAppList and ccwb_news_sub_fixed_v5 from
     * getFixList. The new jwt is stored and the other user keys are blanked. If the delete fails,
     * it is logged and the insert still runs. An exception partway through a list stops the
     * remaining rows of that list but not the other list or the token step. Once parsing succeeds,
     * the method returns true even if a later step threw.
     */
    private boolean initAppList(String result) {
        try {
            WelcomeEntity welcomeEntity = JSONHelper.getObject(result, WelcomeEntity.class);
            if (welcomeEntity == null || !"true".equals(welcomeEntity.getSuccess())) return false;

            if (true) {
                try {
                    XutilsManage.getDbManager().executeUpdateDelete("delete from ccwb_news_sub_v5");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (welcomeEntity.getAppList().size() > 0) {
                        for (int app = 0; app < welcomeEntity.getAppList().size(); app++) {
                            SubDao subDao = new SubDao();
                            subDao.setUrl(welcomeEntity.getAppList().get(app).getUrl());
                            // isSystem is "true" only when the type is exactly "sys".
                            if (welcomeEntity.getAppList().get(app).getType().equals("sys")) {
                                subDao.setIsSystem("true");
                            } else {
                                subDao.setIsSystem("false");
                            }
                            subDao.setLocPath("");
                            subDao.setPicPath(welcomeEntity.getAppList().get(app).getLogo_pic_path());
                            subDao.setName(welcomeEntity.getAppList().get(app).getName());
                            subDao.setSubId(welcomeEntity.getAppList().get(app).getId());
                            subDao.setType(welcomeEntity.getAppList().get(app).getType());
                            try {
                                // If sort_index does not parse, the row's position in the list is
                                // used instead. For example, a value "abc" at position 2 gives
                                // sort index 2.
                                subDao.setSortIndex(Integer.parseInt(welcomeEntity.getAppList().get(app).getSort_index()));
                            } catch (Exception e) {
                                subDao.setSortIndex(app);
                            }
                            XutilsManage.getDbManager().save(subDao);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (true) {
                try {
                    XutilsManage.getDbManager().executeUpdateDelete("delete from ccwb_news_sub_fixed_v5");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (welcomeEntity.getFixList().size() > 0) {
                        for (int app = 0; app < welcomeEntity.getFixList().size(); app++) {
                            FixedSubDao subDao = new FixedSubDao();
                            subDao.setUrl(welcomeEntity.getFixList().get(app).getUrl());
                            // The fixed list uses the same conversion as the app list: "sys" maps
                            // to "true", and a bad sort_index falls back to the loop position.
                            if (welcomeEntity.getFixList().get(app).getType().equals("sys")) {
                                subDao.setIsSystem("true");
                            } else {
                                subDao.setIsSystem("false");
                            }
                            subDao.setLocPath("");
                            subDao.setPicPath(welcomeEntity.getFixList().get(app).getLogo_pic_path());
                            subDao.setName(welcomeEntity.getFixList().get(app).getName());
                            subDao.setSubId(welcomeEntity.getFixList().get(app).getId());
                            subDao.setType(welcomeEntity.getFixList().get(app).getType());
                            try {
                                subDao.setSortIndex(Integer.parseInt(welcomeEntity.getFixList().get(app).getSort_index()));
                            } catch (Exception e) {
                                subDao.setSortIndex(app);
                            }
                            XutilsManage.getDbManager().save(subDao);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (true) {
                // The jwt from the reply becomes the new ccwb_v5_appToken. Every other user key,
                // including ccwb_v5_appbizToken, is blanked, matching what onError clears.
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_appToken", welcomeEntity.getJwt());

                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_userid", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_usertel", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_username", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_isadmin", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_userpic", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_permission", "");
                SystemUtils.setSharedPreferences(SettingActivity.this, "ccwb_v5_appbizToken", "");
                Snacky.builder()
                        .setActivty(SettingActivity.this)
                        .setText("注销成功")
                        .info()
                        .show();
            }

            // This tail runs after the three blocks above, whether or not their inner steps
            // succeeded, as long as nothing above threw outside those blocks.
            XutilsManage.setCommonParam(SettingActivity.this);
            Intent intent = new Intent();
            intent.setAction("cn.torvenia.app.ui.login");
            intent.putExtra("action", "logout");
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(e.toString());
        }
        return true;
    }
}
