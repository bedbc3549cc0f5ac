/*
 * Stand-in for JMessageClient (JMessage Android SDK, cn.jpush.im.android.api, not served by any
 * registry): an IM service kept in memory for this run. Users register and log in with a
 * password; while a user is logged in each sent message is delivered as a
 * MessageEvent to the registered receivers' onEventMainThread(MessageEvent) on the main thread,
 * as the conversation's new message. Callbacks also come on the main thread. The app key is empty.
 */
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * Unlike the JMessage SDK, which works through a server, accounts and the logged-in user live only
 * in static maps for this process and are lost when it ends, and init and setDebugMode do nothing.
 */
public class JMessageClient {

    private static final int USER_EXISTS = 898001;
    private static final int USER_NOT_FOUND = 801003;
    private static final int WRONG_PASSWORD = 801004;

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final List<Object> receivers = new ArrayList<>();
    private static UserInfo myInfo;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void register(String username, String password, BasicCallback callback) {
        if (users.containsKey(username)) {
            answer(callback, USER_EXISTS, "user exists");
            return;
        }
        passwords.put(username, password);
        users.put(username, new UserInfo(users.size() + 1, username, ""));
        answer(callback, 0, "Success");
    }

    public static void login(String username, String password, BasicCallback callback) {
        if (!users.containsKey(username)) {
            answer(callback, USER_NOT_FOUND, "user not found");
        } else if (!passwords.get(username).equals(password)) {
            answer(callback, WRONG_PASSWORD, "wrong password");
        } else {
            myInfo = users.get(username);
            answer(callback, 0, "Success");
        }
    }

    public static void logout() {
        myInfo = null;
    }

    public static UserInfo getMyInfo() {
        return myInfo;
    }

    public static void registerEventReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    /**
     * The username and appKey are ignored, unlike the SDK, where they name the user the message is
     * sent to.
     */
    public static Message createSingleCustomMessage(String username, String appKey, Map<String, String> values) {
        return new Message(new CustomContent(new HashMap<>(values)));
    }

    /**
     * The message goes to the receivers registered in this process rather than to the named user,
     * and a send while logged out is dropped with no error.
     */
    public static void sendMessage(final Message message) {
        if (myInfo == null) {
            return;
        }
        for (final Object receiver : new ArrayList<>(receivers)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(receiver, new MessageEvent(message));
                }
            });
        }
    }

    private static void deliver(Object receiver, MessageEvent event) {
        try {
            Method method = receiver.getClass().getMethod("onEventMainThread", MessageEvent.class);
            method.invoke(receiver, event);
        } catch (NoSuchMethodException e) {
            // This receiver does not take message events.
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private static void answer(final BasicCallback callback, final int code, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, text);
            }
        });
    }
}
