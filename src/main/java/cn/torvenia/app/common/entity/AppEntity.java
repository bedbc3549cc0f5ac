/*
 * Describes a recommended app and also parses a JSON document whose "applist" array holds one
 * object per app. getListEntity is an instance method that builds new AppEntity objects rather
 * than filling the one it is called on, so any instance, even an empty one, can act as the parser.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐应用(assets/recommend_app.json)
 */
public class AppEntity {

    private String id;
    private String appName;
    private String appInfo;
    private String packageName;
    /** 安装包下载地址 */
    private String path;

    public List<AppEntity> getListEntity(String mJson) throws Exception {
        List<AppEntity> list = new ArrayList<AppEntity>();
        // Throws JSONException when the text is not a JSON object or has no "applist" array; the
        // caller has to handle it.
        JSONArray array = new JSONObject(mJson).getJSONArray("applist");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            AppEntity entity = new AppEntity();
            // optString turns a missing key into "" and never returns null, so every field is
            // non-null after parsing.
            entity.id = obj.optString("id");
            entity.appName = obj.optString("appName");
            entity.appInfo = obj.optString("appInfo");
            entity.packageName = obj.optString("packageName");
            entity.path = obj.optString("path");
            list.add(entity);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }
}
