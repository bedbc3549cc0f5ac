/*
 * Holds one batch of recommended news: a list of items, each with its ID, title, creation time and
 * a list of images. These classes only expose getters; nothing here sets the fields.
 */
package cn.torvenia.app.common.entity;

import java.util.List;

/**
 * 为你推荐(GetListItems) 每次取一批
 */
public class NewsReEntity {

    private List<ListItemsBean> listItems;

    public List<ListItemsBean> getListItems() {
        return listItems;
    }

    /**
     * 推荐的新闻 feedID新闻ID createTime发布时间(yyyy-MM-dd...)
     */
    public static class ListItemsBean {

        private String feedID;
        private String title;
        private String createTime;
        /**
         * An item can carry several images, each wrapped in its own ImgsBean.
         */
        private List<ImgsBean> imgs;

        public String getFeedID() {
            return feedID;
        }

        public String getTitle() {
            return title;
        }

        public String getCreateTime() {
            return createTime;
        }

        public List<ImgsBean> getImgs() {
            return imgs;
        }

        /**
         * Wrapper around a single image URL of a recommended item.
         */
        public static class ImgsBean {

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
