/*
 * Drives the news reply list and the reply screen under Robolectric against the seeded backend.
 * The first test opens a news item's replies, drags the list both ways and checks the row count
 * holds, then opens an item with no replies. The second test goes from the list's write button
 * into ReplyActivity. There the first send asks for a login, an emoji is added from the first face
 * page, and the posted reply goes back to the list, which reloads to show it.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshListView;
import cn.torvenia.app.ui.custom.view.JazzyViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reply list of a news item (paged both ways) and the reply box with its emoji pages. */
public class NewsReplyListActivityTest extends OldVersionTestCase {

    /**
     * Returns only once the loading view is GONE, so callers read a filled list or the empty view
     * rather than the spinner.
     */
    private static NewsReplyListActivity open(String id) throws Exception {
        final NewsReplyListActivity a = Robolectric.buildActivity(NewsReplyListActivity.class,
                new Intent().putExtra("news_id", id)).setup().get();
        waitFor(() -> view(a, R.id.page_loading).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void listsRepliesPagesBothWaysAndShowsWhenThereAreNone() throws Exception {
        NewsReplyListActivity a = open("1001");
        final ListView list = ((PullToRefreshListView) view(a, R.id.news_reply_lv_listview)).getRefreshableView();
        // The adapter count includes one header row, so subtracting one leaves the replies; item
        // 1001 has 2.
        assertEquals(2, list.getAdapter().getCount() - 1); // header + 2 seeded replies
        final PullToRefreshListView pv = view(a, R.id.news_reply_lv_listview);
        // Dragging from y 300 to 50 is an upward pull, which asks for the next page; with only two
        // replies there is none, so the count stays at 2.
        pull(pv, 300, 50); // up: next page, nothing more
        waitFor(() -> tipsHidden(pv));
        assertEquals(2, list.getAdapter().getCount() - 1);
        // A downward pull reloads page 1. The count staying at 2 shows the reload replaces the
        // rows instead of appending them again.
        pull(pv, 50, 300); // down: reload page 1
        waitFor(() -> tipsHidden(pv));
        assertEquals(2, list.getAdapter().getCount() - 1);

        NewsReplyListActivity none = open("1004");
        assertEquals(View.VISIBLE, view(none, R.id.page_reply_null).getVisibility());
    }

    @Test
    public void replyWithAnEmojiAfterLoggingInComesBackToTheList() throws Exception {
        NewsReplyListActivity list = open("1005");
        view(list, R.id.write_reply_img_writeReply).performClick();
        // The same intent is kept so the reply screen's result can be delivered back to this
        // request below.
        Intent write = shadowOf(list).peekNextStartedActivityForResult().intent;
        ReplyActivity r = Robolectric.buildActivity(ReplyActivity.class, write).setup().get();

        // Sending while logged out starts LoginActivity for a result instead of posting.
        view(r, R.id.friend_msg_btn_send).performClick();
        Intent login = shadowOf(r).peekNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn("2");
        shadowOf(r).receiveResult(login, Activity.RESULT_OK, null);

        view(r, R.id.face_btn).performClick();
        assertEquals(View.VISIBLE, view(r, R.id.face_ll).getVisibility());
        // Idling lets the face pager lay out its pages, so child 0 exists before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JazzyViewPager faces = view(r, R.id.face_pager);
        GridView page = (GridView) faces.getChildAt(0);
        page.performItemClick(page, 0, 0);
        EditText box = view(r, R.id.image_post_edt_content);
        box.append("好消息");
        // The first emoji cell writes its bracketed text into the box, and the appended words
        // follow it.
        assertEquals("[表情1]好消息", box.getText().toString());

        view(r, R.id.friend_msg_btn_send).performClick();
        waitFor(r::isFinishing);
        assertEquals(100, shadowOf(r).getResultCode());
        assertTrue(post("getNewsReply.wb", "pagesize=5&pageindex=1&news_id=1005").contains("[表情1]好消息"));

        // Result code 100 with the reply's intent makes the list reload, so the new reply is its
        // only row.
        shadowOf(list).receiveResult(write, 100, shadowOf(r).getResultIntent());
        ListView rows = ((PullToRefreshListView) view(list, R.id.news_reply_lv_listview)).getRefreshableView();
        assertEquals(1, rows.getAdapter().getCount() - 1);
    }
}
