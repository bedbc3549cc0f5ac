/*
 * One picture in a gallery folder; id and tag start as "" and have no setters, so only path can
 * change after the object is created.
 */
package cn.torvenia.app.common.entity;

/**
 * 文件夹中的一张图片
 */
public class FolderImageEntity {

    private String id = "";
    private String tag = "";
    private String path;

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
