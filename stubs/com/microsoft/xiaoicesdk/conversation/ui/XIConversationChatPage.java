/*
 * Stand-in for XIConversationChatPage (XiaoIce chat SDK, not served by any registry): the chat
 * service's page, configured through static setters before it starts. With no chat service
 * here it shows the configured title only (no avatars, no messages to long-press).
 */
package com.microsoft.xiaoicesdk.conversation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.microsoft.xiaoicesdk.conversation.common.bean.XIConversationChatPageConfig;
import com.microsoft.xiaoicesdk.conversation.common.bean.XIConversationHeadNavigationConfig;
import com.microsoft.xiaoicesdk.conversation.listener.XIChatMessageDefaultLongClickListener;

public class XIConversationChatPage extends Activity {

    private static XIConversationHeadNavigationConfig headNavigationConfig = new XIConversationHeadNavigationConfig();

    public static void setXIConversationHeadNavigationConfig(XIConversationHeadNavigationConfig config) {
        headNavigationConfig = config;
    }

    public static void setXIConversationChatPageConfig(XIConversationChatPageConfig config) {
    }

    public static void setXIChatMessageDefaultLongClickListener(XIChatMessageDefaultLongClickListener listener) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(headNavigationConfig.getNavigationHeadTitle());
        setContentView(title);
    }
}
