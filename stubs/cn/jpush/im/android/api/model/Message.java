/*
 * Stand-in for Message (JMessage Android SDK, not served by any registry): a single-chat
 * message with custom content, from one user to another.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.enums.ContentType;

public class Message {

    private final UserInfo fromUser;
    private final String targetName;
    private final CustomContent content;

    public Message(UserInfo fromUser, String targetName, CustomContent content) {
        this.fromUser = fromUser;
        this.targetName = targetName;
        this.content = content;
    }

    public ContentType getContentType() {
        return ContentType.custom;
    }

    public CustomContent getContent() {
        return content;
    }
}
