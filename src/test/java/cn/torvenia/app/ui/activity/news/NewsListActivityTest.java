/*
 * Checks the two news list screens opened with a cw_id extra. rows reports the adapter's item
 * count, or -1 while no adapter is set, so the waits can tell an unbound list from a short one.
 * For id 21 the list grows page by page until an empty page removes the loading foot. A page shown
 * once is bound again on the next visit and while offline. Id 13 binds no adapter at all, and the
 * recommend screen shows its row's news plus the foot.
 */
package cn.torvenia.app.ui.activity.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The two news list screens a feed row's "more" opens (extra cw_id): cache first, page 1, paging, offline. */
public class NewsListActivityTest extends AppTestCase {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        idleUntil(condition, 50);
    }

    private static <T extends Activity> T open(Class<T> screen, String cwId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cw_id", cwId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ccwb_common_list);
        // Returning -1 when there is no adapter keeps an unbound list apart from one that holds
        // zero rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void pagesToTheEndThenSaysThereIsNoMore() throws Exception {
        final NewsListActivity activity = open(NewsListActivity.class, "21");
        waitFor(() -> rows(activity) == 11);                                   // 10 news and the loading foot
        assertEquals(View.GONE, activity.findViewById(R.id.common_layout_load).getVisibility());
        // Dragging the list to its end is what asks for the next page.
        dragToEnd(activity.findViewById(R.id.ccwb_common_list));
        waitFor(() -> rows(activity) == 16);                                   // page 2: 5 more, foot again
        dragToEnd(activity.findViewById(R.id.ccwb_common_list));
        waitFor(() -> rows(activity) == 15);                                   // page 3 is empty: foot removed
        // The empty page must also show the no-more toast.
        assertEquals("没有更多数据了....", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheCachedPageFirstAndWhenOffline() throws Exception {
        final NewsListActivity online = open(NewsListActivity.class, "21");
        waitFor(() -> rows(online) == 11);
        // the next visit binds the saved page before any answer
        assertEquals(11, rows(open(NewsListActivity.class, "21")));
        // Offline is set up in two ways: the proxy port is set to 1 and the active network is
        // null. The old port is put back in finally so later tests reach the server again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            final NewsListActivity offline = open(NewsListActivity.class, "21");
            // Waiting only for an adapter, rather than for a count, shows that the saved rows were
            // bound with no network answer.
            waitFor(() -> ((RecyclerView) offline.findViewById(R.id.ccwb_common_list)).getAdapter() != null);
            assertEquals(11, rows(offline));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void emptyListBindsNothingAndStopsLoading() throws Exception {
        final NewsListActivity activity = open(NewsListActivity.class, "13");
        // For id 13 the loader must be hidden while no adapter is set, which is the state where
        // rows would return -1.
        waitFor(() -> activity.findViewById(R.id.common_layout_load).getVisibility() == View.GONE);
        assertNull(((RecyclerView) activity.findViewById(R.id.ccwb_common_list)).getAdapter());
    }

    @Test
    public void recommendListShowsTheMoreRowsNews() throws Exception {
        final NewsRecommendListActivity activity = open(NewsRecommendListActivity.class, "r6");
        // Four news and the loading foot make 5 rows.
        waitFor(() -> rows(activity) == 5);                                    // the row's 4 news and the foot
    }
}
