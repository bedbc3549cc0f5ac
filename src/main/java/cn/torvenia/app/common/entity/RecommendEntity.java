package cn.torvenia.app.common.entity;

import java.util.List;

/**
 * 添加/删除应用号(addUserApp/delUserApp) 添加成功时appList为添加的应用号
 */
public class RecommendEntity {

    private String success;
    private String msg;
    private List<AppListBean> appList;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<AppListBean> getAppList() {
        return appList;
    }

    /**
     * 应用号 type: "default"频道列表 "url"网页
     */
    public static class AppListBean {

        private String id;
        private String name;
        private String url;
        private String type;
        private String logo_pic_path;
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
