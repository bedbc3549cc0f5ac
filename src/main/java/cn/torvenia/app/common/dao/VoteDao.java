/*
 * Row that records a vote the user has cast, stored as a news ID and a vote ID; it uses the older
 * com.lidroid xUtils Table annotation with no Column annotations.
 */
package cn.torvenia.app.common.dao;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 已投过票的投票(再次打开只显示结果)
 */
@Table(name = "news_vote")
public class VoteDao {
	/** 数据库行字段ID */
	private long id;

	private String newsid;

	private String voteid;

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getVoteid() {
		return voteid;
	}

	public void setVoteid(String voteid) {
		this.voteid = voteid;
	}
}
