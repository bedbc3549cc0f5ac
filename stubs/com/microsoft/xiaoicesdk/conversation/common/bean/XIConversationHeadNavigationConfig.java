/*
 * Stand-in for XIConversationHeadNavigationConfig (XiaoIce chat SDK, not served by any
 * registry): the title bar settings of the chat page.
 */
package com.microsoft.xiaoicesdk.conversation.common.bean;

public class XIConversationHeadNavigationConfig {

    private String navigationHeadTitle = "";

    public void setNavigationHeadTitle(String title) {
        navigationHeadTitle = title;
    }

    public String getNavigationHeadTitle() {
        return navigationHeadTitle;
    }
}
