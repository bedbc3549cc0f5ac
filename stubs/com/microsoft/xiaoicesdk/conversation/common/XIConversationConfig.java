/*
 * Stand-in for XIConversationConfig (XiaoIce chat SDK, com.microsoft.xiaoicesdk, not served by
 * any registry): sets the id the chat session is keyed by; with no chat service it is not kept.
 */
package com.microsoft.xiaoicesdk.conversation.common;

public class XIConversationConfig {

    public static void setXIConversationConfig(String id) {
    }
}
