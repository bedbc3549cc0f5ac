/*
 * Carries a video's width, height and thumbnail, defaulting to zero and empty.
 */
package cn.torvenia.app.common.entity;

public class VideoUtilsEntity {
    public int width = 0;      //视频宽度
    public int height = 0;      //视频高度
    public String thumb = "";     //视频截图
}
