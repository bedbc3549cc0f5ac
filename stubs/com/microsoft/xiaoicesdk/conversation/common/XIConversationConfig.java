/*
 * Stand-in for XIConversationConfig (XiaoIce chat SDK, com.microsoft.xiaoicesdk, not served by
 * any registry): keeps the id the chat session is keyed by.
 */
package com.microsoft.xiaoicesdk.conversation.common;

public class XIConversationConfig {

    static String userId;

    public static void setXIConversationConfig(String id) {
        userId = id;
    }
}
