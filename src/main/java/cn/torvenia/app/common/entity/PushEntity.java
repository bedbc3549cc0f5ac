/*
 * Holds a custom push message as four strings; title and summary are the text shown, the other two
 * identify the content behind it.
 */
package cn.torvenia.app.common.entity;

/**
 * 推送的自定义消息 cw_id和cw_type用来取推送内容(getPushInfo)
 */
public class PushEntity {

    private String title;
    private String summary;
    private String cw_id;
    private String cw_type;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCw_id() {
        return cw_id;
    }

    public String getCw_type() {
        return cw_type;
    }
}
