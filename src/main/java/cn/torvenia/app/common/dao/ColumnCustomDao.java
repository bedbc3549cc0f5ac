/*
 * Entity and sync logic for the user's custom column list, kept in ccwb_mobile_column_custom.
 * getJsonToColumnDao reads a "newsColumn" array using the same field mapping as the other column
 * DAOs. syncCustomColumn seeds the table from a passed list the first time. Later calls rewrite
 * the table with only those custom rows whose titleID still appears in the ColumnAllServicesDao
 * table. Because of this, the services table should be refreshed before syncing. If it is empty,
 * every custom row is dropped.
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
 * 用户自定义栏目操作类
 */
@Table(name="ccwb_mobile_column_custom")
public class ColumnCustomDao {
	/**数据库行字段ID*/
	private long id;
	
	/**
	 * The parser never sets this, so saved rows leave it null.
	 */
	private String columnid;
	
	private String title;
	
	/**
	 * Persisted as title_index.
	 */
	@Column(column="title_index")
	private int index;
	
	/**
	 * Key used to match a custom row against ColumnAllServicesDao rows and, from
	 * ColumnLocServicesDao, to exclude custom entries.
	 */
	private String titleID;

	/**栏目类型*/
	private String type;
	
	/**
	 * optString gives "" for a missing isnews key, so parsed rows store "" rather than this
	 * default.
	 */
	@Column(defaultValue="0")
	private String isNews;
	
	/**系统版本号*/
	private String version;

	
	/**
	 * 解析栏目
	 * @return
	 */
	public List<ColumnCustomDao> getJsonToColumnDao (String json) throws Exception{
		// Reads the "newsColumn" array, not "data". Missing keys become "" for strings and 0 for
		// index. A missing array or non-JSON text throws.
		List<ColumnCustomDao> localColumn = new ArrayList<ColumnCustomDao>();
		JSONObject jsonO = new JSONObject(json);		
		JSONArray js  = jsonO.getJSONArray("newsColumn");
		for (int i=0;i<js.length();i++){
			JSONObject jsonOb = (JSONObject)js.get(i);
			ColumnCustomDao columndao = new ColumnCustomDao();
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
	 * 保存自定义栏目-数据库操作
	 * @param localAllCustomNews:本地无自定义栏目时保存的栏目
	 */
	public void syncCustomColumn (List<ColumnCustomDao> localAllCustomNews){
		
		try {
			
			// Only a null result counts as having no saved custom columns.
			List<ColumnCustomDao> findAll = CustomApplication.db.findAll(ColumnCustomDao.class);
			
			// A non-null result, even an empty list, takes this branch, so localAllCustomNews is
			// saved only when findAll returns null.
			if (findAll != null){
				List<ColumnCustomDao> delAlreadyCustomColumn = delCustomColumn(findAll);
				
				//最后结果
				//删除所有
				CustomApplication.db.deleteAll(ColumnCustomDao.class);
				//保存所有的结果
				CustomApplication.db.saveAll(delAlreadyCustomColumn);
				
			}else {
				// First-time seeding: the given list is stored without checking it against the
				// services table.
				CustomApplication.db.saveAll(localAllCustomNews);
			}

		
			
		} catch (DbException e) {
			
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 剔除所有服务栏目中已不存在的自定义栏目
	 * @param oldList:终端自定义常用栏目
	 * @return 	仍存在于所有服务栏目中的自定义栏目
	 */
	private List<ColumnCustomDao> delCustomColumn(List<ColumnCustomDao> oldList){
		
		// Surviving rows are collected in the same order as oldList.
		List<ColumnCustomDao> delCustomNews = new ArrayList<ColumnCustomDao>();
		
		try {
			
			CustomApplication.db.findAll(ColumnAllServicesDao.class);
			for (ColumnCustomDao customDao : oldList) {
				// One query per custom row, matching on titleID. For example, custom rows "3" and
				// "9" against a services table holding only "3" keep just "3".
				ColumnAllServicesDao findFirst = CustomApplication.db.findFirst(Selector.from(ColumnAllServicesDao.class)
						.where("titleID","=",customDao.getTitleID()));
				
				//所有服务栏目中仍有该栏目则保留
				if (findFirst != null){
					delCustomNews.add(customDao);
				}
			}
		} catch (DbException e) {
			
			// If a query fails, the rows kept so far are returned, and syncCustomColumn still
			// replaces the table with that shorter list.
			e.printStackTrace();
		}
				
		return delCustomNews;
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
	/**栏目名称*/
	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}
	
	/**栏目索引号*/
	public int getIndex() {
		return index;
	}


	public void setIndex(int index) {
		this.index = index;
	}

	/**栏目对应ID*/
	public String getTitleID() {
		return titleID;
	}


	public void setTitleID(String titleID) {
		this.titleID = titleID;
	}
	
	
	/**栏目类型*/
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
	
}
