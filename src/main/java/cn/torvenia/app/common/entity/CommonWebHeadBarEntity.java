/*
 * Title-bar settings sent by a web page: type selects one of the layouts "1" to "3", and id names
 * the channel for type "3". All fields are read-only strings with no setters.
 */
package cn.torvenia.app.common.entity;

/**
 * 网页设置的标题栏(cwHeadBarConfig) type: "1"标题 "2"图标和标题 "3"应用号(图标 标题 副标题 添加/打开) id应用号ID
 */
public class CommonWebHeadBarEntity {

    private String type;
    private String id;
    private String title;
    private String subtitle;
    private String icon_path;
    private String url;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public String getUrl() {
        return url;
    }
}
