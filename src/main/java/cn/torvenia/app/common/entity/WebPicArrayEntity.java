/*
 * Turns a comma-separated string of picture paths into a list of entities, each holding one path
 * and the total number of paths.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据实体(图片路径解析实体)
 *
 */
public class WebPicArrayEntity {

    private String picpath;

    private String picCount;//图片的总数

    /**
     * 逗号分隔的图片路径转化后的集合
     */

    public List<WebPicArrayEntity> getEntity(String strPic) throws Exception {
        // split drops trailing empty pieces, so "a.jpg,b.jpg," gives two entries, each with
        // picCount "2". An empty string gives one entry with an empty path and count "1", and null
        // throws NullPointerException.
        String[] picpathStr = strPic.split(",");
        List<WebPicArrayEntity> listWebPicArrayEntity = new ArrayList<WebPicArrayEntity>();
        for (int i = 0; i < picpathStr.length; i++) {
            WebPicArrayEntity webpic = new WebPicArrayEntity();
            webpic.setPicpath(picpathStr[i]);
            // The count is stored as text and is the same value on every entry of one call.
            webpic.setPicCount(picpathStr.length + "");
            listWebPicArrayEntity.add(webpic);
        }
        return listWebPicArrayEntity;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getPicCount() {
        return picCount;
    }

    public void setPicCount(String picCount) {
        this.picCount = picCount;
    }

}
