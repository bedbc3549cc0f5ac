/*
 * Row that records one viewed news ID; it uses the older com.lidroid xUtils Table annotation and
 * has no Column annotations.
 */
package cn.torvenia.app.common.dao;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 已浏览的新闻(列表中标题变色)
 */
@Table(name = "look_news")
public class LookNewsDao {
	/** 数据库行字段ID */
	private long id;

	private String newsid;

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}
}
