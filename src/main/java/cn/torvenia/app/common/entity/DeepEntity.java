/*
 * Parses live-broadcast JSON responses into DeepEntity objects, either as a list or as a single
 * status result. getListEntity builds one entity per "newslist" element when "success" is "true".
 * getEntity copies "success" and "msg", and on success only "user_type", into one entity. The
 * "newstatus" value is stored twice: raw in newstatus and as a drawable resource id in statusImg,
 * through setStatusImg. Field names differ from JSON keys; for example "imgPath" fills livePic and
 * "title" fills liveTitle.
 */
package cn.torvenia.app.common.entity;

import cn.torvenia.app.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播实体
 */
public class DeepEntity extends BaseEntity {
	public DeepEntity()
	{
		
	}
	/**
	 * Own id field; getId and setId below override BaseEntity's, so ids are read and written
	 * through this field.
	 */
	private String id;
	private String liveTitle;
	private String liveSummary;
	private String liveType;
	private String liveTime;
	private String livePic;
	private String newsid;
	private String newstype;
	private String channel_id;
	private String url;				
	private String user_type;			//0无评论权限,1有评论权限
	private String newstatus;			//0未开始。1进行中。2已结束
	/**
	 * R.drawable id set by setStatusImg; 0 until that call.
	 */
	private int statusImg;			//状态图片
	/**
	 * Returns a new list; nothing is written to this instance. An empty list results both when
	 * "success" is not "true" and when "newslist" is empty. A missing "newslist" array or an
	 * element that is not an object throws to the caller. liveType is never filled here.
	 */
	public List<DeepEntity> getListEntity(String str) throws Exception
	{
		JSONObject obj = new JSONObject(str);
		String rs = obj.optString("success");
		List<DeepEntity> list = new ArrayList<DeepEntity>();
		if(rs.equals("true"))
		{
			//成功
			JSONArray array1 = obj.getJSONArray("newslist");
			for(int i = 0; i < array1.length(); i ++)
			{
				JSONObject obj1 = (JSONObject)array1.get(i);
				DeepEntity entity = new DeepEntity();
				entity.setId(obj1.optString("id"));
				entity.setLivePic(obj1.optString("imgPath"));
				entity.setLiveTitle(obj1.optString("title"));
				entity.setLiveSummary(obj1.optString("summary"));
				entity.setLiveTime(obj1.optString("add_time"));
				entity.setChannel_id(obj1.optString("channel_id"));
				entity.setNewstype(obj1.optString("news_type"));
				entity.setNewsid(obj1.optString("news_id"));
				entity.setUrl(obj1.optString("url"));
				entity.setUser_type(obj1.optString("user_type"));
				entity.setNewstatus(obj1.optString("newstatus"));
				// The same "newstatus" value again, this time turned into an icon id by
				// setStatusImg.
				entity.setStatusImg(obj1.optString("newstatus"));
				list.add(entity);
			}
			
		}
		else
		{
			//错误
			DeepEntity entity = new DeepEntity();
			entity.setSuccess(rs);
			entity.setMsg(obj.optString("msg"));
		}
		return list;
	}
	
	/**
	 * Unless parsing throws, returns a new entity whose success holds the raw flag ("" if absent).
	 * user_type is set only when that flag is "true" and stays null otherwise.
	 */
	public DeepEntity getEntity(String str) throws Exception
	{
		JSONObject obj = new JSONObject(str);
		String rs = obj.optString("success");
		
		DeepEntity entity =new DeepEntity();
		if(rs.equals("true"))
		{
			//成功
			entity.setSuccess(rs);
			entity.setMsg(obj.optString("msg"));
			entity.setUser_type(obj.optString("user_type"));
		}
		else
		{
			//错误
			entity.setSuccess(rs);
			entity.setMsg(obj.optString("msg"));
		}
		return entity;
	}
	
	@Override
	public String getId() {
		return id;
	}
	@Override
	public void setId(String id) {
		this.id = id;
	}
	public String getLiveTitle() {
		return liveTitle;
	}
	public void setLiveTitle(String liveTitle) {
		this.liveTitle = liveTitle;
	}
	public String getLiveSummary() {
		return liveSummary;
	}
	public void setLiveSummary(String liveSummary) {
		this.liveSummary = liveSummary;
	}
	public String getLiveType() {
		return liveType;
	}
	public void setLiveType(String liveType) {
		this.liveType = liveType;
	}
	public String getLiveTime() {
		return liveTime;
	}
	public void setLiveTime(String liveTime) {
		this.liveTime = liveTime;
	}
	public String getLivePic() {
		return livePic;
	}
	public void setLivePic(String livePic) {
		this.livePic = livePic;
	}
	public String getNewsid() {
		return newsid;
	}
	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}
	public String getNewstype() {
		return newstype;
	}
	public void setNewstype(String newstype) {
		this.newstype = newstype;
	}
	public String getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getNewstatus() {
		return newstatus;
	}

	public void setNewstatus(String newstatus) {
		this.newstatus = newstatus;
	}

	public int getStatusImg() {
		return statusImg;
	}

	/**
	 * "1" stores live_type_2 and "2" stores live_type_1; every other value, including "0" and ""
	 * from a missing key, stores live_type_3. The argument must be non-null because equals is
	 * called on it.
	 */
	public void setStatusImg(String status) {
		if(status.equals("1"))
		{
			//进行中
			this.statusImg = R.drawable.live_type_2;
		}
		else if(status.equals("2"))
		{
			//已结束
			this.statusImg = R.drawable.live_type_1;
		}
		else
		{
			//未开始
			this.statusImg = R.drawable.live_type_3;
		}
		 
	}

}
