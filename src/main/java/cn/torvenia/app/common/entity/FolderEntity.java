/*
 * Mutable description of one gallery folder: its id, tag, name, cover path, another image path and
 * picture count.
 */
package cn.torvenia.app.common.entity;

/**
 * 手机图库中的一个文件夹
 */
public class FolderEntity {

    private String id;
    private String tag;
    private String folderName;
    /** 封面图片 */
    private String path;
    private String imagepath;
    /**
     * Number of pictures in the folder; it is 0 until setCount is called.
     */
    private int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
