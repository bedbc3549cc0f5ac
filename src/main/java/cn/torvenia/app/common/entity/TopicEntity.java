/*
 * Parses a special-topic JSON into a new entity: header fields, then a list of news columns, then
 * a list of picture columns, each column holding its items in the order given. Both column kinds
 * are read by the same nested loop shape, but picture items carry an extra newsid and no summary.
 * Scalar fields use optString, so missing ones become empty strings, while every array is read
 * with getJSONArray, so a missing or non-array "newslist", "piclist" or any column's "list" throws
 * and no entity is returned.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题(getSpecialContent.wb): 头图和摘要, 新闻栏目, 图片栏目
 */
public class TopicEntity {

    private String id;
    private String title;
    private String summary;
    private String pic;
    private List<TopicColumn> newslist;
    private List<TopicPicColumn> piclist;

    public TopicEntity getEntity(String mJson) throws Exception {
        // Invalid JSON throws here, before anything is built.
        JSONObject obj = new JSONObject(mJson);
        TopicEntity entity = new TopicEntity();
        entity.id = obj.optString("id");
        entity.title = obj.optString("title");
        entity.summary = obj.optString("summary");
        entity.pic = obj.optString("pic");
        // The list is created before the loop, so an empty "newslist" array still yields an empty
        // list, not null.
        entity.newslist = new ArrayList<TopicColumn>();
        // Example:
        // {"newslist":[{"id":"1","title":"A","list":[{"id":"9"},{"id":"10"}]}],"piclist":[]} gives
        // one TopicColumn holding two TopicNews, ids "9" then "10", and an empty piclist.
        JSONArray columns = obj.getJSONArray("newslist");
        for (int i = 0; i < columns.length(); i++) {
            JSONObject c = columns.getJSONObject(i);
            TopicColumn column = new TopicColumn();
            column.id = c.optString("id");
            column.title = c.optString("title");
            column.list = new ArrayList<TopicNews>();
            JSONArray items = c.getJSONArray("list");
            for (int j = 0; j < items.length(); j++) {
                JSONObject n = items.getJSONObject(j);
                TopicNews news = new TopicNews();
                news.id = n.optString("id");
                news.title = n.optString("title");
                news.summary = n.optString("summary");
                news.pic = n.optString("pic");
                news.news_type = n.optString("news_type");
                // The JSON key is "reply_num"; the field is named replyNum.
                news.replyNum = n.optString("reply_num");
                column.list.add(news);
            }
            entity.newslist.add(column);
        }
        entity.piclist = new ArrayList<TopicPicColumn>();
        // The same variable is reused for the picture columns; the news loop has finished, so
        // nothing still needs the old array.
        columns = obj.getJSONArray("piclist");
        for (int i = 0; i < columns.length(); i++) {
            JSONObject c = columns.getJSONObject(i);
            TopicPicColumn column = new TopicPicColumn();
            column.id = c.optString("id");
            column.title = c.optString("title");
            column.list = new ArrayList<TopicPicNews>();
            JSONArray items = c.getJSONArray("list");
            for (int j = 0; j < items.length(); j++) {
                JSONObject n = items.getJSONObject(j);
                TopicPicNews news = new TopicPicNews();
                news.id = n.optString("id");
                // Only picture items read "newsid"; news items have no such field.
                news.newsid = n.optString("newsid");
                news.title = n.optString("title");
                news.pic = n.optString("pic");
                news.news_type = n.optString("news_type");
                news.replyNum = n.optString("reply_num");
                column.list.add(news);
            }
            entity.piclist.add(column);
        }
        return entity;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getPic() {
        return pic;
    }

    public List<TopicColumn> getNewslist() {
        return newslist;
    }

    public List<TopicPicColumn> getPiclist() {
        return piclist;
    }

    /** 新闻栏目 */
    public static class TopicColumn {
        private String id;
        private String title;
        /**
         * Created before its loop in getEntity, so it is never null after a successful parse, only
         * possibly empty.
         */
        private List<TopicNews> list;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<TopicNews> getList() {
            return list;
        }
    }

    /** 栏目中的新闻 */
    public static class TopicNews {
        private String id;
        private String title;
        private String summary;
        private String pic;
        private String news_type;
        private String replyNum;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getPic() {
            return pic;
        }

        public String getNews_type() {
            return news_type;
        }

        public String getReplyNum() {
            return replyNum;
        }
    }

    /** 图片栏目 */
    public static class TopicPicColumn {
        private String id;
        private String title;
        /**
         * Like TopicColumn's list, always created before being filled and kept in JSON order.
         */
        private List<TopicPicNews> list;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<TopicPicNews> getList() {
            return list;
        }
    }

    /** 栏目中的图片新闻 */
    public static class TopicPicNews {
        private String id;
        private String newsid;
        private String title;
        private String pic;
        private String news_type;
        private String replyNum;

        public String getId() {
            return id;
        }

        public String getNewsid() {
            return newsid;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getNews_type() {
            return news_type;
        }

        public String getReplyNum() {
            return replyNum;
        }
    }
}
