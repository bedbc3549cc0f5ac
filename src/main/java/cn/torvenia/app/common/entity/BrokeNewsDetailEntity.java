/*
 * Turns a JSON response string into one report detail object. getEntity reads the "success" flag.
 * When it is "true", getEntity walks the "list" array, copies top-level fields onto a single new
 * entity, and builds nested BrokeNewsInfoEntity objects from the "info" and "first" arrays, each
 * with its own image and sound lists. setBroke_type converts the type code into a drawable
 * resource id as it stores it, so getBroke_type returns an icon id rather than the code; the other
 * accessors store and return values unchanged.
 */
package cn.torvenia.app.common.entity;

import cn.torvenia.app.ui.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * description：爆料详细信息 
 */
public class BrokeNewsDetailEntity 
{
	public BrokeNewsDetailEntity()
	{
		
	}
	/**
	 * Starts as an empty string, so an entity returned for a failed response has a non-null id;
	 * every other String field stays null in that case.
	 */
	private String id = "";
	private String user_name;
	private String user_tel;
	private String user_qq;
	private String user_email;
	private String memberid;
	private String results;
	private String add_time;
	/**
	 * Holds an R.drawable id chosen by setBroke_type, not the raw type code; it is 0 until a
	 * setter call.
	 */
	private int 	 broke_type;
	private ArrayList<BrokeNewsInfoEntity> list;
	/**
	 * Detail item built from the "first" array, kept apart from the items held in list.
	 */
	private BrokeNewsInfoEntity first;
	private String position;
	//x
	private String positionx;
	//y
	private String positiony;
	
