/*
 * Parses a JSON document whose "data" array lists service columns into instances of this entity,
 * then replaces every row of ccwb_mobile_column_services with them through the shared
 * CustomApplication.db handle. saveJson is the entry point for downloaded JSON. exceptionSaveJson
 * feeds a bundled asset through the same path instead. Each row's titleID is the key that
 * ColumnCustomDao checks when pruning the user's custom columns.
 */
package cn.torvenia.app.common.dao;

import android.content.Context;

import cn.torvenia.app.common.util.FileTools;
import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这里是对城市所有服务的操作类，包括对数据的解析、对数据的存储
 * 
 *当返回值为列表时：返回List<All...Dao...>
 */
@Table(name="ccwb_mobile_column_services")
public class ColumnAllServicesDao{

	/**数据库存储ID*/
	private long id;
	
	/**
	 * The parser never sets this, so saved rows leave it null.
	 */
	private String columnid;
	
	/**栏目名*/
	private String title;
	
	/**栏目索引号*/
	@Column(column="title_index")
	private int index;
	
	/**栏目对应ID号*/
	private String titleID;

	/**栏目类型*/
	private String type;
	
	/**
	 * The parser fills this from optString, which yields an empty string for a missing key, so the
	 * column default applies only to rows saved without going through the parser.
	 */
	@Column(defaultValue="0")
	private String isNews;
	/**系统版本号*/
	private String version;

	/**
	 * 解析城市栏目
	 * @return
	 */
	public List<ColumnAllServicesDao> getJsonToColumnDao (String json) throws Exception{
		// An instance is used only as a parser here; each array element becomes a new object. For
		// {"data":[{"name":"A","id":"7","index":2}]} the result is one entry with title "A",
		// titleID "7", index 2, and type and isNews both "". The method throws if the text is not
		// JSON or lacks a "data" array.
		List<ColumnAllServicesDao> localColumn = new ArrayList<ColumnAllServicesDao>();
		
		JSONObject jsonO = new JSONObject(json);		
		JSONArray js  = jsonO.getJSONArray("data");
		
		for (int i=0;i<js.length();i++){
			// The cast throws ClassCastException if an array element is not a JSON object.
			JSONObject jsonOb = (JSONObject)js.get(i);
			ColumnAllServicesDao columndao = new ColumnAllServicesDao();
			columndao.setTitle(jsonOb.optString("name"));
			columndao.setTitleID(jsonOb.optString("id"));
			columndao.setIndex(jsonOb.optInt("index"));
			columndao.setType(jsonOb.optString("type"));			
			columndao.setIsNews(jsonOb.optString("isnews"));
			localColumn.add(columndao);
		}
		
		return localColumn;
	}
	
	/**
	 * 对栏目存储
	 * @param json	数据
	 */
	public void saveJson(String json){
		try{
			// Parsing runs before the delete, so malformed JSON throws here and leaves the
			// existing rows in place.
			List<ColumnAllServicesDao> list = getJsonToColumnDao(json);//获得栏目集合
			CustomApplication.db.deleteAll(ColumnAllServicesDao.class);//清除
			CustomApplication.db.saveAll(list);//存储新数据
			
		}catch(Exception e){
			
			// Every failure is only printed, so callers get no signal that the table was not
			// refreshed.
			e.printStackTrace();
		}
	}

	/**
	 * 读取本地栏目文件
	 */
	public void exceptionSaveJson(Context ctx){
		try{
			// Opens the packaged asset ccwb_service_column.json and stores its text exactly as
			// downloaded JSON would be stored. A missing asset is printed and ignored.
			saveJson(FileTools.readTxtFile(ctx.getAssets().open("ccwb_service_column.json")));//读取本地数据
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**主键ID*/
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**城市服务栏目ID*/
	public String getColumnid() {
		return columnid;
	}

	public void setColumnid(String columnid) {
		this.columnid = columnid;
	}
	
	/**城市栏目名称*/
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**城市栏目号*/
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 城市栏目类型
	 * @return
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	

	public String getIsNews() {
		return isNews;
	}

	public void setIsNews(String isNews) {
		this.isNews = isNews;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTitleID() {
		return titleID;
	}

	public void setTitleID(String titleID) {
		this.titleID = titleID;
	}
	
	
}
