/*
 * Opens CcwbAskActivity as logged-in user 1 and drives its two tabs: the tip-off chat in a
 * RecyclerView and the Q&A page in a WebView. The chat tests send text, a picture and audio,
 * checking the row count and the last bubble's text. The Q&A test checks the loaded URL and the
 * JavaScript bridge, and how the page reacts to login, payment and file broadcasts. Each test
 * starts from the activity that @Before builds and first waits for the chat's initial rows.
 */
package cn.torvenia.app.ui.activity.broke;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.liuguangqiang.ipicker.IPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tip-off chat and the Q&A page, hosted by CcwbAskActivity as the "my posts" tile opens it. */
public class CcwbAskActivityTest extends AppTestCase {

    /**
     * The controller, the activity and the list are rebuilt before every test, so no chat state
     * carries over between tests.
     */
    private ActivityController<CcwbAskActivity> controller;
    private CcwbAskActivity activity;
    private RecyclerView list;

    @Before
    public void logInAndOpen() {
        // Both preferences are written before the activity is built, so the screen starts logged
        // in. The Q&A test later expects cw_user_id=1 in the page URL.
        SystemUtils.setSharedPreferences(RuntimeEnvironment.getApplication(), "ccwb_v5_userid", "1");
        SystemUtils.setSharedPreferences(RuntimeEnvironment.getApplication(), "ccwb_v5_username", "小明");
        controller = Robolectric.buildActivity(CcwbAskActivity.class, new Intent(RuntimeEnvironment.getApplication(), CcwbAskActivity.class)).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.ccwb_common_list);
    }

    /** Runs the main looper with the clock moving (the screens post their loads 100 ms later). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        idleUntil(condition, 50);
    }

    private int rows() {
        // A missing adapter counts as zero rows, so waits can poll before the first load has set
        // one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text of the last bubble, after the list has been laid out. */
    private String lastText() {
        // The list gets an exact 1080x1920 size and is laid out by hand so findViewByPosition can
        // return the last row's view. If that row is still unbound, the method answers an empty
        // string.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View last = list.getLayoutManager().findViewByPosition(rows() - 1);
        return last == null ? "" : ((TextView) last.findViewById(R.id.ccwb_ask_broke_im_content_tv)).getText().toString();
    }

    @Test
    public void chatLoadsSendsTextAndPictureAndOpensThePicture() throws Exception {
        waitFor(() -> rows() > 0);
        // The count is taken after the first load, so later waits measure only the rows this test
        // adds.
        final int before = rows();
        EditText edit = (EditText) activity.findViewById(R.id.ccwb_ask_broke_foot_content_edit);
        View send = activity.findViewById(R.id.ccwb_ask_broke_foot_send_tv);
        // The send button is shown only while the edit box holds text.
        assertEquals(View.GONE, send.getVisibility());
        edit.setText("路口积水很深");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // Sending must add exactly one row whose bubble shows the typed text, and the box is
        // cleared afterwards.
        waitFor(() -> rows() == before + 1 && "路口积水很深".equals(lastText()));
        assertEquals("", edit.getText().toString());
        // the JMessage note to the newsroom comes back as the chat's "content" refresh signal
        waitFor(() -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("content".equals(i.getStringExtra("file_type"))) return true;
            }
            return false;
        });

        // "+" then the picture button: the picker, then the upload, then the tip-off
        activity.findViewById(R.id.ccwb_ask_broke_foot_plus_img).performClick();
        activity.findViewById(R.id.ccwb_ask_broke_foot_function_1_layout).performClick();
        // The picture button starts the picker activity. Building that picker and answering its
        // own started activity with a file Uri simulates choosing pick.jpg.
        Intent open = shadowOf(activity).getNextStartedActivity();
        IPickerActivity picker = Robolectric.buildActivity(IPickerActivity.class, open).setup().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(photo("pick.jpg")))));
        // The upload and the tip-off post finish asynchronously, and the picture becomes the
        // second row this test adds.
        waitFor(() -> rows() == before + 2);
        list.getLayoutManager().findViewByPosition(rows() - 1).findViewById(R.id.ccwb_ask_broke_im_content_layout).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImageAcitvity.class.getName(), show.getComponent().getClassName());
        // The image screen receives the uploaded http address, not the local file path.
        assertTrue(show.getStringExtra("img_path"), show.getStringExtra("img_path").startsWith("http"));
    }

    @Test
    public void holdToTalkSendsAudioAShortPressIsRefusedAndVideoOpensTheRecorder() throws Exception {
        waitFor(() -> rows() > 0);
        final int before = rows();
        // RECORD_AUDIO is granted up front so no permission request interrupts the touch events.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.ccwb_ask_broke_foot_audio_img).performClick();   // switch to "hold to talk"
        View hold = activity.findViewById(R.id.ccwb_ask_broke_foot_audio_tv);
        assertEquals(View.VISIBLE, hold.getVisibility());
        long t = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // DOWN and UP share one timestamp, giving a zero-length recording that the screen refuses
        // with the too-short toast.
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("时间太短，请重新录制", ShadowToast.getTextOfLatestToast());
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The looper advances 2.1 s between DOWN and UP, and the UP event is stamped 2100 ms
        // later. That makes the recording long enough to be sent as one new row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> rows() == before + 1);

        activity.findViewById(R.id.ccwb_ask_broke_foot_plus_img).performClick();
        activity.findViewById(R.id.ccwb_ask_broke_foot_function_3_layout).performClick();
        // Only the end of the class name is compared, and it must be function.VideoRecordActivity.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("function.VideoRecordActivity"));
    }

    @Test
    public void qaTabLoadsThePageWithTheBridgeAndFollowsBroadcasts() throws Exception {
        waitFor(() -> rows() > 0);
        // Switching to the Q&A tab takes the chat footer out of the view tree, so looking it up
        // returns null.
        activity.findViewById(R.id.ccwb_ask_tab_ask_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the chat is gone while the page shows", activity.findViewById(R.id.ccwb_ask_broke_foot_layout));
        WebView web = (WebView) activity.findViewById(R.id.ccwb_common_web_view);
        final ShadowWebView shadow = shadowOf(web);
        // The page loads after a delay. Its URL must start with the ask_index address including
        // cw_android_param=1 and must carry the user id. An "Android" JavaScript interface must
        // also be registered.
        waitFor(() -> shadow.getLastLoadedUrl() != null);
        String page = shadow.getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://app.example/apppage/AppAsk/ask_index.html?cw_android_param=1&") && page.contains("&cw_user_id=1&"));
        assertTrue(shadow.getJavascriptInterface("Android") != null);

        Intent login = new Intent("cn.torvenia.app.ui.login").putExtra("action", "login");
        // A login broadcast whose action extra is "login" makes the page reload exactly once.
        activity.sendBroadcast(login);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadow.getReloadInvocations());
        // A payment result of "false" loads the URL given in the broadcast's url extra.
        activity.sendBroadcast(new Intent("cn.torvenia.app.ui.payresult").putExtra("cw_pay_result", "false").putExtra("url", "http://app.example/apppage/AppAsk/order.html"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://app.example/apppage/AppAsk/order.html", shadow.getLastLoadedUrl());

        // An image file broadcast reaches the page as a javascript: call to openAppImageCallback
        // with an object argument.
        activity.sendBroadcast(new Intent("cn.torvenia.app.ui.file").putExtra("file_type", "image").putExtra("file_path", photo("ask.jpg")));
        waitFor(() -> shadow.getLastLoadedUrl().startsWith("javascript:openAppImageCallback({"));

        // The client's shouldOverrideUrlLoading is called directly to show that a link inside the
        // page starts a new activity carrying that URL as its url extra.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://app.example/apppage/AppAsk/detail.html?id=3");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://app.example/apppage/AppAsk/detail.html?id=3", next.getStringExtra("url"));
    }
}
