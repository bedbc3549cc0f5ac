/*
 * Holds the user center reply: success, msg, and a data block with a new-content flag for each
 * section plus the user's name and two picture paths.
 */
package cn.torvenia.app.common.entity;

/**
 * 用户中心信息(getUserCenterInfo)
 */
public class UserEntity {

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

    /**
     * collection...config: 该项有新内容时为"true"(显示红点)
     */
    public static class DataBean {

        /**
         * Each flag is a string, so a check must compare it with "true" rather than parse a
         * boolean; any other value means no red dot.
         */
        private String collection;
        private String reply;
        private String broke;
        private String app;
        private String history;
        private String notice;
        private String card;
        private String cart;
        private String order;
        private String activity;
        private String config;
        /**
         * Unlike the fields above, these three are profile values, not flags.
         */
        private String name;
        private String head_pic_path;
        private String bg_pic_path;

        public String getCollection() {
            return collection;
        }

        public String getReply() {
            return reply;
        }

        public String getBroke() {
            return broke;
        }

        public String getApp() {
            return app;
        }

        public String getHistory() {
            return history;
        }

        public String getNotice() {
            return notice;
        }

        public String getCard() {
            return card;
        }

        public String getCart() {
            return cart;
        }

        public String getOrder() {
            return order;
        }

        public String getActivity() {
            return activity;
        }

        public String getConfig() {
            return config;
        }

        public String getName() {
            return name;
        }

        public String getHead_pic_path() {
            return head_pic_path;
        }

        public String getBg_pic_path() {
            return bg_pic_path;
        }
    }
}
