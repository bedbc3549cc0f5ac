/*
 * Drives the register, bind-phone and find-password screens, the my-apps manager and the WeChat
 * pay flow through Robolectric, then checks toasts, finishing state, broadcasts and saved rows.
 * The three phone screens share fill, which writes the phone, code and password fields. They also
 * share sendCode, which has to run before a submit so that sentCode can give back the code issued
 * for that number. The my-apps tests seed the SubDao table through myApps before the screen is
 * built. The pay tests build CcwbPayActivity with pay type WX and an order string, and the WeChat
 * test installs a package signed as WeChat and feeds its answers back through WXPayEntryActivity.
 */
package cn.torvenia.app.ui.activity.user;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.app.AppManageRecyclerAdapter;
import cn.torvenia.app.ui.custom.recyclerhelp.SimpleItemTouchHelperCallback;
import cn.torvenia.app.ui.wxapi.WXPayEntryActivity;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, reset the password, my apps and pay. */
public class AccountScreensTest extends AppTestCase {

    /**
     * RegisterActivity, BindPhoneActivity and FindPwdActivity are all filled through the same
     * ccwb_register field ids. An empty string clears a field rather than leaving the old text.
     */
    private static void fill(android.app.Activity a, String tel, String code, String pwd) {
        ((EditText) a.findViewById(R.id.ccwb_register_edt_tel)).setText(tel);
        ((EditText) a.findViewById(R.id.ccwb_register_edt_code)).setText(code);
        ((EditText) a.findViewById(R.id.ccwb_register_edt_pwd)).setText(pwd);
    }

    /**
     * Only the phone is filled before the send link is tapped, so the code and password fields are
     * empty while the request goes out.
     */
    private static void sendCode(android.app.Activity a, String tel) throws Exception {
        fill(a, tel, "", "");
        TextView send = a.findViewById(R.id.ccwb_register_tv_send);
        send.performClick();
        // The wait holds until the send link's tag becomes the string "false". The submit that
        // follows relies on the code request having finished by then.
        idleUntil(() -> "false".equals(send.getTag()));
    }

