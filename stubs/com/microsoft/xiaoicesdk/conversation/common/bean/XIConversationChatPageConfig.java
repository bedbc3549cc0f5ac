/*
 * Stand-in for XIConversationChatPageConfig (XiaoIce chat SDK, not served by any registry): the
 * user's own avatar on the chat page, a drawable id or a picture path. The stand-in chat page
 * shows no avatars, so nothing is kept.
 */
package com.microsoft.xiaoicesdk.conversation.common.bean;

public class XIConversationChatPageConfig {

    public void setChatPageRightHeadIconId(int id) {
    }

    public void setChatPageRightHeadIconPath(String path) {
    }
}
