/*
 * Exercises SearchNewsList through its title box and pull-to-refresh list. Typing at least two
 * characters starts a search, and the hits fill the list adapter. Pulling up asks for the next
 * page, and tapping a hit starts its screen. A query that finds nothing empties the list.
 */
package cn.torvenia.app.ui.activity;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Searching old-version news: two characters or more search, results page and open through NewsPageIntent. */
public class SearchNewsListTest extends OldVersionTestCase {

    @Test
    public void searchesPagesAndOpensAHit() throws Exception {
        final SearchNewsList a = Robolectric.buildActivity(SearchNewsList.class).setup().get();
        final PullToRefreshListView pv = view(a, R.id.search_lv_listview);
        final ListView list = pv.getRefreshableView();
        pull(pv, 300, 50); // pulling up before any search finds nothing to page
        waitFor(() -> tipsHidden(pv));

        EditText box = view(a, R.id.search_list_edt_title);
        box.setText("图");
        // A single character must not search: five seconds of looper time pass and the list still
        // has no adapter.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(null, list.getAdapter());

        box.setText("图集");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        pull(pv, 300, 50); // next page: no more hits
        waitFor(() -> tipsHidden(pv));
        assertEquals(2, list.getAdapter().getCount());
        // Idling lets the pending layout run, so getChildAt(0) is a real row view that
        // performItemClick can use.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ShowPicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A query with no hits must leave an adapter with zero rows, not the previous results.
        box.setText("没有这样的新闻");
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
