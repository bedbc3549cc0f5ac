/*
 * Drives the tip-off screens under Robolectric and then reads back through post() what the backend
 * stored. The tests check the send button's validation toasts, add photos from the gallery and
 * camera, record a voice clip, update the contact on the detail screen and add text with photos.
 * Helpers inherited from OldVersionTestCase do the setup: logging in, finding views, picking,
 * tapping the add tile, taking photos and waiting. detail() and originalsSent() inspect tip-off
 * "1" of member "1". Each test builds its own activities, after mediaStore() has run with no
 * photos.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshGridView;
import cn.torvenia.app.ui.custom.switchbtn.SwitchButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tip-offs: a new one with photos and a voice clip, its detail, and adding text and photos to it. */
public class BrokeNewsActivityTest extends OldVersionTestCase {

    @Before
    public void emptyGallery() {
        mediaStore();
    }

    private static JSONObject detail(String member, String id) throws Exception {
        // This posts the member and tip-off ids and returns the first entry of "list". It throws
        // if the list is empty.
        return new JSONObject(post("getBrokeNewsDetail.wb", "memberid=" + member + "&brokenewsid=" + id)).getJSONArray("list").getJSONObject(0);
    }

    /** True once the added info holds n photos and each has its own original (not the scaled copy). */
    private static boolean originalsSent(int n) throws Exception {
        JSONArray infos = detail("1", "1").getJSONArray("info");
        // With no added info yet, the array is empty, so for n = 2 the result is false and waitFor
        // keeps polling.
        JSONArray images = infos.length() == 0 ? new JSONArray() : infos.getJSONObject(0).getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            // Matching paths mean that photo's original has not been uploaded yet.
            if (images.getJSONObject(i).getString("image_filepath").equals(images.getJSONObject(i).getString("image_path"))) {
                return false;
            }
        }
        // This is true only when every photo has distinct paths and there are exactly n of them.
        return images.length() == n;
    }

    @Test
    public void aTipOffNeedsContactTextAndAPhotoAndSendsItsVoiceClip() throws Exception {
        // The test logs in as member "2", whose list is read back at the end.
        logIn("2");
        BrokeNewsActivity a = Robolectric.buildActivity(BrokeNewsActivity.class).setup().get();
        Button send = view(a, R.id.home_center_btn_rigth);
        // Each click shows the first missing field in turn: contact, then description, then photo.
        send.performClick();
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
        ((EditText) view(a, R.id.brokenews_edt_tel)).setText("13800000002");
        send.performClick();
        assertEquals("请填写描述信息", ShadowToast.getTextOfLatestToast());
        ((EditText) view(a, R.id.brokenews_edt_info)).setText("路口积水严重");
        send.performClick();
        assertEquals("请选择爆料图片", ShadowToast.getTextOfLatestToast());

        pickFromGallery(a, R.id.brokenews_gv_grid, "gallery.jpg");
        // Index 0 of the add tile gives the camera capture Intent; index 1 opens the image picker,
        // as in the picker test.
        Intent camera = tapAdd(a, R.id.brokenews_gv_grid, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        takePhoto(a, camera);
        GridView grid = ((PullToRefreshGridView) view(a, R.id.brokenews_gv_grid)).getRefreshableView();
        // Two photos plus the add tile make three cells.
        assertEquals(3, grid.getCount());

        ((SwitchButton) view(a, R.id.brokenews_sb_sound)).setChecked(true);
        assertEquals(View.VISIBLE, view(a, R.id.brokenews_layout_addsound).getVisibility());
        View hold = view(a, R.id.brokenews_btn_addsound);
        long t = SystemClock.uptimeMillis();
        // The down and up events are stamped 2300 ms apart and the thread sleeps just as long, so
        // the hold lasts 2.3 s by event time and by wall clock.
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(2300); // at least two seconds
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 2300, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("录制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((LinearLayout) view(a, R.id.brokenews_layout_showsound)).getChildCount());

        send.performClick();
        // A successful submit closes the screen.
        waitFor(a::isFinishing);
        assertEquals("爆料已提交，感谢您的参与", ShadowToast.getTextOfLatestToast());
        // Page 1 of member 2's list gives their newest tip-off first.
        JSONObject mine = new JSONObject(post("getBrokeNewsList.wb", "pagesize=5&pageindex=1&memberid=2")).getJSONArray("newslist").getJSONObject(0);
        assertEquals("路口积水严重", mine.getString("depict_info"));
        JSONObject first = detail("2", mine.getString("id")).getJSONArray("first").getJSONObject(0);
        // The stored first entry holds both photos and the single voice clip.
        assertEquals(2, first.getJSONArray("images").length());
        assertEquals(1, first.getJSONArray("sound").length());
    }

    @Test
    public void theDetailUpdatesTheContactAndTakesAddedTextWithTheOriginalPhotos() throws Exception {
        logIn("1");
        final BrokeNewsDetailActivity d = Robolectric.buildActivity(BrokeNewsDetailActivity.class,
                new Intent().putExtra("brokenews_id", "1")).setup().get();
        // A non-empty id field means the detail has loaded.
        waitFor(() -> ((TextView) view(d, R.id.brokenews_listitem_tv_brokenewsid)).getText().length() > 0);
        assertEquals("请补充现场照片", ((TextView) view(d, R.id.brokenews_edt_result)).getText().toString());
        assertEquals(View.VISIBLE, view(d, R.id.brokenews_btn_add_info).getVisibility());
        ((EditText) view(d, R.id.brokenews_edt_qq)).setText("123456");
        view(d, R.id.home_center_btn_rigth).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", detail("1", "1").getString("user_qq"));

        view(d, R.id.brokenews_btn_add_info).performClick();
        // The Intent the detail screen started is reused to build the add screen, so it carries
        // the same extras.
        Intent add = shadowOf(d).peekNextStartedActivityForResult().intent;
        AddBrokeNewsActivity a = Robolectric.buildActivity(AddBrokeNewsActivity.class, add).setup().get();
        Button send = view(a, R.id.home_center_btn_rigth);
        send.performClick();
        assertEquals("请填写补充描述信息", ShadowToast.getTextOfLatestToast());
        ((EditText) view(a, R.id.brokenews_edt_info)).setText("现场照片两张");
        send.performClick();
        assertEquals("请选择补充图片", ShadowToast.getTextOfLatestToast());
        pickFromGallery(a, R.id.brokenews_gv_grid, "lamp1.jpg", "lamp2.jpg");
        send.performClick();
        // the scaled set first, then each original under the same tip-off and info id
        waitFor(() -> originalsSent(2));
        assertEquals("现场照片两张", detail("1", "1").getJSONArray("info").getJSONObject(0).getString("depict_info"));

        // Feeding RESULT_OK back makes the detail screen show one added-info block with its
        // photos.
        shadowOf(d).receiveResult(add, Activity.RESULT_OK, null);
        final LinearLayout added = view(d, R.id.brokenews_layout_add_info);
        waitFor(() -> added.getChildCount() == 1);
        assertNotEquals(0, ((GridView) added.getChildAt(0).findViewById(R.id.brokenews_add_pic_gv)).getCount());
    }

    @Test
    public void thePickerShowsItsPhotosAndTheyFillTheirTiles() throws Exception {
        mediaStore(photo("lamp.jpg"));
        AddBrokeNewsActivity a = Robolectric.buildActivity(AddBrokeNewsActivity.class, new Intent().putExtra("brokenews_id", "1")).setup().get();
        // Index 1 of the add tile opens the image picker.
        Intent picker = tapAdd(a, R.id.brokenews_gv_grid, 1);
        ImageSelectActivity s = Robolectric.buildActivity(ImageSelectActivity.class, picker).setup().get();
        ListView folders = view(s, R.id.image_select_list_lv);
        // The test opens the first folder, and the idle call runs the work the picker posted.
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView photos = ((PullToRefreshGridView) view(s, R.id.image_select_grid_gv)).getRefreshableView();
        assertEquals(dp(s, 100), photos.getChildAt(0).getHeight());
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        view(s, R.id.home_center_btn_rigth).performClick();
        // The picker's result comes back with null data.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        GridView tiles = ((PullToRefreshGridView) view(a, R.id.brokenews_gv_grid)).getRefreshableView();
        // One photo tile and the add tile, both the same height.
        assertEquals(2, tiles.getChildCount());
        assertEquals(tiles.getChildAt(1).getHeight(), tiles.getChildAt(0).getHeight());
    }

    @Test
    public void deletingAnyOfSixAddedPhotosBringsBackTheAddTile() throws Exception {
        AddBrokeNewsActivity a = Robolectric.buildActivity(AddBrokeNewsActivity.class, new Intent().putExtra("brokenews_id", "1")).setup().get();
        pickFromGallery(a, R.id.brokenews_gv_grid, "p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg", "p6.jpg");
        GridView grid = ((PullToRefreshGridView) view(a, R.id.brokenews_gv_grid)).getRefreshableView();
        // Six photos fill the grid with no add tile.
        assertEquals(6, grid.getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Tapping a photo asks for confirmation, and the positive button deletes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // five photos and the "add" tile again
        assertEquals(6, grid.getCount());
        // Position 5 is now the add tile, marked by the text "add".
        TextView last = (TextView) grid.getAdapter().getView(5, null, grid).findViewById(R.id.brokenews_tv_type);
        assertEquals("add", last.getText().toString());
    }

    private static int dp(Activity a, int dp) {
        // At density 2.625, 100 dp is 262.5 and rounds to 263 px.
        return Math.round(dp * a.getResources().getDisplayMetrics().density);
    }
}
