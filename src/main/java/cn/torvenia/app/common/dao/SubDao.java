/*
 * Database row for one subscribed channel in the scrollable part of the bottom bar, mapped by
 * xUtils annotations onto its own table. Its columns match FixedSubDao one for one: display name,
 * remote icon URL and local icon path, target URL, type, a system flag and a sort position.
 */
package cn.torvenia.app.common.dao;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 订阅的应用号(底部栏可滚动部分) isSystem系统应用("true"/"false") sortIndex排序
 */
@Table(name = "ccwb_news_sub_v5")
public class SubDao {

    /**
     * The database assigns this key on insert, and there is no setter.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "subId")
    private String subId;

    @Column(name = "name")
    private String name;

    @Column(name = "picPath")
    private String picPath;

    @Column(name = "locPath")
    private String locPath;

    @Column(name = "url")
    private String url;

    @Column(name = "type")
    private String type;

    /**
     * String flag, "true" or "false"; compare it with equals, not as a boolean.
     */
    @Column(name = "isSystem")
    private String isSystem;

    /**
     * Sets the item's place on the bar and is given before saving; this class has no getter for
     * it.
     */
    @Column(name = "sortIndex")
    private int sortIndex;

    /** 应用号ID */
    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 图标地址 */
    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    /** 图标的本地路径 */
    public void setLocPath(String locPath) {
        this.locPath = locPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** "default"频道列表 "url"网页 "sys"系统 */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsSystem(String isSystem) {
        this.isSystem = isSystem;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
