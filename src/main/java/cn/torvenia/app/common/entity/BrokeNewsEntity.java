/*
 * One cell in the grid of images to upload: type "add" is the add button, and "image" is a chosen
 * picture. Every field starts as "", so the getters never return null unless a setter stores null.
 */
package cn.torvenia.app.common.entity;

/**
 * 上传图片列表中的一项("add"为添加按钮, "image"为已选图片)
 */
public class BrokeNewsEntity {

    private String type = "";
    /**
     * The cell's position in the grid, kept as a string.
     */
    private String index = "";
    /** 缩小后的图片 */
    private String path = "";
    /** 原图 */
    private String first = "";
    /** "true"表示已上传 */
    private String downtype = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getDowntype() {
        return downtype;
    }

    public void setDowntype(String downtype) {
        this.downtype = downtype;
    }
}
