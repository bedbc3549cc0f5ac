/*
 * Stand-in for XIChatMessageDefaultLongClickListener (XiaoIce chat SDK, not served by any
 * registry): the copy/share/delete actions of a long-pressed chat message.
 */
package com.microsoft.xiaoicesdk.conversation.listener;

import android.view.View;

import com.microsoft.xiaoicesdk.conversation.db.XIChatMessageInfo;

public interface XIChatMessageDefaultLongClickListener {

    void onMessageCopy(View v, XIChatMessageInfo messageInfo);

    void onMessageShare(View v, XIChatMessageInfo messageInfo);

    void onMessageDelete(View v, XIChatMessageInfo messageInfo);
}
