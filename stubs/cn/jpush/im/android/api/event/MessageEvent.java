/*
 * Stand-in for MessageEvent (JMessage Android SDK, not served by any registry): the event a
 * registered receiver gets in onEventMainThread(MessageEvent) for a new message.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
