/*
 * Checks NewsPageIntent.initNewsList, which takes a list item and a news type string and starts
 * the screen for that type from the given activity. The tests fetch real list items from the stub
 * server, collect them by id, then route each through a plain Activity and read back the started
 * intent. Type 1 also records the item in the LookNewsDao table, checked through
 * CustomApplication.db.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.torvenia.app.common.dao.LookNewsDao;
import cn.torvenia.app.common.entity.LiveEntity;
import cn.torvenia.app.common.entity.NewsListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.view.NewsPageIntent;

import com.lidroid.xutils.db.sqlite.Selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** ui.view.NewsPageIntent: a list item opens the screen of its news type. */
public class NewsPageIntentTest extends OldVersionTestCase {

    /**
     * The activity NewsPageIntent starts screens from; only the routing test sets it, before its
     * first call to open.
     */
    private Activity list;

    /**
     * Routes one item and returns the intent it started on list.
     */
    private Intent open(Object item, String type) {
        new NewsPageIntent().initNewsList(item, type, list);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void routesEachNewsTypeToItsScreen() throws Exception {
        list = Robolectric.setupActivity(Activity.class);
        Map<String, NewsListEntity> news = new HashMap<String, NewsListEntity>();
        // Items from several channels go into one map keyed by id, so each later lookup can name a
        // news id directly; an id seen twice keeps its last entry.
        for (String column : new String[] {"1", "2", "3", "4", "7"}) {
            for (NewsListEntity n : new NewsListEntity().getListEntity(post("getNewsList.wb", "pagesize=20&pageindex=1&channelid=" + column))) {
                news.put(n.getId(), n);
            }
        }
        // Type 1 opens NewsDetailActivity with the item's id and also stores a LookNewsDao row
        // with newsid 1001.
        Intent it = open(news.get("1001"), "1");
        assertEquals(NewsDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("1001", it.getStringExtra("news_id"));
        assertNotNull(CustomApplication.db.findFirst(Selector.from(LookNewsDao.class).where("newsid", "=", "1001")));

        // Type 2 opens NewWebDetailActivity with a detail URL whose cw_id is the news id.
        it = open(news.get("1007"), "2");
        assertEquals(NewWebDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("http://news.example/apppage/AppNews/detail.html?cw_id=1007", it.getStringExtra("news_url"));

        // Type 8 opens ShowPicActivity with the id in news_ids.
        it = open(news.get("1009"), "8");
        assertEquals(ShowPicActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("1009", it.getStringExtra("news_ids"));

        // Type 4 opens TopicActivity and type 9 opens NianYeFanWebDetailActivity.
        assertEquals(TopicActivity.class.getName(), open(news.get("1011"), "4").getComponent().getClassName());
        assertEquals(NianYeFanWebDetailActivity.class.getName(), open(news.get("1013"), "9").getComponent().getClassName());

        // Lives come from the channelid=5 list as LiveEntity items; type 3 opens
        // LiveDetailActivity with the live's id 1012.
        List<LiveEntity> lives = new LiveEntity().getListEntity(post("getNewsList.wb", "pagesize=10&pageindex=1&channelid=5"));
        it = open(lives.get(0), "3");
        assertEquals(LiveDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("1012", it.getStringExtra("news_id"));
    }

    /**
     * The web news screen loads the news_url it is given unchanged, and its reply button opens
     * NewsReplyListActivity for the same news id.
     */
    @Test
    public void webNewsShowsItsPageAndOpensReplies() throws Exception {
        Intent it = new Intent().putExtra("news_url", "http://news.example/apppage/AppNews/detail.html?cw_id=1007")
                .putExtra("news_id", "1007").putExtra("reply_count", "0");
        NewWebDetailActivity a = Robolectric.buildActivity(NewWebDetailActivity.class, it).setup().get();
        WebView web = view(a, R.id.web_detail_content);
        assertEquals("http://news.example/apppage/AppNews/detail.html?cw_id=1007", shadowOf(web).getLastLoadedUrl());
        view(a, R.id.user_detail_btn_reply).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsReplyListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1007", next.getStringExtra("news_id"));
    }
}
