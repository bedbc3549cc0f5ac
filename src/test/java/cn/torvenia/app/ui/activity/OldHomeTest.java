/*
 * Runs the start and home screens end to end. startToHome launches WelcomeActivity, waits for it
 * to store the columns and finish, then builds the HomeActivity it started. The home screen has
 * one pager page per custom column, and each page's list depends on the column type. The helpers
 * tabs, list and rows read the strip titles, a page's list, and a list's row count without headers
 * or footer. The tests use them to check paging and row clicks, the column editor's moves and
 * drag, the two drawers before and after logout, push and link intents, and the new-year guide.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.dao.ColumnAllServicesDao;
import cn.torvenia.app.common.dao.ColumnCustomDao;
import cn.torvenia.app.common.dao.ColumnLocServicesDao;
import cn.torvenia.app.common.entity.NewsListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.base.CustomApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old version's start (WelcomeActivity), its drawer home with one tab per column, the lists, column edit. */
public class OldHomeTest extends OldVersionTestCase {

    /** WelcomeActivity as the program opens it, through to the home it starts. */
    static HomeActivity startToHome() throws Exception {
        // An explicit intent to WelcomeActivity, like the one the launcher sends.
        Intent welcome = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // WelcomeActivity finishes only after it has stored the columns and started the next
        // screen.
        waitFor(w::isFinishing);
        Intent home = shadowOf(w).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // A dialog may show when home starts. Dismissing it means later getLatestDialog calls in a
        // test find their own dialog and not this one.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss(); // the update check: the stand-in offers 5.1
        }
        return h;
    }

    /**
     * Reads the title of each child of the strip in order, so the result can be compared with the
     * expected column order.
     */
    static List<String> tabs(Activity home) {
        LinearLayout strip = home.findViewById(R.id.home_center_title);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.home_title_tv_title)).getText().toString());
        }
        return titles;
    }

    /** The list on the tab at index (the pager keeps every column's view). */
    static ListView list(Activity home, int index, int listId) {
        ViewPager pager = home.findViewById(R.id.home_center_page);
        // The pager adapter's private views field holds one view per column, indexed like the
        // tabs. The list id differs by column type, so a wrong id gives null.
        List<View> views = ReflectionHelpers.getField(pager.getAdapter(), "views");
        return views.get(index).findViewById(listId);
    }

    /** Rows of a list without its headers and footer. */
    static int rows(ListView l) {
        // Headers and the footer count as adapter items. For example, 13 items with 2 headers and
        // 1 footer give 10 rows, and a list with no adapter yet gives 0.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    @Test
    public void welcomeStoresTheColumnsAndHomeShowsOneTabPerCustomColumn() throws Exception {
        HomeActivity home = startToHome();
        // WelcomeActivity stores the version and app id in shared preferences before home opens.
        assertEquals("5.0", SystemConfig.getSharedPreferences(home, "version"));
        assertEquals("YOUR_APP_ID", SystemConfig.getSharedPreferences(home, "appid"));
        // All 7 columns are stored, and 2 of them sit in the local table instead of showing as
        // tabs.
        assertEquals(7, CustomApplication.db.findAll(ColumnAllServicesDao.class).size());
        assertEquals(2, CustomApplication.db.findAll(ColumnLocServicesDao.class).size());
        assertEquals(Arrays.asList("要闻", "图片", "本地", "专题", "直播"), tabs(home));

        // each column type's list loads its column: news with the focus gallery, pictures, default, topic, live
        final int[] ids = {R.id.home_news_listview, R.id.home_pic_listview, R.id.home_news_listview, R.id.home_pic_listview,
                R.id.home_live_listview};
        // Row counts paired by index with ids. Tabs 0 and 2 share the news list id but belong to
        // different columns, so their counts differ.
        final int[] expected = {2, 2, 10, 1, 1};
        for (int i = 0; i < ids.length; i++) {
            final ListView l = list(home, i, ids[i]);
            final int n = expected[i];
            // The count is copied into a final local so the lambda can capture it.
            waitFor(() -> rows(l) == n);
        }
        // The first tab's list has two headers, so its rows start at index 2.
        assertEquals(2, list(home, 0, R.id.home_news_listview).getHeaderViewsCount()); // the focus gallery and the ad
    }

    @Test
    public void inTheWelcomePeriodTheNextDaysStartShowsTheNewYearGuideThenHome() throws Exception {
        // The last start is set to yesterday, which sends this start to the guide instead of
        // straight home.
        SystemConfig.setSharedPreferences(app(), "locTime", LocalDate.now().minusDays(1).toString()); // last start: yesterday
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, new Intent(app(), WelcomeActivity.class)).setup().get();
        waitFor(w::isFinishing);
        Intent guide = shadowOf(w).getNextStartedActivity();
        assertEquals(WelcomPicActivity.class.getName(), guide.getComponent().getClassName());
        WelcomPicActivity p = Robolectric.buildActivity(WelcomPicActivity.class, guide).setup().get();
        // The skip label leaves the guide for home.
        p.findViewById(R.id.welcome_pic_tv_tiaoguo).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTabPagesOnAtItsFooterAndRowsOpenTheirNews() throws Exception {
        HomeActivity home = startToHome();
        ViewPager pager = home.findViewById(R.id.home_center_page);
        // The strip's children are tagged with their tab index, so tag 2 selects the third column.
        home.findViewById(R.id.home_center_title).findViewWithTag(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        final ListView local = list(home, 2, R.id.home_news_listview);
        waitFor(() -> rows(local) == 10);
        // a row recycled from news without a picture to news with one puts the type icon back beside the thumbnail
        int plain = -1, pictured = -1;
        // Walks the rows to find one with no picture and one with a picture that is not type 8. If
        // either is missing, its index stays -1 and getView fails.
        for (int i = local.getHeaderViewsCount(); i < local.getHeaderViewsCount() + rows(local); i++) {
            NewsListEntity item = (NewsListEntity) local.getAdapter().getItem(i);
            if (item.getPicpath().isEmpty()) plain = i; else if (!item.getNews_type().equals("8")) pictured = i;
        }
        // Passing the plain row as convertView makes the adapter reuse it for the pictured item.
        // The type icon must sit left of the thumbnail again, not where the plain layout put it.
        View row = local.getAdapter().getView(pictured, local.getAdapter().getView(plain, null, local), local);
        RelativeLayout.LayoutParams icon = (RelativeLayout.LayoutParams) row.findViewById(R.id.news_listitem_img_newstype).getLayoutParams();
        assertEquals(R.id.news_listitem_img_pic, icon.getRules()[RelativeLayout.LEFT_OF]);
        // Selecting the last item brings the footer on screen, which the paging listener needs
        // before it asks for the next page.
        local.setSelection(local.getCount() - 1);
        waitFor(() -> local.getLastVisiblePosition() == local.getCount() - 1);
        // The listener is read from the field and called directly, because a real scroll is not
        // simulated here.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(local, "mOnScrollListener");
        scroll.onScrollStateChanged(local, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(local) == 17); // column 3 holds 17 news: page 2 brings the last 7
        // A second home built at once shows page 1 from the cache before its own request returns.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(10, rows(list(again, 2, R.id.home_news_listview))); // page 1 from the cache, before the network answers

        final ListView news = list(home, 0, R.id.home_news_listview);
        waitFor(() -> rows(news) == 2);
        ListAdapter a = news.getAdapter();
        int first = news.getHeaderViewsCount();
        // The first row after the headers opens NewsDetailActivity with that row's news id.
        news.performItemClick(a.getView(first, null, news), first, a.getItemId(first));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("news_id"));
        news.performItemClick(a.getView(a.getCount() - 1, null, news), a.getCount() - 1, 0); // the footer opens nothing
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void twoDragsAtTheFooterWhileThePageLoadsAskForItOnce() throws Exception {
        HomeActivity home = startToHome();
        home.findViewById(R.id.home_center_title).findViewWithTag(2).performClick();
        final ListView local = list(home, 2, R.id.home_news_listview);
        waitFor(() -> rows(local) == 10);
        local.setSelection(local.getCount() - 1);
        waitFor(() -> local.getLastVisiblePosition() == local.getCount() - 1);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(local, "mOnScrollListener");
        // Two drags in a row while page 2 is still loading should not start a second request.
        for (int drag = 0; drag < 2; drag++) {
            scroll.onScrollStateChanged(local, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            scroll.onScrollStateChanged(local, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        waitFor(() -> rows(local) == 17);
        // The external listener is an inner class, so its this$0 field leads to the list wrapper
        // that holds pageIndex.
        Object listView = ReflectionHelpers.getField(ReflectionHelpers.getField(scroll, "externalListener"), "this$0");
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(listView, "pageIndex")); // page 2 only, not 3 as well
    }

    @Test
    public void columnEditReordersAndAddsColumnsAndHomeFollows() throws Exception {
        HomeActivity home = startToHome();
        home.findViewById(R.id.home_center_btn_column).performClick();
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ColumnEditActivity.class.getName(), edit.getComponent().getClassName());
        ColumnEditActivity e = Robolectric.buildActivity(ColumnEditActivity.class, edit).setup().get();
        // The first grid holds the columns shown as tabs and the second holds the rest, as the
        // counts below show.
        GridView mine = e.findViewById(R.id.zxing_btn_ok);
        final GridView more = e.findViewById(R.id.ccwb_home_list_loadmore_pb);

        tap(mine, 2); // 本地 moves out to the end of the other columns
        // Columns move after a delay, so the test waits for both counts to change: 4 in mine and 3
        // in more.
        waitFor(() -> more.getAdapter().getCount() == 3 && mine.getAdapter().getCount() == 4);
        tap(more, 0); // 深度 comes in at the end
        waitFor(() -> more.getAdapter().getCount() == 2 && mine.getAdapter().getCount() == 5);
        tap(more, 1); // 本地 comes back, now last
        waitFor(() -> more.getAdapter().getCount() == 1 && mine.getAdapter().getCount() == 6);
        e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(e.isFinishing());

        // Home reloads its tabs from the database for request 1 even though back leaves
        // RESULT_CANCELED.
        home.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("要闻", "图片", "专题", "直播", "深度", "本地"), tabs(home));
        final ListView deep = list(home, 4, R.id.home_news_listview);
        waitFor(() -> rows(deep) == 1);
        ListAdapter a = deep.getAdapter();
        deep.performItemClick(a.getView(0, null, deep), 0, 0);
        // The new column's list opens its one news item, 1014.
        assertEquals("1014", shadowOf(home).getNextStartedActivity().getStringExtra("news_id"));
        // Only one column is left in the local table after the two moves.
        assertEquals(1, CustomApplication.db.findAll(ColumnLocServicesDao.class).size()); // 财经 is left
    }

    @Test
    public void longPressAndDropMovesAColumnButTheFirstTwoStay() throws Exception {
        HomeActivity home = startToHome();
        ColumnEditActivity e = Robolectric.buildActivity(ColumnEditActivity.class).setup().get();
        GridView mine = e.findViewById(R.id.zxing_btn_ok);
        // A long press on position 0 returns false, so it does not start a drag, while position 4
        // returns true and starts one.
        assertFalse(mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(0), 0, 0));
        assertTrue(mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(4), 4, 0));
        View drop = mine.getChildAt(2);
        long t = android.os.SystemClock.uptimeMillis();
        // ACTION_UP at the centre of cell 2 drops the dragged column there.
        mine.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP,
                drop.getLeft() + drop.getWidth() / 2f, drop.getTop() + drop.getHeight() / 2f, 0));
        e.findViewById(R.id.automatic).performClick();
        // The saved columns are sorted by title_index, so index 2 should now hold the dropped
        // column.
        List<ColumnCustomDao> saved = CustomApplication.db.findAll(
                com.lidroid.xutils.db.sqlite.Selector.from(ColumnCustomDao.class).orderBy("title_index"));
        assertEquals("直播", saved.get(2).getTitle());
        home.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // Home reads the saved order when the result arrives, so the tabs follow the drop.
        assertEquals(Arrays.asList("要闻", "图片", "直播", "本地", "专题"), tabs(home));
    }

    @Test
    public void theDrawersOpenTheOtherScreensAndLogOut() throws Exception {
        HomeActivity home = startToHome();
        DrawerLayout drawer = home.findViewById(R.id.ccwb_home_drawerLayout);
        home.findViewById(R.id.home_center_btn_left).performClick();
        View decor = home.getWindow().getDecorView();
        // Drawing into an offscreen bitmap moves the drawer's slide forward, and the loop draws
        // until the drawer reports open.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> { // the drawer slides as it is drawn
            decor.draw(canvas);
            return drawer.isDrawerOpen(home.findViewById(R.id.ccwb_home_left_layout));
        });

        // Each left-pane entry while logged out, paired with the activity its click should start.
        Object[][] left = {{R.id.home_left_layout1, LoginActivity.class}, {R.id.home_left_layout2,
                cn.torvenia.app.ui.custom.zxing.CaptureActivity.class}, {R.id.home_left_layout3, BrokeNewsActivity.class},
                {R.id.home_left_layout4, RecommendAppActivity.class}, {R.id.home_left_layout5, SettingActivity.class},
                {R.id.home_left_layout6, SearchNewsList.class}, {R.id.home_left_layout7, AppRegisterActivity.class}};
        for (Object[] entry : left) {
            home.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.home_left_head).performClick();
        // The head starts the login screen for request 203.
        assertEquals(203, shadowOf(home).getNextStartedActivityForResult().requestCode);

        logIn("1"); // what the log-in screen stores; its result reaches every pane
        home.onActivityResult(203, Activity.RESULT_OK, null);
        final TextView name = home.findViewById(R.id.home_left_tv_name);
        waitFor(() -> "小明".contentEquals(name.getText()));
        // Once logged in, the head opens the profile and the first left entry opens
        // BrokeNewsActivity instead of the login screen.
        Object[][] right = {{R.id.home_right_layout1, ColumnEditActivity.class}, {R.id.home_right_layout2, ReplyListActivity.class},
                {R.id.home_right_layout3, MyFavActivity.class}, {R.id.home_right_layout5, MyBrokeNewsActivity.class},
                {R.id.home_left_head, UserDetailActivity.class}, {R.id.home_left_layout1, BrokeNewsActivity.class}};
        for (Object[] entry : right) {
            home.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        home.findViewById(R.id.home_right_layout4).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", SystemConfig.getSharedPreferences(home, "user_id"));
        assertEquals("请登录", name.getText().toString());
        home.findViewById(R.id.home_left_layout1).performClick(); // the left pane knows too: log in first
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeOpensTheNewsOfAPushMessageOrALink() throws Exception {
        // A push message in the extra, as JSON, opens NewsDetailActivity for its news id.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("function_push_msg", "{\"news_id\":\"1002\",\"other_id\":\"1002\",\"news_type\":\"1\",\"news_title\":\"x\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("1002", news.getStringExtra("news_id"));

        // A ccwb link with news_type 4 opens TopicActivity instead of the news detail.
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "ccwb://news?news_id=1011&other_id=1011&news_type=4&news_title=t")));
        news = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), news.getComponent().getClassName());
    }

    @Test
    public void theNewYearGuideLeadsHomeFromItsLastPageOrBySkipping() throws Exception {
        // An empty welcomeAction still opens the four-page guide.
        Intent guide = new Intent(RuntimeEnvironment.getApplication(), WelcomPicActivity.class).putExtra("welcomeAction", "");
        WelcomPicActivity a = Robolectric.buildActivity(WelcomPicActivity.class, guide).setup().get();
        ViewPager pager = a.findViewById(R.id.welcome_pic_page);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        // The skip label is hidden on the last page, so tapping the last page's picture is the
        // only way on.
        assertEquals(View.GONE, a.findViewById(R.id.welcome_pic_tv_tiaoguo).getVisibility());
        // The guide keeps its page views in a private field, read here to reach the last page's
        // picture.
        List<View> pages = ReflectionHelpers.getField(a, "listView");
        pages.get(3).findViewById(R.id.welcome_pic_page_img_pic).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A fresh guide starts on page 1, where skipping starts home and finishes the guide.
        a = Robolectric.buildActivity(WelcomPicActivity.class, guide).setup().get();
        a.findViewById(R.id.welcome_pic_tv_tiaoguo).performClick(); // 跳过
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** A tap on a grid cell; the column then moves after a 50 ms wait and a 300 ms flight. */
    private static void tap(GridView grid, int position) throws Exception {
        // The position is also passed as the item id. The call returns before the column moves, so
        // callers wait for the adapter counts.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }
}