	/**
	 * Parses str and returns a new entity; this instance is not changed. When "success" is
	 * anything but "true" (optString yields "" if the key is missing), the result is blank apart
	 * from id "". A missing "list", "info", "first", "images" or "sound" array makes getJSONArray
	 * throw, and an element that is not an object makes the cast throw; both exceptions pass to
	 * the caller.
	 */
	public BrokeNewsDetailEntity getEntity(String str) throws Exception
	{
		JSONObject obj = new JSONObject(str);
		String rs = obj.optString("success");
		
		BrokeNewsDetailEntity entity = new BrokeNewsDetailEntity();
		
		if(rs.equals("true"))
		{
			JSONArray array1 = obj.getJSONArray("list");
			// Every element of "list" writes into the same entity, so with two elements the
			// fields, list and first end up holding the second element's values.
			for(int i = 0; i < array1.length(); i ++)
			{
				JSONObject obj1 = (JSONObject)array1.get(i);
				entity.setId(obj1.optString("id"));
				// The string code becomes a drawable id here; for example "2" stores
				// R.drawable.bn_type2.
				entity.setBroke_type(obj1.optString("broke_type"));
				entity.setAdd_time(obj1.optString("add_time"));
				entity.setUser_email(obj1.optString("user_email"));
				entity.setUser_name(obj1.optString("user_name"));
				entity.setUser_qq(obj1.optString("user_qq"));
				entity.setUser_tel(obj1.optString("user_tel"));
				entity.setMemberid(obj1.optString("memberid"));				
				entity.setResults(obj1.optString("results"));

				entity.setPosition(obj1.optString("position"));
				entity.setPositionx(obj1.optString("positionx"));
				entity.setPositiony(obj1.optString("positiony"));
				
				JSONArray array2 = obj1.getJSONArray("info");
				JSONArray arrayfirst = obj1.getJSONArray("first");
				// A fresh item list for each "list" element; item order follows the "info" array.
				ArrayList<BrokeNewsInfoEntity> InfoList = new ArrayList<BrokeNewsInfoEntity>();
				for(int j = 0; j < array2.length(); j ++)
				{
					// New image and sound lists for each item, so no two items share a list.
					ArrayList<BrokeNewsImageEntity> imglist = new ArrayList<BrokeNewsImageEntity>();
					ArrayList<BrokeNewsSoundEntity> soundlist = new ArrayList<BrokeNewsSoundEntity>();
					BrokeNewsInfoEntity info = new BrokeNewsInfoEntity();
					JSONObject obj2 = (JSONObject)array2.get(j);
					 info.setAdd_time(obj2.optString("add_time"));
					
					 info.setInfoid(obj2.optString("id"));
					 info.setInfo(obj2.optString("depict_info"));
					 info.setBrokeid(obj2.optString("brokeid"));
					 info.setInfo_type(obj2.optString("info_type"));
					
					 JSONArray array3 = obj2.getJSONArray("images");
					 JSONArray arraysound = obj2.getJSONArray("sound");
					
					for(int k = 0; k < array3.length(); k ++)
					{
						BrokeNewsImageEntity img = new BrokeNewsImageEntity();
						JSONObject obj3 = (JSONObject)array3.get(k);				
						img.setId(obj3.optString("id"));
						img.setAdd_time(obj3.optString("add_time"));
						img.setImage_filepath(obj3.optString("image_filepath"));
						img.setImage_path(obj3.optString("image_path"));
						img.setImage_size(obj3.optString("image_size"));
						img.setImage_height(obj3.optString("image_height"));
						img.setImage_width(obj3.optString("image_width"));
						imglist.add(img);
						
					}
					
					for(int k = 0; k < arraysound.length(); k ++)
					{
						BrokeNewsSoundEntity sound = new BrokeNewsSoundEntity();
						JSONObject obj3 = (JSONObject)arraysound.get(k);
						sound.setId(obj3.optString("id"));
						sound.setFile_name(obj3.optString("file_name"));
						sound.setFile_path(obj3.optString("file_path"));
						sound.setFile_size(obj3.optString("file_size"));
						sound.setFile_type(obj3.optString("file_type"));
						sound.setHouzhui(obj3.optString("houzhui"));
						sound.setName(obj3.optString("name"));
						sound.setInfo(obj3.optString("info"));
						soundlist.add(sound);
					}
					info.setSound(soundlist);
					info.setList(imglist);
					InfoList.add(info);
				}
				// One object receives every "first" element; each later element overwrites its
				// fields and replaces its image and sound lists, so only the last element's data
				// remains. With an empty "first" array its fields all stay null.
				BrokeNewsInfoEntity infoentity = new BrokeNewsInfoEntity();
				for(int j = 0; j < arrayfirst.length(); j ++)
				{
					ArrayList<BrokeNewsImageEntity> imglist = new ArrayList<BrokeNewsImageEntity>();
					ArrayList<BrokeNewsSoundEntity> soundlist = new ArrayList<BrokeNewsSoundEntity>();
					 
					JSONObject obj2 = (JSONObject)arrayfirst.get(j);
					 infoentity.setAdd_time(obj2.optString("add_time"));
					
					 infoentity.setInfoid(obj2.optString("id"));
					 infoentity.setInfo(obj2.optString("depict_info"));
					 infoentity.setBrokeid(obj2.optString("brokeid"));
					 infoentity.setInfo_type(obj2.optString("info_type"));
					
					 JSONArray array3 = obj2.getJSONArray("images");
					 JSONArray arraysound = obj2.getJSONArray("sound");
					
					for(int k = 0; k < array3.length(); k ++)
					{
						BrokeNewsImageEntity img = new BrokeNewsImageEntity();
						JSONObject obj3 = (JSONObject)array3.get(k);				
						img.setId(obj3.optString("id"));
						img.setAdd_time(obj3.optString("add_time"));
						img.setImage_filepath(obj3.optString("image_filepath"));
						img.setImage_path(obj3.optString("image_path"));
						img.setImage_size(obj3.optString("image_size"));
						img.setImage_height(obj3.optString("image_height"));
						img.setImage_width(obj3.optString("image_width"));
						imglist.add(img);
					}
					
					for(int k = 0; k < arraysound.length(); k ++)
					{
						BrokeNewsSoundEntity sound = new BrokeNewsSoundEntity();
						JSONObject obj3 = (JSONObject)arraysound.get(k);
						sound.setId(obj3.optString("id"));
						sound.setFile_name(obj3.optString("file_name"));
						sound.setFile_path(obj3.optString("file_path"));
						sound.setFile_size(obj3.optString("file_size"));
						sound.setFile_type(obj3.optString("file_type"));
						sound.setHouzhui(obj3.optString("houzhui"));
						sound.setName(obj3.optString("name"));
						sound.setInfo(obj3.optString("info"));
						soundlist.add(sound);
					}
					infoentity.setSound(soundlist);
					infoentity.setList(imglist);
					 
				}
				// Replaces whatever an earlier "list" element stored in list and first.
				entity.setList(InfoList);
				entity.setFirst(infoentity);
				
			}
			 
		}
		return entity;
		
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
	 * Maps "0" through "3" to bn_type0 through bn_type3; any other value, including "" from a
	 * missing key, falls back to bn_type0. The argument must be non-null because equals is called
	 * on it; getEntity passes optString results, which are never null.
	 */
	public void setBroke_type(String broke_type) {
		if(broke_type.equals("0"))
		{
			this.broke_type = R.drawable.bn_type0;
		}
		else if(broke_type.equals("1"))
		{
			this.broke_type = R.drawable.bn_type1;
		}
		else  if(broke_type.equals("2"))
		{
			this.broke_type = R.drawable.bn_type2;
		}
		else if(broke_type.equals("3"))
		{
			this.broke_type = R.drawable.bn_type3;
		}
		else
		{
			this.broke_type = R.drawable.bn_type0;
		}
	}
	public ArrayList<BrokeNewsInfoEntity> getList() {
		return list;
	}
	public void setList(ArrayList<BrokeNewsInfoEntity> list) {
		this.list = list;
	}
	public BrokeNewsInfoEntity getFirst() {
		return first;
	}
	public void setFirst(BrokeNewsInfoEntity first) {
		this.first = first;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getPositionx() {
		return positionx;
	}
	public void setPositionx(String positionx) {
		this.positionx = positionx;
	}
	public String getPositiony() {
		return positiony;
	}
	public void setPositiony(String positiony) {
		this.positiony = positiony;
	}
     
	
	
}
