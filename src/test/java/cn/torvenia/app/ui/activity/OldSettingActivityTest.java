/*
 * Drives the old settings screen and three smaller screens under Robolectric by clicking their
 * views, then checks what lands in shared preferences, the cache folder, toasts, dialogs and
 * started intents. Each test builds a fresh activity with setup() on top of the base class's
 * stored preferences and SD-folder cleanup. Where a screen answers only after a network round
 * trip, the test runs the looper with idleUntil until the expected toast or dialog shows.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.switchbtn.SwitchButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old settings screen (push, font size, cache, feedback, about, update check) and the other small screens. */
public class OldSettingActivityTest extends OldVersionTestCase {

    @Test
    public void settingsSwitchPushChooseTheFontClearTheCacheAndFindAnUpdate() throws Exception {
        // setup() runs the activity through create and resume. The push switch therefore starts
        // checked, and unchecking it writes the string "false" under isPush rather than a boolean.
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchButton push = view(s, R.id.setting_sw_push);
        assertTrue(push.isChecked());
        push.setChecked(false);
        assertEquals("false", SystemConfig.getSharedPreferences(s, "isPush"));

        view(s, R.id.setting_layout_layout4).performClick();
        // Index 2 picks the third entry of the font dialog. The test expects that entry to store
        // "大" in font_size and to show the same label in setting_tv_font.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("大", SystemConfig.getSharedPreferences(s, "font_size"));
        assertEquals("大", ((TextView) view(s, R.id.setting_tv_font)).getText().toString());

        // The file sits directly in the cache folder so the clear action has something to delete.
        // createNewFile returning true proves the file did not exist before, so the later exists()
        // check shows it was really removed.
        File cached = new File(s.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        view(s, R.id.setting_layout_layout5).performClick();
        assertFalse(cached.exists());
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());

        view(s, R.id.setting_layout_layout6).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // right after that click and the feedback intent cannot be confused with the about intent.
        assertEquals(FeedBackActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        view(s, R.id.setting_layout_layout7).performClick();
        Intent about = shadowOf(s).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        view(s, R.id.setting_layout_layout8).performClick(); // the stand-in server offers 5.1, the app is 5.0
        // The update answer arrives asynchronously. The looper keeps running until the latest
        // dialog is an AlertDialog whose message contains the new-version text, so any other
        // dialog keeps the wait going.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("检测到新版本"));
    }

    @Test
    public void feedbackNeedsTextAndIsStored() throws Exception {
        // With an empty box, tapping send only shows the prompt toast. After text is entered, the
        // same header child sends the feedback, and the thank-you toast appears only once the post
        // returns.
        Activity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ViewGroup head = view(a, R.id.home_center_head);
        head.getChildAt(1).performClick(); // the layout's send button
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) view(a, R.id.feedback_edt_content)).setText("字体再大一点");
        head.getChildAt(1).performClick();
        idleUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recommendedAppsDownloadAndInstallUnlessInstalled() throws Exception {
        // The package registered here makes the test expect the second recommended row to count as
        // installed, so tapping its button starts nothing.
        PackageInfo weather = new PackageInfo();
        weather.packageName = "com.example.weather";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weather);
        Activity a = Robolectric.buildActivity(RecommendAppActivity.class).setup().get();
        LinearLayout rows = view(a, R.id.recommend_app_listview);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).findViewById(R.id.recommend_app_img_type).performClick(); // installed: nothing to do
        assertNull(shadowOf(a).getNextStartedActivity());

        // The first row's button downloads the APK, shows the success toast and then starts an
        // intent typed as an Android package archive. The file is saved under SD/headimg and must
        // not be empty.
        rows.getChildAt(0).findViewById(R.id.recommend_app_img_type).performClick();
        idleUntil(() -> "文件下载成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(SD, "headimg/示例读报.apk").length() > 0);
    }

    @Test
    public void thePostReplyBoxOpens() {
        // This test only checks that the reply screen inflates its content box after setup.
        Activity p = Robolectric.buildActivity(PostReplyActivity.class).setup().get();
        assertTrue(view(p, R.id.image_post_edt_content) != null);
    }
}
