/*
 * Database row for one launch-screen ad, mapped by xUtils annotations: its ID, remote image URL,
 * local file path of the downloaded image, target URL, type, display time and full-screen flag.
 * Both time and isfull are stored as text, so whoever reads them has to parse or compare the
 * strings.
 */
package cn.torvenia.app.common.dao;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 启动页广告 wid广告ID pic图片地址 filePath下载到本地的图片 time显示时长(毫秒) isfull全屏("true")
 */
@Table(name = "ccwb_news_welcome_ad_v5")
public class WelcomeAdDao {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "wid")
    private String wid;

    @Column(name = "pic")
    private String pic;

    /** 图片下载完之前为"" */
    @Column(name = "filePath")
    private String filePath = "";

    @Column(name = "url")
    private String url;

    @Column(name = "type")
    private String type;

    /**
     * Display time in milliseconds kept as text, e.g. "3000", so it has to be parsed before use,
     * and a non-numeric value fails at that step.
     */
    @Column(name = "time")
    private String time;

    /**
     * Text flag in which "true" marks a full-screen ad.
     */
    @Column(name = "isfull")
    private String isfull;

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIsfull() {
        return isfull;
    }

    public void setIsfull(String isfull) {
        this.isfull = isfull;
    }
}
