/*
 * Static helpers for the system: one private preferences file named by PREFERENCES_NAME,
 * density-based size conversion, screen width, activity names, installed-package checks, device
 * identifiers and connectivity. SystemConfig reaches this same file through its own key mapping,
 * so values written here are the ones it reads. Each method asks the system again on every call
 * and caches nothing.
 */
package cn.torvenia.app.common.constant;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 系统工具类 偏好设置 尺寸换算 设备信息
 */
public class SystemUtils {

    /**
     * 偏好设置文件名 新旧两个版本共用
     */
    public static final String PREFERENCES_NAME = "ccwb";

    private SystemUtils() {

    }

    /**
     * 读取偏好设置 未设置时返回""
     */
    public static String getSharedPreferences(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key gives "" rather than null, so callers can test with isEmpty; a key stored
        // with a non-String value would throw ClassCastException.
        return sp.getString(key, "");
    }

    /**
     * 保存偏好设置
     */
    public static void setSharedPreferences(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // apply() updates memory at once and writes to disk asynchronously, so an immediate read
        // sees the new value, but a process crash before the write may lose it.
        sp.edit().putString(key, value).apply();
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度 像素
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Activity的类名(不含包名)
     */
    public static String getRunningActivityName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    /**
     * 在WebView默认UA后加上应用标识
     */
    public static String setWebViewUserAgent(String currentUa) {
        // Appends a space and the marker to whatever agent string it is given; calling it twice on
        // its own output appends the marker twice.
        return currentUa + " ccwb_android";
    }

    /**
     * 应用是否已安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Flags of 0 ask for no extra package data; the only thing that matters is whether the
            // lookup throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 设备信息 设备ID MAC地址 机型
     */
    public static String getMobileInfo(SystemConfig.MobileInfo info, Context context) {
        switch (info) {
            case DeviceId:
                // ANDROID_ID is read from the secure settings table.
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            case MAC:
                // The Wi-Fi service is taken from the application context; a null manager or null
                // connection info yields "" rather than null.
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi == null ? null : wifi.getConnectionInfo();
                return wifiInfo == null ? "" : wifiInfo.getMacAddress();
            default:
                // BuildName and any constant added later land here.
                return Build.MODEL;
        }
    }

    /**
     * 系统版本
     */
    public static String getMoblieSDK() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 是否有可用网络
     */
    public static boolean checkNet(Context context, Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when an active network exists and reports connected; a missing service or no
        // active network gives false.
        return info != null && info.isConnected();
    }
}
