/*
 * Parses a home page push message into a new entity naming the news item to open. getEntity leaves
 * the receiver untouched, maps snake_case keys such as "news_id" onto the field names, and turns
 * any missing key into an empty string.
 */
package cn.torvenia.app.common.entity;

import org.json.JSONObject;

/**
 * 推送消息(首页的 function_push_msg): 要打开的新闻, 键名与首页网址跳转的参数相同
 */
public class PushMessageEntity {
	private String newsid;
	private String otherid;
	private String newsType;
	private String newstitle;

	public PushMessageEntity getEntity(String str) throws Exception {
		JSONObject obj = new JSONObject(str);
		PushMessageEntity entity = new PushMessageEntity();
		entity.newsid = obj.optString("news_id");
		entity.otherid = obj.optString("other_id");
		entity.newsType = obj.optString("news_type");
		entity.newstitle = obj.optString("news_title");
		return entity;
	}

	public String getNewsid() {
		return newsid;
	}

	public String getOtherid() {
		return otherid;
	}

	public String getNewsType() {
		return newsType;
	}

	public String getNewstitle() {
		return newstitle;
	}
}
