/*
 * Database row, mapped by xUtils annotations, that pairs a channel ID with the number of times it
 * has been opened.
 */
package cn.torvenia.app.common.dao;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 应用号打开的次数(第一次打开时显示应用号的广告) 启动时清空
 */
@Table(name = "ccwb_news_home_app_ad_map_v5")
public class AppAdMapDao {

    /**
     * autoGen lets the database assign id on insert, which is why there is no setter for it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "channelID")
    private String channelID;

    @Column(name = "count")
    private int count;

    public int getId() {
        return id;
    }

    /** 应用号ID */
    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
