/*
 * Stand-in for ContentType (JMessage Android SDK, not served by any registry): the kind of a
 * message's content; the app sends and reads custom content only.
 */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    custom
}
