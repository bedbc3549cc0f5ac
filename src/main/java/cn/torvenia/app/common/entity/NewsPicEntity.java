/*
 * Models one focus-picture item and parses focus-picture replies, in the same way as the news-list
 * parser but reading the focusdata array. getListEntity returns one NewsPicEntity per element when
 * the root success flag is exactly "true", and an empty list otherwise; getEntity keeps only
 * success and msg. Each item's news_type is stored raw and also mapped to a label by setStrtype
 * and to a drawable id by setTypePic. Unlike in the news-list model, num, id, picpath, title,
 * index, channel_id and webnewsID start as null.
 */
package cn.torvenia.app.common.entity;

import cn.torvenia.app.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 焦点图_model
 */
public class NewsPicEntity extends BaseEntity {

    private String num;
    private String id;
    private String picpath;
    private String title;
    private String index;
    private String replyCount = "";
    private String channel_id;
    private String news_type = "";//分类
    private String newsid = "";//底层新闻ID
    private String webnewsID;
    private String strtype = ""; // 新闻分类
    private String url = "";
    private String user_type = "0";

    public String getWebnewsID() {
        return webnewsID;
    }

    public void setWebnewsID(String webnewsID) {
        this.webnewsID = webnewsID;
    }

    /**
     * Holds the resource id chosen by setTypePic, or 0 for codes without an icon.
     */
    private int typePic = 0;

    /**
     * Returns a new entity that carries only the success flag and message; both branches store the
     * same pair, and a missing success key reads as an empty string, not "true".
     */
    public NewsPicEntity getEntity(String mJson) throws Exception {

        JSONObject jsonobj = new JSONObject(mJson);

        NewsPicEntity entity = new NewsPicEntity();

        String rs = jsonobj.optString("success");

        if (rs.equals("true")) {
            entity.setSuccess(rs);
            entity.setMsg(jsonobj.optString("msg"));

        } else {
            entity.setSuccess(rs);
            entity.setMsg(jsonobj.optString("msg"));
        }

        return entity;
    }

    public List<NewsPicEntity> getListEntity(String mJson) throws Exception {

        JSONObject jsonobj = new JSONObject(mJson);

        String rs = jsonobj.optString("success");

        List<NewsPicEntity> list = new ArrayList<NewsPicEntity>();

        if (rs.equals("true")) {

            // getJSONArray throws if focusdata is missing, so a successful reply must contain it.
            JSONArray jsonarray = jsonobj.getJSONArray("focusdata");

            for (int i = 0; i < jsonarray.length(); i++) {

                JSONObject obj = (JSONObject) jsonarray.get(i);

                NewsPicEntity entity = new NewsPicEntity();
                // total comes from the root object, so all items from one reply share it.
                entity.setNum(jsonobj.optString("total"));
                entity.setId(obj.optString("id"));
                // The web news id is read from the webnewid key, separately from news_id, which
                // goes to newsid.
                entity.setWebnewsID(obj.optString("webnewid"));
                entity.setPicpath(obj.optString("pic"));
                entity.setTitle(obj.optString("title"));
                // index is kept as the raw string from the JSON; nothing here parses it or orders
                // items by it.
                entity.setIndex(obj.optString("index"));
                entity.setReplyCount(obj.optString("reply_num"));
                entity.setChannel_id(obj.optString("channel_id"));
                entity.setNews_type(obj.optString("news_type"));
                entity.setNewsid(obj.optString("news_id"));
                // With news_type "3", news_type stays "3", strtype gets the label for "3" and
                // typePic becomes R.drawable.news_type_3.
                entity.setStrtype(obj.optString("news_type"));
                entity.setTypePic(obj.optString("news_type"));
                entity.setUrl(obj.optString("url"));
                entity.setUser_type(obj.optString("user_type"));
                list.add(entity);

            }
        } else {
            NewsPicEntity entity = new NewsPicEntity();
            entity.setSuccess(rs);
            entity.setMsg(jsonobj.optString("msg"));
        }

        // The list is empty both for a failed reply and for an empty focusdata array.
        return list;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getNews_type() {
        return news_type;
    }

    public void setNews_type(String news_type) {
        this.news_type = news_type;
    }

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getStrtype() {
        return strtype;
    }

    /**
     * Codes "1" to "8" map to their own labels; any other value, including an empty string, gets
     * the label of "1". A null type would throw, but optString never supplies one.
     */
    public void setStrtype(String type) {

        if (type.equals("1")) {
            strtype = "新闻";
        } else if (type.equals("2")) {
            strtype = "广告";
        } else if (type.equals("3")) {
            strtype = "直播";
        } else if (type.equals("4")) {
            strtype = "专题";
        } else if (type.equals("5")) {
            strtype = "深度";
        } else if (type.equals("6")) {
            strtype = "音频";
        } else if (type.equals("7")) {
            strtype = "视频";
        } else if (type.equals("8")) {
            strtype = "图集";
        } else {
            strtype = "新闻";
        }
    }

    public int getTypePic() {
        return typePic;
    }

    /**
     * Codes "2" to "8" select the matching news_type_N drawable; "1" and any other value leave 0.
     */
    public void setTypePic(String type) {

        if (type.equals("1")) {
            typePic = 0;
        } else if (type.equals("2")) {
            typePic = R.drawable.news_type_2;
        } else if (type.equals("3")) {
            typePic = 0;
            typePic = R.drawable.news_type_3;
        } else if (type.equals("4")) {
            typePic = 0;
            typePic = R.drawable.news_type_4;
        } else if (type.equals("5")) {
            typePic = 0;
            typePic = R.drawable.news_type_5;
        } else if (type.equals("6")) {
            typePic = 0;
            typePic = R.drawable.news_type_6;
        } else if (type.equals("7")) {
            typePic = 0;
            typePic = R.drawable.news_type_7;
        } else if (type.equals("8")) {
            typePic = 0;
            typePic = R.drawable.news_type_8;
        } else {
            typePic = 0;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }
}
