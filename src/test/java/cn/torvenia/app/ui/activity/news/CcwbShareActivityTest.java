/*
 * Opens the share screen with id, cw_type and cw_json extras and checks what its copy and share
 * buttons do. For news, the link arrives asynchronously from newsShare, so copy is clicked only
 * once the button has a listener. For url content, the share button shows a toast and the screen
 * stays open until the target package is installed; after that the share succeeds and the screen
 * closes. For biz content, the copied link gains its own share_id.
 */
package cn.torvenia.app.ui.activity.news;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share panel: the news item's link from newsShare, copy, and a share through the share SDK's stand-in. */
public class CcwbShareActivityTest extends AppTestCase {

    private static CcwbShareActivity share(String type, String id, String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CcwbShareActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("cw_type", type);
        intent.putExtra("cw_json", json);
        return Robolectric.buildActivity(CcwbShareActivity.class, intent).setup().get();
    }

    /**
     * Returns the text of the first clip item, or an empty string when nothing has been copied.
     */
    private static String clip(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip() == null ? "" : cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void newsLinkComesFromNewsShareAndIsCopied() throws Exception {
        CcwbShareActivity screen = share("news", "1001", null);
        // The copy button gets its listener only after the newsShare answer arrives, so a click
        // made earlier would do nothing.
        idleUntil(() -> screen.findViewById(R.id.ccwb_share_layout_copy).hasOnClickListeners());
        screen.findViewById(R.id.ccwb_share_layout_copy).performClick();
        assertEquals("http://news.example/apppage/AppNews/detail.html?cw_id=1001", clip(screen));
    }

    @Test
    public void shareToWeChatGoesThroughTheShareSdk() throws Exception {
        CcwbShareActivity screen = share("url", "", "{\"data\":{\"share_url\":\"http://news.example/a.html\",\"title\":\"t\",\"summary\":\"s\"}}");
        screen.findViewById(R.id.ccwb_share_layout_wx).performClick();
        // With the package missing, the click only shows the install toast and the screen stays
        // open.
        assertEquals("分享异常，请安装最新版本微信", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Installing a PackageInfo through the shadow package manager makes the package count as
        // installed for the next click.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        screen.findViewById(R.id.ccwb_share_layout_wx).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bizShareGetsItsOwnShareId() {
        CcwbShareActivity screen = share("biz", "", "{\"id\":\"9\",\"share_url\":\"http://news.example/goods.html?goods_id=9\",\"title\":\"商品\",\"summary\":\"\"}");
        screen.findViewById(R.id.ccwb_share_layout_copy).performClick();
        // The share id must be 16 lowercase letters or digits, appended with & because the link
        // already has a query.
        assertTrue(clip(screen), clip(screen).matches("http://news.example/goods.html\\?goods_id=9&share_id=[a-z0-9]{16}"));
    }
}
