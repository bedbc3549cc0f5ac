/*
 * Robolectric tests for the search screen and NewsMoreActivity. Each test builds the activity,
 * waits with idleUntil until an adapter or view state shows the asynchronous load has finished,
 * then taps a hot key, types a keyword or taps cancel, and checks the results list, the empty
 * panel, a toast or the finishing flag. Every typed search goes through typeAndEnter, which sets
 * focus in both the view and the activity shadow before sending Enter, then advances the main
 * looper so the listener's work runs.
 */
package cn.torvenia.app.ui.activity.news;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (and its copy NewsMoreActivity): hot keys, a tapped or typed keyword, results, paging, no results. */
public class SearchActivityTest extends AppTestCase {

    /**
     * The cast has no null check, so a wrong id fails later in the caller with a
     * NullPointerException.
     */
    private static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    /** Types the keyword and presses Enter, as the search field's key listener expects. */
    private static void typeAndEnter(Activity a, String keyword) {
        EditText edt = (EditText) a.findViewById(R.id.ccwb_home_head_bar_search_edt);
        edt.requestFocus();
        shadowOf(a).setCurrentFocus(edt); // Robolectric keeps the activity's focus apart from the views'
        edt.setText(keyword);
        edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Moving the main looper on by 200 ms runs whatever the key listener posted with a delay.
        // Without this, the search would not start before the caller's next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void tappedHotKeySearchesAndTheListPagesOn() throws Exception {
        Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView grid = list(a, R.id.ccwb_common_grid);
        // The grid must have at least two rows, because the test reads row 0 and taps row 1.
        idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 1);
        assertEquals("天气", ((TextView) grid.getChildAt(0).findViewById(R.id.ccwb_search_hot_key_tv)).getText().toString());

        // Tapping the second hot key copies its text into the search field, which the assertion on
        // "交通" checks, and opens the results layout.
        grid.getChildAt(1).findViewById(R.id.ccwb_search_hot_key_tv).performClick();
        RecyclerView results = list(a, R.id.ccwb_common_list);
        idleUntil(() -> results.getAdapter() != null);
        assertEquals("交通", text(a, R.id.ccwb_home_head_bar_search_edt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ccwb_search_list_layout).getVisibility());

        // twelve hits: page 1 holds ten and the loading foot, dragging to the end brings the last two
        typeAndEnter(a, "本地新闻");
        // 11 is ten hits plus the loading footer row.
        idleUntil(() -> results.getAdapter().getItemCount() == 11);
        dragToEnd(results);
        // After the drag, page 2 adds the last two hits: 10 + 2 + footer = 13.
        idleUntil(() -> results.getAdapter().getItemCount() == 13, 50);
    }

    @Test
    public void keywordWithoutHitsShowsTheEmptyPanel() throws Exception {
        // The empty-result path is checked on NewsMoreActivity, which shares the search views.
        Activity a = Robolectric.buildActivity(NewsMoreActivity.class).setup().get();
        idleUntil(() -> list(a, R.id.ccwb_common_grid).getAdapter() != null);
        typeAndEnter(a, "没有这样的新闻");
        idleUntil(() -> a.findViewById(R.id.ccwb_common_search_nodate_layout).getVisibility() == View.VISIBLE);
        assertEquals("没有找到数据，换个关键词试试吧", text(a, R.id.common_failure_tv_info));
        // When nothing is found, the results list never gets an adapter.
        assertNull(list(a, R.id.ccwb_common_list).getAdapter());
    }

    @Test
    public void oneCharacterIsRefused() throws Exception {
        Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idleUntil(() -> list(a, R.id.ccwb_common_grid).getAdapter() != null);
        typeAndEnter(a, "春");
        // A one-character keyword is refused with a toast, and the hot-key grid stays on screen.
        assertEquals("关键字必须大于2个字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ccwb_search_grid_layout).getVisibility());
    }

    @Test
    public void cancelClosesBothSearchScreens() {
        // Both screens use the same close view id, so one loop checks both.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(SearchActivity.class, NewsMoreActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            a.findViewById(R.id.ccwb_search_close_tv).performClick();
            assertTrue(a.isFinishing());
        }
    }
}
