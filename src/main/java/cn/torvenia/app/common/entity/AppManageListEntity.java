/*
 * Reply holder for the channel management list, where data is a list of groups. Each group carries
 * a display style, a name, a more-link and its own list of channels. All fields are private and
 * filled by reflection. ListBean.checked is the only field with a setter, so it is the one value
 * that can change after parsing.
 */
package cn.torvenia.app.common.entity;

import java.util.List;

/**
 * 应用号管理列表(getAppList) 每页若干分组
 */
public class AppManageListEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 分组 show_type: "focus"焦点图 "adurl"广告图 "addapp"应用号列表
     */
    public static class DataBean {

        /**
         * The layout used for this group follows from this string, so its value must match one of
         * the listed styles.
         */
        private String show_type;
        private String name;
        private String more_url;
        private List<ListBean> list;

        public String getShow_type() {
            return show_type;
        }

        public String getName() {
            return name;
        }

        public String getMore_url() {
            return more_url;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * 应用号 checked已添加("true"/"false")
         */
        public static class ListBean {

            private String id;
            private String name;
            private String subtitle;
            private String url;
            private String logo_pic_path;
            private String bg_pic_path;
            /**
             * Added state as the string "true" or "false", not a boolean, so compare it with
             * equals; setChecked changes it in place.
             */
            private String checked;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public String getUrl() {
                return url;
            }

            public String getLogo_pic_path() {
                return logo_pic_path;
            }

            public String getBg_pic_path() {
                return bg_pic_path;
            }

            public String getChecked() {
                return checked;
            }

            public void setChecked(String checked) {
                this.checked = checked;
            }
        }
    }
}
