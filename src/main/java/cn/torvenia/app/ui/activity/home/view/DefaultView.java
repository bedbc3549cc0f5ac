/*
 * Builds a news-channel list view on first request, first showing the channel's cached page from
 * the local database and then asking the server for page 1. A page-1 response that parses with a
 * news list is stored as the channel's cache row and bound to a new adapter, with a synthetic
 * "foot" item appended to the list. Pull-to-refresh and reaching the bottom while scrolling down
 * each post a 100 ms delayed message to a Handler, which then calls updateListData or addListData.
 * Shared state: defaultListEntity holds the list handed to the adapter, pageindex is the last
 * requested page, isLoadMore stops overlapping page loads, and hasLoadMoreView records whether a
 * footer was added.
 */
package cn.torvenia.app.ui.activity.home.view;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.CacheDao;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.home.AppCommonRecyclerAdapter;
import cn.torvenia.app.ui.custom.head.CcwbHeaderView;

import com.elvishew.xlog.XLog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 频道新闻列表视图：下拉刷新、滑动到底部加载更多，并缓存第一页数据供离线显示
 */
public class DefaultView {
    private FragmentActivity activity;
    private View view;
    private CcwbHeaderView pull_head_view;

    /**
     * Only stores its arguments; the layout and requests start on the first getView call.
     * cw_app_id is sent as the channel id and forms the cache key "channel_list_" + cw_app_id.
     */
    public DefaultView(FragmentActivity activity, String cw_app_id) {
        this.activity = activity;
        this.cw_app_id = cw_app_id;
    }

    /**
     * Lazy: the first call inflates the layout and starts the cache read and the page-1 request,
     * and later calls return that same view.
     */
    public View getView() {
        if (view == null)
            initView();
        return view;
    }

    //列表

    private RecyclerView ccwb_common_list;
    private TwinklingRefreshLayout ccwb_common_refresh;
    private FrameLayout common_layout_load;
    private FrameLayout ccwb_common_fail_layout;
    /**
     * Field initializers run before the constructor body, so this "" is always replaced by the
     * constructor argument.
     */
    private String cw_app_id = "";

    private void initView() {
        view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_default_fragment, null);
        ccwb_common_list = (RecyclerView) view.findViewById(R.id.ccwb_common_list);
        ccwb_common_refresh = (TwinklingRefreshLayout) view.findViewById(R.id.ccwb_common_refresh);
        common_layout_load = (FrameLayout) view.findViewById(R.id.common_layout_load);
        ccwb_common_fail_layout = (FrameLayout) view.findViewById(R.id.ccwb_common_fail_layout);

        ProgressLayout headView = new ProgressLayout(activity);
        ccwb_common_refresh.setHeaderView(headView);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        // The layout's built-in load-more is off because paging is driven by onScrollListener
        // instead.
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setFloatRefresh(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ccwb_common_list.setLayoutManager(linearLayoutManager);
        ccwb_common_list.addOnScrollListener(onScrollListener);
        // The cached page is shown at once. If the network request then succeeds, bindView
        // replaces the adapter with fresh data.
        offLineData();
        updateListData();
    }

    private AppCommonRecyclerAdapter appCommonRecyclerAdapter = null;
    private DefaultListEntity defaultListEntity;

