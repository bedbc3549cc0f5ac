/*
 * Parses the live page JSON into a new entity with the page address, the user type that decides
 * publishing rights, and a title, summary and picture. getEntity never changes the object it is
 * called on; it builds and returns a fresh one, and invalid JSON throws.
 */
package cn.torvenia.app.common.entity;

import org.json.JSONObject;

/**
 * 直播页地址和发布权限(getzhibourl.wb)
 */
public class LiveDetailEntity {

    private String url;
    /** "0"为普通用户, 其他可以发布直播 */
    private String user_type;
    private String summary;
    private String title;
    private String picPath;

    public LiveDetailEntity getEntity(String mJson) throws Exception {
        JSONObject obj = new JSONObject(mJson);
        LiveDetailEntity entity = new LiveDetailEntity();
        entity.url = obj.optString("url");
        // A missing "user_type" falls back to "0", so a response without it is treated as an
        // ordinary user.
        entity.user_type = obj.optString("user_type", "0");
        entity.summary = obj.optString("summary");
        entity.title = obj.optString("title");
        // Read from the "imgPath" key, not "picPath".
        entity.picPath = obj.optString("imgPath");
        return entity;
    }

    public String getUrl() {
        return url;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getPicPath() {
        return picPath;
    }
}
