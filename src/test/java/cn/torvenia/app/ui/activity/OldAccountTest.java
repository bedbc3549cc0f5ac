/*
 * Covers the account screens by driving real activities against the seeded backend and reading
 * back what it stored. The tests type into fields with type and click. They then check the latest
 * toast when validation fails, or the user's record from myinfo.wb when it passes. Each screen
 * reports its checks one at a time, so the tests fill the fields in the order they are checked.
 * The profile tests log in first, wait for the fields to fill, and end with a save that closes the
 * screen with a result code.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old version's account screens: profile, register by phone code, register by e-mail, forgotten password. */
public class OldAccountTest extends OldVersionTestCase {

    /**
     * Replaces the field's whole text, so a second call for the same field overwrites the first
     * value.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /**
     * Posts the member id to myinfo.wb and parses the reply as one JSON object. Keys read from it,
     * such as brithday and sign_word, are spelled as the server sends them.
     */
    private static JSONObject myInfo(String id) throws Exception {
        return new JSONObject(post("myinfo.wb", "memberid=" + id));
    }

    @Test
    public void theProfileLoadsTakesAHeadFromTheCameraAndSaves() throws Exception {
        mediaStore();
        logIn("1");
        final UserDetailActivity u = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        final EditText nick = view(u, R.id.user_detail_edt_nickname);
        // The nickname fills in only after the profile request answers, so the test waits before
        // reading it.
        waitFor(() -> nick.getText().length() > 0);
        assertEquals("小明", nick.getText().toString());

        view(u, R.id.user_info_img_userhead).performClick();
        // Item 0 of the head dialog starts an activity for a result, and takePhoto answers that
        // request with a picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(u, shadowOf(u).peekNextStartedActivityForResult().intent);
        // uploaded, loaded again, and the new head kept under the name the drawer reads
        waitFor(() -> {
            String head = myInfo("1").getString("head_pic_n");
            // Keeps the text after the last slash. With no slash, lastIndexOf gives -1 and the
            // whole path is kept.
            String name = head.substring(head.lastIndexOf('/') + 1);
            return head.contains("upload") && name.equals(SystemConfig.getSharedPreferences(u, "Image_Name"))
                    && new File(SD, "headimg/" + name).exists();
        });

        view(u, R.id.user_detail_layout_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        view(u, R.id.user_detail_layout_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January. The label shows the date
        // without padding, as 2000-1-2.
        date.updateDate(2000, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2000-1-2", ((TextView) view(u, R.id.user_detail_tv_birthday)).getText().toString());
        type(u, R.id.user_detail_edt_remark, "周末去徒步");
        view(u, R.id.home_center_btn_rigth).performClick();
        waitFor(u::isFinishing);
        // A successful save closes the screen with result code 204. The record then holds the
        // chosen sex, the date and the sign text.
        assertEquals(204, shadowOf(u).getResultCode());
        JSONObject info = myInfo("1");
        assertEquals("女", info.getString("sex"));
        assertEquals("2000-1-2", info.getString("brithday"));
        assertEquals("周末去徒步", info.getString("sign_word"));
    }

    @Test
    public void savingOnlyANewSignKeepsTheShownSex() throws Exception {
        logIn("2");
        final UserDetailActivity u = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        waitFor(() -> ((EditText) view(u, R.id.user_detail_edt_nickname)).getText().length() > 0);
        // User 2's shown sex comes from the loaded profile. Saving without touching the sex dialog
        // must send that shown value back unchanged.
        assertEquals("女", ((TextView) view(u, R.id.user_detail_tv_sex)).getText().toString());
        type(u, R.id.user_detail_edt_remark, "爱看图集");
        view(u, R.id.home_center_btn_rigth).performClick();
        waitFor(u::isFinishing);
        assertEquals("女", myInfo("2").getString("sex"));
    }

    @Test
    public void theProfileCannotBeSavedWithoutLoggingIn() throws Exception {
        // With no logIn there is no stored user, so saving stops at a login toast instead of
        // posting.
        UserDetailActivity u = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        type(u, R.id.user_detail_edt_nickname, "游客");
        view(u, R.id.home_center_btn_rigth).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerByPhoneChecksTheNumberAndUsesTheSentCode() throws Exception {
        final AppRegisterActivity a = Robolectric.buildActivity(AppRegisterActivity.class).setup().get();
        final Button code = view(a, R.id.register_btn_code);
        // The code button checks the number before sending. An empty field fails first, then a
        // 7-digit number fails the format check, and an 11-digit number passes.
        code.performClick();
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_edt_tel, "1380000");
        code.performClick();
        assertEquals("手机号格式有错误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_edt_tel, "13800000009");
        code.performClick();
        // Once the code is sent, the button counts down, so its text ends with the wait message.
        waitFor(() -> code.getText().toString().endsWith("秒后再次获取"));

        view(a, R.id.registr_btn_regist).performClick();
        // Registering checks the referrer id before the code.
        assertEquals("请输入推荐人ID", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_edt_tjm, "1");
        // sentCode reads back the code the server issued for this number, so the two match.
        type(a, R.id.register_edt_code, sentCode("13800000009"));
        view(a, R.id.registr_btn_regist).performClick();
        waitFor(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerByEmailChecksTheFields() throws Exception {
        final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button register = view(a, R.id.registr_btn_regist);
        // The e-mail has no @, so the format check fails before the passwords are compared.
        type(a, R.id.register_edt_name, "xiaogang");
        type(a, R.id.register_edt_email, "xiaogang");
        register.performClick();
        assertEquals("邮箱格式有错误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_edt_email, "xiaogang@news.example");
        type(a, R.id.register_edt_pwd1, "abc123");
        // Passwords that differ in one character get the mismatch message.
        type(a, R.id.register_edt_pwd2, "abc124");
        register.performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_edt_pwd2, "abc123");
        register.performClick();
        waitFor(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForgottenPasswordSendsALinkForAKnownEmail() throws Exception {
        Activity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        Button get = view(a, R.id.forget_btn_getpwd);
        get.performClick();
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        type(a, R.id.forget_edt_email, "nobody@news.example");
        get.performClick();
        // The server decides whether the e-mail is registered, so the toast arrives later and is
        // waited for.
        waitFor(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.forget_edt_email, "xiaoming@news.example");
        get.performClick();
        // For a known e-mail the reply shows in a dialog whose message holds a resetpwd link.
        // String.valueOf keeps a null message from throwing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("resetpwd"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens that link in a view intent that carries the e-mail.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("stub/resetpwd.html?email="));
    }
}
