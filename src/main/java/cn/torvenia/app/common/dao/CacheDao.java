/*
 * Database row that stores one raw JSON response under a cacheId string, so the last response can
 * be shown again when offline.
 */
package cn.torvenia.app.common.dao;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 接口返回的JSON(离线时显示) cacheId: channel_list_频道ID, column_list_应用号ID
 */
@Table(name = "ccwb_news_cache_v5")
public class CacheDao {

    /**
     * The key is generated by the database; of the stored values, only the JSON is read back
     * through this class.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "cacheId")
    private String cacheId;

    @Column(name = "json")
    private String json;

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
