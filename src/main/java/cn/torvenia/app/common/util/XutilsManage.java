/*
 * Static helpers around the xUtils library: a lazily opened shared database, plus builders that
 * attach the app's common request fields. configRequestParams puts the caller's fields, the
 * device, user and version values from shared preferences, and a bearer token into a request body
 * and header. getCommonURL appends the same fields to a URL query string, and fifterParam strips
 * them again. The static commonParams map is rebuilt from preferences on each URL call and shared
 * by both URL methods.
 */
package cn.torvenia.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.constant.SystemUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XutilsManage {

    /**
     * Shared by all callers; stays null until getDbManager opens it successfully.
     */
    private static DbManager db;

    /**
     * 获得一个已经配置好的dbManager
     */
    public static DbManager getDbManager() {
        // If getDb throws, db stays null, null is returned, and the next call tries to open the
        // database again.
        if (db == null) {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName("ccwbDB")
                    .setDbDir(new File("/mnt/sdcard/ccwb/DB/"))
                    .setDbVersion(5);
            try {
                db = x.getDb(daoConfig);
            } catch (org.xutils.ex.DbException e) {
                e.printStackTrace();
            }
        }
        return db;
    }

    private XutilsManage() {

    }


    /**
     * 默认字段 每个接口都要添加的字段
     */
    public static RequestParams configRequestParams(String url, HashMap<String, Object> params, Activity activity) {
        RequestParams rpm = new RequestParams(url);
        // Caller fields are added first; a null map goes straight to the common fields.
        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object vo = params.get(key);
                // A File value switches the whole request to multipart upload; strings and other
                // objects are sent as text through toString.
                if (vo instanceof File) {
                    rpm.setMultipart(true);
                    File value = (File) vo;
                    rpm.addBodyParameter(key, value);
                } else if (vo instanceof String) {
                    String str = vo.toString();
                    rpm.addBodyParameter(key, str);
                } else {
                    rpm.addBodyParameter(key, vo.toString());
                }
            }
        }
        // The device id is read from preferences and stored there on first use; if the lookup or
        // save throws, the error is only printed and deviceid may stay null.
        String deviceid = null;
        try {
            deviceid = SystemUtils.getSharedPreferences(activity, "deviceid");
            if (deviceid == null) {
                deviceid = SystemUtils.getMobileInfo(SystemConfig.MobileInfo.DeviceId, activity.getApplicationContext());
                SystemUtils.setSharedPreferences(activity, "deviceid", deviceid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The token and user id are read again on every call, so a new login takes effect on the
        // next request.
        rpm.addHeader("Authorization", "Bearer " + SystemUtils.getSharedPreferences(activity, "ccwb_v5_appToken"));
        rpm.addBodyParameter("cw_user_id", SystemUtils.getSharedPreferences(activity, "ccwb_v5_userid"));
        rpm.addBodyParameter("cw_machine_id", deviceid);
        // The version, hotfix and plugin fields all carry the same appversion preference value.
        rpm.addBodyParameter("cw_version", SystemUtils.getSharedPreferences(activity, "appversion"));
        rpm.addBodyParameter("cw_device", "android");
        rpm.addBodyParameter("cw_hotfix_version_code", SystemUtils.getSharedPreferences(activity, "appversion"));//热修复的版本号
        rpm.addBodyParameter("cw_plugin_version_code", SystemUtils.getSharedPreferences(activity, "appversion"));//插件新的版本号
        rpm.addBodyParameter("cw_device_brand", Build.BRAND);//手机品牌
        rpm.addBodyParameter("cw_device_name", Build.MODEL);//手机型号
        return rpm;
    }

    /**
     * 网络请求的通用字段
     */
    public static HashMap<String, String> commonParams = null;

    /**
     * Java picks this overload whenever the argument's static type is Activity, as in fifterParam.
     */
    public static void setCommonParam(Activity activity) {
        if (commonParams == null) {
            commonParams = new HashMap<String, String>();
        }
        commonParams.put("cw_user_id", SystemUtils.getSharedPreferences(activity, "ccwb_v5_userid"));
        // Unlike configRequestParams, this only reads the stored device id and never computes it,
        // so the value is null until one has been saved.
        commonParams.put("cw_machine_id", SystemUtils.getSharedPreferences(activity, "deviceid"));
        commonParams.put("cw_version", SystemUtils.getSharedPreferences(activity, "appversion"));
        commonParams.put("cw_device", "android");
        commonParams.put("cw_hotfix_version_code", SystemUtils.getSharedPreferences(activity, "appversion"));//热修复的版本号
        commonParams.put("cw_plugin_version_code", SystemUtils.getSharedPreferences(activity, "appversion"));//插件新的版本号
        commonParams.put("cw_device_name", Build.MODEL);//手机型号
        commonParams.put("cw_device_brand", Build.BRAND);//手机品牌
    }

    /**
     * Both branches install a new map, so any reference taken earlier keeps the old values.
     */
    public static void setCommonParam(Context context) {
        if (commonParams == null) {
            commonParams = new HashMap<String, String>();
        } else {
            commonParams = new HashMap<String, String>();
        }
        commonParams.put("cw_user_id", SystemUtils.getSharedPreferences(context, "ccwb_v5_userid"));
        commonParams.put("cw_machine_id", SystemUtils.getSharedPreferences(context, "deviceid"));
        commonParams.put("cw_version", SystemUtils.getSharedPreferences(context, "appversion"));
        commonParams.put("cw_device", "android");
        commonParams.put("cw_hotfix_version_code", SystemUtils.getSharedPreferences(context, "appversion"));//热修复的版本号
        commonParams.put("cw_plugin_version_code", SystemUtils.getSharedPreferences(context, "appversion"));//插件新的版本号
        commonParams.put("cw_device_name", Build.MODEL);//手机型号
        commonParams.put("cw_device_brand", Build.BRAND);//手机品牌
    }

    /**
     * 组装公共参数
     */
    public static String getCommonURL(Context context, String url) {
        String new_url = url;
        if (new_url.contains("?")) {
            new_url += "&cw_android_param=1";
        } else {
            new_url += "?cw_android_param=1";
        }
        try {
            setCommonParam(context);
            Iterator<String> it = commonParams.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String vo = commonParams.get(key);
                // Pairs are joined as they stand, in HashMap iteration order, so a null preference
                // appears as the text null.
                new_url += "&" + key + "=" + vo;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new_url;
    }

    /**
     * URL去掉公共参数
     */
    public static String fifterParam(Activity activity, String url) {
        String new_url = url;
        try {
            setCommonParam(activity);
            HashMap<String, String> param = commonParams;
            Iterator<String> it = param.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String vo = param.get(key);
                // Removal needs the exact "&key=value" text, so it only matches fields whose
                // preference values have not changed since the URL was built; the cw_android_param
                // marker is not in the map and stays.
                String pr = "&" + key + "=" + vo;
                new_url = new_url.replace(pr, "");
            }
            // Example: "h/p?cw_android_param=1&cw_device=android" loses "&cw_device=android",
            // still contains "?", and ends as "h/p?cw_android_param=1&from=ccwb&cw_version="
            // followed by the stored version.
            if (new_url.contains("?")) {
                new_url += "&from=ccwb";
            } else {
                new_url += "?from=ccwb";
            }
            new_url += "&cw_version=" + param.get("cw_version");
        } catch (Exception e) {

        }
        // If an exception is thrown, the URL is returned as far as it had been processed, and
        // nothing is logged.
        return new_url;
    }


}
