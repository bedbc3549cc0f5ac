/*
 * Feeds custom push messages straight into JPushReceiver.onReceive and inspects the notification
 * it posts. push waits for a new notification, checks its title and returns the intent its tap
 * would start. The tests check where that intent leads before and after SystemConfig.isEnter is
 * set, and that the notification's channel exists on Android 8 and later.
 */
package cn.torvenia.app.ui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.ui.activity.ar.ARShowActivity;
import cn.torvenia.app.ui.activity.splash.SplashActivity;
import cn.torvenia.app.ui.activity.splash.StartTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JPushReceiverTest extends StartTestCase {

    /** The push service hands a custom message to the receiver; the notification it shows opens its target. */
    private static Intent push(String message) throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counting first lets push pick out the notification this message adds, even when others
        // are already shown.
        int before = shadowOf(manager).getAllNotifications().size();
        new JPushReceiver().onReceive(app(), new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        // The wait lets the notification be posted after onReceive has returned.
        idleUntil(() -> shadowOf(manager).getAllNotifications().size() > before);
        Notification n = shadowOf(manager).getAllNotifications().get(before);
        // Every message in these tests carries this title, so this checks that the title is taken
        // from the message.
        assertEquals("早间新闻", n.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is the one the PendingIntent would start when the notification is
        // tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushedNewsOpensTheStartWithTheMessageBeforeTheAppIsEntered() throws Exception {
        Intent open = push("{\"title\":\"早间新闻\",\"summary\":\"摘要\",\"cw_id\":\"1001\",\"cw_type\":\"news\"}");
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("push_msg"), open.getStringExtra("push_msg").contains("detail.html?cw_id=1001"));
    }

    @Test
    public void pushedFunctionOpensItsScreenOnceTheAppIsEntered() throws Exception {
        // isEnter is a static flag; with it set, the receiver targets the function's own screen
        // instead of the start screen.
        SystemConfig.isEnter = true;
        Intent open = push("{\"title\":\"早间新闻\",\"summary\":\"AR\",\"cw_id\":\"\",\"cw_type\":\"ar\"}");
        assertEquals(ARShowActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pushedNotificationIsNotDroppedForWantOfAChannel() throws Exception {
        push("{\"title\":\"早间新闻\",\"summary\":\"摘要\",\"cw_id\":\"1001\",\"cw_type\":\"news\"}");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Takes the newest notification, the one this push added.
        String channel = shown.get(shown.size() - 1).getChannelId();
        // Robolectric keeps every notification; Android 8 and later drop one outside a channel the app made,
        // unless the app targets a version before 8
        assertTrue(app().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O
                || channel != null && manager.getNotificationChannel(channel) != null);
    }
}
