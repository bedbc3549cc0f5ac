/*
 * Drives a news search screen with two views: a three-column grid of hot keywords fetched when the
 * screen opens, and a paged result list for the typed keyword. A new search goes through
 * setOnRefresh's delayed handler message to updateListData, which fetches page 1 and binds a fresh
 * adapter. Scrolling to the bottom goes through onLoadMore to addListData, which fetches the next
 * page and adds it to the same list ahead of a trailing "foot" entry. The fields pageindex,
 * hasLoadMoreView, isLoadMore and searchSerial are shared by these paths, and searchSerial lets a
 * new search discard load-more replies still in flight. Each callback switches which of the grid,
 * list and no-data layouts is visible.
 */
package cn.torvenia.app.ui.activity.news;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.common.entity.DefaultListEntity.NewsListBean;
import cn.torvenia.app.common.entity.SearchHotKeyEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.RecyclerItemClickCallBack;
import cn.torvenia.app.ui.adapter.home.AppCommonRecyclerAdapter;
import cn.torvenia.app.ui.adapter.search.SearchHotKeyRecyclerAdapter;
import cn.torvenia.app.ui.base.CustomActivity;

import com.elvishew.xlog.XLog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import de.mateware.snacky.Snacky;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 新闻搜索Activity
 *
 */
public class NewsMoreActivity extends CustomActivity {

    /**
     * Fully qualified class name, kept in a public field.
     */
    public final String CCWB_TAG = NewsMoreActivity.class.getName();

    /**
     * Rebuilt by bindListView on every successful page-1 search; addListData only calls
     * notifyDataSetChanged on it, so it must already exist before a load-more reply arrives.
     */
    private AppCommonRecyclerAdapter appCommonRecyclerAdapter = null;

    private SearchHotKeyRecyclerAdapter searchHotKeyRecyclerAdapter = null;

    private boolean SEARCH_FLAG = true;

    /**
     * The injected view fields stay null until initView runs x.view().inject(this).
     */
    @ViewInject(R.id.ccwb_home_head_bar_search_edt)
    private EditText ccwb_home_head_bar_search_edt = null;

    @ViewInject(R.id.ccwb_search_close_tv)
    private TextView ccwb_search_close_tv = null;

    /**
     * Holds the hot keyword grid; shown while the search box is empty or no search has run.
     */
    @ViewInject(R.id.ccwb_search_grid_layout)
    private FrameLayout ccwb_search_grid_layout = null;

    @ViewInject(R.id.ccwb_common_grid)
    private RecyclerView ccwb_common_grid = null;

    /**
     * Holds the refresh layout and result list; it is swapped with the grid layout by the
     * listeners and bind methods.
     */
    @ViewInject(R.id.ccwb_search_list_layout)
    private FrameLayout ccwb_search_list_layout = null;

    @ViewInject(R.id.ccwb_common_refresh)
    private TwinklingRefreshLayout ccwb_common_refresh = null;

    @ViewInject(R.id.ccwb_common_list)
    private RecyclerView ccwb_common_list = null;

    @ViewInject(R.id.common_failure_tv_info)
    private TextView common_failure_tv_info = null;

    /**
     * Shows common_failure_tv_info's message when a search or the hot keyword request yields
     * nothing usable.
     */
    @ViewInject(R.id.ccwb_common_search_nodate_layout)
    private FrameLayout ccwb_common_search_nodate_layout = null;

    private ProgressDialog progressDialog;

    /**
     * Set by getHotKey's reply; the grid click callback reads names from its list by position.
     */
    private SearchHotKeyEntity searchHotKeyEntity;

    /**
     * Holds the current result list; page 1 replaces it and later pages are added to its news list
     * in place.
     */
    private DefaultListEntity defaultListEntity;

