/*
 * Read-only holder for a channel info reply: a success flag, the ad address shown on first open,
 * and a list of channels. With private fields and no setters, only reflection, such as a JSON
 * mapper that matches field names, can fill it.
 */
package cn.torvenia.app.common.entity;

import java.util.List;

/**
 * 应用号信息(getAppInfo) ad第一次打开时显示的广告地址 channelList频道
 */
public class AppInfoEntity {

    private String success;
    private String ad;
    private List<ChannelListBean> channelList;

    public String getSuccess() {
        return success;
    }

    public String getAd() {
        return ad;
    }

    public List<ChannelListBean> getChannelList() {
        return channelList;
    }

    /**
     * 频道 type: "default"新闻列表 "url"网页
     */
    public static class ChannelListBean {

        /**
         * type decides how the channel opens, and url is paired with the "url" type.
         */
        private String id;
        private String name;
        private String type;
        private String url;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
