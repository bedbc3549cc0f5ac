/*
 * Checks the picture screens ShowPicActivity, ShowWebPicActivity and ImageShowActivity. Each opens
 * from intent extras, fills its ViewPager once its delayed load answers, and acts through the
 * bottom bar's reply, favourite, share and download buttons. Downloads are counted as files in the
 * 图片下载 folder under SD. Favouring needs a stored user id from logIn; without one, the screen opens
 * LoginActivity instead.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture screens: pager, reply badge, favourite, share, save the picture. */
public class ShowPicActivityTest extends OldVersionTestCase {

    /**
     * Pages appear only after the screen's delayed load, so this waits until an adapter exists and
     * reports exactly the expected number of pages.
     */
    private static void waitForPages(final ViewPager pager, final int count) throws Exception {
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == count);
    }

    /**
     * listFiles returns null while the download folder does not exist yet. Returning an empty
     * array instead lets callers compare lengths without a null check.
     */
    private static File[] saved() {
        File[] files = new File(SD, "图片下载").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void picturesOfANewsItemCanBeFavouredSharedAndSaved() throws Exception {
        logIn("1");
        Intent it = new Intent().putExtra("news_id", "1009").putExtra("news_ids", "1009").putExtra("news_Type", "8")
                .putExtra("reply_count", "150").putExtra("news_title", "图集：雨后的湖面");
        ShowPicActivity a = Robolectric.buildActivity(ShowPicActivity.class, it).setup().get();
        // A reply_count of 150 is shown as "99+", so the badge caps anything above 99.
        assertEquals("99+", ((TextView) view(a, R.id.user_detail_tv_reply)).getText().toString());
        ViewPager pager = view(a, R.id.showpic_pager);
        waitForPages(pager, 3);

        view(a, R.id.user_detail_btn_fav).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // Sharing reads the current page, so the pager is moved before the share button is
        // clicked.
        pager.setCurrentItem(2);
        view(a, R.id.user_detail_btn_sharp).performClick();
        // The share click starts a chooser, and the actual share intent travels as that chooser's
        // EXTRA_INTENT.
        Intent share = (Intent) shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("news_id=1009"));
        // the third picture's own title and text
        assertEquals("岸边长椅", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("「雨停后，岸边的长椅上又坐满了游人。」"));

        view(a, R.id.user_detail_btn_download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("下载成功"));
        // One click must save exactly one non-empty file, even though the news item has three
        // pages.
        assertEquals(1, saved().length);
        assertTrue(saved()[0].length() > 0);

        view(a, R.id.user_detail_btn_reply).performClick();
        Intent replies = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsReplyListActivity.class.getName(), replies.getComponent().getClassName());
        assertEquals("1009", replies.getStringExtra("news_id"));
    }

    @Test
    public void webPicturesAskToLogInAndTheImageViewerSaves() throws Exception {
        ShowWebPicActivity w = Robolectric.buildActivity(ShowWebPicActivity.class,
                new Intent().putExtra("news_id", "1010").putExtra("news_Type", "8").putExtra("reply_count", "0")).setup().get();
        // A reply_count of "0" hides the badge instead of showing a zero.
        assertEquals(View.GONE, view(w, R.id.user_detail_tv_reply).getVisibility());
        waitForPages((ViewPager) view(w, R.id.showpic_pager), 2);
        view(w, R.id.user_detail_btn_fav).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());

        // imgpath holds comma-separated picture URLs, so these two URLs give a pager with two
        // pages.
        ImageShowActivity s = Robolectric.buildActivity(ImageShowActivity.class, new Intent().putExtra("imgpath",
                "http://news.example/stub/pic/p1.png,http://news.example/stub/pic/p2.png")).setup().get();
        assertEquals(2, ((ViewPager) view(s, R.id.showpic_pager)).getAdapter().getCount());
        view(s, R.id.user_detail_btn_download).performClick();
        // The success toast spells out the target folder, which is SD followed by 图片下载.
        waitFor(() -> "下载成功,图片已保存到\n/mnt/sdcard/示例新闻/图片下载/".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saved().length);
    }

    @Test
    public void savingANewsItemWithoutPicturesIsIgnored() throws Exception {
        ShowPicActivity a = Robolectric.buildActivity(ShowPicActivity.class, new Intent().putExtra("news_id", "1003").putExtra("news_ids", "1003")
                .putExtra("news_Type", "8")).setup().get();
        final ViewPager pager = view(a, R.id.showpic_pager);
        // News 1003 answers with no pictures, so the test waits only for an adapter to exist.
        // Clicking download afterwards must write nothing.
        waitFor(() -> pager.getAdapter() != null); // the answer came, with no picture in it
        view(a, R.id.user_detail_btn_download).performClick();
        assertEquals(0, saved().length);
    }

    @Test
    public void webPicturesFavourOnceLoggedIn() throws Exception {
        ShowWebPicActivity w = Robolectric.buildActivity(ShowWebPicActivity.class,
                new Intent().putExtra("news_id", "1010").putExtra("news_Type", "8")).setup().get();
        waitForPages((ViewPager) view(w, R.id.showpic_pager), 2);
        view(w, R.id.user_detail_btn_fav).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        logIn("1"); // what the log-in screen stores
        // Once logIn has stored the user id, the same button posts the favourite instead of
        // starting the login screen, so no activity is started.
        view(w, R.id.user_detail_btn_fav).performClick();
        assertEquals(null, shadowOf(w).getNextStartedActivity());
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
