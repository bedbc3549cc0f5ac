/*
 * Maps one row of an xUtils table, keyed by an integer id, holding a channel ID string.
 */
package cn.torvenia.app.common.dao;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ccwb_news_home_ad_alert_v5")
public class AdWebDao {

    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "channelID")
    private String channelID;
}