    /**
     * A wrong code is refused with a toast and the screen stays open. The code sentCode reports
     * for the same number then registers the user and closes the screen with the success toast.
     */
    @Test
    public void registerWithTheSmsCode() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        sendCode(reg, "13900000011");
        fill(reg, "13900000011", "wrong", "abcdef");
        reg.findViewById(R.id.ccwb_register_btn_submit).performClick();
        // This refusal comes after a round trip to the server, so the toast is awaited rather than
        // read at once, as registerNeedsTheCode can.
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());

        // The phone must be the one sendCode used, because sentCode is asked for that number's
        // code.
        fill(reg, "13900000011", sentCode("13900000011"), "abcdef");
        reg.findViewById(R.id.ccwb_register_btn_submit).performClick();
        idleUntil(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the code field empty, the click refuses at once with a toast. No idling is needed
     * before reading it.
     */
    @Test
    public void registerNeedsTheCode() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(reg, "13900000012", "", "abcdef");
        reg.findViewById(R.id.ccwb_register_btn_submit).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Goes through the same send-then-submit sequence as registration and ends with the
     * password-changed toast.
     */
    @Test
    public void bindPhoneResetsThePassword() throws Exception {
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        sendCode(screen, "13800000002");
        fill(screen, "13800000002", sentCode("13800000002"), "newpass");
        screen.findViewById(R.id.ccwb_register_btn_submit).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Conscrypt is switched off for this test alone, because this screen's request goes over
     * https.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void findPwdResetsThePasswordOverHttps() throws Exception {
        FindPwdActivity screen = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        sendCode(screen, "13800000001");
        fill(screen, "13800000001", sentCode("13800000001"), "newpass");
        screen.findViewById(R.id.ccwb_register_btn_submit).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds an unsaved apps-table row. isSystem is the string "true" only when the type is sys;
     * every other type gets "false".
     */
    private static SubDao app(String id, String name, String type, int sort) {
        SubDao sd = new SubDao();
        sd.setSubId(id);
        sd.setName(name);
        sd.setType(type);
        sd.setIsSystem(type.equals("sys") ? "true" : "false");
        sd.setSortIndex(sort);
        return sd;
    }

    /**
     * Replaces every SubDao row with three apps: the sys home app at sort 0, then ids 2 and 5
     * (both default) at sorts 1 and 2. The tests expect the list to hold two rows, with the sys
     * row left out: id 2 at position 0 and id 5 at position 1.
     */
    private static AppManageActivity myApps() throws Exception {
        XutilsManage.getDbManager().delete(SubDao.class);
        XutilsManage.getDbManager().save(app("1", "首页", "sys", 0));
        XutilsManage.getDbManager().save(app("2", "本地", "default", 1));
        XutilsManage.getDbManager().save(app("5", "财经", "default", 2));
        AppManageActivity screen = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        // Drains the work the screen posted during setup before the tests read the list.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Sends a touch-down to the first row's sort handle, as a real drag would, and then calls
     * onMove on a new callback that wraps the same adapter to swap rows 0 and 1. The title bar's
     * right button saves the order, closes the screen and broadcasts action change.
     */
    @Test
    public void dragReordersAndSavesMyApps() throws Exception {
        AppManageActivity screen = myApps();
        RecyclerView list = screen.findViewById(R.id.ccwb_common_list);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        long now = SystemClock.uptimeMillis();
        first.itemView.findViewById(R.id.ccwb_appmanage_list_layout_sort)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        new SimpleItemTouchHelperCallback((AppManageRecyclerAdapter) list.getAdapter())
                .onMove(list, first, list.findViewHolderForAdapterPosition(1));
        screen.findViewById(R.id.ccwb_common_title_bar_layout_right).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("change", lastBroadcast().getStringExtra("action"));
        // Reads the non-sys rows by ascending sortIndex, since orderBy with false means ascending.
        // Id 5 ahead of id 2 shows that the swap was written to the database.
        List<SubDao> saved = XutilsManage.getDbManager().selector(SubDao.class)
                .where("type", "<>", "sys").orderBy("sortIndex", false).findAll();
        assertEquals("5", saved.get(0).getSubId());
        assertEquals("2", saved.get(1).getSubId());
    }

    /**
     * Moves the holder at position 1 up to 0. The holder keeps showing 财经 while its adapter
     * position changes.
     */
    @Test
    public void afterADragATapReachesTheAppItsRowShows() throws Exception {
        AppManageActivity screen = myApps();
        RecyclerView list = screen.findViewById(R.id.ccwb_common_list);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        new SimpleItemTouchHelperCallback((AppManageRecyclerAdapter) list.getAdapter())
                .onMove(list, second, list.findViewHolderForAdapterPosition(0));
        ShadowLooper.idleMainLooper();
        assertEquals("财经", ((TextView) second.itemView.findViewById(R.id.ccwb_appmanage_list_tv_title)).getText().toString());
        // The tap must broadcast id 5, the app the row now shows. It must not give the app that
        // now sits at position 1, or the position the holder was first bound at.
        second.itemView.findViewById(R.id.ccwb_appmanage_list_view).performClick();
        assertEquals("5", lastBroadcast().getStringExtra("ccwb_v5_cw_app_id"));
    }

    /**
     * Deleting row 0 (id 2) must take the row out of both the list and the database, and broadcast
     * action del.
     */
    @Test
    public void deleteRemovesAnApp() throws Exception {
        AppManageActivity screen = myApps();
        RecyclerView list = screen.findViewById(R.id.ccwb_common_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ccwb_appmanage_list_layout_del).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertNull(XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", "2").findFirst());
        assertEquals("del", lastBroadcast().getStringExtra("action"));
    }

    /**
     * setup runs the screen through creation and resume, so it may already be finishing by the
     * time it is returned.
     */
    private static CcwbPayActivity pay(String info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CcwbPayActivity.class);
        intent.putExtra("cw_pay_type", "WX");
        intent.putExtra("cw_pay_info", info);
        return Robolectric.buildActivity(CcwbPayActivity.class, intent).setup().get();
    }

    /**
     * A WeChat order with the fields a pay request takes, plus the page url that the successful
     * result broadcast carries back.
     */
    private static final String ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"m1\",\"prepayid\":\"p1\",\"package\":\"Sign=WXPay\","
            + "\"noncestr\":\"n1\",\"timestamp\":\"1\",\"sign\":\"s1\",\"url\":\"http://news.example/order.html\"}";

    /**
     * Without WeChat installed, the screen answers once the looper runs. The screen has then
     * finished, and the payresult broadcast carries cw_pay_result "false".
     */
    @Test
    public void payIsAnsweredUnpaidAndTheScreenCloses() throws Exception {
        CcwbPayActivity pay = pay(ORDER);
        ShadowLooper.idleMainLooper();
        assertTrue(pay.isFinishing());
        assertEquals("cn.torvenia.app.ui.payresult", lastBroadcast().getAction());
        assertEquals("false", lastBroadcast().getStringExtra("cw_pay_result"));
    }

    /**
     * A pay info that is not an order JSON is answered during setup itself. The screen is
     * finishing and the false result has been sent without any idling.
     */
    @Test
    public void payInfoThatIsNoOrderIsAnsweredUnpaid() {
        CcwbPayActivity pay = pay("undefined");
        assertTrue(pay.isFinishing());
        assertEquals("false", lastBroadcast().getStringExtra("cw_pay_result"));
    }

    /** WeChat's answer as it starts the app's pay-entry screen (the intent the SDK's handleIntent takes). */
    private static WXPayEntryActivity weChatAnswers(int errCode, String extData) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://pay";
        // The PayResp goes into the extras through toBundle, and the _mmessage extras name
        // WeChat's package as the sender. The checksum extra is computed from the same content,
        // SDK level and package, so changing any of these means changing the checksum arguments
        // too.
        Intent answer = new Intent(app(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    @Test
    public void payWithWeChatWaitsForWeChatsAnswer() throws Exception {
        // Installs a package under WeChat's name whose metadata names its pay screen. With that in
        // place, the pay screen hands the order to WeChat instead of answering at once.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // signed as WeChat is: the SDK sends only to that signature
        wx.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        // com.tencent.mm.PayUI, set under this metadata key, is the class the test then expects to
        // be started for the order.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayUI");
        shadowOf(app().getPackageManager()).installPackage(wx);
        try {
            CcwbPayActivity pay = pay(ORDER);
            ShadowLooper.idleMainLooper();
            assertEquals("com.tencent.mm.PayUI", shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
            // While WeChat holds the order, the pay screen stays open and no broadcast has been
            // sent yet.
            assertFalse(pay.isFinishing());
            assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());

            // A cancel answer closes the entry screen, sends false and also closes the waiting pay
            // screen. A later successful answer sends true, with the url taken from extData.
            assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, "http://news.example/order.html").isFinishing());
            assertEquals("false", lastBroadcast().getStringExtra("cw_pay_result"));
            assertTrue(pay.isFinishing());
            weChatAnswers(BaseResp.ErrCode.ERR_OK, "http://news.example/order.html");
            assertEquals("cn.torvenia.app.ui.payresult", lastBroadcast().getAction());
            assertEquals("true", lastBroadcast().getStringExtra("cw_pay_result"));
            assertEquals("http://news.example/order.html", lastBroadcast().getStringExtra("url"));
        } finally {
            // the SDK keeps WeChat's pay screen for the process
            ReflectionHelpers.setStaticField(Class.forName("com.tencent.mm.opensdk.openapi.BaseWXApiImplV10"), "wxappPayEntryClassname", null);
        }
    }
}
