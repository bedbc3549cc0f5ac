/*
 * Tests for ccwb deep links. The open helper first checks that an ACTION_VIEW intent for the link
 * resolves to NotificationActivity through the package manager, so a broken manifest filter fails
 * here. It then starts NotificationActivity with that intent. next from StartTestCase takes the
 * started intents in turn and checks each one's target class. Whether grantAll was called decides
 * between the real destination and the splash screen.
 */
package cn.torvenia.app.ui.activity.notic;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torvenia.app.ui.activity.ar.ARShowActivity;
import cn.torvenia.app.ui.activity.home.HomeActivity;
import cn.torvenia.app.ui.activity.splash.SplashActivity;
import cn.torvenia.app.ui.activity.splash.StartTestCase;
import cn.torvenia.app.ui.activity.web.CommonWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationActivityTest extends StartTestCase {

    /** A link as the browser hands it over (the manifest's intent filter takes it to NotificationActivity). */
    private static NotificationActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // This checks the manifest routing before the activity is built, rather than relying on
        // buildActivity, which starts the class directly.
        assertEquals(NotificationActivity.class.getName(),
                app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(NotificationActivity.class, view).setup().get();
    }

    @Test
    public void newsLinkOpensHomeAndTheNewsItem() {
        grantAll();
        // With permissions granted, a news link starts two activities: home first, then the web
        // page whose url ends with the link's id as cw_id.
        NotificationActivity activity = open("ccwb://news/1001");
        // the last started comes first
        Intent news = next(activity, CommonWebActivity.class);
        assertTrue(news.getStringExtra("url"), news.getStringExtra("url").endsWith("cw_id=1001"));
        next(activity, HomeActivity.class);
    }

    @Test
    public void arLinkWithoutIdOpensTheArScreen() {
        grantAll();
        next(open("ccwb://ar"), ARShowActivity.class);
    }

    @Test
    public void withoutPermissionsAnyLinkGoesToTheStart() {
        // Without grantAll, the same news link leads to SplashActivity instead.
        next(open("ccwb://news/1001"), SplashActivity.class);
    }
}
