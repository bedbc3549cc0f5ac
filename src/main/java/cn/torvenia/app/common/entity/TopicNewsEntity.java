/*
 * Parses the more-news list of a special-topic column into one entity per item, keeping the array
 * order. Each item has the same six fields as TopicEntity.TopicNews, read with optString, so
 * missing keys become empty strings.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题栏目的更多新闻(getSpecialmorecolumn.wb)
 */
public class TopicNewsEntity {

    private String id;
    private String title;
    private String summary;
    private String pic;
    private String news_type;
    private String replyNum;

    /** 解析"newslist", 顺序不变 */
    public List<TopicNewsEntity> getListEntity(String mJson) throws Exception {
        List<TopicNewsEntity> list = new ArrayList<TopicNewsEntity>();
        // Invalid JSON or a missing or non-array "newslist" throws; an empty array returns an
        // empty list.
        JSONArray jsonarray = new JSONObject(mJson).getJSONArray("newslist");
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject obj = jsonarray.getJSONObject(i);
            TopicNewsEntity entity = new TopicNewsEntity();
            entity.id = obj.optString("id");
            entity.title = obj.optString("title");
            entity.summary = obj.optString("summary");
            entity.pic = obj.optString("pic");
            entity.news_type = obj.optString("news_type");
            // Read from the "reply_num" key, so the field and key names differ.
            entity.replyNum = obj.optString("reply_num");
            list.add(entity);
        }
        return list;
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

    public String getNews_type() {
        return news_type;
    }

    public String getReplyNum() {
        return replyNum;
    }
}
