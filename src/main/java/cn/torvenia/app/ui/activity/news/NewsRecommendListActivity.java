/*
 * Shows a paged news list for the channel id passed in the "cw_id" intent extra. On create it
 * injects the views, sets up pull-to-refresh and a vertical RecyclerView, shows any cached JSON
 * for that id, then requests page 1 by POST. A good page-1 response is cached and rebuilds the
 * adapter. Scrolling down to the bottom fetches the next page and inserts it before a footer
 * entry. Refresh and load-more each run through a Handler after a 100 ms delay, and both share
 * defaultListEntity, pageindex, hasLoadMoreView and isLoadMore.
 */
package cn.torvenia.app.ui.activity.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.CacheDao;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.news.NewsAppCommonRecyclerAdapter;
import cn.torvenia.app.ui.base.CustomActivity;

import com.elvishew.xlog.XLog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @description :新闻更多列表
 */
public class NewsRecommendListActivity extends CustomActivity {


    public final String CCWB_TAG = NewsRecommendListActivity.class.getName();

    @ViewInject(R.id.ccwb_common_title_bar_tv_title)
    private TextView ccwb_common_title_bar_tv_title;

    /**
     * Only pull-down refresh is enabled on this layout; the scroll listener below handles paging
     * instead of the layout's own load-more.
     */
    @ViewInject(R.id.ccwb_common_refresh)
    private TwinklingRefreshLayout ccwb_common_refresh;
    @ViewInject(R.id.ccwb_common_list)
    private RecyclerView ccwb_common_list;
    @ViewInject(R.id.common_layout_load)
    private FrameLayout common_layout_load;
    @ViewInject(R.id.ccwb_common_fail_layout)
    private FrameLayout ccwb_common_fail_layout;
    /**
     * Created only in bindView, and only when the list is non-empty; the load-more callbacks
     * notify this adapter after changing the list.
     */
    private NewsAppCommonRecyclerAdapter appCommonRecyclerAdapter = null;


