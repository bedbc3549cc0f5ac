/*
 * Stand-in for Message (JMessage Android SDK, not served by any registry): a single-chat
 * message with custom content.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.enums.ContentType;

public class Message {

    private final CustomContent content;

    public Message(CustomContent content) {
        this.content = content;
    }

    public ContentType getContentType() {
        return ContentType.custom;
    }

    public CustomContent getContent() {
        return content;
    }
}
