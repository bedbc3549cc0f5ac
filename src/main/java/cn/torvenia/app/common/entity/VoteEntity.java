/*
 * Parses a news poll into a new entity with its id, type, title and options in JSON order; each
 * option also keeps a local selection state. A missing "id" or "list" throws, while other keys
 * fall back to defaults.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻的投票(getVote.wb): "1"单选, 其他多选
 */
public class VoteEntity {

    private String id;
    private String type;
    private String title;
    private List<VoteOption> list;

    public VoteEntity getEntity(String mJson) throws Exception {
        JSONObject obj = new JSONObject(mJson);
        VoteEntity entity = new VoteEntity();
        // getString, not optString: a poll without "id" fails the whole parse instead of yielding
        // an empty ID.
        entity.id = obj.getString("id");
        entity.type = obj.optString("type");
        entity.title = obj.optString("title");
        entity.list = new ArrayList<VoteOption>();
        JSONArray options = obj.getJSONArray("list");
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            VoteOption option = new VoteOption();
            option.id = o.optString("id");
            option.title = o.optString("title");
            // A missing count becomes "0" instead of an empty string.
            option.click_num = o.optString("click_num", "0");
            entity.list.add(option);
        }
        return entity;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<VoteOption> getList() {
        return list;
    }

    /** 投票选项 */
    public static class VoteOption {
        private String id;
        private String title;
        private String click_num;
        /**
         * Selection is local state: getEntity never sets it, so every parsed option starts as
         * "false", kept as a string like the other fields.
         */
        private String isCheck = "false";

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getClick_num() {
            return click_num;
        }

        /**
         * Lets the count be replaced after parsing without reading the JSON again.
         */
        public void setClick_num(String click_num) {
            this.click_num = click_num;
        }

        public String getIsCheck() {
            return isCheck;
        }

        public void setIsCheck(String isCheck) {
            this.isCheck = isCheck;
        }
    }
}
