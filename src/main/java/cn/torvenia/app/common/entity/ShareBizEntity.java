/*
 * Holds share data sent by a store web page: the item ID, title, summary, link and picture path,
 * all strings read through getters only.
 */
package cn.torvenia.app.common.entity;

/**
 * 商城网页传来的分享数据 id商品/店铺ID
 */
public class ShareBizEntity {

    private String id;
    private String title;
    private String summary;
    private String share_url;
    private String share_pic_path;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_pic_path() {
        return share_pic_path;
    }
}
