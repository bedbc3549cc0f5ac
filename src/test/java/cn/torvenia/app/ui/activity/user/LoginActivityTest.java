/*
 * Fills the login screen's phone and password and taps login, then checks the stored preferences,
 * the toast, whether the screen closed, and the login broadcast. Two more tests tap the QQ tile
 * and start CcwbLoginActivity with a SINA request.
 */
package cn.torvenia.app.ui.activity.user;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Login by phone and password, and third-party login through the sign-in SDK's stand-in. */
public class LoginActivityTest extends AppTestCase {

    /**
     * Returns straight after the click. Tests that need the server's answer then wait for
     * finishing or for a toast, while the empty-password check reads its toast at once.
     */
    private static LoginActivity login(String tel, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ccwb_login_edt_tel)).setText(tel);
        ((EditText) login.findViewById(R.id.ccwb_login_edt_pwd)).setText(pwd);
        login.findViewById(R.id.ccwb_login_btn_login).performClick();
        return login;
    }

    @Test
    public void phoneLoginStoresTheUserAndTheShopToken() throws Exception {
        // A good login stores the id, the name, the login name and a non-empty shop token, then
        // broadcasts on the login action with action login.
        LoginActivity login = login("13800000001", "123456");
        idleUntil(login::isFinishing);
        assertEquals("1", SystemUtils.getSharedPreferences(login, "ccwb_v5_userid"));
        assertEquals("小明", SystemUtils.getSharedPreferences(login, "ccwb_v5_username"));
        assertEquals("13800000001", SystemUtils.getSharedPreferences(login, "ccwb_v5_loginname"));
        assertFalse(SystemUtils.getSharedPreferences(login, "ccwb_v5_appbizToken").isEmpty());
        assertEquals("cn.torvenia.app.ui.login", lastBroadcast().getAction());
        assertEquals("login", lastBroadcast().getStringExtra("action"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = login("13800000001", "wrong");
        // The refusal comes back from the server, so the test waits for any toast before checking
        // its text.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // After a refused login, ccwb_v5_userid still reads as the empty string.
        assertEquals("", SystemUtils.getSharedPreferences(login, "ccwb_v5_userid"));
    }

    @Test
    public void emptyPasswordIsNotSent() {
        LoginActivity login = login("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /**
     * The QQ tile signs in without a phone or password and stores the user the third-party
     * endpoint returns, whose name is local user.
     */
    @Test
    public void qqLoginSignsInThroughTheThirdPartyEndpoint() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ccwb_login_layout_qq).performClick();
        idleUntil(login::isFinishing);
        assertFalse(SystemUtils.getSharedPreferences(login, "ccwb_v5_userid").isEmpty());
        assertEquals("local user", SystemUtils.getSharedPreferences(login, "ccwb_v5_username"));
    }

    /**
     * CcwbLoginActivity hands the sign-in on as JSON in login_data on the otherlogin broadcast.
     * The JSON carries the login type SINA and the id local-sina.
     */
    @Test
    public void ccwbLoginHandsTheSignInToThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CcwbLoginActivity.class);
        intent.putExtra("cw_login", "SINA");
        CcwbLoginActivity screen = Robolectric.buildActivity(CcwbLoginActivity.class, intent).setup().get();
        idleUntil(screen::isFinishing);
        assertEquals("cn.torvenia.app.ui.otherlogin", lastBroadcast().getAction());
        String json = lastBroadcast().getStringExtra("login_data");
        assertTrue(json, json.contains("\"login_id\":\"local-sina\"") && json.contains("\"login_type\":\"SINA\""));
    }
}
