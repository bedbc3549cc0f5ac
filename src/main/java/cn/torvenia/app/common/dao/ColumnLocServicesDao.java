/*
 * Entity and sync logic for the service columns shown outside the user's custom list, stored in
 * ccwb_mobile_column_locservices. getJsonToColumnDao parses a "data" array into instances.
 * syncServicesColumn removes from a given list every entry whose titleID already exists in the
 * ColumnCustomDao table, then writes the remainder in place of the current rows. The two tables
 * end up disjoint by titleID only if the custom table is synced first.
 */
package cn.torvenia.app.common.dao;

import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each row mirrors the fields of ColumnAllServicesDao but lives in its own table.
 */
@Table(name="ccwb_mobile_column_locservices")
public class ColumnLocServicesDao {
	/**入库ID*/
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
	 * Parsed rows get "" from optString when isnews is absent, so this default is not used for
	 * them.
	 */
	@Column(defaultValue="0")
	private String isNews;
	/**系统版本号*/
	private String version;

	/**
	 * 解析城市栏目
	 * @return
	 */
	public List<ColumnLocServicesDao> getJsonToColumnDao (String json) throws Exception{
		// Same mapping as ColumnAllServicesDao: name, id, index, type and isnews become title,
		// titleID, index, type and isNews. The method throws if "data" is missing.
		List<ColumnLocServicesDao> localColumn = new ArrayList<ColumnLocServicesDao>();
		JSONObject jsonO = new JSONObject(json);		
		JSONArray js  = jsonO.getJSONArray("data");
		for (int i=0;i<js.length();i++){
			JSONObject jsonOb = (JSONObject)js.get(i);
			ColumnLocServicesDao columndao = new ColumnLocServicesDao();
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
	 * 同步服务栏目
	 * @param localAllServicesNews
	 */
	public void syncServicesColumn(List<ColumnLocServicesDao> localAllServicesNews){
		
		try {
			
			// The result only decides whether a delete runs first; both branches save the same
			// filtered list.
			List<ColumnLocServicesDao> findAll = CustomApplication.db.findAll(ColumnLocServicesDao.class);
			
			// Filtering reads only the custom table, so its outcome does not depend on the delete
			// below.
			List<ColumnLocServicesDao> delAlreadyCustomColumn = delExistCustomColumn(localAllServicesNews);
			
			//最后结果
			//删除所有
			if (findAll != null){
				CustomApplication.db.deleteAll(ColumnLocServicesDao.class);
				//保存所有的结果
				CustomApplication.db.saveAll(delAlreadyCustomColumn);
				
			}else {
				// With no existing rows, the filtered list is inserted directly.
				CustomApplication.db.saveAll(delAlreadyCustomColumn);
			}

		
			
		} catch (DbException e) {
			
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 剔除已有的自定义常用服务栏目
	 * @return
	 */
	private List<ColumnLocServicesDao> delExistCustomColumn (List<ColumnLocServicesDao> oldcolumn){
		
		// Keeps, in input order, each entry whose titleID has no match in the custom table, using
		// one query per entry. For example, incoming "1", "2", "3" with custom "2" gives "1", "3".
		// On a DbException the entries kept so far are returned.
		List<ColumnLocServicesDao> columnList = new ArrayList<ColumnLocServicesDao>();
		
		try {
			
			for (ColumnLocServicesDao columnDao : oldcolumn) {
				ColumnCustomDao findFirst = CustomApplication.db.findFirst(Selector.from(ColumnCustomDao.class)
						.where("titleID","=",columnDao.getTitleID()));
				//如果是没有自定义栏目-添加
				if (findFirst == null){
					columnList.add(columnDao);
				}
			}
		} catch (DbException e) {
			
			e.printStackTrace();
		}
				
		return columnList;
	}
	
	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getColumnid() {
		return columnid;
	}

	public void setColumnid(String columnid) {
		this.columnid = columnid;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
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
