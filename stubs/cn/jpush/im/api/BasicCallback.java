/*
 * Stand-in for BasicCallback (JMessage Android SDK, cn.jpush.im.api, not served by any
 * registry): the answer of a JMessageClient call, code 0 for success.
 */
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