    /**
     * The list shown by the adapter; while hasLoadMoreView is true its last entry is the footer
     * from getFootEntity.
     */
    private DefaultListEntity defaultListEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_news_more_layout);
        initView();
    }

    /**
     * Sent as cw_type and used in the cache key "channel_list_" + id, so it must be read before
     * offLineData runs.
     */
    private String cw_app_id = "";

    private void initView() {
        cw_app_id = getIntent().getStringExtra("cw_id");

        // Injection fills the @ViewInject fields, so it must come before any of them is used
        // below.
        x.view().inject(this);
        ccwb_common_title_bar_tv_title.setText("新闻列表");
        ProgressLayout headerView = new ProgressLayout(this);
        ccwb_common_refresh.setHeaderView(headerView);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setFloatRefresh(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setRecycleChildrenOnDetach(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ccwb_common_list.setLayoutManager(mLayoutManager);
        ccwb_common_list.addOnScrollListener(onScrollListener);

        // The loading overlay stays visible until bindView or an empty network response hides it.
        common_layout_load.setVisibility(View.VISIBLE);
        // Cached data is bound first so something shows before the network answers; updateListData
        // then replaces it if page 1 parses.
        offLineData();
        updateListData();
    }

    /**
     * Adds the footer to the entity's own list and builds a new adapter over it. An empty list
     * gets no footer or adapter, but the overlay is hidden either way. The raw response string is
     * cached, so cached JSON never holds the footer.
     */
    private void bindView() {
        if (defaultListEntity.getNewsList().size() > 0) {
            hasLoadMoreView = true;
            defaultListEntity.getNewsList().add(getFootEntity());
            appCommonRecyclerAdapter = new NewsAppCommonRecyclerAdapter(this, this, defaultListEntity.getNewsList());
            ccwb_common_list.setAdapter(appCommonRecyclerAdapter);
        }
        common_layout_load.setVisibility(View.GONE);
    }


    /**
     * 下拉刷新
     */
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            setOnRefresh();
        }
    };

    /**
     * Tracks whether the last scroll moved down. When scrolling stops, it starts a load only if
     * the last fully visible item is the last item and the user was moving down.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        boolean isSlidingToLast = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 0 is RecyclerView.SCROLL_STATE_IDLE. With 20 news items plus the footer,
            // totalItemCount is 21, so a load starts when position 20 is fully visible.
            if (newState == 0) {
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // 当前RecyclerView的所有子项个数
                int totalItemCount = layoutManager.getItemCount();
                if (lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                    LogUtil.e("加载更多", "加载更多");
                    // isLoadMore blocks overlapping page requests until the addListData callbacks
                    // clear it.
                    if (isLoadMore == false) {
                        isLoadMore = true;
                        onLoadMore();
                    }
                }
            }
        }
    };

    /**
     * 下拉刷新处理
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
     * The delayed runnable sends what=1 to handlerRefresh, whose handleMessage calls
     * updateListData.
     */
    public void setOnRefresh() {
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }

    /**
     * 加载更多处理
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
    /**
     * The page last requested. updateListData resets it to 1, addListData raises it before
     * sending, and a failed load lowers it again.
     */
    private int pageindex = 1;
    /**
     * True while the list ends with the footer entry; the add and remove logic in addListData
     * depends on this.
     */
    private boolean hasLoadMoreView = true;
    private boolean isLoadMore = false;

    /**
     * Same delayed path as setOnRefresh, but handlerLoadMore ends in addListData.
     */
    public void onLoadMore() {
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 100);
    }

    /**
     * Builds the footer entry with show_type, id and in_type all set to "foot"; addListData's
     * catch block finds it by show_type.
     */
    private DefaultListEntity.NewsListBean getFootEntity() {
        DefaultListEntity.NewsListBean defaultListEntity = new DefaultListEntity.NewsListBean();
        defaultListEntity.setShow_type("foot");
        defaultListEntity.setId("foot");
        defaultListEntity.setIn_type("foot");
        return defaultListEntity;
    }

    /**
     * Keeps one row per channel id: it updates the row if the id is found, or creates it. Database
     * errors are printed and ignored.
     */
    private void saveCache(String result) {
        try {
            CacheDao cacheDao = XutilsManage.getDbManager().selector(CacheDao.class)
                    .where("cacheId", "=", "channel_list_" + cw_app_id).findFirst();
            if (cacheDao != null) {
                cacheDao.setJson(result);
            } else {
                cacheDao = new CacheDao();
                cacheDao.setJson(result);
                cacheDao.setCacheId("channel_list_" + cw_app_id);
            }
            XutilsManage.getDbManager().saveOrUpdate(cacheDao);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called at start and after a failed refresh with no network. With no cached row it does
     * nothing, so the loading overlay stays up.
     */
    private void offLineData() {
        try {
            CacheDao cacheDao = XutilsManage.getDbManager().selector(CacheDao.class)
                    .where("cacheId", "=", "channel_list_" + cw_app_id).findFirst();
            if (cacheDao != null) {
                String json = cacheDao.getJson();
                //新闻列表解析
                defaultListEntity = JSONHelper.getObject(json, DefaultListEntity.class);
                bindView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新闻列表获取
     */
    private void updateListData() {
        // A refresh always restarts from page 1 and replaces the whole list instead of merging it.
        pageindex = 1;
        String url_ = "http://api.news.example/api/AppApi/moreNewsRecommendList.html";
        RequestParams params = XutilsManage.configRequestParams(url_, null, this);
        params.addBodyParameter("cw_type", cw_app_id);
        params.addBodyParameter("cw_page", pageindex + "");
        // The admin flag is read from shared preferences under "ccwb_v5_isadmin" and sent
        // unchanged.
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
        XLog.e(params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    //新闻列表解析
                    DefaultListEntity entity = JSONHelper.getObject(result, DefaultListEntity.class);
                    // A response with a non-null list is cached and bound even when that list is
                    // empty; bindView then leaves the existing adapter in place.
                    if (entity != null && entity.getNewsList() != null) {
                        saveCache(result);
                        defaultListEntity = entity;
                        bindView();
                    } else {
                        common_layout_load.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.getMessage());
                // Falls back to the cache only when SystemUtils.checkNet reports no connection;
                // otherwise the current list stays as it is.
                pageindex = 1;
                if (!SystemUtils.checkNet(NewsRecommendListActivity.this, NewsRecommendListActivity.this)) {
                    offLineData();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished stops the refresh spinner whether the request succeeded or failed.
                ccwb_common_refresh.finishRefreshing();
            }
        });
    }

    /**
     * Holds the page parsed by addListData's onSuccess; it is cleared to null before each request.
     */
    private DefaultListEntity addDefaultListEntity = null;

    /**
     * 加载下一页数据
     */
    private void addListData() {

        // The page number goes up before the request; onError and the onSuccess catch block lower
        // it again, so a retry asks for the same page.
        pageindex = pageindex + 1;
        String url_ = "http://api.news.example/api/AppApi/moreNewsRecommendList.html";
        final RequestParams params = XutilsManage.configRequestParams(url_, null, this);
        params.addBodyParameter("cw_type", cw_app_id);
        params.addBodyParameter("cw_page", pageindex + "");
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
        try {
            // cw_time comes from the page-1 entity; the try block lets the request go out without
            // it if nothing has been loaded yet.
            params.addBodyParameter("cw_time", defaultListEntity.getCw_time());
        } catch (Exception e) {
            e.printStackTrace();
        }
        XLog.e(params);
        addDefaultListEntity = null;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //新闻列表解析
                addDefaultListEntity = JSONHelper.getObject(result, DefaultListEntity.class);
                try {
                    // If parsing gave null or a null list, this throws and goes to the catch
                    // block, which ends paging.
                    if (addDefaultListEntity.getNewsList().size() > 0) {
                        for (int i = 0; i < addDefaultListEntity.getNewsList().size(); i++) {
                            // Each new item goes in just before the footer: remove the footer if
                            // there is one, add the item, add the footer again. The footer stays
                            // last, e.g. [a, b, foot] plus page [c, d] gives [a, b, c, foot], then
                            // [a, b, c, d, foot].
                            if (hasLoadMoreView)
                                defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                            // hasLoadMoreView is set true after the first item, so from then on
                            // each pass removes the footer it just added.
                            defaultListEntity.getNewsList().add(addDefaultListEntity.getNewsList().get(i));
                            defaultListEntity.getNewsList().add(getFootEntity());
                            hasLoadMoreView = true;
                        }
                    } else {
                        // For an empty page, the footer is removed only once, and both branches
                        // show the same "no more data" toast.
                        XLog.e(hasLoadMoreView);
                        if (hasLoadMoreView) {
                            hasLoadMoreView = false;
                            defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                            Toast.makeText(NewsRecommendListActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                        } else {
                            hasLoadMoreView = false;
                            Toast.makeText(NewsRecommendListActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    XLog.e(e.toString());
                    Toast.makeText(NewsRecommendListActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                    // Besides the toast, the page is rolled back, and the last entry is removed
                    // only when its show_type is "foot"; paging is then marked as ended.
                    pageindex = pageindex - 1;
                    if (defaultListEntity.getNewsList()
                            .get(defaultListEntity.getNewsList().size() - 1).getShow_type().equals("foot"))
                        defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                    hasLoadMoreView = false;
                }
                // The adapter is notified after every onSuccess outcome, and isLoadMore is cleared
                // so a later scroll can load again.
                appCommonRecyclerAdapter.notifyDataSetChanged();
                isLoadMore = false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back the page, shows a connection-error toast, and drops the footer if one
                // is shown. A later successful page adds the footer back, because the insert loop
                // sets hasLoadMoreView again.
                pageindex = pageindex - 1;
                XLog.e(ex.getMessage());
                Toast.makeText(NewsRecommendListActivity.this, "无法链接到服务器，请稍后再试", Toast.LENGTH_SHORT).show();
                isLoadMore = false;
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
}
