/*
 * Turns the my-replies JSON into one entity per news item, each carrying its own list of replies
 * parsed by ReplyEntity. The outer array and each group's replies are both under "newslist", one
 * level apart.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的回复: 按新闻分组, 每组带该新闻下我的回复
 */
public class MyReplyEntity {

    /** 新闻ID */
    private String id;
    /** 图片新闻的ID */
    private String newsid;
    private String title;
    private String newstype;
    private String replycount;
    private List<ReplyEntity> replylist;

    /** 解析"newslist"中的分组, 每组的回复在它自己的"newslist"中 */
    public List<MyReplyEntity> getListEntity2(String strJson) throws Exception {
        List<MyReplyEntity> list = new ArrayList<MyReplyEntity>();
        // A missing or non-array "newslist" throws JSONException and nothing is returned; an empty
        // array gives an empty list.
        JSONArray jsonarray = new JSONObject(strJson).getJSONArray("newslist");
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject obj = jsonarray.getJSONObject(i);
            MyReplyEntity entity = new MyReplyEntity();
            entity.id = obj.optString("id");
            entity.newsid = obj.optString("newsid");
            entity.title = obj.optString("title");
            entity.newstype = obj.optString("newstype");
            entity.replycount = obj.optString("replycount");
            // The whole group object is turned back into text and handed to
            // ReplyEntity.getListEntity, which reads the replies nested inside it; an exception
            // there aborts the whole parse.
            entity.replylist = new ReplyEntity().getListEntity(obj.toString());
            list.add(entity);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getTitle() {
        return title;
    }

    public String getNewstype() {
        return newstype;
    }

    public String getReplycount() {
        return replycount;
    }

    public List<ReplyEntity> getReplylist() {
        return replylist;
    }
}
