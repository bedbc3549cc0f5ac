/*
 * Exercises the live screens end to end under Robolectric: the live page, posting text, photos or
 * a voice clip to a live, creating a new live, and the photo picker these screens open. Each test
 * builds an activity, drives it with clicks or raw touch events, and asserts the toasts and
 * started intents it produces. It then checks the stub server through get or post to prove the
 * write landed. The picker hands its result back through the static SystemConfig.picArray, so the
 * picker tests also check that a Back press resets that array.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshGridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live: the live page, posting to it with photos, creating a live, and the photo picker they use. */
public class LiveDetailActivityTest extends OldVersionTestCase {

    /**
     * User "1" opens live 1012 with user_type "0", yet the intent it starts for posting carries
     * "1", so the live screen sets the poster's type itself instead of copying the extra.
     */
    @Test
    public void aPosterAddsTextAndAPhotoToTheLive() throws Exception {
        logIn("1");
        Intent it = new Intent().putExtra("news_id", "1012").putExtra("news_ids", "1012").putExtra("user_type", "0");
        final LiveDetailActivity a = Robolectric.buildActivity(LiveDetailActivity.class, it).setup().get();
        // The right-hand button turns visible only after the screen finishes its own loading, so
        // clicking it earlier would start nothing.
        waitFor(() -> view(a, R.id.home_center_btn_rigth).getVisibility() == View.VISIBLE);
        // The WebView loads the stub live page with the live's id appended as the id query
        // parameter.
        assertTrue(shadowOf((WebView) view(a, R.id.live_detail_wv_webview)).getLastLoadedUrl().endsWith("stub/live.html?id=1012"));
        view(a, R.id.home_center_btn_rigth).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals("1", add.getStringExtra("user_type"));

        AddLiveActivity l = Robolectric.buildActivity(AddLiveActivity.class, add).setup().get();
        Button send = view(l, R.id.home_center_btn_rigth);
        // With no text yet, sending is refused with a toast and nothing is posted.
        send.performClick();
        assertEquals("请填写直播内容", ShadowToast.getTextOfLatestToast());
        pickFromGallery(l, R.id.live_gv_grid, "picked.jpg");
        // One pick gives two grid cells, so the grid holds one cell beyond the chosen pictures.
        assertEquals(2, ((PullToRefreshGridView) view(l, R.id.live_gv_grid)).getRefreshableView().getCount());
        ((EditText) view(l, R.id.live_edt_info)).setText("选手到达半程");
        send.performClick();
        // Posting finishes asynchronously, so the success toast is polled for instead of asserted
        // at once.
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reading the stub live page back proves the text reached the server, not just the local
        // list.
        assertTrue(get("http://news.example/stub/live.html?id=1012").contains("选手到达半程"));
    }

    @Test
    public void aHeldVoiceClipIsPostedInsteadOfPhotos() throws Exception {
        logIn("1");
        AddLiveActivity l = Robolectric.buildActivity(AddLiveActivity.class, new Intent().putExtra("news_id", "1012")
                .putExtra("news_ids", "1012").putExtra("user_type", "1")).setup().get();
        View hold = view(l, R.id.live_btn_addsound);
        long t = android.os.SystemClock.uptimeMillis();
        // The down and up events share the same downTime, so the view sees them as one gesture;
        // the up event's time is set 2300 ms later to match the real pause.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(2300); // at least two seconds
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2300, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("录制成功", ShadowToast.getTextOfLatestToast());
        GridView grid = ((PullToRefreshGridView) view(l, R.id.live_gv_grid)).getRefreshableView();
        // Tapping the first grid cell once a clip is held is refused, because a post carries only
        // one kind of attachment.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("语音附件已存在,只能上传一种附件", ShadowToast.getTextOfLatestToast());
        ((EditText) view(l, R.id.live_edt_info)).setText("现场声音");
        view(l, R.id.home_center_btn_rigth).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        String html = get("http://news.example/stub/live.html?id=1012");
        // The page is the failure message, and the posted text must be followed directly by an
        // audio tag, showing the clip was attached to that entry.
        assertTrue(html, html.contains("现场声音<audio"));
    }

    /**
     * Validation runs in a fixed order: the title is checked before the picture, so each click
     * shows the next missing field.
     */
    @Test
    public void createLiveNeedsTitleSummaryAndAPicture() throws Exception {
        logIn("1");
        final CreateLiveActivity c = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        Button send = view(c, R.id.home_center_btn_rigth);
        send.performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) view(c, R.id.live_edt_title)).setText("龙舟赛直播");
        ((EditText) view(c, R.id.live_edt_info)).setText("端午龙舟赛");
        send.performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        pickFromGallery(c, R.id.live_gv_grid, "picked.jpg");
        send.performClick();
        // On success the screen closes itself; the toast is read only after that.
        waitFor(c::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // The new live shows up in the channelid=5 list, the same query the routing test reads
        // lives from.
        assertTrue(post("getNewsList.wb", "pagesize=10&pageindex=1&channelid=5").contains("龙舟赛直播"));
    }

    @Test
    public void pickerShowsFoldersAndPublishesScaledCopiesUpToItsMaximum() throws Exception {
        // Both photos share one folder, so the folder list has a single row.
        mediaStore(photo("a.jpg"), photo("b.jpg"));
        ImageSelectActivity s = Robolectric.buildActivity(ImageSelectActivity.class,
                new Intent().putExtra("maxpic", 1)).setup().get();
        ListView folders = view(s, R.id.image_select_list_lv);
        assertEquals(1, folders.getCount());
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        GridView grid = ((PullToRefreshGridView) view(s, R.id.image_select_grid_gv)).getRefreshableView();
        assertEquals(2, grid.getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The second tap is refused because the cap is reached, so the counter stays at 1/1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("1/1", ((Button) view(s, R.id.image_select_btn_addimg)).getText().toString());
        // Confirming publishes the chosen photos into SystemConfig.picArray.
        view(s, R.id.home_center_btn_rigth).performClick();
        assertEquals(1, SystemConfig.picArray.length);
        // Each published path names a file with content, written under SD + "/resources/" rather
        // than the media store path it was picked from.
        assertTrue(new File(SystemConfig.picArray[0]).length() > 0);
        assertTrue(SystemConfig.picArray[0].startsWith(SD + "/resources/"));

        // leaving with Back picks nothing
        Robolectric.buildActivity(ImageSelectActivity.class).setup().get().onBackPressed();
        // Back leaves an empty array, not null, so a stale earlier pick can't be reused by the
        // next screen.
        assertEquals(0, SystemConfig.picArray.length);
    }
    /**
     * Without a maxpic extra the cap shows as 6; tapping the same cell twice neither removes nor
     * duplicates it, so the counter reads 1/6 and the strip of chosen thumbnails holds one child.
     */
    @Test
    public void aPhotoTappedTwiceIsPickedOnce() throws Exception {
        mediaStore(photo("a.jpg"), photo("b.jpg"));
        ImageSelectActivity s = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        ListView folders = view(s, R.id.image_select_list_lv);
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        GridView grid = ((PullToRefreshGridView) view(s, R.id.image_select_grid_gv)).getRefreshableView();
        View first = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(first, 0, 0);
        grid.performItemClick(first, 0, 0);
        assertEquals("1/6", ((Button) view(s, R.id.image_select_btn_addimg)).getText().toString());
        assertEquals(1, ((android.widget.LinearLayout) view(s, R.id.image_select_layout_addimg)).getChildCount());
    }
}
