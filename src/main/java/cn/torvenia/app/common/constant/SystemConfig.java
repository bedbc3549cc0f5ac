/*
 * Keeps app-wide flags as plain static fields that any code may read or change at any time, with
 * no locking. Most of its helpers are older entry points that pass the call straight to
 * SystemUtils, so both classes share one preferences file and one set of code. Before each
 * preference read or write, the key goes through userKey, so the older login key names reach the
 * keys the newer login code writes. Only two helpers do their own work: copying text to the
 * clipboard, and reading a remote image's width and height without decoding its pixels.
 */
package cn.torvenia.app.common.constant;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * 系统配置 全局状态 旧版本的工具方法(偏好设置与新版本SystemUtils共用一个文件)
 */
public class SystemConfig {

    /**
     * 是否已进入首页
     */
    public static boolean isEnter = false;
    /**
     * 夜间模式
     */
    public static boolean isNight = false;
    /**
     * 选择的图片路径
     */
    public static String[] picArray;
    /**
     * 欢迎页跳转方式 "1"自动 "0"手动
     */
    public static String welComeType = "1";

    /**
     * 设备信息类型
     */
    public enum MobileInfo {
        /**
         * Chooses which value SystemUtils.getMobileInfo returns; DeviceId and MAC have their own
         * branches, and every other constant falls to the default branch, the device model.
         */
        DeviceId, MAC, BuildName
    }

    /**
     * 分享配置
     */
    public static class ShareConfig {
        public static final String SHARE_URL = "http://news.example/ios/news2_0/share.wb";

        public static String getShareUrl(String newsType, String id) {
            // Parameters are appended without encoding, e.g. getShareUrl("2", "15") gives
            // SHARE_URL + "?news_type=2&news_id=15".
            return SHARE_URL + "?news_type=" + newsType + "&news_id=" + id;
        }
    }

    /**
     * All members are static, so the constructor is private.
     */
    private SystemConfig() {

    }

    public static String getSharedPreferences(Context context, String key) {
        return SystemUtils.getSharedPreferences(context, userKey(key));
    }

    public static void setSharedPreferences(Context context, String key, String value) {
        SystemUtils.setSharedPreferences(context, userKey(key), value);
    }

    /**
     * 旧版本的登录用户键名 对应新版本登录写入的键
     */
    private static String userKey(String key) {
        // Maps exactly two legacy keys: "user_id" becomes "ccwb_v5_userid" and "user_loginname"
        // becomes "ccwb_v5_loginname"; every other key, null included, passes through unchanged
        // because equals is called on the literal.
        return "user_id".equals(key) ? "ccwb_v5_userid" : "user_loginname".equals(key) ? "ccwb_v5_loginname" : key;
    }

    public static int dip2px(Context context, float dpValue) {
        return SystemUtils.dip2px(context, dpValue);
    }

    public static String getMobileInfo(MobileInfo info, Context context) {
        return SystemUtils.getMobileInfo(info, context);
    }

    public static String getMoblieSDK() {
        return SystemUtils.getMoblieSDK();
    }

    public static boolean checkNet(Context context, Activity activity) {
        return SystemUtils.checkNet(context, activity);
    }

    public static boolean checkNet(Context context) {
        return SystemUtils.checkNet(context, null);
    }

    public static boolean checkApkExist(Context context, String packageName) {
        return SystemUtils.isAvilible(context, packageName);
    }

    /**
     * 复制到剪贴板
     */
    public static void copyString(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is null and only the plain text is placed on the clip, replacing the previous
        // clipboard content.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 网络图片的宽高 [宽, 高]
     */
    public static String[] getImagePX(String imageUrl) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With only bounds decoded, no pixel memory is allocated, yet outWidth and outHeight are
        // still filled in.
        options.inJustDecodeBounds = true;
        try {
            // Opens a blocking network stream, so this must run off the main thread, where Android
            // throws NetworkOnMainThreadException.
            InputStream in = new URL(imageUrl).openStream();
            BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Errors are caught above, so on failure no exception reaches the caller and the array
        // holds whatever outWidth and outHeight were left at, not real sizes.
        return new String[]{"" + options.outWidth, "" + options.outHeight};
    }
}
