/*
 * Models one row of a news list and parses list replies. getListEntity reads the root success flag
 * and, only when it equals "true", turns each newslist element into a NewsListEntity; any other
 * flag returns an empty list. getEntity instead returns only the success flag and message. The
 * news_type value goes to three setters: it is stored raw, mapped to a category label by
 * setStrtype and mapped to a drawable resource id by setTypePic. String fields start as empty
 * strings, and channel_id starts as null.
 */
package cn.torvenia.app.common.entity;

import cn.torvenia.app.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻列表_model
 *
 */
public class NewsListEntity extends BaseEntity {

    /**
     * num is filled from the root total key, so every row of one reply carries the same total.
     */
    private String num = "";
    private String id = "";
    private String picpath = "";
    private String title = "";
    private String info = "";
    private String replyCount = "";
    private String time = "";
    private String fid = "";
    private String picpath_mid = "";
    private String picpath_focus = "";
    private String channel_id;
    private String news_type = "";//分类ID
    private String newsid = "";//网络新闻ID
    private String strtype = ""; // 新闻分类
    private String url = "";
    /**
     * This defaults to "0" when never set; after parsing it holds whatever optString returned,
     * which is an empty string if the key is missing.
     */
    private String user_type = "0";


    /**
     * Holds a drawable resource id from setTypePic, or 0 when the type has no icon.
     */
    private int typePic = 0;

    /**
     * Builds a status-only entity: both branches store the same success and msg values, and no
     * news fields are read. optString yields an empty string for a missing key, so a reply without
     * success goes down the non-"true" branch.
     */
    public NewsListEntity getEntity(String mJson) throws Exception {

        JSONObject jsonobj = new JSONObject(mJson);

        NewsListEntity entity = new NewsListEntity();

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

    public List<NewsListEntity> getListEntity(String mJson) throws Exception {

        JSONObject jsonobj = new JSONObject(mJson);

        String rs = jsonobj.optString("success");
        List<NewsListEntity> list = new ArrayList<NewsListEntity>();
        // Only the exact string "true" counts as success; "TRUE" or an empty flag takes the else
        // branch and yields an empty list.
        if (rs.equals("true")) {
            // getJSONArray throws when newslist is missing or is not an array, so a successful
            // reply must carry it.
            JSONArray jsonarray = jsonobj.getJSONArray("newslist");

            for (int i = 0; i < jsonarray.length(); i++) {

                JSONObject obj = (JSONObject) jsonarray.get(i);

                NewsListEntity entity = new NewsListEntity();

                // The total is read from jsonobj, the root, rather than from obj, so every row
                // repeats the reply's total.
                entity.setNum(jsonobj.optString("total"));
                entity.setId(obj.optString("id"));
                entity.setPicpath(obj.optString("imgPath"));
                entity.setTitle(obj.optString("title"));
                entity.setInfo(obj.optString("summary"));
                entity.setReplyCount(obj.optString("reply_num"));
                entity.setTime(obj.optString("add_time"));
                entity.setFid(obj.optString("fid"));
                entity.setPicpath_mid(obj.optString("picmid"));
                entity.setPicpath_focus(obj.optString("picfocus"));
                entity.setChannel_id(obj.optString("channel_id"));
                entity.setNews_type(obj.optString("news_type"));
                entity.setNewsid(obj.optString("news_id"));
                // news_type is passed to three setters; with "7", news_type stays "7", strtype
                // becomes the label set for "7" and typePic becomes R.drawable.news_type_7.
                entity.setStrtype(obj.optString("news_type"));
                entity.setTypePic(obj.optString("news_type"));
                entity.setUrl(obj.optString("url"));
                entity.setUser_type(obj.optString("user_type"));
                list.add(entity);

            }
        } else {
            NewsListEntity entity = new NewsListEntity();
            entity.setSuccess(rs);
            entity.setMsg(jsonobj.optString("msg"));
        }

        // An empty list results both from a failed reply and from a successful one with an empty
        // newslist.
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

    public String getInfo() {
        return info;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPicpath_mid() {
        return picpath_mid;
    }

    public void setPicpath_mid(String picpath_mid) {
        this.picpath_mid = picpath_mid;
    }

    public String getPicpath_focus() {
        return picpath_focus;
    }

    public void setPicpath_focus(String picpath_focus) {
        this.picpath_focus = picpath_focus;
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
     * Maps the numeric type code to a display label. Codes "1" to "8" each have their own label,
     * and anything else, including an empty string, falls back to the same label as "1". type must
     * not be null, because equals is called on it; values from optString never are.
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
     * Maps the type code to an icon resource: "2" to "8" each pick R.drawable.news_type_N, while
     * "1" and unknown codes give 0. For example, "2" gives R.drawable.news_type_2 and "9" gives 0.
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
