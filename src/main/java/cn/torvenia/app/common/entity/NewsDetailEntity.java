/*
 * Turns a news-detail JSON reply into one NewsDetailEntity that holds the article's header fields,
 * a list of gallery pictures and an optional list of recommended items. getEntity builds a new
 * entity rather than filling the one it is called on, so any instance can act as the parser. Each
 * element of the newslist array adds one DetailPic and also rewrites the header fields, so the
 * header ends up with the values of the last element. The recommended list comes from rclist and
 * is set only when that array exists; otherwise getListNews returns null.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻详情（图集）页面_model
 */
public class NewsDetailEntity extends BaseEntity {

    private String author;
    private String summary;

    private String clicknum;
    private String newsID;
    private String webnewsID;

    private String newsInfo;
    private String newsTime;
    private String newsTitle;
    private String picCount;
    private String newsFrom;
    private String newsType;
    private ArrayList<DetailPic> listPic;
    private ArrayList<RecommendNews> listNews;

    /**
     * Parses mJson and returns a new entity without changing the receiver. A JSONException from
     * the JSONObject constructor or from get propagates as the declared Exception. The root must
     * hold a newslist array, because it is looped over without a null check, while rclist may be
     * absent.
     */
    public NewsDetailEntity getEntity(String mJson) throws Exception {

        NewsDetailEntity entity = new NewsDetailEntity();
        // The lists are built locally and attached at the end, so the returned entity never shares
        // lists with the receiver's listPic and listNews fields, which this local pair shadows.
        ArrayList<DetailPic> listPic = new ArrayList<NewsDetailEntity.DetailPic>();
        ArrayList<RecommendNews> listNews = new ArrayList<NewsDetailEntity.RecommendNews>();

        JSONObject jsonobj = new JSONObject(mJson);

        JSONArray jsonarray = jsonobj.optJSONArray("newslist");

        JSONArray jsonnews = jsonobj.optJSONArray("rclist");

        // Each element yields exactly one DetailPic, so listPic keeps newslist's order and size;
        // for example, three elements give three pictures.
        for (int i = 0; i < jsonarray.length(); i++) {

            // The cast needs every element to be a JSON object; a plain string or number here
            // throws ClassCastException.
            JSONObject obj = (JSONObject) jsonarray.get(i);

            // DetailPic is a non-static inner class, so it must be created through an outer
            // instance; binding it to the new entity rather than to this ties it to the object
            // that is returned.
            DetailPic pic = entity.new DetailPic();

            pic.setPicid(obj.optString("picid"));
            pic.setPicpath(obj.optString("imgPath"));

            // These header setters run on every pass, so with two elements the caller sees the
            // title, time, source and counts of the second one.
            entity.setNewsID(obj.optString("id"));
            entity.setWebnewsID(obj.optString("newsid"));
            entity.setNewsInfo(obj.optString("news_info"));
            entity.setNewsTime(obj.optString("add_time"));
            entity.setNewsType(obj.optString("news_type"));

            entity.setNewsFrom(obj.optString("fromto"));
            entity.setClicknum(obj.optString("click_num"));
            entity.setNewsTitle(obj.optString("title"));
            entity.setPicCount(obj.optString("piccount"));

            listPic.add(pic);

        }

        // rclist is optional: when it is missing, listNews is left unset and getListNews returns
        // null rather than an empty list.
        if (jsonnews != null) {

            for (int i = 0; i < jsonnews.length(); i++) {

                // opt returns null for an index out of range, but the loop bound keeps i valid; a
                // non-object element still fails the cast.
                JSONObject obj = (JSONObject) jsonnews.opt(i);

                RecommendNews news = entity.new RecommendNews();

                news.setId(obj.optString("id"));
                news.setNewsID(obj.optString("news_id"));
                news.setNewsTitle(obj.optString("title"));
                // The reply count is always fixed at "0" here instead of being read from the JSON;
                // this parser never fills addtime, summary or newstype.
                news.setReplycount("0");
                listNews.add(news);
            }

            entity.setListNews(listNews);
        }
        // The picture list is always set, even when newslist is empty, so getListPic on a parsed
        // entity returns a list, possibly an empty one.
        entity.setListPic(listPic);
        return entity;
    }

    /**
     * 新闻详情—图集内容
     */
    public class DetailPic {

        /**
         * Both values arrive as strings from the picid and imgPath keys of a newslist element.
         */
        private String picid;
        private String picpath;

        public String getPicid() {
            return picid;
        }

        public void setPicid(String picid) {
            this.picid = picid;
        }

        public String getPicpath() {
            return picpath;
        }

        public void setPicpath(String picpath) {
            this.picpath = picpath;
        }

    }

    /**
     * 新闻详情—推荐列表
     */
    public class RecommendNews {

        /**
         * id and newsID hold the id and news_id keys of an rclist element.
         */
        private String id;
        private String newsID;
        private String newsTitle;
        private String addtime;
        private String summary;
        private String replycount;
        private String newstype;

        public String getNewsID() {
            return newsID;
        }

        public void setNewsID(String newsID) {
            this.newsID = newsID;
        }

        public String getNewsTitle() {
            return newsTitle;
        }

        public void setNewsTitle(String newsTitle) {
            this.newsTitle = newsTitle;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getReplycount() {
            return replycount;
        }

        public void setReplycount(String replycount) {
            this.replycount = replycount;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNewstype() {
            return newstype;
        }

        public void setNewstype(String newstype) {
            this.newstype = newstype;
        }

    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public ArrayList<NewsDetailEntity.RecommendNews> getListNews() {
        return listNews;
    }

    /**
     * 点击数
     */
    public String getClicknum() {
        return clicknum;
    }

    public void setClicknum(String clicknum) {
        this.clicknum = clicknum;
    }

    public void setListNews(ArrayList<NewsDetailEntity.RecommendNews> listNews) {
        this.listNews = listNews;
    }

    /**
     * 新闻来源
     */
    public String getNewsFrom() {
        return newsFrom;
    }

    public void setNewsFrom(String newsFrom) {
        this.newsFrom = newsFrom;
    }

    public String getNewsTime() {
        return newsTime;
    }

    /**
     * 网络上新闻id
     */
    public String getWebnewsID() {
        return webnewsID;
    }

    public void setWebnewsID(String webnewsID) {
        this.webnewsID = webnewsID;
    }

    public void setNewsTime(String newsTime) {
        this.newsTime = newsTime;
    }

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public String getNewsID() {
        return newsID;
    }

    public void setNewsID(String newsID) {
        this.newsID = newsID;
    }

    public String getNewsInfo() {
        return newsInfo;
    }

    public void setNewsInfo(String newsInfo) {
        this.newsInfo = newsInfo;
    }

    public ArrayList<DetailPic> getListPic() {
        return listPic;
    }

    public void setListPic(ArrayList<DetailPic> listPic) {
        this.listPic = listPic;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getPicCount() {
        return picCount;
    }

    public void setPicCount(String picCount) {
        this.picCount = picCount;
    }

}