    /**
     * Created only by loginIF; onDestroy tries to unregister it.
     */
    private LoginReceiver loginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because injection looks the annotated views up
        // in it.
        setContentView(R.layout.ccwb_search_layout);
        initView();
    }

    /**
     * 工具条 文本改变监听器
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Clearing the box returns to the hot keyword grid; typing text alone starts no
            // search, only Enter or a keyword tap does.
            if (charSequence.toString().length() == 0) {
                ccwb_search_grid_layout.setVisibility(View.VISIBLE);
                ccwb_search_list_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Starts a search when Enter is pressed in the search box.
     */
    private View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only the key-down half of Enter is handled, so one press searches once; text
                // shorter than two characters, e.g. "a", only shows a toast, while "ab" searches.
                if (ccwb_home_head_bar_search_edt.getText().toString().length() < 2) {
                    Toast.makeText(NewsMoreActivity.this, "关键字必须大于2个字", Toast.LENGTH_LONG).show();
                } else {
                    // Hides the soft keyboard using the window token of the focused view before
                    // the list appears.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // startRefresh triggers refreshListenerAdapter.onRefresh, which runs the
                    // search and shows the header animation.
                    ccwb_common_refresh.startRefresh();
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText's own handling
            // still runs.
            return false;
        }
    };

    /**
     * Runs a search for a tapped hot keyword.
     */
    private RecyclerItemClickCallBack recyclerItemClickCallBack = new RecyclerItemClickCallBack() {
        @Override
        public void onItemClick(View mView, int pos) {
            try {
                ccwb_home_head_bar_search_edt.setText(searchHotKeyEntity.getList().get(pos).getName());
                // Places the cursor after the last character of the keyword just filled in.
                ccwb_home_head_bar_search_edt.setSelection(searchHotKeyEntity.getList().get(pos).getName().length());
                ccwb_search_grid_layout.setVisibility(View.GONE);
                ccwb_search_list_layout.setVisibility(View.VISIBLE);
                // Calls updateListData directly rather than startRefresh, so the search runs
                // without the header animation being started.
                updateListData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Triggers load-more when the list comes to rest at its last item after a downward scroll.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        // Records whether the latest scroll step moved the content downward.
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The cast holds because this listener is only attached to ccwb_common_list, which
            // initView gives a LinearLayoutManager.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 当不滚动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //获取最后一个完全显示的ItemPosition
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                // Example: 10 results plus the foot make 11 items, so load-more fires once
                // position 10 is fully visible.
                int totalItemCount = manager.getItemCount();
                // 判断是否滚动到底部，并且是向下滚动
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    //加载更多功能的代码
                    LogUtil.e("加载更多", "加载更多");
                    // isLoadMore stays true until addListData's reply is handled, so repeated idle
                    // events at the bottom start only one request.
                    if (!isLoadMore) {
                        isLoadMore = true;
                        onLoadMore();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //dy大于0 表示 向下滚动
            if (dy > 0) {
                // The last onScrolled call before the idle state decides the direction; an upward
                // or zero step blocks load-more.
                isSlidingToLast = true;
            } else {
                //dy小于等于0 表示 没有向下滚动
                isSlidingToLast = false;
            }
        }
    };

    /**
     * Called both by a pull gesture and by startRefresh from the Enter key.
     */
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            // Shows the list layout before the request returns, so the refresh header is visible
            // while loading.
            ccwb_search_list_layout.setVisibility(View.VISIBLE);
            ccwb_search_grid_layout.setVisibility(View.GONE);
            setOnRefresh();
        }
    };

    /**
     * Bound to the Looper of the thread that builds the activity, so updateListData runs on the UI
     * thread.
     */
    private Handler handlerRefresh = new Handler() {
        public void handleMessage(
                Message msg) {
            // Only message code 1 is acted on; setOnRefresh is its only sender.
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
            }
        }
    };

    /**
     * Same pattern as handlerRefresh, but code 1 runs addListData.
     */
    private Handler handlerLoadMore = new Handler() {
        public void handleMessage(
                Message msg) {
            switch (msg.what) {
                case 1:
                    addListData();
                    break;
            }
        }
    };

    /**
     * Page last requested; updateListData resets it to 1, addListData increments it before sending
     * and decrements it again when that page fails.
     */
    private int pageindex = 1;

    /**
     * True while the last element of the news list is the foot entry; the load-more code relies on
     * this before removing the last element.
     */
    private boolean hasLoadMoreView = true;

    /**
     * Guards against overlapping load-more requests; set by the scroll listener and cleared by
     * each addListData reply.
     */
    private boolean isLoadMore = false;

    private void initView() {
        // Must run first, since every view field used below is null until injected.
        x.view().inject(this);

        //获取新闻列表信息
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Lets the layout manager recycle its children when the list is detached from the window.
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ccwb_common_list.setLayoutManager(linearLayoutManager);
        ccwb_common_list.addOnScrollListener(onScrollListener);
        ProgressLayout headView = new ProgressLayout(this);
        ccwb_common_refresh.setHeaderView(headView);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        // The refresh layout's own load-more is off; paging is driven by onScrollListener instead.
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setFloatRefresh(true);

        //搜索热门关键词
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // The grid manager, built with three columns, also recycles its children on detach.
        gridLayoutManager.setRecycleChildrenOnDetach(true);
        ccwb_common_grid.setLayoutManager(gridLayoutManager);

        ccwb_home_head_bar_search_edt.setOnKeyListener(searchKeyListener);
        ccwb_home_head_bar_search_edt.addTextChangedListener(textWatcher);
        ccwb_search_close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The hot keyword request is asynchronous; the visibility lines below run before it
        // returns and bindGridView may change them later.
        getHotKey();

        ccwb_search_list_layout.setVisibility(View.GONE);
        ccwb_search_grid_layout.setVisibility(View.VISIBLE);
        ccwb_common_search_nodate_layout.setVisibility(View.GONE);
    }

    /**
     * 绑定新闻列表信息，适配器
     */
    private void bindListView() {
        // An empty page-1 result shows the no-data layout instead of replacing the adapter.
        if (defaultListEntity.getNewsList().size() > 0) {
            hasLoadMoreView = true;
            // The foot sentinel is appended to the parsed list itself, so it is the last element
            // the adapter is given and hasLoadMoreView matches it.
            defaultListEntity.getNewsList().add(getFootEntity());
            appCommonRecyclerAdapter =
                    new AppCommonRecyclerAdapter(this, this, defaultListEntity.getNewsList());
            ccwb_common_list.setAdapter(appCommonRecyclerAdapter);

            ccwb_search_grid_layout.setVisibility(View.GONE);
            ccwb_search_list_layout.setVisibility(View.VISIBLE);

            ccwb_common_search_nodate_layout.setVisibility(View.GONE);
        } else {
            // Reports the empty result twice: a warning snackbar and the no-data text.
            Snacky.builder()
                    .setActivty(this)
                    .setText("没有找到数据，换个关键词试试吧")
                    .warning()
                    .show();
            common_failure_tv_info.setText("没有找到数据，换个关键词试试吧");
            ccwb_search_grid_layout.setVisibility(View.GONE);
            ccwb_search_list_layout.setVisibility(View.GONE);
            ccwb_common_search_nodate_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定搜索热门关键词，添加适配器
     */
    private void bindGridView() {
        // With no hot keywords the no-data layout asks the user to type a search term.
        if (searchHotKeyEntity.getList().size() > 0) {
            searchHotKeyRecyclerAdapter
                    = new SearchHotKeyRecyclerAdapter(this, this, searchHotKeyEntity.getList(), recyclerItemClickCallBack);
            ccwb_common_grid.setAdapter(searchHotKeyRecyclerAdapter);
            ccwb_search_grid_layout.setVisibility(View.VISIBLE);
            ccwb_search_list_layout.setVisibility(View.GONE);

            ccwb_common_search_nodate_layout.setVisibility(View.GONE);
        } else {
            ccwb_search_grid_layout.setVisibility(View.GONE);
            ccwb_search_list_layout.setVisibility(View.GONE);

            ccwb_common_search_nodate_layout.setVisibility(View.VISIBLE);
            common_failure_tv_info.setText("请输入搜索条件");
        }
    }

    /**
     * 设置请求进度条
     */
    private void setProgressDialog() {
        // Builds a non-cancelable spinner dialog in the field; nothing here shows or dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取信息，请稍候");
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it keeps super.onDestroy() reachable.
        try {
            unregisterReceiver(loginReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 刷新数据
     */
    public void setOnRefresh() {
        // The runnable runs after 100 ms and only sends code 1, so updateListData runs from
        // handleMessage on the handler's thread.
        handlerRefresh.postDelayed(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handlerRefresh.sendMessage(msg);
            }
        }, 100);
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        // Same delayed two-step dispatch as setOnRefresh, ending in addListData.
        handlerLoadMore.postDelayed(new Runnable() {
            public void run() {

                Message msg = new Message();
                msg.what = 1;

                handlerLoadMore.sendMessage(msg);
            }
        }, 100);
    }

    /**
     * 获取加载更多Entity
     */
    private NewsListBean getFootEntity() {
        // Builds the sentinel entry whose show_type, id and in_type are all "foot"; the load-more
        // error path checks show_type to recognise it.
        NewsListBean newsListBean = new NewsListBean();
        newsListBean.setShow_type("foot");
        newsListBean.setId("foot");
        newsListBean.setIn_type("foot");
        return newsListBean;
    }

    /**
     * 刷新数据
     */
    private void updateListData() {
        // A new search always restarts at page 1.
        pageindex = 1;
        // Bumping the serial makes any addListData reply captured under the old value return
        // early.
        searchSerial++;

        String url = "http://api.news.example/api/AppApi/newsSearch.html";

        // The keyword is read from the box at send time, the channel id is sent empty, and the
        // admin flag and city come from shared preferences.
        RequestParams params = XutilsManage.configRequestParams(url, null, this);
        params.addBodyParameter("cw_keyword", ccwb_home_head_bar_search_edt.getText().toString());
        params.addBodyParameter("cw_channel_id", "");
        params.addBodyParameter("cw_page", "" + pageindex);
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
        params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(this, "city"));

        XLog.e(params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.json(result);
                try {
                    // A reply that fails to parse, or any exception in binding, lands in the catch
                    // and shows the busy snackbar.
                    defaultListEntity = JSONHelper.getObject(result, DefaultListEntity.class);
                    // A reply with no news list changes nothing on screen; only the refresh
                    // animation stops in onFinished.
                    if (defaultListEntity.getNewsList() != null) {
                        bindListView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                    Snacky.builder()
                            .setActivty(NewsMoreActivity.this)
                            .setText("服务器正忙，请稍候再试")
                            .error()
                            .show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.getMessage());
                // On a network failure the no-data layout is shown with the change-keyword
                // message.
                pageindex = 1;
                common_failure_tv_info.setText("没有找到数据，换个关键词试试吧");

                ccwb_search_grid_layout.setVisibility(View.GONE);
                ccwb_search_list_layout.setVisibility(View.GONE);
                ccwb_common_search_nodate_layout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, stopping the header animation whether or not
                // startRefresh began it.
                ccwb_common_refresh.finishRefreshing();
            }
        });

    }

    /**
     * Parsed reply of the latest load-more request; cleared before each send.
     */
    private DefaultListEntity addDefaultListEntity = null;

    /**
     * Incremented once per updateListData; load-more callbacks compare it with the value they
     * captured.
     */
    private int searchSerial = 0;

    /**
     * 增加列表数据
     */
    private void addListData() {
        // Incremented before sending, so the first load-more after a search asks for page 2.
        pageindex++;

        String url = "http://api.news.example/api/AppApi/newsSearch.html";

        RequestParams params = XutilsManage.configRequestParams(url, null, this);
        params.addBodyParameter("cw_keyword", ccwb_home_head_bar_search_edt.getText().toString());
        params.addBodyParameter("cw_channel_id", "");
        params.addBodyParameter("cw_page", "" + pageindex);
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
        params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(this, "city"));

        XLog.e(params);

        addDefaultListEntity = null;

        // Captures the serial at send time; example: sent with serial 3, the user searches again
        // making it 4, so the reply is discarded.
        final int serial = searchSerial;

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A stale reply still clears isLoadMore, or scrolling could never trigger
                // load-more again.
                if (serial != searchSerial) {
                    isLoadMore = false;
                    return;
                }
                XLog.json(result);
                // A parse failure here throws outside the try block, so the catch below does not
                // handle it.
                addDefaultListEntity = JSONHelper.getObject(result, DefaultListEntity.class);
                try {
                    // A non-empty page is added item by item keeping the foot last; an empty page
                    // means the end of the results.
                    if (addDefaultListEntity.getNewsList().size() > 0) {
                        for (int i = 0; i < addDefaultListEntity.getNewsList().size(); i++) {
                            // Each pass drops the trailing foot entry if there is one, appends one
                            // new item, then re-appends the foot, so the foot stays last. Example:
                            // [a, b, foot] plus page [c, d] becomes [a, b, c, foot] and then [a,
                            // b, c, d, foot].
                            if (hasLoadMoreView) {
                                defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                            }
                            defaultListEntity.getNewsList().add(addDefaultListEntity.getNewsList().get(i));
                            defaultListEntity.getNewsList().add(getFootEntity());
                            hasLoadMoreView = true;
                        }
                    } else {
                        XLog.e(hasLoadMoreView);
                        // The first empty page only drops the foot; a later empty page, with no
                        // foot left, shows the no-more-data snackbar instead.
                        if (hasLoadMoreView) {
                            hasLoadMoreView = false;
                            defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                        } else {
                            hasLoadMoreView = false;
                            Snacky.builder().setActivty(NewsMoreActivity.this).setText("没有更多数据了....").info()
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    XLog.e(e.toString());
                    Snacky.builder().setActivty(NewsMoreActivity.this).setText("没有更多数据了....").info().show();
                    // The failed page number is undone so the next load-more asks for the same
                    // page.
                    pageindex--;
                    // Removes the last element only when it is the foot sentinel, then marks that
                    // no foot remains.
                    if (defaultListEntity.getNewsList().get(defaultListEntity.getNewsList().size() - 1).getShow_type().equals("foot")) {
                        defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                    }
                    hasLoadMoreView = false;
                }
                // Runs after every non-stale success, including the empty and exception cases,
                // before isLoadMore is cleared.
                appCommonRecyclerAdapter.notifyDataSetChanged();
                isLoadMore = false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (serial != searchSerial) {
                    isLoadMore = false;
                    return;
                }
                // A network failure undoes the increment so the next attempt asks for the same
                // page.
                pageindex--;
                XLog.e(ex.getMessage());
                Snacky.builder().setActivty(NewsMoreActivity.this).setText("无法链接到服务器，请稍后再试").error().show();
                isLoadMore = false;
                // Drops the foot when present so the list ends at the last real item.
                if (hasLoadMoreView) {
                    hasLoadMoreView = false;
                    defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                } else {
                    hasLoadMoreView = false;
                }
                appCommonRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取搜索热门关键词
     */
    private void getHotKey() {
        // Sends only the parameters XutilsManage.configRequestParams sets up; no keyword is sent.
        RequestParams params = XutilsManage.configRequestParams("http://api.news.example/api/AppApi/newsSearchHot.html", null, this);
        XLog.e(params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.e(result);
                try {
                    searchHotKeyEntity = JSONHelper.getObject(result, SearchHotKeyEntity.class);
                    // A reply with no list leaves the initial grid and layout state unchanged.
                    if (searchHotKeyEntity.getList() != null) {
                        bindGridView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e("error", e.toString());
                    Snacky.builder()
                            .setActivty(NewsMoreActivity.this)
                            .setText("服务器正忙，请稍候再试")
                            .error()
                            .show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.toString());
                Snacky.builder()
                        .setActivty(NewsMoreActivity.this)
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();
            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onFinished() {
                // Also stops the refresh header, which may be running if a search started before
                // this reply arrived.
                ccwb_common_refresh.finishRefreshing();
            }
        });
    }

    private void loginIF() {
        // Registers for the login action; only senders holding Manifest.permission.APP_BROADCAST
        // can deliver to it.
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.torvenia.app.ui.login");
        registerReceiver(loginReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
    }

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.login")) {
                // An action extra of "login" passes the json extra to doLogin; any other value
                // closes the screen.
                if (intent.getStringExtra("action").equals("login")) {
                    String json = intent.getStringExtra("json");
                    doLogin(json);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Shows a success snackbar; the json argument is not read, and any exception from the snackbar
     * is printed.
     */
    private void doLogin(String json) {
        try {
            Snacky.builder()
                    .setActivty(this)
                    .setText("登录成功")
                    .success()
                    .show();
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }
}
