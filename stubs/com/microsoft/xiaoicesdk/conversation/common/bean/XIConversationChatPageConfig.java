/*
 * Stand-in for XIConversationChatPageConfig (XiaoIce chat SDK, not served by any registry): the
 * user's own avatar on the chat page, a drawable id or a picture path.
 */
package com.microsoft.xiaoicesdk.conversation.common.bean;

public class XIConversationChatPageConfig {

    int chatPageRightHeadIconId;
    String chatPageRightHeadIconPath;

    public void setChatPageRightHeadIconId(int id) {
        chatPageRightHeadIconId = id;
    }

    public void setChatPageRightHeadIconPath(String path) {
        chatPageRightHeadIconPath = path;
    }
}
