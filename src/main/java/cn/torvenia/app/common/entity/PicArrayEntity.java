/*
 * Parses the piclist array of a JSON reply into PicArrayEntity items, one per element in array
 * order, each holding a picture path, caption, id and titles.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicArrayEntity {

    private String picid;
    private String picpath;
    private String picCount;
    private String pictitle;
    private String webnewsid;
    private String newstitle;
    private String otherTitle;

    /**
     * getJSONArray throws when piclist is missing, and each element must be a JSON object.
     * picCount is taken from the root total, so every item of one reply shares it; this parser
     * never fills picid.
     */
    public List<PicArrayEntity> getEntity(String mJson) throws Exception {

        JSONObject jsonobj = new JSONObject(mJson);

        List<PicArrayEntity> list = new ArrayList<PicArrayEntity>();
        JSONArray jsonarray = jsonobj.getJSONArray("piclist");
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject obj = (JSONObject) jsonarray.get(i);

            PicArrayEntity entity = new PicArrayEntity();

            entity.setPicCount(jsonobj.optString("total"));
            entity.setPicpath(obj.optString("imgPath"));
            // The caption comes from news_info, and webnewsid is filled from the element's id key
            // rather than from a separate news id key.
            entity.setPictitle(obj.optString("news_info"));
            entity.setWebnewsid(obj.optString("id"));
            entity.setNewstitle(obj.optString("title"));
            entity.setOtherTitle(obj.optString("othertitle"));

            list.add(entity);

        }

        return list;

    }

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

    public String getPicCount() {
        return picCount;
    }

    public void setPicCount(String picCount) {
        this.picCount = picCount;
    }

    public String getPictitle() {
        return pictitle;
    }

    public void setPictitle(String pictitle) {
        this.pictitle = pictitle;
    }

    public String getWebnewsid() {
        return webnewsid;
    }

    public void setWebnewsid(String webnewsid) {
        this.webnewsid = webnewsid;
    }

    public String getNewstitle() {
        return newstitle;
    }

    public void setNewstitle(String newstitle) {
        this.newstitle = newstitle;
    }

    public String getOtherTitle() {
        return otherTitle;
    }

    public void setOtherTitle(String otherTitle) {
        this.otherTitle = otherTitle;
    }

}
