/*
 * Turns a JSON response string into a list of report summaries. getListEntity checks "success"
 * and, when it is "true", creates one entity per "newslist" element in array order, copying each
 * field straight through. setBroke_type stores a drawable resource id in place of the type code,
 * so getBroke_type returns an icon id. All other accessors store and return values unchanged.
 */
package cn.torvenia.app.common.entity;

import cn.torvenia.app.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * description：爆料列表实体
 */
public class BrokeNewsListEntity {
	public BrokeNewsListEntity() {

	}

	/**
	 * Empty string by default, unlike the other String fields, which start null.
	 */
	private String id = "";
	private String depict_info;
	private String user_name;
	private String user_tel;
	private String user_qq;
	private String user_email;
	private String memberid;
	private String results;
	private String add_time;
	/**
	 * R.drawable id picked by setBroke_type; it is 0 until a setter call.
	 */
	private int broke_type;
	private String picpath;
	private String add_depict;

	/**
	 * Returns a new list without touching this instance. An empty list results both when "success"
	 * is not "true" and when "newslist" has no elements, so the return value alone does not tell
	 * the two apart. A missing "newslist" array or an element that is not an object throws to the
	 * caller.
	 */
	public List<BrokeNewsListEntity> getListEntity(String str) throws Exception {
		JSONObject obj = new JSONObject(str);
		String rs = obj.optString("success");
		List<BrokeNewsListEntity> list = new ArrayList<BrokeNewsListEntity>();
		if (rs.equals("true")) {
			JSONArray array1 = obj.getJSONArray("newslist");
			for (int i = 0; i < array1.length(); i++) {
				JSONObject obj1 = (JSONObject) array1.get(i);
				BrokeNewsListEntity entity = new BrokeNewsListEntity();
				entity.setId(obj1.optString("id"));
				entity.setDepict_info(obj1.optString("depict_info"));
				// Stored as an icon id, not as the code read from JSON.
				entity.setBroke_type(obj1.optString("broke_type"));
				entity.setAdd_time(obj1.optString("add_time"));
				entity.setUser_email(obj1.optString("user_email"));
				entity.setUser_name(obj1.optString("user_name"));
				entity.setUser_qq(obj1.optString("user_qq"));
				entity.setUser_tel(obj1.optString("user_tel"));
				entity.setMemberid(obj1.optString("memberid"));
				entity.setAdd_depict(obj1.optString("add_depict"));
				entity.setPicpath(obj1.optString("picpath"));
				entity.setResults(obj1.optString("results"));
				list.add(entity);
			}

		} else {
			NewsListEntity entity = new NewsListEntity();
			entity.setSuccess(rs);
			entity.setMsg(obj.optString("msg"));
		}
		return list;

	}

	public String getDepict_info() {
		return depict_info;
	}

	public void setDepict_info(String depict_info) {
		this.depict_info = depict_info;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_tel() {
		return user_tel;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

	public String getUser_qq() {
		return user_qq;
	}

	public void setUser_qq(String user_qq) {
		this.user_qq = user_qq;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getResults() {
		return results;
	}

	public void setResults(String results) {
		this.results = results;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getBroke_type() {
		return broke_type;
	}

	/**
	 * Codes "0" to "3" map to brokenews_type_0 to brokenews_type_3. For example, "3" stores
	 * R.drawable.brokenews_type_3, while "" or "7" fall back to brokenews_type_0. The argument
	 * must be non-null because equals is called on it.
	 */
	public void setBroke_type(String broke_type) {
		if (broke_type.equals("0")) {
			this.broke_type = R.drawable.brokenews_type_0;
		} else if (broke_type.equals("1")) {
			this.broke_type = R.drawable.brokenews_type_1;
		} else if (broke_type.equals("2")) {
			this.broke_type = R.drawable.brokenews_type_2;
		} else if (broke_type.equals("3")) {
			this.broke_type = R.drawable.brokenews_type_3;
		} else {
			this.broke_type = R.drawable.brokenews_type_0;
		}
	}

	public String getAdd_depict() {
		return add_depict;
	}

	public void setAdd_depict(String add_depict) {
		this.add_depict = add_depict;
	}

}
