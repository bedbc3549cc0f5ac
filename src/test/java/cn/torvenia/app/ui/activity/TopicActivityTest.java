/*
 * Opens a topic from its news_id and news_Type, waits for the loading view to hide, then checks
 * the content layout built from the answer. That layout holds the head at index 0, the news
 * column's header and rows, then the picture column. Clicking rows and a column's more link starts
 * detail, picture and column-list screens. The column list is then built from the intent the more
 * link produced, to check its rows and paging.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A topic page (head, news and picture columns) and a column's paged list. */
public class TopicActivityTest extends OldVersionTestCase {

    @Test
    public void topicShowsItsColumnsAndOpensTheirItems() throws Exception {
        final TopicActivity a = Robolectric.buildActivity(TopicActivity.class,
                new Intent().putExtra("news_id", "1011").putExtra("news_Type", "4")).setup().get();
        waitFor(() -> view(a, R.id.page_loading).getVisibility() == View.GONE);
        LinearLayout content = view(a, R.id.topic_layout_content);
        // head, "相关报道" with its 3 news, "图集" with its picture news
        assertEquals(7, content.getChildCount());
        assertEquals("城市更新系列报道。", ((TextView) content.getChildAt(0).findViewById(R.id.topic_head_tv_summary)).getText().toString());

        // Child 2 is the first news row, directly after the column header at index 1.
        content.getChildAt(2).performClick();
        Intent news = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("1004", news.getStringExtra("news_id"));

        // Child 6 is the picture news, after the second column header at index 5. Picture news
        // passes its id as news_ids, not news_id.
        content.getChildAt(6).performClick();
        Intent pics = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowPicActivity.class.getName(), pics.getComponent().getClassName());
        assertEquals("1009", pics.getStringExtra("news_ids"));

        content.getChildAt(1).findViewById(R.id.topic_column_tv_more).performClick();
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals("tc1", more.getStringExtra("column_id"));

        // The intent started by the more link is used as-is to build the column list, so this
        // screen opens exactly as the topic page would open it.
        final TopicColumnListActivity c = Robolectric.buildActivity(TopicColumnListActivity.class, more).setup().get();
        assertEquals("相关报道", ((TextView) view(c, R.id.home_center_tv_title)).getText().toString());
        final PullToRefreshListView pv = view(c, R.id.topic_news_list);
        final ListView list = pv.getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // After pulling up for the next page, the count stays at 3, meaning this column has no
        // second page.
        pull(pv, 300, 50);
        waitFor(() -> tipsHidden(pv));
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 1 of the three rows is expected to open news 1001.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1001", shadowOf(c).getNextStartedActivity().getStringExtra("news_id"));
    }
}
