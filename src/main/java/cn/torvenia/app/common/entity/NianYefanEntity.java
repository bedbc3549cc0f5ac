/*
 * Parses a list of topic entries from the data array of a JSON reply, turning each element into a
 * NianYefanEntity with its id, title, summary and display time. getEntity returns a new list and
 * leaves the receiver unchanged.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻专题_model
 *
 */
public class NianYefanEntity {

    private String ztId;
    private String ztTitle;
    private String ztSummary;
    private String ztDisplayTime;

    /**
     * data is read with optJSONArray, which returns null when the key is missing, so the reply
     * must contain it for the loop to run. An empty array gives an empty list, and elements that
     * are not JSON objects fail the cast.
     */
    public List<NianYefanEntity> getEntity(String mJson) throws Exception {

        List<NianYefanEntity> list = new ArrayList<NianYefanEntity>();

        JSONObject jsonobj = new JSONObject(mJson);

        JSONArray jsonarray = jsonobj.optJSONArray("data");
        for (int i = 0; i < jsonarray.length(); i++) {

            JSONObject obj = (JSONObject) jsonarray.get(i);

            NianYefanEntity entity = new NianYefanEntity();
            entity.setZtDisplayTime(obj.optString("displaytime"));
            entity.setZtId(obj.optString("id"));
            entity.setZtSummary(obj.optString("summary"));
            entity.setZtTitle(obj.optString("title"));

            list.add(entity);
        }

        return list;
    }

    public String getZtId() {
        return ztId;
    }

    public void setZtId(String ztId) {
        this.ztId = ztId;
    }

    public String getZtTitle() {
        return ztTitle;
    }

    public void setZtTitle(String ztTitle) {
        this.ztTitle = ztTitle;
    }

    public String getZtSummary() {
        return ztSummary;
    }

    public void setZtSummary(String ztSummary) {
        this.ztSummary = ztSummary;
    }

    public String getZtDisplayTime() {
        return ztDisplayTime;
    }

    public void setZtDisplayTime(String ztDisplayTime) {
        this.ztDisplayTime = ztDisplayTime;
    }

}
