/*
 * Bridges a WebView page to the native app: each @JavascriptInterface method is callable from page
 * script and either returns a value (app version, device id, screen size, token, a JSON summary of
 * user and location) or causes a side effect. Side effects take four routes: launching activities
 * with intent extras, showing toasts, dialogs or snackbars, saving or deleting SubDao rows through
 * XutilsManage's database, and sending broadcasts with the actions "cn.torvenia.app.ui.login",
 * "cn.torvenia.app.ui.opapp" and "cn.torvenia.app.ui.file" for receivers elsewhere. Changes to the
 * hosting screen itself go through the JavaScriptCallBack passed to the constructor. Bridge calls
 * arrive on the WebView's background thread, so some callbacks are posted with runOnUiThread
 * first.
 */
package cn.torvenia.app.common.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.FixedSubDao;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.LoginEntity;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.activity.broke.ShowVideoAcitvity;
import cn.torvenia.app.ui.activity.function.SoundRecordActivity;
import cn.torvenia.app.ui.activity.function.VideoRecordActivity;
import cn.torvenia.app.ui.activity.news.CcwbShareActivity;
import cn.torvenia.app.ui.activity.qrcode.CaptureActivity;
import cn.torvenia.app.ui.activity.user.AppManageActivity;
import cn.torvenia.app.ui.activity.user.CcwbLoginActivity;
import cn.torvenia.app.ui.activity.user.CcwbPayActivity;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.base.AppManager;
import cn.torvenia.app.ui.base.IntentToActivity;

import com.elvishew.xlog.XLog;
import com.liuguangqiang.ipicker.IPicker;

