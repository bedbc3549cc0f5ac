/*
 * Holds the startup configuration and logout replies: success, browser type, token, splash
 * advertisement, subscribed and pinned app accounts, plus two fields of an older welcome page.
 * Only the old fields have a parser here, getEntity, which returns a new entity and leaves all
 * other fields null.
 */
package cn.torvenia.app.common.entity;

import java.util.List;

import org.json.JSONObject;

/**
 * 启动配置(appInit)和退出登录(logout)的返回 appList订阅的应用号 fixList固定在底部栏的应用号
 */
public class WelcomeEntity {

    private String success;
    private String cw_browser_type;
    private String jwt;
    private AdvertiseBean advertise;
    /**
     * appList and fixList share the AppListBean shape, which RecommendEntity also uses.
     */
    private List<AppListBean> appList;
    private List<AppListBean> fixList;
    /** 旧版本欢迎页: 停留时长(毫秒, 为空时停留2秒), 点击后打开的网址 */
    private String sleep;
    private String url;

    public String getSuccess() {
        return success;
    }

    /** 网页用哪种浏览器打开 */
    public String getCw_browser_type() {
        return cw_browser_type;
    }

    /** 退出登录后的新token */
    public String getJwt() {
        return jwt;
    }

    public AdvertiseBean getAdvertise() {
        return advertise;
    }

    public List<AppListBean> getAppList() {
        return appList;
    }

    public List<AppListBean> getFixList() {
        return fixList;
    }

    public String getSleep() {
        return sleep;
    }

    public String getUrl() {
        return url;
    }

    /** 旧版本: 解析欢迎页的跳转(welcomeAction) */
    public WelcomeEntity getEntity(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        WelcomeEntity entity = new WelcomeEntity();
        // Passing null as the fallback makes a missing key give null instead of an empty string.
        entity.sleep = obj.optString("sleep", null);
        // A missing "url" gives an empty string, unlike sleep.
        entity.url = obj.optString("url");
        return entity;
    }

    /**
     * 启动页广告 time显示时长(毫秒) isfull全屏("true")
     */
    public static class AdvertiseBean {

        private String id;
        private String pic;
        private String url;
        private String type;
        private String time;
        private String isfull;

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getTime() {
            return time;
        }

        public String getIsfull() {
            return isfull;
        }
    }

    /**
     * 应用号 type: "sys"系统 "default"频道列表 "url"网页
     */
    public static class AppListBean {

        private String id;
        private String name;
        private String url;
        private String type;
        private String logo_pic_path;
        /**
         * The ordering key is a string, and text order differs from numeric order: "10" sorts
         * before "9" as text.
         */
        private String sort_index;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getLogo_pic_path() {
            return logo_pic_path;
        }

        public String getSort_index() {
            return sort_index;
        }
    }
}
