/*
 * Shape of a news list reply: cw_time, taken from the first page and sent back when more is
 * loaded, plus the rows. Each row's show_type picks its layout. Simple rows use the row's own
 * title, time, image, click count and URL. Grouped rows fill list with ListBean items, and shop
 * rows also fill focus with FocusBean items. newsReEntity is set later by app code for
 * recommendation rows; it is transient, so JSON mapping and serialization skip it. Only a few
 * fields have setters, and those mark exactly what can change after parsing.
 */
package cn.torvenia.app.common.entity;

import java.util.List;

/**
 * 新闻列表(getNewsList/moreNewsList/newsSearch...) cw_time第一页的时间 加载更多时带回
 */
public class DefaultListEntity {

    /**
     * Kept from the first page and sent back on each load-more request, so later pages are
     * anchored to the first page's time.
     */
    private String cw_time;
    /**
     * Nothing initializes it, so it is null when the reply lacks the key; check before iterating.
     */
    private List<NewsListBean> newsList;

    public String getCw_time() {
        return cw_time;
    }

    public List<NewsListBean> getNewsList() {
        return newsList;
    }

    /**
     * 列表的一行 show_type决定显示样式(focus sudden function news newsgroup more activity app biz url photogroup photo news_recommend foot)
     */
    public static class NewsListBean {

        private String id;
        /**
         * Compared as a string to choose the row's layout; a row built in code sets it through
         * setShow_type.
         */
        private String show_type;
        private String in_type;
        private String title;
        private String add_time;
        private String app_name;
        private String pic_path;
        /**
         * Click count as received text, so sorting or arithmetic on it needs parsing.
         */
        private String click_num;
        private String url;
        private String type_name;
        private String more_url;
        /**
         * list and focus stay null for rows whose JSON does not carry them, so readers must
         * null-check before use.
         */
        private List<ListBean> list;
        /**
         * Featured products, carried by shop (biz) rows.
         */
        private List<FocusBean> focus;
        /** 为你推荐(news_recommend)取回的内容 不来自JSON */
        private transient NewsReEntity newsReEntity;

        public String getId() {
            return id;
        }

        /**
         * The id, show_type and in_type setters let code build rows that are not in the reply, or
         * change a row's layout after parsing.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getShow_type() {
            return show_type;
        }

        public void setShow_type(String show_type) {
            this.show_type = show_type;
        }

        public String getIn_type() {
            return in_type;
        }

        public void setIn_type(String in_type) {
            this.in_type = in_type;
        }

        public String getTitle() {
            return title;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getPic_path() {
            return pic_path;
        }

        public String getClick_num() {
            return click_num;
        }

        public String getUrl() {
            return url;
        }

        public String getType_name() {
            return type_name;
        }

        public String getMore_url() {
            return more_url;
        }

        public List<ListBean> getList() {
            return list;
        }

        public List<FocusBean> getFocus() {
            return focus;
        }

        /**
         * Null until setNewsReEntity is called; parsing never fills it because the field is
         * transient.
         */
        public NewsReEntity getNewsReEntity() {
            return newsReEntity;
        }

        /**
         * Stores the recommendation result on the row itself, so it travels with the row through
         * the list.
         */
        public void setNewsReEntity(NewsReEntity newsReEntity) {
            this.newsReEntity = newsReEntity;
        }

        /**
         * 行内的条目(新闻 功能 应用 商品...) checked应用是否已添加("true"/"false")
         */
        public static class ListBean {

            private String id;
            private String title;
            private String url;
            private String in_type;
            private String pic_path;
            private String add_time;
            private String type_name;
            private String click_num;
            /**
             * Price kept as received text and not parsed.
             */
            private String price;
            private String summary;
            private String bg_pic_path;
            private String logo_pic_path;
            /**
             * Added state as "true" or "false"; it is the only ListBean field with a setter, so it
             * can be changed in place after parsing.
             */
            private String checked;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getIn_type() {
                return in_type;
            }

            public String getPic_path() {
                return pic_path;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getType_name() {
                return type_name;
            }

            public String getClick_num() {
                return click_num;
            }

            public String getPrice() {
                return price;
            }

            public String getSummary() {
                return summary;
            }

            public String getBg_pic_path() {
                return bg_pic_path;
            }

            public String getLogo_pic_path() {
                return logo_pic_path;
            }

            public String getChecked() {
                return checked;
            }

            public void setChecked(String checked) {
                this.checked = checked;
            }
        }

        /**
         * 商城行(biz)的焦点商品
         */
        public static class FocusBean {

            private String id;
            private String title;
            /**
             * Price kept as the received text, not parsed into a number.
             */
            private String price;
            private String store;
            private String pic_path;
            private String url;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }

            public String getStore() {
                return store;
            }

            public String getPic_path() {
                return pic_path;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