    /**
     * Requires defaultListEntity and its news list to be non-null. An empty list binds nothing.
     * Otherwise a "foot" item is appended to the list itself and a new adapter is set, so each
     * call replaces the previous adapter.
     */
    private void bindView() {
        if (defaultListEntity.getNewsList().size() > 0) {
            hasLoadMoreView = true;
            defaultListEntity.getNewsList().add(getFootEntity());
            appCommonRecyclerAdapter = new AppCommonRecyclerAdapter(activity, activity, defaultListEntity.getNewsList(), cw_app_id);
            ccwb_common_list.setAdapter(appCommonRecyclerAdapter);
        }
    }


    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            setOnRefresh();
        }
    };

    /**
     * A no-argument Handler uses the Looper of the thread that creates this object. Only what == 1
     * triggers a reload, and other codes are ignored.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
            }
        }
    };

    private Handler handlerLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addListData();
                    break;
            }
        }
    };

    /**
     * Public entry for a refresh. The runnable fires after 100 ms and sends what = 1 to the same
     * handler, so updateListData runs on that handler's thread.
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
     * Same delayed two-step path as setOnRefresh, ending in addListData.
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
     * addListData finds the footer only by show_type "foot", so a real item must not carry that
     * show_type.
     */
    private DefaultListEntity.NewsListBean getFootEntity() {
        DefaultListEntity.NewsListBean newsListBean = new DefaultListEntity.NewsListBean();
        newsListBean.setShow_type("foot");
        newsListBean.setId("foot");
        newsListBean.setIn_type("foot");
        return newsListBean;
    }

    /**
     * One row per channel: an existing row keyed by cacheId gets the new JSON, otherwise a new row
     * is created. Database errors are printed and dropped, so a cache failure never blocks the
     * display.
     */
    private void saveCache(String result) {
        try {
            CacheDao cacheDao = XutilsManage.getDbManager().selector(CacheDao.class).where("cacheId", "=", "channel_list_" + cw_app_id).findFirst();
            if (cacheDao != null) {
                cacheDao.setJson(result);
            } else {
                cacheDao = new CacheDao();
                cacheDao.setJson(result);
                cacheDao.setCacheId("channel_list_" + cw_app_id);
            }
            XutilsManage.getDbManager().saveOrUpdate(cacheDao);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at startup and when a request fails with no network. If no cache row exists, nothing
     * is bound.
     */
    private void offLineData() {
        try {
            CacheDao cacheDao = XutilsManage.getDbManager().selector(CacheDao.class).where("cacheId", "=", "channel_list_" + cw_app_id).findFirst();
            if (cacheDao != null) {
                String result = cacheDao.getJson();
                defaultListEntity = JSONHelper.getObject(result, DefaultListEntity.class);
                bindView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1-based page number. It is reset to 1 on refresh and raised before each load-more, then
     * lowered again on failure, so the failed page is asked for next time. For example, if page 3
     * fails, pageindex returns to 2 and the next scroll requests 3 again.
     */
    private int pageindex = 1;

    private void updateListData() {
        // A refresh always restarts paging from the first page.
        pageindex = 1;
        String url = "http://news.example/api/AppApi/getNewsList.html";
        RequestParams requestParams = XutilsManage.configRequestParams(url, null, activity);
        requestParams.addBodyParameter("cw_channel_id", cw_app_id);
        requestParams.addBodyParameter("cw_page", pageindex + "");
        requestParams.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
        requestParams.addBodyParameter("cw_city", (SystemUtils.getSharedPreferences(activity, "city")));

        XLog.e(requestParams);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.json(result);
                try {
                    // The raw JSON is cached only after it parses into a news list, so a bad
                    // response leaves the offline copy untouched.
                    defaultListEntity = JSONHelper.getObject(result, DefaultListEntity.class);
                    if (defaultListEntity.getNewsList() != null) {
                        saveCache(result);
                        bindView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.getMessage());
                pageindex = 1;
                // The cached copy is restored only when checkNet reports no connection. A server
                // error while online keeps the list as it is.
                if (!SystemUtils.checkNet(activity, activity)) {
                    //没有网络 历史数据
                    offLineData();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Placed in onFinished so the refresh header closes after success, error or cancel
                // alike.
                ccwb_common_refresh.finishRefreshing();

            }
        });
    }

    //滑动加载更多
    //1.加载更多TAG 2.请求状态 3.请求结果
    private boolean hasLoadMoreView = true;
    /**
     * Set by the scroll listener before a page load. It is cleared at the end of addListData's
     * onSuccess and onError, so a second scroll to the bottom meanwhile starts no request.
     */
    private boolean isLoadMore = false;
    private DefaultListEntity addDefaultListEntity = null;
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        // Holds the direction of the latest onScrolled call: true only if the last dy was
        // positive, meaning a downward scroll.
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 最后一个完全可见的item位置
                int lastVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
                int itemCount = manager.getItemCount();
                // The footer counts as an item. For example, with 20 news items plus the footer,
                // itemCount is 21, and the load is triggered when position 20 is fully visible
                // after a downward scroll.
                if (lastVisibleItemPosition == (itemCount - 1) && isSlidingToLast) {
                    LogUtil.e("加载更多", "加载更多");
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
            // dy>0 ?down : up
            if (dy > 0)
                isSlidingToLast = true;
            else
                isSlidingToLast = false;
        }
    };

    /**
     * Page requests also send cw_time from the page-1 entity. If that entity or its value is
     * missing, the exception is caught and cw_time is left out.
     */
    private void addListData() {
        pageindex += 1;
        String url = "http://news.example/api/AppApi/getNewsList.html";
        RequestParams requestParams = XutilsManage.configRequestParams(url, null, activity);
        requestParams.addBodyParameter("cw_channel_id", cw_app_id);
        requestParams.addBodyParameter("cw_page", pageindex + "");
        requestParams.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
        requestParams.addBodyParameter("cw_city", (SystemUtils.getSharedPreferences(activity, "city")));
        try {
            requestParams.addBodyParameter("cw_time", defaultListEntity.getCw_time());
        } catch (Exception e) {
            e.printStackTrace();
        }
        XLog.e(requestParams);
        addDefaultListEntity = null;
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                addDefaultListEntity = JSONHelper.getObject(result, DefaultListEntity.class);
                try {
                    // A null or empty news list goes to the else branch or the catch, and both
                    // show the "no more data" toast.
                    if (addDefaultListEntity.getNewsList().size() > 0) {
                        //ready to repace end with first
                        for (int i = 0; i < addDefaultListEntity.getNewsList().size(); i++) {
                            // Each pass drops the trailing "foot" entry if present, appends one new item and
                            // re-adds "foot", so the footer always stays last. For example, [a, b,
                            // foot] plus [c, d] becomes [a, b, c, foot], then [a, b, c, d, foot].
                            if (!defaultListEntity.getNewsList().isEmpty() && "foot".equals(defaultListEntity.getNewsList().get(defaultListEntity.getNewsList().size() - 1).getShow_type()))
                                defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                            defaultListEntity.getNewsList().add(addDefaultListEntity.getNewsList().get(i));
                            defaultListEntity.getNewsList().add(getFootEntity());
                            hasLoadMoreView = true;
                        }
                    } else {
                        //meiyou data
                        XLog.e(hasLoadMoreView);
                        //如果没有
                        if (hasLoadMoreView) {
                            // The first empty page removes the last item, taken to be the footer.
                            // Later empty pages only show the toast, since hasLoadMoreView is
                            // already false.
                            hasLoadMoreView = false;
                            defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                            Toast.makeText(activity, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                        } else {
                            hasLoadMoreView = false;
                            Toast.makeText(activity, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    XLog.e(e.toString());
                    Toast.makeText(activity, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                    // A failed page is rolled back, and the footer is removed only if it is
                    // actually last.
                    pageindex -= 1;
                    // 隐藏footview
                    if (defaultListEntity.getNewsList().get(defaultListEntity.getNewsList().size() - 1).getShow_type().equals("foot")) {
                        defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                    }
                    hasLoadMoreView = false;
                }
                // Redraws the adapter after the list was changed in place, then allows the next
                // scroll-triggered load.
                appCommonRecyclerAdapter.notifyDataSetChanged();
                isLoadMore = false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the increment made before the request, so the same page is retried on the
                // next scroll to the bottom.
                pageindex -= 1;
                XLog.e(ex.getMessage());
                Toast.makeText(activity, "无法链接到服务器，请稍后再试", Toast.LENGTH_SHORT).show();
                isLoadMore = false;
                // Removes the footer only on the first failure while one was added. After that,
                // the flag stays false and nothing is removed.
                if (hasLoadMoreView) {
                    hasLoadMoreView = false;
                    defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                } else {
                    hasLoadMoreView = false;
                }
                appCommonRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
