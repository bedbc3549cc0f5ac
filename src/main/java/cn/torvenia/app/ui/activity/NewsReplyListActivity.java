/*
 * Shows the paged replies for one news item, fetched by POST from a reply endpoint, with pull-down
 * to reload from page one and pull-up to append the next page. Both gestures pass through a
 * delayed Runnable that messages a Handler, and the Handler runs updateListData or addListData.
 * Those two share listEntity, listAdapter and pageIndex. Long-pressing a row opens a popup to copy
 * its text or to reply to that row. The write button and the popup reply both start ReplyActivity
 * with request code 100; a result of 100 puts the user's own reply at the top locally without
 * fetching again.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.ReplyEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.ReplyListAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsReplyListActivity extends CustomActivity {
    ImageView imgReply;
    /**
     * NID comes from the "news_id" extra and UID from the stored "user_id" preference. UID is read
     * again on every activity result, so a login done on another screen takes effect here.
     */
    String NID = "", UID = "";
    Intent intent;
    ListView listView;
    PullToRefreshListView pullListView;
    /**
     * layoutLoad is the loading placeholder and layoutnodata the empty-list placeholder; after a
     * load, at most one of them or the list is visible.
     */
    LinearLayout layoutLoad, layoutnodata;
    private View headView;
    /**
     * Backing list handed to the adapter: replaced on refresh and on a posted reply, appended to
     * in place on load-more.
     */
    List<ReplyEntity> listEntity;
    ReplyListAdapter listAdapter;
    /**
     * Rows per request, sent as "pagesize". pageIndex is 1-based: it is reset to 1 on refresh,
     * raised before each load-more request and lowered back if that request fails.
     */
    private int pageSiez = 5;
    private int pageIndex = 1;
    /**
     * Keeps the latest popup so the copy and reply handlers can dismiss it.
     */
    PopupWindow popPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_news_reply_list_layout);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        initHeadView();
        intent = this.getIntent();
        UID = SystemConfig.getSharedPreferences(this, "user_id");
        NID = intent.getStringExtra("news_id");
        pullListView = (PullToRefreshListView) findViewById(R.id.news_reply_lv_listview);
        layoutLoad = (LinearLayout) findViewById(R.id.page_loading);
        layoutnodata = (LinearLayout) findViewById(R.id.page_reply_null);
        imgReply = (ImageView) findViewById(R.id.write_reply_img_writeReply);
        // The pull-to-refresh widget wraps a plain ListView; the item listener and the header go
        // on that inner view.
        listView = pullListView.getRefreshableView();
        // BOTH enables both gestures, which lvRefreshListener routes to onRefresh (pull down) and
        // onLoadMore (pull up).
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(lvRefreshListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        // The header is attached here, before updateListData or addMyReply sets any adapter.
        this.listView.addHeaderView(this.headView);
        imgReply.setOnClickListener(onClickListener);
        // Starts the first load; the list stays empty until the delayed request returns.
        setRefresh();
    }

    private void initHeadView() {
        this.headView = this.getLayoutInflater().inflate(
                R.layout.light_reply_head_view, null);
    }

    /**
     * Empty reply_id and user_name make this a reply to the news item itself rather than to a row.
     * Unlike replyClickListener, it does not check UID first.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewsReplyListActivity.this,
                    ReplyActivity.class);
            intent.putExtra("news_id", NID);
            intent.putExtra("reply_id", "");
            intent.putExtra("user_name", "");
            startActivityForResult(intent, 100);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            onRefresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            onLoadMore();
        }
    };
    /**
     * Anchors the copy/reply popup on the pressed row. Returning false reports the long-press as
     * not consumed.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            createPopWin(view);
            return false;
        }
    };

    /**
     * A new popup is built for each long-press. Both buttons carry the row view as their tag, so
     * their handlers can read that row's TextViews.
     */
    private void createPopWin(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        View popup = LayoutInflater.from(this).inflate(
                R.layout.tools_popupwindow, null);
        ImageView imgCopy = (ImageView) popup.findViewById(R.id.tools_copy);
        ImageView imgReply = (ImageView) popup.findViewById(R.id.tools_reply);
        imgCopy.setTag(view);
        imgReply.setTag(view);
        imgCopy.setOnClickListener(copyClickListener);
        imgReply.setOnClickListener(replyClickListener);
        popPage = new PopupWindow(popup, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        // The background drawable lets outside touches and the back key dismiss the popup;
        // PopupWindow on older platforms ignores setOutsideTouchable without one.
        popPage.setBackgroundDrawable(new BitmapDrawable());
        popPage.setOutsideTouchable(true);
        popPage.setFocusable(true);
        int x = SystemConfig.dip2px(NewsReplyListActivity.this, 55.0F);
        // y is the row height plus 30 dp, so the negative offset lifts the popup from below the
        // row to 30 dp above its top. Example: a 120 px row at density 2 gives y = 120 + 60 = 180.
        int y = view.getBottom() - view.getTop() + SystemConfig.dip2px(NewsReplyListActivity.this, 30.0F);
        // The x offset is half of getWidth() less 55 dp; at density 2 that is getWidth()/2 − 110
        // px.
        popPage.showAsDropDown(view, this.getWidth() / 2 - x, -y);

    }

    /**
     * Copies the text of the row's user_detail_tv_content view, looked up inside the tagged row,
     * so each row layout must contain that id.
     */
    private View.OnClickListener copyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View view = (View) v.getTag();
            TextView tvContent = (TextView) view
                    .findViewById(R.id.user_detail_tv_content);
            SystemConfig.copyString(NewsReplyListActivity.this,
                    tvContent.getText().toString());
            Toast.makeText(NewsReplyListActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT)
                    .show();
            popPage.dismiss();
        }
    };

    /**
     * Needs a stored user id. reply_id and user_name are read from the row's id and nickname views
     * so the reply targets that row. The popup is dismissed in both branches.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!UID.equals("") && UID != null) {
                View view = (View) v.getTag();
                TextView tvName = (TextView) view
                        .findViewById(R.id.user_detail_tv_nickname);
                TextView tvID = (TextView) view
                        .findViewById(R.id.user_detail_tv_id);
                Intent intent = new Intent(NewsReplyListActivity.this,
                        ReplyActivity.class);
                intent.putExtra("news_id", NID);
                intent.putExtra("reply_id", tvID.getText().toString());
                intent.putExtra("user_name", tvName.getText().toString());
                startActivityForResult(intent, 100);
            } else {
                Toast.makeText(NewsReplyListActivity.this, "请先登录",
                        Toast.LENGTH_SHORT).show();
            }
            popPage.dismiss();
        }
    };

    /**
     * The worker thread only calls onRefresh, which posts to handlerRefresh. The request itself
     * therefore starts on the Handler's thread, the main thread that built this activity.
     * Exceptions are logged, not thrown.
     */
    public void setRefresh() {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    onRefresh();
                } catch (Exception e) {
                    Log.w("error", e.toString());
                }
            }
        };
        new Thread(run).start();
        pullListView.setRefreshing(false);
    }

    /**
     * Reloads from page 1, replaces listEntity and the adapter, then chooses between the list and
     * the empty placeholder.
     */
    private void updateListData() {
        HttpUtils http = new HttpUtils();
        // Reset so that the next load-more asks for page 2.
        pageIndex = 1;
        RequestParams params = new RequestParams();
        params.addBodyParameter("pagesize", "" + pageSiez);
        params.addBodyParameter("pageindex", "" + pageIndex);
        params.addBodyParameter("news_id", NID);
        String URL = String
                .format("http://app.example/ios/news2_0/getNewsReply.wb");
        Log.e("URL", URL);
        http.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<Object>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(NewsReplyListActivity.this, "网络不给力啊",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> arg0) {
                try {
                    Log.e("json", arg0.result.toString());
                    ReplyEntity reEntity = new ReplyEntity();
                    // A parse failure or a null result goes to the catch below, which hides the
                    // loader and shows the network toast.
                    listEntity = reEntity.getListEntity(arg0.result.toString());
                    listAdapter = new ReplyListAdapter(NewsReplyListActivity.this,
                            NewsReplyListActivity.this, listEntity);
                    listView.setAdapter(listAdapter);
                    // With zero rows the list is hidden and the no-data layout shown; otherwise
                    // the list is shown.
                    if (listEntity.size() == 0) {
                        layoutLoad.setVisibility(View.GONE);
                        layoutnodata.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        layoutLoad.setVisibility(View.GONE);
                        layoutnodata.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Log.e("HTTPERROR", e.toString());
                    layoutLoad.setVisibility(View.GONE);
                    Toast.makeText(NewsReplyListActivity.this, "网络不给力啊",
                            Toast.LENGTH_SHORT).show();
                }
                pullListView.onRefreshComplete();
            }
        });
    }

    /**
     * Fetches the next page and appends its rows to listEntity in place, then notifies the
     * existing adapter. pageIndex goes up before sending and down on HTTP or parse failure, so a
     * retry asks for the same page. Example: at pageIndex 3, a failed pull-up sends page 4 and
     * leaves pageIndex at 3.
     */
    private void addListData() {
        HttpUtils http = new HttpUtils();
        pageIndex++;
        RequestParams params = new RequestParams();
        params.addBodyParameter("pagesize", "" + pageSiez);
        params.addBodyParameter("pageindex", "" + pageIndex);
        params.addBodyParameter("news_id", NID);
        String URL = String
                .format("http://app.example/ios/news2_0/getNewsReply.wb");
        Log.e("URL", URL);
        http.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<Object>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                pageIndex--;
                Toast.makeText(NewsReplyListActivity.this, "网络不给力啊",
                        Toast.LENGTH_SHORT).show();
                pullListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> arg0) {
                ReplyEntity reEntity = new ReplyEntity();
                try {
                    Log.e("json", arg0.result.toString());
                    ArrayList<ReplyEntity> list = new ArrayList<ReplyEntity>();
                    list = reEntity.getListEntity(arg0.result.toString());
                    // Rows are appended in server order after the existing ones. If no refresh has
                    // set listEntity yet, the add throws and the catch rolls pageIndex back.
                    for (int i = 0; i < list.size(); i++) {
                        listEntity.add(list.get(i));
                    }
                } catch (Exception e) {
                    Log.e("HTTPERROR", e.toString());
                    pageIndex--;
                }
                // The adapter is still null until a refresh or a posted reply creates one.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                pullListView.onRefreshComplete();
            }
        });
    }

    /**
     * Waits 1 s and then sends what = 1 to handlerRefresh, which runs updateListData.
     */
    public void onRefresh() {
        handlerRefresh.postDelayed(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handlerRefresh.sendMessage(msg);
            }

        }, 1000);
    }

    /**
     * Same pattern with a 2 s delay; handlerLoadMore then runs addListData.
     */
    public void onLoadMore() {
        handlerLoadMore.postDelayed(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handlerLoadMore.sendMessage(msg);
            }

        }, 2000);
    }

    /**
     * Only what == 1 starts a reload; other codes are ignored.
     */
    private Handler handlerRefresh = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Only what == 1 starts a page append; other codes are ignored.
     */
    private Handler handlerLoadMore = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addListData();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read again before anything else, so that addMyReply stamps the user who is stored now.
        UID = SystemConfig.getSharedPreferences(this, "user_id");
        // Only request 100 with result code 100 adds a reply, and data must carry "reply_info" in
        // that case.
        if (resultCode == 100 && requestCode == 100) {
            addMyReply(data.getStringExtra("reply_info"));
        }
    }

    /**
     * Builds a local entry for the just-posted text, timed now as "yyyy-MM-dd HH:mm:ss", with the
     * server-side fields left as empty strings. It puts the entry first in a new list and swaps in
     * that list and a new adapter. The list is forced visible even when it was empty before.
     */
    private void addMyReply(String info) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ReplyEntity re = new ReplyEntity();
        re.setId("");
        re.setReplyinfo(info);
        re.setMemberid(UID);
        re.setUserName(SystemConfig.getSharedPreferences(this, "user_loginname"));
        re.setReply_contnet("");
        re.setReplyTime(sdf.format(new Date()));
        re.setReplyid("");
        re.setReply_userhead("");
        re.setReply_nickname("");
        re.setReply_memberid("");
        // The new reply goes in first so it shows at the top. A null listEntity, before any load,
        // gives a one-item list.
        ArrayList<ReplyEntity> list = new ArrayList<ReplyEntity>();
        list.add(re);
        if (listEntity != null) {
            for (int i = 0; i < listEntity.size(); i++) {
                list.add(listEntity.get(i));
            }
        }
        this.listView.setVisibility(View.VISIBLE);
        this.layoutLoad.setVisibility(View.GONE);
        this.layoutnodata.setVisibility(View.GONE);
        listEntity = list;
        this.listAdapter = new ReplyListAdapter(NewsReplyListActivity.this,
                NewsReplyListActivity.this, listEntity);
        this.listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }
}
