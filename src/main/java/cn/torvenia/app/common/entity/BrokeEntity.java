/*
 * Reply holder for the tip-off conversation: a LinkedList of messages, newest first. LinkedList
 * lets an older page be put at the front cheaply with addFirst, with no copying of the list. Each
 * message carries its sender side, content type, text, file URL, video cover, duration in seconds
 * and avatar, all as strings.
 */
package cn.torvenia.app.common.entity;

import java.util.LinkedList;

/**
 * 爆料对话(getbrokelist) 新的在前 data为LinkedList: 加载更早的消息时插到前面
 */
public class BrokeEntity {

    private LinkedList<DataBean> data;

    public LinkedList<DataBean> getData() {
        return data;
    }

    /**
     * 一条消息 send_type: "1"自己发的 "0"报社回复 "head"列表头(不来自JSON)
     * type: "1"文字 "2"图片 "3"视频 "4"语音 timelength时长(秒)
     */
    public static class DataBean {

        private String id;
        private String type;
        private String send_type;
        private String content;
        private String file_url;
        private String video_picpath;
        private String timelength;
        private String head_pic;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getSend_type() {
            return send_type;
        }

        /**
         * The only setter on a message, so code can mark an item it builds itself, such as the
         * "head" list header, which never comes from JSON.
         */
        public void setSend_type(String send_type) {
            this.send_type = send_type;
        }

        public String getContent() {
            return content;
        }

        public String getFile_url() {
            return file_url;
        }

        public String getVideo_picpath() {
            return video_picpath;
        }

        public String getTimelength() {
            return timelength;
        }

        public String getHead_pic() {
            return head_pic;
        }
    }
}