import de.mateware.snacky.Snacky;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaScriptManage {
    /**
     * Host screen; used to start activities, send broadcasts, show dialogs and snackbars, and read
     * or write shared preferences.
     */
    private Activity activity;// 窗口
    private Context context;
    /**
     * Intent that launched the host activity, captured once in the constructor.
     */
    private Intent i;

    /**
     * Host-side receiver for actions that change the WebView screen: refresh, head bar, sharing,
     * recording, QR decoding and window setup.
     */
    private JavaScriptCallBack javaScriptCallBack;

    /**
     * Starts as an empty string and is changed only through setId.
     */
    private String id = "";

    /**
     * The callback must be non-null, because the methods that delegate to it call it without a
     * check.
     */
    public JavaScriptManage(Activity getac, Context getcontext, int webid,
                            JavaScriptCallBack callBack) {
        activity = getac;
        context = getcontext;
        i = activity.getIntent();
        javaScriptCallBack = callBack;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取程序版本名
     */
    @JavascriptInterface
    public String getSysVerSion() {
        // Stays empty if the package lookup fails, so the page gets "" instead of an exception.
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;

    }

    /**
     * 获取设备ID
     */
    @JavascriptInterface
    public String getDeviceID() {
        // Returns whatever was stored under the "deviceid" preference key; the same key feeds
        // cw_machine_id in getAppUserInfo.
        return SystemUtils.getSharedPreferences(activity, "deviceid");
    }

    /**
     * 提示信息
     */
    @JavascriptInterface
    public void getToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

    }

    /***
     * 获取当前手机屏幕高度
     */
    @JavascriptInterface
    public String getScreenHeight() {
        // Fills the metrics from the default display and returns the pixel height as a decimal
        // string, e.g. 1920 becomes "1920".
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return "" + dm.heightPixels;
    }

    /**
     * 获取当前手机屏幕宽度
     */
    @JavascriptInterface
    public String getScreenWidth() {
        // Same approach as getScreenHeight, but returns widthPixels.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return "" + dm.widthPixels;
    }

    /**
     * Shows a one-button modal dialog; the button label is fixed and tapping it also closes the
     * activity's options menu.
     */
    @JavascriptInterface
    public void commonAlert(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(true);
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.closeOptionsMenu();
            }
        });
        // This later call overrides the setCancelable(true) above, so the dialog cannot be
        // dismissed with back or an outside touch.
        alert.setCancelable(false);
        alert.create();

        alert.show();
    }

    @JavascriptInterface
    public void commonBack() {
        // Runs on the UI thread, because the callback acts on the activity while bridge calls come
        // from a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaScriptCallBack.commonBack(activity);
            }
        });
    }

    /**
     * Shows a two-button modal dialog with labels chosen by the page; the tag argument is not
     * read.
     */
    @JavascriptInterface
    public void showAlert(String title, String message, String ok,
                          String result, int tag) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(true);
        // The listener is empty, but tapping still closes the dialog, because AlertDialog buttons
        // dismiss it by default.
        alert.setPositiveButton(ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        alert.setNegativeButton(result,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        activity.closeOptionsMenu();
                    }
                });
        // Overrides the earlier setCancelable(true), so the user must press one of the two
        // buttons.
        alert.setCancelable(false);
        alert.create();

        alert.show();
    }


    // 打开二维码窗口
    @JavascriptInterface
    public void openQRCode() {
        // This local Intent hides the field of the same name.
        Intent i = new Intent(activity, CaptureActivity.class);
        activity.startActivity(i);
    }

    // 获取用户
    @JavascriptInterface
    public void getUserInfo(String json) {
        XLog.json(json);
        // Parses the login JSON from the page; only a success field exactly equal to "true" counts
        // as a login.
        LoginEntity loginEntity = JSONHelper.getObject(json, LoginEntity.class);
        if (loginEntity.getSuccess().equals("true")) {
            // The name is saved under both loginname and username; the head picture and background
            // picture paths go to userpic and userpic2.
            SystemUtils.setSharedPreferences(activity, "ccwb_v5_loginname",
                    loginEntity.getName());
            SystemUtils.setSharedPreferences(activity, "ccwb_v5_userid",
                    loginEntity.getUser_id());
            SystemUtils.setSharedPreferences(activity, "ccwb_v5_username",
                    loginEntity.getName());
            SystemUtils.setSharedPreferences(activity, "ccwb_v5_userpic",
                    loginEntity.getHead_pic_path());
            SystemUtils.setSharedPreferences(activity, "ccwb_v5_userpic2",
                    loginEntity.getBg_pic_path());
            // Must come after the preferences are written, so the common request parameters pick
            // up the new user id.
            XutilsManage.setCommonParam(activity);
            // 通知刷新登陆窗口
            Intent intent = new Intent();
            intent.setAction("cn.torvenia.app.ui.login");
            intent.putExtra("action", "login");
            intent.putExtra("json", json);
            // Receivers of the login action get the raw JSON along with the "login" flag;
            // finishing afterwards closes the login page.
            activity.sendBroadcast(intent);
            // 窗口关闭
            activity.finish();
        } else {
            // When the login fails, the server's msg is shown as an error snackbar and the window
            // stays open.
            Snacky.builder()
                    .setActivty(activity)
                    .setText(loginEntity.getMsg())
                    .error()
                    .show();
        }
    }

    /**
     * 全局的提示
     */
    @JavascriptInterface
    public void showTip(String type, String msg) {
        // Chooses the snackbar style from type: empty gives info, "error" gives error, and
        // "success" or any other value, e.g. "warning", gives success.
        if (type.length() == 0) {
            Snacky.builder()
                    .setActivty(activity)
                    .setText(msg)
                    .info()
                    .show();
        } else if (type.equals("success")) {
            Snacky.builder()
                    .setActivty(activity)
                    .setText(msg)
                    .success()
                    .show();
        } else if (type.equals("error")) {
            Snacky.builder()
                    .setActivty(activity)
                    .setText(msg)
                    .error()
                    .show();
        } else {
            Snacky.builder()
                    .setActivty(activity)
                    .setText(msg)
                    .success()
                    .show();
        }


    }

    /***
     * 打开统一分享窗口，参数为新闻的ID
     */
    @JavascriptInterface
    public void openShare(String id) {
        // An empty id shows the error message. A null id throws on length() and reaches the catch
        // below, which shows the same message.
        try {
            if (id.length() == 0) {
                Snacky.builder()
                        .setActivty(activity)
                        .setText("分享异常，请稍候再试")
                        .error()
                        .show();

            } else {
                // The share screen gets the news id and cw_type "news"; openCommonShare and
                // openBizShare use the same screen with "url" and "biz".
                Intent intent = new Intent(activity, CcwbShareActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("cw_type", "news");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Snacky.builder()
                    .setActivty(activity)
                    .setText("分享异常，请稍候再试")
                    .error()
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * 打开普通的分享
     */
    @JavascriptInterface
    public void openCommonShare(String json) {
        try {
            if (json.length() == 0) {
                Snacky.builder()
                        .setActivty(activity)
                        .setText("分享异常，请稍候再试")
                        .error()
                        .show();

            } else {
                // The JSON is passed on unparsed as cw_json, so the share screen must read it
                // according to cw_type "url".
                Intent intent = new Intent(activity, CcwbShareActivity.class);
                intent.putExtra("cw_json", json);
                intent.putExtra("cw_type", "url");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Snacky.builder()
                    .setActivty(activity)
                    .setText("分享异常，请稍候再试")
                    .error()
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * 初始化自定义分享，不打开分享窗口
     */
    @JavascriptInterface
    public void initCommonShare(String json) {
        // Same validation as openCommonShare, but no screen opens: the host keeps the JSON for a
        // later share.
        try {
            if (json.length() == 0) {
                Snacky.builder()
                        .setActivty(activity)
                        .setText("分享异常，请稍候再试")
                        .error()
                        .show();

            } else {
                javaScriptCallBack.commonShare(json);
            }
        } catch (Exception e) {
            Snacky.builder()
                    .setActivty(activity)
                    .setText("分享异常，请稍候再试")
                    .error()
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * 打开商务通上的分享
     */
    @JavascriptInterface
    public void openBizShare(String json) {
        // Same flow as openCommonShare, with cw_type "biz" telling the share screen which layout
        // to use.
        try {
            if (json.length() == 0) {
                Snacky.builder()
                        .setActivty(activity)
                        .setText("分享异常，请稍候再试")
                        .error()
                        .show();

            } else {
                Intent intent = new Intent(activity, CcwbShareActivity.class);
                intent.putExtra("cw_json", json);
                intent.putExtra("cw_type", "biz");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Snacky.builder()
                    .setActivty(activity)
                    .setText("分享异常，请稍候再试")
                    .error()
                    .show();
            e.printStackTrace();
        }
    }


    // 播放视频
    @JavascriptInterface
    public void showVideo(String path) {
        // Opens the player with the path as the "path" extra; cwOpenVideo and cwOpenLiveVideo do
        // exactly the same.
        Intent intent = new Intent(activity, ShowVideoAcitvity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    // 添加应用号
    @JavascriptInterface
    public void addApp(String id, String name, String picpath, String type,
                       String url) {
        // Logs every argument at error level.
        XLog.e("id:%s,name:%s,picpath:%s,type:%s,url:%s", id, name, picpath, type, url);

        try {
            // Looks up an existing row by subId, so the same id cannot be added twice.
            SubDao sd = XutilsManage.getDbManager()
                    .selector(SubDao.class).where("subId", "=", id).findFirst();
            if (sd != null) {
                Snacky.builder()
                        .setActivty(activity)
                        .setText("应用号已存在，请不要重复添加")
                        .error()
                        .show();

            } else {

                // The new entry sorts after all stored rows: with 3 rows it gets 4. If the count
                // query throws, it falls back to 0.
                int sort_index = 0;
                try {
                    List<SubDao> list = XutilsManage.getDbManager().findAll(SubDao.class);
                    sort_index = list.size() + 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SubDao subDao = new SubDao();
                subDao.setPicPath(picpath);
                subDao.setSubId(id);
                subDao.setName(name);
                subDao.setSortIndex(sort_index);
                subDao.setIsSystem("");
                subDao.setType(type);
                subDao.setUrl(url);
                // The broadcast is sent only after the save succeeds; a failed save goes to the
                // outer catch and shows the add-failed snackbar.
                XutilsManage.getDbManager().save(subDao);

                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.opapp");
                intent.putExtra("action", "add");
                intent.putExtra("ccwb_v5_cw_app_id", subDao.getSubId());

                activity.sendBroadcast(intent);

            }
        } catch (Exception e) {
            Snacky.builder()
                    .setActivty(activity)
                    .setText("添加异常，请稍候再试")
                    .error()
                    .show();
            e.printStackTrace();
        }

    }

    // 删除应用
    @JavascriptInterface
    public void delApp(String id) {
        try {
            SubDao sd = XutilsManage.getDbManager()
                    .selector(SubDao.class).where("subId", "=", id).findFirst();
            // A missing row shows the same error text as a database exception, so the page cannot
            // tell the two cases apart.
            if (sd != null) {
                XutilsManage.getDbManager().delete(sd);

                // 发送广播通知公共列表进行删除刷新
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.opapp");
                intent.putExtra("action", "del");
                intent.putExtra("ccwb_v5_cw_app_id", sd.getSubId());
                // Uses the subId of the deleted row so receivers can remove the matching entry
                // from their lists.
                activity.sendBroadcast(intent);

            } else {
                Snacky.builder()
                        .setActivty(activity)
                        .setText("删除异常，请稍候再试")
                        .error()
                        .show();

            }
        } catch (Exception e) {
            Snacky.builder()
                    .setActivty(activity)
                    .setText("删除异常，请稍候再试")
                    .error()
                    .show();
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void openAppManage() {
        // Opens the screen for managing added apps.
        Intent intent = new Intent(activity, AppManageActivity.class);
        activity.startActivity(intent);
    }

    // 获取公共（设备id，用户id，经度，纬度。）
    @JavascriptInterface
    public String getAppUserInfo() {
        // Builds the JSON by hand with every value as a string, in this shape:
        // {"success":"true","msg":...,"cw_machine_id":...,"cw_user_id":...,"cw_latitude":...,"cw_longitude":...}.
        // Stored values are inserted verbatim, without escaping.
        String json = "";
        json = json + "{";
        json = json + "\"success\":" + "\"true\",";
        json = json + "\"msg\":" + "\"获取信息成功\",";
        json = json
                + "\"cw_machine_id\":"
                + "\""
                + SystemUtils.getSharedPreferences(activity, "deviceid")
                + "\",";
        json = json
                + "\"cw_user_id\":"
                + "\""
                + SystemUtils.getSharedPreferences(activity, "ccwb_v5_userid")
                + "\",";
        json = json
                + "\"cw_latitude\":"
                + "\""
                + SystemUtils.getSharedPreferences(activity, "latitude")
                + "\",";
        // The last field has no trailing comma, so the closing brace can be appended directly.
        json = json
                + "\"cw_longitude\":"
                + "\""
                + SystemUtils.getSharedPreferences(activity, "longitude") + "\"";

        json = json + "}";

        XLog.json(json);
        return json;
    }

    // 打开自有登陆窗口
    @JavascriptInterface
    public void cwLogin() {
        // Opens the app's own login screen, not the QQ or Sina variants.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    // 打开QQ登陆窗口
    @JavascriptInterface
    public void cwLoginQQ() {
        // CcwbLoginActivity reads the cw_login extra to pick the provider: "QQ" here, "SINA" in
        // cwLoginSina.
        Intent intent = new Intent(activity, CcwbLoginActivity.class);
        intent.putExtra("cw_login", "QQ");
        activity.startActivity(intent);
    }

    // 打开sina登陆窗口
    @JavascriptInterface
    public void cwLoginSina() {
        Intent intent = new Intent(activity, CcwbLoginActivity.class);
        intent.putExtra("cw_login", "SINA");
        activity.startActivity(intent);
    }

    // 控制窗口下拉刷新的显示与否
    @JavascriptInterface
    public void setRefreshViewEnable(String b) {
        // Only the exact string "true" enables pull-to-refresh; any other value, including "TRUE",
        // disables it.
        if (b.equals("true")) {
            javaScriptCallBack.setCanRefresh(true);
        } else {
            javaScriptCallBack.setCanRefresh(false);
        }
    }


    @JavascriptInterface
    public void autoRefresh() {
        // Posted to the UI thread because triggering a refresh touches views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaScriptCallBack.autoRefresh();
            }
        });
    }


    // 通知刷新用户信息并关闭窗口
    @JavascriptInterface
    public void userInfoRefresh() {
        // 通知刷新用户头像
        Intent intent = new Intent();
        // Sends the "refresh" action without a JSON payload, so receivers reload the user data
        // they already have, then the page closes.
        intent.setAction("cn.torvenia.app.ui.login");
        intent.putExtra("action", "refresh");
        activity.sendBroadcast(intent);
        activity.finish();
    }

    // 前端设置窗口的隐藏与显示
    @JavascriptInterface
    public void setHeadBarVisible(String visible) {
        // Same string rule as setRefreshViewEnable: only "true" shows the head bar.
        if (visible.equals("true")) {
            javaScriptCallBack.setHeadBarVisible(true);
        } else {
            javaScriptCallBack.setHeadBarVisible(false);
        }
    }


    // 打开指定的应用
    @JavascriptInterface
    public void openApp(String id) {
        // Checks the user-added SubDao table first, then the FixedSubDao table. The first match
        // broadcasts an "open" action whose "fixed" extra says which table matched, then returns.
        try {
            SubDao sd = XutilsManage.getDbManager()
                    .selector(SubDao.class).where("subId", "=", id).findFirst();
            if (sd != null) {
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.opapp");
                intent.putExtra("action", "open");
                intent.putExtra("fixed", "false");
                intent.putExtra("ccwb_v5_cw_app_id", id);
                context.sendBroadcast(intent);

                // If the running activity is not HomeActivity, every instance of this activity
                // class is closed through AppManager, so the receiver can show the app. If that
                // throws, only this activity is finished.
                if (!SystemUtils.getRunningActivityName(activity).equals("HomeActivity")) {
                    try {
                        AppManager.finishActivity(activity.getClass());
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.finish();
                    }
                }


                return;
            }

            // Reached only when no user-added entry matched.
            FixedSubDao fixedSubDao = XutilsManage.getDbManager()
                    .selector(FixedSubDao.class).where("subId", "=", id).findFirst();
            if (fixedSubDao != null) {
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.opapp");
                intent.putExtra("action", "open");
                intent.putExtra("fixed", "true");
                intent.putExtra("ccwb_v5_cw_app_id", id);
                context.sendBroadcast(intent);

                if (!SystemUtils.getRunningActivityName(activity).equals("HomeActivity")) {
                    try {
                        AppManager.finishActivity(activity.getClass());
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.finish();
                    }
                }

                return;
            }


            // Neither table has the id, so the page is told to add the app first.
            Snacky.builder()
                    .setActivty(activity)
                    .setText("请先添加该应用.")
                    .error()
                    .show();


        } catch (Exception e) {
            e.printStackTrace();
            Snacky.builder()
                    .setActivty(activity)
                    .setText("打开应用异常，请稍候再试")
                    .error()
                    .show();

        }

    }

    // 选择图片
    @JavascriptInterface
    public void openAppImage() {
        // Limits the picker to one image with cropping off, so paths.get(0) below is the only
        // selection.
        IPicker.setLimit(1);
        IPicker.setCropEnable(false);
        IPicker.open(activity);
        IPicker.setOnSelectedListener(new IPicker.OnSelectedListener() {
            @Override
            public void onSelected(List<String> paths) {
                // Scales the image to fit 480x800 and saves it under a 14-digit timestamp name
                // with ".jpg", using the yyyyMMddHHmmss pattern.
                String strImgPath = "/mnt/sdcard/ccwb/resources/";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String fileName = sdf.format(new Date()) + ".jpg";// 照片命名
                int width = 480;
                int height = 800;
                Bitmap photo = ImageUtil.getSmallBitmap(paths.get(0), width, height);
                if (photo != null) {
                    ImageUtil.savaImage(activity, photo, strImgPath + fileName);
                    // Frees the bitmap's pixels once saved; the reference is still non-null, so
                    // the ternary below still picks the saved path.
                    photo.recycle(); // Bitmap回收
                }
                // 发送广播通知已选择的图片
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.file");
                intent.putExtra("file_type", "image");
                // If the bitmap could not be decoded, the original picked path is broadcast
                // instead of a copy.
                intent.putExtra("file_path", photo != null ? strImgPath + fileName : paths.get(0));
                activity.sendBroadcast(intent);
            }

        });


    }

    // 选择视频
    @JavascriptInterface
    public void openAppVideo() {


        // Opens the video recording screen, not a gallery picker.
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        activity.startActivity(intent);
    }

    // 选择音频
    @JavascriptInterface
    public void openAppAudio() {
        // Opens the sound recording screen.
        Intent intent = new Intent(activity, SoundRecordActivity.class);
        activity.startActivity(intent);
    }


    // 设备开始录音
    @JavascriptInterface
    public void startAppRecord() {
        // Calls the callback directly on the bridge thread, without posting to the UI thread;
        // endAppRecord does the same.
        javaScriptCallBack.startAppRecordCallBack();
    }

    // 设备停止录音
    @JavascriptInterface
    public void endAppRecord() {
        javaScriptCallBack.endAppRecordCallBack();
    }


    // 提交图片，解析二维码
    @JavascriptInterface
    public void cwImageQRCode(String pic) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pic is captured by the Runnable, so it must stay effectively final; decoding
                // happens in the host on the UI thread.
                javaScriptCallBack.imageQRCode(pic);
            }
        });
    }

    // 获取订单信息
    @JavascriptInterface
    public void cwOrderInfo(String json) {
        XLog.e(json);
        // Starts the pay screen with type "WX" and the raw order JSON, exactly as appCallPay does.
        Intent intent = new Intent(activity, CcwbPayActivity.class);
        intent.putExtra("cw_pay_type", "WX");
        intent.putExtra("cw_pay_info", json);
        activity.startActivity(intent);

    }

    // 调起支付
    @JavascriptInterface
    public void appCallPay(String json) {
        XLog.e(json);
        // Same intent as cwOrderInfo; both names map to the same payment flow.
        Intent intent = new Intent(activity, CcwbPayActivity.class);
        intent.putExtra("cw_pay_type", "WX");
        intent.putExtra("cw_pay_info", json);
        activity.startActivity(intent);
    }


    // 设置网页窗口
    @JavascriptInterface
    public void setWebviewWindows(String type) {

        // Passes the type string to the host unchanged; how it is read is decided there.
        javaScriptCallBack.setWebviewWindows(type);
    }

    // 打开一个视频播放窗口
    @JavascriptInterface
    public void cwOpenVideo(String path) {
        Intent intent = new Intent(activity, ShowVideoAcitvity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    // 打开一个视频直播窗口
    @JavascriptInterface
    public void cwOpenLiveVideo(String path) {
        // Uses the same player and extra as cwOpenVideo; the live and recorded cases are not told
        // apart here.
        Intent intent = new Intent(activity, ShowVideoAcitvity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    // 配置头部头
    @JavascriptInterface
    public void cwHeadBarConfig(String json) {
        // Forwards the head bar config JSON to the host unparsed.
        javaScriptCallBack.cwHeadBarConfig(json);

    }

    // 获取token
    @JavascriptInterface
    public String getToken() {
        // Returns the token only when both the token and the user id are non-null and non-empty,
        // e.g. a token stored with an empty user id gives "".
        String token = SystemUtils.getSharedPreferences(activity, "ccwb_v5_appbizToken");
        if (token == null) {
            return "";
        } else {
            if (token.length() == 0) {
                return "";
            } else {
                String userid = SystemUtils.getSharedPreferences(context, "ccwb_v5_userid");
                if (userid == null) {
                    return "";
                } else {
                    if (userid.length() == 0) {
                        return "";
                    } else {
                        return token;
                    }
                }
            }
        }
    }

    // 打开一个新闻窗口
    @JavascriptInterface
    public void ShowNewsDetail(String cw_id) {
        // Builds the routing map for a news page: empty url, in_type "news", the given cw_id and a
        // fixed title; the third argument is empty.
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "");
        map.put("in_type", "news");
        map.put("cw_id", cw_id);
        map.put("title", "详细信息");
        IntentToActivity.doIntentToActivity(map, activity, "");
    }

    /**
     * 打开多用户中心
     */
    @JavascriptInterface
    public void cwOpenBiz() {
        // Routes with in_type "other" and passes the bundled asset page as the third argument.
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "");
        map.put("in_type", "other");
        IntentToActivity.doIntentToActivity(map, activity, "file:///android_asset/ccwbbiz/index.html");

    }

    /**
     * 打开店铺页面
     */
    @JavascriptInterface
    public void cwOpenBizShop(String id, String name) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "");
        map.put("in_type", "other");
        // Appends the id and name to the hash route without encoding: id "12" with name "A" gives
        // "#/home?store_id=12&store_name=A".
        IntentToActivity.doIntentToActivity(map, activity, "file:///android_asset/ccwbbiz/index.html#/home?store_id=" + id + "&store_name=" + name);

    }

    /**
     * 打开商品详情
     */
    @JavascriptInterface
    public void cwOpenBizProduct(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "");
        map.put("in_type", "other");
        // Same asset page as cwOpenBiz, routed to the goods detail view with goods_id set to the
        // given id.
        IntentToActivity.doIntentToActivity(map, activity, "file:///android_asset/ccwbbiz/index.html#/goodsinfo?goods_id=" + id);

    }




}
