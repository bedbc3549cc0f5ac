/*
 * Tests for the settings screen: the push switch, cache clearing, the feedback and QR entries, the
 * update check and logout. start stores appversion in shared preferences before building the
 * activity, so both the version label and the update check's answer follow that value: "5.0" gets
 * an update offer and "5.1" is reported as newest. loggedIn seeds the user preferences that logout
 * must clear. logoutSent scans broadcasts for the logout notice. Logout is run three ways:
 * answered by the server, unreachable, and refused. The last two temporarily redirect the app's
 * HTTP through the http.proxyPort system property.
 */
package cn.torvenia.app.ui.activity.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v7.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.qrcode.CaptureActivity;
import cn.torvenia.app.ui.activity.web.CommonWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: push switch, cache, feedback and QR pages, the update check, logout (answered, refused and failed). */
public class SettingActivityTest extends AppTestCase {

    /**
     * The update is downloaded to this path. The test registers archive info for it and deletes it
     * at the end.
     */
    private static final String APK = "/mnt/sdcard/ccwb/resources/temp.apk";

    private static SettingActivity start(String appversion) {
        SystemUtils.setSharedPreferences(app(), "appversion", appversion);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void loggedIn() {
        SystemUtils.setSharedPreferences(app(), "ccwb_v5_userid", "1");
        SystemUtils.setSharedPreferences(app(), "ccwb_v5_username", "小明");
        SystemUtils.setSharedPreferences(app(), "ccwb_v5_appToken", "old");
    }

    /**
     * The match needs both the action cn.torvenia.app.ui.login and the extra action equal to
     * "logout"; any earlier matching broadcast also counts.
     */
    private static boolean logoutSent() {
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("cn.torvenia.app.ui.login".equals(i.getAction()) && "logout".equals(i.getStringExtra("action"))) return true;
        }
        return false;
    }

    @Test
    public void pushSwitchCacheFeedbackAndQrCode() throws Exception {
        SettingActivity a = start("5.0");
        assertEquals("5.0", ((android.widget.TextView) a.findViewById(R.id.ccwb_setting_tv_version)).getText().toString());
        SwitchCompat push = (SwitchCompat) a.findViewById(R.id.ccwb_setting_layout_function_sw_push);
        assertTrue(push.isChecked());
        // Each tap flips the switch and stores isPush as the string "false" or "true".
        push.performClick();
        assertEquals("false", SystemUtils.getSharedPreferences(a, "isPush"));
        push.performClick();
        assertEquals("true", SystemUtils.getSharedPreferences(a, "isPush"));

        // A file placed in the cache directory must be gone after the clear-cache entry is tapped.
        File cached = new File(a.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        a.findViewById(R.id.ccwb_setting_layout_function_2).performClick();
        assertFalse(cached.exists());
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());

        // function_5 opens the feedback page in CommonWebActivity, and function_7 opens the QR
        // scanner.
        a.findViewById(R.id.ccwb_setting_layout_function_5).performClick();
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(feedback.getStringExtra("url").endsWith("/apppage/AppUser/feedback.html"));
        a.findViewById(R.id.ccwb_setting_layout_function_7).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        SettingActivity a = start("5.0");
        // the stand-in's package stands for an update of this app signed with the same key
        PackageManager pm = a.getPackageManager();
        // The installed package and the downloaded archive get the same signature, so the update
        // counts as coming from the same key.
        Signature key = new Signature("0a0b0c");
        shadowOf(pm).getInternalMutablePackageInfo(a.getPackageName()).signatures = new Signature[]{key};
        PackageInfo update = new PackageInfo();
        update.packageName = a.getPackageName();
        update.signatures = new Signature[]{key};
        shadowOf(pm).setPackageArchiveInfo(APK, update);

        a.findViewById(R.id.ccwb_setting_layout_function_6).performClick();
        // The update check answers asynchronously, so the dialog is awaited before it is read.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("更新等级:普通"));
        // For an update of level 普通, the dialog still offers a cancel button.
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // An array is used because the lambda cannot assign a local variable. The loop waits until
        // the download finishes and the installer intent is started.
        idleUntil(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The package is handed over through the app's FileProvider authority.
        assertEquals("cn.torvenia.app.ui.fileprovider", install[0].getData().getAuthority());
        // The delete must succeed, which proves the download wrote the file.
        assertTrue(new File(APK).delete());
    }

    @Test
    public void sameVersionSaysItIsTheNewest() throws Exception {
        SettingActivity a = start("5.1");
        a.findViewById(R.id.ccwb_setting_layout_function_6).performClick();
        idleUntil(() -> "程序已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        // When the version is already current, only the toast appears and no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logoutReplacesAppsStoresTokenAndClearsTheUser() throws Exception {
        DbManager db = XutilsManage.getDbManager();
        // The stored apps are cleared and one with id 99 is saved, so the test can show that
        // logout replaced the list.
        db.delete(SubDao.class);
        SubDao mine = new SubDao();
        mine.setSubId("99");
        mine.setName("旧应用");
        db.save(mine);
        loggedIn();
        SettingActivity a = start("5.0");
        a.findViewById(R.id.ccwb_setting_btn_logout).performClick();
        // An empty userid marks the end of the asynchronous logout.
        idleUntil(() -> SystemUtils.getSharedPreferences(a, "ccwb_v5_userid").isEmpty());
        String token = SystemUtils.getSharedPreferences(a, "ccwb_v5_appToken");
        // An answered logout stores a new, non-empty token in place of "old".
        assertTrue(token, token.length() > 0 && !token.equals("old"));
        assertEquals("", SystemUtils.getSharedPreferences(a, "ccwb_v5_username"));
        List<SubDao> apps = db.findAll(SubDao.class);
        assertTrue(apps.size() > 0);
        // The app list was replaced by the server's, so the seeded id 99 must be gone.
        for (SubDao s : apps) assertFalse(s.getSubId().equals("99"));
        assertTrue(logoutSent());
    }

    /** Logs a logged-in user out while the app's http requests go to the proxy at proxyPort. */
    private static void logoutClearsTheUserThrough(int proxyPort) throws Exception {
        loggedIn();
        SettingActivity a = start("5.0");
        // The previous value is restored in finally so later tests keep their routing.
        String port = System.getProperty("http.proxyPort");
        // Only the port is changed, which sends the app's HTTP requests to proxyPort for the
        // length of the logout.
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        try {
            a.findViewById(R.id.ccwb_setting_btn_logout).performClick();
            idleUntil(() -> SystemUtils.getSharedPreferences(a, "ccwb_v5_userid").isEmpty());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // When the logout request fails or is refused, the token is cleared rather than replaced,
        // and the logout broadcast is still sent.
        assertEquals("", SystemUtils.getSharedPreferences(a, "ccwb_v5_appToken"));
        assertTrue(logoutSent());
    }

    @Test
    public void logoutClearsTheUserWhenTheServerCannotBeReached() throws Exception {
        int closedPort;
        // Opening and then closing a socket on port 0 yields a free port with nothing listening,
        // so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        logoutClearsTheUserThrough(closedPort);
    }

    @Test
    public void logoutClearsTheUserWhenTheServerRefusesIt() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // The reply has HTTP status 200, so only the body, with success set to the string
            // "false" and a message, says the logout was refused.
            byte[] body = "{\"success\":\"false\",\"msg\":\"请稍后再试\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            logoutClearsTheUserThrough(refusing.getAddress().getPort());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            refusing.stop(0);
        }
    }
}
