/*
 * Checks NewsDetailActivity opened with the extras NewsPageIntent gives it: the article HTML and
 * its font size, related news, the reply rows, the page's JavaScript back call, favouriting,
 * sharing, joining an event and voting. The open helper waits for both the title and the reply
 * area to fill, since the screen loads them asynchronously. Favouriting shows the login round
 * trip: the screen starts login for a result, and after RESULT_OK is delivered the same button
 * stores the favourite. Writes are confirmed by reading the stub server back with post.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NewsDetailActivity as NewsPageIntent opens it: article, font size, related news, replies, favourite, share, join. */
public class NewsDetailActivityTest extends OldVersionTestCase {

    /**
     * reply_count "0" opens the article with no replies; the reply area still gets a row, so
     * waiting for a child there is safe.
     */
    private static NewsDetailActivity open(String id) throws Exception {
        Intent it = new Intent().putExtra("news_id", id).putExtra("news_Type", "1").putExtra("reply_count", "0");
        final NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, it).setup().get();
        waitFor(() -> ((TextView) view(a, R.id.news_detail_tv_title)).getText().length() > 0
                && ((LinearLayout) view(a, R.id.news_detail_layout_reply)).getChildCount() > 0);
        return a;
    }

    @Test
    public void showsTheArticleWithItsAssetsRelatedNewsAndNoReplies() throws Exception {
        // The font_size preference is set before opening, and the page CSS then holds
        // font-size:18px.
        SystemUtils.setSharedPreferences(RuntimeEnvironment.getApplication(), "font_size", "大");
        NewsDetailActivity a = open("1008");
        assertEquals("报名：周末亲子徒步活动", ((TextView) view(a, R.id.news_detail_tv_title)).getText().toString());
        // The article is loaded as an HTML string with a base URL, not as a page URL, so its
        // generated markup is read from that record.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view(a, R.id.news_detail_web_content)).getLastLoadDataWithBaseURL();
        for (String part : new String[] {"file:///android_asset/detail.css", "jquery-1.10.2.min.js", "SystemCall.js", "font-size:18px", "我要报名"}) {
            assertTrue(part, page.data.contains(part));
        }
        // no reply yet: the "no reply" row, which asks to log in first
        LinearLayout replies = view(a, R.id.news_detail_layout_reply);
        // The single child is the no-reply row.
        assertEquals(1, replies.getChildCount());
        replies.getChildAt(0).performClick();
        // No one is logged in here, so tapping that row goes to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        LinearLayout related = view(a, R.id.news_detail_layout_related);
        // Three related items are listed; the first opens another NewsDetailActivity with the same
        // news_Type "1".
        assertEquals(3, related.getChildCount());
        related.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("news_Type"));

        // Tapping the picture opens ShowPicActivity with the article's own id in news_ids.
        view(a, R.id.news_detail_img_pic).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowPicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1008", next.getStringExtra("news_ids"));
    }

    @Test
    public void thePagesBackCallClosesTheScreen() throws Exception {
        NewsDetailActivity a = open("1002");
        WebView web = view(a, R.id.news_detail_web_content);
        ((JavaScriptManage) shadowOf(web).getJavascriptInterface("Android")).commonBack();
        // Idling the main looper runs any work the bridge queued there before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void favouriteAsksToLogInThenIsStored() throws Exception {
        NewsDetailActivity a = open("1002");
        view(a, R.id.user_detail_btn_fav).performClick();
        Intent login = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn("1");
        // Delivering RESULT_OK against the same login intent completes the request the screen
        // made.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        view(a, R.id.user_detail_btn_fav).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Member 1's favourite list on the server now contains 1002.
        assertTrue(post("getNewsFavList.wb", "pagesize=5&pageindex=1&memberid=1").contains("\"id\":\"1002\""));
    }

    @Test
    public void sharesAndJoinsTheEventOfItsLink() throws Exception {
        logIn("1");
        NewsDetailActivity a = open("1008");
        // Sharing goes through a chooser; the wrapped intent's text carries the title and a link
        // with news_id=1008.
        view(a, R.id.user_detail_btn_sharp).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("报名：周末亲子徒步活动") && text.contains("news_id=1008"));

        WebView web = view(a, R.id.news_detail_web_content);
        // A link with action=true inside the article is caught by the WebViewClient and opens the
        // join form.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/join?action=true");
        Intent join = shadowOf(a).getNextStartedActivity();
        assertEquals(JoinActionActivity.class.getName(), join.getComponent().getClassName());

        final JoinActionActivity j = Robolectric.buildActivity(JoinActionActivity.class, join).setup().get();
        final EditText name = view(j, R.id.joinaction_edt_name);
        // The name is filled in asynchronously from the logged-in user, and the phone field with
        // it.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("13800000001", ((EditText) view(j, R.id.joinaction_edt_tel)).getText().toString());
        // Clearing the prefilled name shows that an empty name is refused with a toast.
        name.setText("");
        view(j, R.id.joinaction_btn_submit).performClick();
        assertEquals("请输入用户姓名", ShadowToast.getTextOfLatestToast());
        name.setText("王明");
        view(j, R.id.joinaction_btn_submit).performClick();
        waitFor(j::isFinishing);
        assertEquals("参加成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tapping one option submits the vote and swaps the radio layout for the results, where the
     * first option shows 81%; opening the same news again goes straight to the results.
     */
    @Test
    public void votesOnceAndThenShowsTheResults() throws Exception {
        NewsDetailActivity a = open("1001");
        final LinearLayout vote = view(a, R.id.news_detail_layout_vote);
        waitFor(() -> vote.getChildCount() > 0);
        LinearLayout options = vote.getChildAt(0).findViewById(R.id.vote_radio_layout_question);
        options.getChildAt(0).performClick();
        waitFor(() -> vote.getChildAt(0).findViewById(R.id.vote_result_layout_question) != null);
        View first = ((LinearLayout) vote.getChildAt(0).findViewById(R.id.vote_result_layout_question)).getChildAt(0);
        assertEquals("81%", ((TextView) first.findViewById(R.id.vote_result_tv_percent)).getText().toString());
        // a second visit shows the results straight away
        NewsDetailActivity again = open("1001");
        final LinearLayout vote2 = view(again, R.id.news_detail_layout_vote);
        waitFor(() -> vote2.getChildCount() > 0);
        assertTrue(vote2.getChildAt(0).findViewById(R.id.vote_result_layout_question) != null);
    }
}
