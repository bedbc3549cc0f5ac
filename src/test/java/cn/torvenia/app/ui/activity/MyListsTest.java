/*
 * Covers the reply, favourite and tip-off lists: opening each, tapping and long-pressing rows, and
 * the pull gestures that reload a list or load its next page. The open helper waits until the
 * loading view is gone, so every test starts with the first page already shown. A long press or a
 * row tap opens a tool popup, which popup reaches through Robolectric's record of the latest popup
 * window. The pull helper takes a start and an end y: 50 to 300 drags down and reloads, and 300 to
 * 50 drags up and asks for the next page. Server state is checked afterwards through post.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshExpandableListView;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old version's "my" lists as the right-hand drawer opens them: replies, favourites, tip-offs. */
public class MyListsTest extends OldVersionTestCase {

    /**
     * Builds the screen and blocks until page_loading is GONE, the sign that its first page has
     * been loaded into the list.
     */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        final T a = Robolectric.buildActivity(screen).setup().get();
        waitFor(() -> view(a, R.id.page_loading).getVisibility() == View.GONE);
        return a;
    }

    /** The popup the last long press (or tap) opened. */
    private static View popup(int id) {
        // Only the most recent popup is visible here, so it must be called right after the press
        // or tap that opened the wanted one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * One news item with one reply gives one group with one child; tapping the group opens the
     * news, and tapping the child offers a reply tool that starts ReplyActivity for a result.
     */
    @Test
    public void myRepliesAreGroupedByNewsAndCanBeAnsweredAgain() throws Exception {
        logIn("1");
        ReplyListActivity a = open(ReplyListActivity.class);
        final ExpandableListView list = ((PullToRefreshExpandableListView) view(a, R.id.reply_lv_listview)).getRefreshableView();
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("城市新地铁线路今日开通", ((TextView) group.findViewById(R.id.reply_news_title)).getText().toString());
        list.performItemClick(group, 0, 0);
        Intent news = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("1001", news.getStringExtra("news_id"));

        // Position 1 is the child row, counted after its group row; tapping it opens the tool
        // popup instead of a screen.
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 0);
        popup(R.id.tools_reply).performClick();
        // The reply screen is started for a result, so it shows in the for-result queue and not
        // through getNextStartedActivity.
        Intent reply = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals("1001", reply.getStringExtra("news_id"));
        assertEquals("2", reply.getStringExtra("reply_id"));
        ReplyActivity r = Robolectric.buildActivity(ReplyActivity.class, reply).setup().get();
        ((EditText) view(r, R.id.image_post_edt_content)).append("再说一句");
        view(r, R.id.friend_msg_btn_send).performClick();
        waitFor(r::isFinishing);

        final PullToRefreshExpandableListView pv = view(a, R.id.reply_lv_listview);
        // After the reload, the second reply sits under the same news group, so the child count
        // grows to 2 while there is still one group.
        pull(pv, 50, 300); // down: reload
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
        // The stub's next page is empty, so the load-more only hides the footer tips and adds no
        // group.
        pull(pv, 300, 50); // up: the next page is empty
        waitFor(() -> tipsHidden(pv));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    /**
     * The drag goes 40 px below its start (300 to 340), then back up to 50, above the start;
     * releasing there must not start a reload, so the tips stay hidden.
     */
    @Test
    public void aPullDownTakenBackUpStartsNoRefresh() throws Exception {
        logIn("1");
        ReplyListActivity a = open(ReplyListActivity.class);
        PullToRefreshExpandableListView pv = view(a, R.id.reply_lv_listview);
        long t = SystemClock.uptimeMillis();
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 340, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 50, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 50, 0));
        assertTrue(tipsHidden(pv)); // down past the start, then back up above it: no reload
    }

    /**
     * Member 2 gets six favourites, but the first page shows five, the newest first; pulling up
     * from the end loads the sixth, and row 0 is 1006.
     */
    @Test
    public void favouritesPageOpenAndDeleteByLongPress() throws Exception {
        logIn("2");
        for (String id : new String[] {"1001", "1002", "1003", "1004", "1005", "1006"}) {
            post("addNewsFav.wb", "memberid=2&news_id=" + id);
        }
        MyFavActivity a = open(MyFavActivity.class);
        final ListView list = ((PullToRefreshListView) view(a, R.id.fav_lv_listview)).getRefreshableView();
        assertEquals(5, list.getAdapter().getCount());
        list.setSelection(4); // scrolled to the end
        // Idling the main looper lets the selection take effect before the pull, so the list is
        // scrolled to its last row when the gesture starts.
        shadowOf(Looper.getMainLooper()).idle();
        pull(view(a, R.id.fav_lv_listview), 300, 50);
        waitFor(() -> list.getAdapter().getCount() == 6);

        View newest = list.getAdapter().getView(0, null, list);
        list.performItemClick(newest, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1006", detail.getStringExtra("news_id"));

        // The listener is called directly and must return true, consuming the press.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0)); // no tap after the press
        popup(R.id.tools_del).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The server's favourite list for member 2 no longer contains 1006, so deletion reached
        // the server.
        assertFalse(post("getNewsFavList.wb", "pagesize=10&pageindex=1&memberid=2").contains("\"id\":\"1006\""));
    }

    /**
     * Two tip-offs are listed, the newest at row 0; only one not yet handled offers the delete
     * popup on a long press.
     */
    @Test
    public void myTipOffsOpenTheirDetailAndOnlyNewOnesCanBeDeleted() throws Exception {
        logIn("1");
        MyBrokeNewsActivity a = open(MyBrokeNewsActivity.class);
        final ListView list = ((PullToRefreshListView) view(a, R.id.brokenews_listview_lv)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount());
        View handled = list.getAdapter().getView(1, null, list); // tip-off 1, waiting for more information
        list.performItemClick(handled, 1, 0);
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("brokenews_id"));
        // The popup shown before the press is kept so assertSame can prove the press on a handled
        // tip-off opened no new one.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list.getOnItemLongClickListener().onItemLongClick(list, handled, 1, 0);
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        View fresh = list.getAdapter().getView(0, null, list); // tip-off 2, not handled yet
        list.getOnItemLongClickListener().onItemLongClick(list, fresh, 0, 0);
        popup(R.id.tools_del).performClick();
        // Deleting the unhandled tip-off leaves one row, the handled one.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }
}
