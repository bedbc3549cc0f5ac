/*
 * Holds share information, either from the news share reply or assembled from a web page's share
 * data. The outer success and msg have getters only, while data also has a setter, so a DataBean
 * filled field by field can be attached afterwards.
 */
package cn.torvenia.app.common.entity;

/**
 * 分享信息(newsShare) 也由网页的分享数据转成
 */
public class ShareEntity {

    private String success;
    private String msg;
    private DataBean data;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * id业务ID app_share_type分享类型(news url biz...) share_id分享标识 cw_id网页分享时为"URL"
     */
    public static class DataBean {

        /**
         * id, app_share_type and cw_id can be set but have no getter in this class; the other five
         * fields have both.
         */
        private String id;
        private String app_share_type;
        private String title;
        private String summary;
        private String share_url;
        private String share_id;
        private String share_pic_path;
        private String cw_id;

        /**
         * The setters let code that converts web page share data build a DataBean without any JSON
         * parsing.
         */
        public void setId(String id) {
            this.id = id;
        }

        public void setApp_share_type(String app_share_type) {
            this.app_share_type = app_share_type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getShare_id() {
            return share_id;
        }

        public void setShare_id(String share_id) {
            this.share_id = share_id;
        }

        public String getShare_pic_path() {
            return share_pic_path;
        }

        public void setShare_pic_path(String share_pic_path) {
            this.share_pic_path = share_pic_path;
        }

        public void setCw_id(String cw_id) {
            this.cw_id = cw_id;
        }
    }
}
