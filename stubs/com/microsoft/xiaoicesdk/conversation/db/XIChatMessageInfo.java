/*
 * Stand-in for XIChatMessageInfo (XiaoIce chat SDK, not served by any registry): a chat message
 * handed to the long-click listener.
 */
package com.microsoft.xiaoicesdk.conversation.db;

public class XIChatMessageInfo {
}
