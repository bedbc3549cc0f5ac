package cn.torvenia.app.ui.activity.splash;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.annotation.ConscryptMode;
import org.xutils.DbManager;

import java.util.concurrent.Callable;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.AppAdMapDao;
import cn.torvenia.app.common.dao.CacheDao;
import cn.torvenia.app.common.dao.FixedSubDao;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.dao.WelcomeAdDao;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.AppTestCase;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Start, home, push and deep link: a fresh install (empty app tables), the start's waits, lookups. */
// Robolectric's Conscrypt provider breaks the JDK's TLS (used by the in-process stand-in for the https URLs)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class StartTestCase extends AppTestCase {

    protected static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA"};

    @Before
    public void freshInstall() throws Exception {
        // the database lives in the app's folder on the sd card, which outlasts a test
        for (Class<?> table : new Class<?>[]{SubDao.class, FixedSubDao.class, WelcomeAdDao.class, CacheDao.class, AppAdMapDao.class}) {
            db().delete(table);
        }
        SystemConfig.isEnter = false;
    }

    protected static void grantAll() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    protected static DbManager db() {
        return XutilsManage.getDbManager();
    }

    protected static String pref(String key) {
        return SystemUtils.getSharedPreferences(app(), key);
    }

    /** The apps appInit gives a fresh device (fixed 首页; 首页, 本地) plus the url app 问答, added earlier. */
    protected static void storeApps() throws Exception {
        FixedSubDao fixed = new FixedSubDao();
        fixed.setSubId("1");
        fixed.setName("首页");
        fixed.setType("sys");
        fixed.setUrl("");
        fixed.setSortIndex(0);
        db().save(fixed);
        String[][] apps = {{"1", "首页", "sys", ""}, {"2", "本地", "default", ""},
                {"4", "问答", "url", "http://app.example/apppage/AppAsk/ask_index.html"}};
        for (int i = 0; i < apps.length; i++) {
            SubDao sub = new SubDao();
            sub.setSubId(apps[i][0]);
            sub.setName(apps[i][1]);
            sub.setType(apps[i][2]);
            sub.setUrl(apps[i][3]);
            sub.setSortIndex(i);
            db().save(sub);
        }
    }

    /** Runs the main looper and moves its clock on (the start waits in 1 s steps) until cond holds. */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        idleUntil(cond, 200);
    }

    /** The next activity the given one started, asserting its class. */
    protected static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first TextView under root showing text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
