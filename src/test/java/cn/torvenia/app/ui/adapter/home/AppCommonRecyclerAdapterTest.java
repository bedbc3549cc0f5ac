/*
 * Runs the home feed adapter against real feed responses under Robolectric. feed fetches a
 * channel's rows over HTTP, and bind builds and lays out one row the way a RecyclerView would.
 * tap, find, next and assertOpens then click that row by its visible text and check the intent the
 * click started. next consumes one started intent per call, so each tap that starts an activity
 * must be matched by one next or assertOpens before the following check. The last test builds its
 * rows from inline JSON instead of calling feed.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.AppTestCase;
import cn.torvenia.app.ui.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed rows of channel 11/12 (a row of each show_type) and their taps. */
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's TLS (news_recommend is https) needs the JDK's provider
public class AppCommonRecyclerAdapterTest extends AppTestCase {

    /**
     * Started fresh for each test; its shadow records the intents started from it, which next
     * reads.
     */
    private Activity activity;
    /**
     * Only used as the parent handed to createViewHolder; no row is ever added to it.
     */
    private RecyclerView parent;
    /**
     * The activity's content view; bind puts one row at a time into it so the row sits in a real
     * window.
     */
    private FrameLayout screen;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        parent = new RecyclerView(activity);
        // RecyclerView builds a child's layout params through its layout manager, so inflating a
        // row against this parent fails without one.
        parent.setLayoutManager(new LinearLayoutManager(activity));
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
    }

    /**
     * Posts the page 1 request for the channel synchronously, with the common parameters
     * configRequestParams adds, and parses the body as DefaultListEntity. postSync declares
     * Throwable, hence the throws clause. Each call is a new request, so fetching a channel twice
     * gives two separate row lists.
     */
    private List<DefaultListEntity.NewsListBean> feed(String channel) throws Throwable {
        RequestParams params = XutilsManage.configRequestParams("http://news.example/api/AppApi/getNewsList.html", null, activity);
        params.addBodyParameter("cw_channel_id", channel);
        params.addBodyParameter("cw_page", "1");
        return JSONHelper.getObject(x.http().postSync(params, String.class), DefaultListEntity.class).getNewsList();
    }

    /** Creates and binds the row's holder as the RecyclerView would, and lays it out on the screen. */
    private View bind(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        // Asks the adapter for the view type at that position, so each row gets the holder kind
        // the adapter picks for it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View v = holder.itemView;
        // Clears the previous row so the screen only ever holds the row just bound.
        screen.removeAllViews();
        screen.addView(v);
        // Exactly 1080 px wide and unbounded in height, as in a vertical list: a row whose content
        // wants 300 px is laid out at 1080 by 300.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    /** Taps the view showing this text (or its nearest clickable parent), as a finger would. */
    private static void tap(View root, String text) {
        // find only matches the whole text of a visible TextView, so the label must equal the
        // bound text exactly.
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // A view that is not visible is skipped together with everything inside it, so text in a
        // hidden part of a row is never found.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            // Depth-first in child order, so when the same text appears twice the first match
            // wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent next() {
        // Robolectric hands out started intents in order and removes each one it returns, so each
        // call checks the next start, not the latest.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    private void assertOpens(String screen, String url) {
        Intent intent = next();
        // Compares the bare class name: the greedy pattern strips everything up to the last dot,
        // so a.b.CommonWebActivity becomes CommonWebActivity.
        assertEquals(screen, intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // A null url skips the extra check, for screens not opened with a url extra.
        if (url != null) assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void everyRowKindRendersAndEachTapGoesWhereTheCodeSends() throws Throwable {
        List<DefaultListEntity.NewsListBean> rows = feed("11");
        // Needs at least two rows in channel 12; they come after channel 11's rows.
        rows.addAll(feed("12").subList(0, 2));
        String kinds = "";
        for (DefaultListEntity.NewsListBean row : rows) kinds += row.getShow_type() + ",";
        // Pins the order of show_types that the positions below rely on: 0 focus, 1 sudden, 2
        // function, 3 news_recommend, 4 newsgroup, 5 more, 6 activity, 7 app, 8 biz, 9 url, 10
        // photogroup, 11 photo. Positions 3 and 7 have tests of their own.
        assertTrue(kinds, kinds.startsWith("focus,sudden,function,news_recommend,newsgroup,more,activity,app,biz,url,photogroup,photo,"));
        AppCommonRecyclerAdapter adapter = new AppCommonRecyclerAdapter(activity, activity, rows, "11");
        // The raw cast lets bind take the adapter whatever holder type it declares.
        RecyclerView.Adapter<RecyclerView.ViewHolder> home = (RecyclerView.Adapter) adapter;

        DefaultListEntity.NewsListBean.ListBean item = rows.get(0).getList().get(0);
        tap(bind(home, 0), item.getTitle());                                   // focus
        assertOpens("CommonWebActivity", item.getUrl());
        // Bound once and tapped twice; each tap must start its own activity.
        View sudden = bind(home, 1);
        tap(sudden, rows.get(1).getList().get(0).getTitle());
        assertOpens("CommonWebActivity", rows.get(1).getList().get(0).getUrl());
        tap(sudden, "更多");                                                    // more_url empty: the news list
        Intent list = next();
        assertEquals("r2", list.getStringExtra("cw_id"));
        // Checks the package segment as well, whereas assertOpens compares only the bare name.
        assertTrue(list.getComponent().getClassName().endsWith("news.NewsListActivity"));

        View function = bind(home, 2);
        tap(function, "问答");                                                  // not logged in
        assertOpens("LoginActivity", null);
        // The same bound view is tapped again without rebinding, so the login check happens at tap
        // time, not at bind.
        SystemUtils.setSharedPreferences(activity, "ccwb_v5_userid", "1");
        tap(function, "问答");
        assertOpens("CcwbAskActivity", null);
        tap(function, "天气");
        assertOpens("CommonWebActivity", rows.get(2).getList().get(0).getUrl());

        View group = bind(home, 4);                                             // newsgroup: the tapped item
        tap(group, rows.get(4).getList().get(1).getTitle());
        assertOpens("CommonWebActivity", rows.get(4).getList().get(1).getUrl());
        tap(bind(home, 5), "更多");                                             // more
        assertEquals("r6", next().getStringExtra("cw_id"));
        tap(bind(home, 6), rows.get(6).getList().get(0).getTitle());           // activity
        assertOpens("CommonWebActivity", rows.get(6).getList().get(0).getUrl());
        tap(bind(home, 8), rows.get(8).getList().get(0).getTitle());           // biz product card
        assertOpens("CommonWebActivity", "file:///android_asset/ccwbbiz/index.html#/goodsinfo?goods_id=" + rows.get(8).getList().get(0).getId());
        tap(bind(home, 9), rows.get(9).getTitle());                            // url: the row's own link
        assertOpens("CommonWebActivity", rows.get(9).getUrl());
        View photos = bind(home, 10);
        tap(photos, rows.get(10).getList().get(0).getTitle());                 // photogroup
        assertOpens("CommonWebActivity", rows.get(10).getList().get(0).getUrl());
        // The photo item is clicked directly as the first child of the horizontal layout, not
        // found by its text.
        ViewGroup photo = (ViewGroup) bind(home, 11).findViewById(R.id.ccwb_home_model_hs_layout);
        photo.getChildAt(0).performClick();                                    // photo
        assertOpens("CommonWebActivity", rows.get(11).getList().get(0).getUrl());
    }

    @Test
    public void recommendCardAddsAndRemovesTheApp() throws Throwable {
        List<DefaultListEntity.NewsListBean> rows = feed("11");
        AppCommonRecyclerAdapter adapter = new AppCommonRecyclerAdapter(activity, activity, rows);
        // Picks the first app card not yet added; if every app is checked, the loop runs past the
        // end of the list and throws.
        int i = 0;
        while (!"false".equals(rows.get(7).getList().get(i).getChecked())) i++;
        final DefaultListEntity.NewsListBean.ListBean app = rows.get(7).getList().get(i);
        // Drops any local record of that app so the local database agrees with the unchecked card
        // before the add.
        XutilsManage.getDbManager().delete(SubDao.class, WhereBuilder.b("subId", "=", app.getId()));
        ViewGroup cards = (ViewGroup) bind((RecyclerView.Adapter) adapter, 7).findViewById(R.id.ccwb_home_model_hs_layout);
        // Assumes child i of the layout is the card for list item i.
        cards.getChildAt(i).findViewById(R.id.ccwb_home_model_app_plus_img).performClick();
        // The adapter updates the shared bean's checked field, and the test waits until that bean
        // reads true.
        idleUntil(() -> "true".equals(app.getChecked()));
        // The add is also announced by a broadcast carrying the action and the app id.
        Intent added = lastBroadcast();
        assertEquals("add", added.getStringExtra("action"));
        assertEquals(app.getId(), added.getStringExtra("ccwb_v5_cw_app_id"));

        // Binds again so the second click acts on a card built from the bean's new checked state;
        // this click must remove the app.
        cards = (ViewGroup) bind((RecyclerView.Adapter) adapter, 7).findViewById(R.id.ccwb_home_model_hs_layout);
        cards.getChildAt(i).findViewById(R.id.ccwb_home_model_app_plus_img).performClick();
        idleUntil(() -> "false".equals(app.getChecked()));
        assertEquals("del", lastBroadcast().getStringExtra("action"));
    }

    @Test
    public void newsRecommendRowLoadsAndChangesItsBatch() throws Throwable {
        List<DefaultListEntity.NewsListBean> rows = feed("11");
        AppCommonRecyclerAdapter adapter = new AppCommonRecyclerAdapter(activity, activity, rows, "11");
        final View row = bind((RecyclerView.Adapter) adapter, 3);
        final ViewGroup items = (ViewGroup) row.findViewById(R.id.ccwb_home_model_newsre_layout);
        // The batch appears only after binding, so the test waits for item views; loading also
        // stores a last-load time in shared preferences.
        idleUntil(() -> items.getChildCount() > 0);
        assertNotEquals("", SystemUtils.getSharedPreferences(activity, "cw_news_re_last_time"));
        final String first = ((TextView) items.getChildAt(0).findViewById(R.id.ccwb_home_model_title_tv)).getText().toString();
        tap(row, "换一批");
        // Waits until the first item shows a different title, so the server must return a
        // different batch on the second load.
        idleUntil(() -> items.getChildCount() > 0
                && !first.equals(((TextView) items.getChildAt(0).findViewById(R.id.ccwb_home_model_title_tv)).getText().toString()));
        items.getChildAt(0).performClick();
        Intent news = next();
        // After the change, the row's bean holds the new batch, so its first feedID is the id the
        // first item opens with.
        assertEquals(rows.get(3).getNewsReEntity().getListItems().get(0).getFeedID(), news.getStringExtra("cw_id"));
    }

    @Test
    public void unknownShowTypeIsShownAsNewsAndFunctionItemsOpenTheirScreens() {
        DefaultListEntity entity = JSONHelper.getObject("{\"newsList\":[{\"show_type\":\"poll\",\"id\":\"9\",\"title\":\"投票\","
                + "\"url\":\"http://news.example/x.html\",\"in_type\":\"url\",\"pic_path\":\"\",\"click_num\":\"1\"},"
                + "{\"show_type\":\"function\",\"list\":[{\"title\":\"扫一扫\",\"in_type\":\"ar\",\"pic_path\":\"\"},"
                + "{\"title\":\"小冰\",\"in_type\":\"msdialog\",\"pic_path\":\"\"},"
                + "{\"title\":\"小冰页\",\"in_type\":\"xiaoice\",\"url\":\"http://news.example/xi.html\",\"pic_path\":\"\"}]}]}",
                DefaultListEntity.class);
        AppCommonRecyclerAdapter adapter = new AppCommonRecyclerAdapter(activity, activity, entity.getNewsList());
        // The unknown row is tapped by its title and opens its url the way a news row does.
        tap(bind((RecyclerView.Adapter) adapter, 0), "投票");
        assertOpens("CommonWebActivity", "http://news.example/x.html");
        View function = bind((RecyclerView.Adapter) adapter, 1);
        tap(function, "扫一扫");
        assertOpens("CaptureActivity", null);
        tap(function, "小冰");
        assertOpens("XIConversationChatPage", null);
        tap(function, "小冰页");
        // This in_type passes its url under its own extra key rather than url, so only that extra
        // is checked.
        assertEquals("http://news.example/xi.html", next().getStringExtra("xilandingpage_mainpage_currentURL"));
    }
}
