/*
 * Shows a paged news list for one channel, whose id arrives as the "cw_id" intent extra. On create
 * it injects the views, shows any cached page-one JSON from the local database, then requests page
 * one from the server. Pull-to-refresh repeats that request through handlerRefresh, and reaching
 * the bottom while scrolling down asks for the next page through handlerLoadMore. Both paths share
 * defaultListEntity's news list, which the adapter displays directly, so rows are added and
 * removed in place and the adapter is then notified. A synthetic "foot" row at the list end marks
 * the loading row and is tracked by hasLoadMoreView, while isLoadMore holds back a second page
 * request until the first one ends.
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

public class NewsListActivity extends CustomActivity {
    public final String CCWB_TAG = NewsListActivity.class.getName();
    @ViewInject(R.id.ccwb_common_title_bar_tv_title)
    private TextView ccwb_common_title_bar_tv_title;
    @ViewInject(R.id.ccwb_common_refresh)
    private TwinklingRefreshLayout ccwb_common_refresh;
    @ViewInject(R.id.ccwb_common_list)
    private RecyclerView ccwb_common_list;
    @ViewInject(R.id.ccwb_common_nodata_layout)
    private FrameLayout ccwb_common_nodata_layout;
    @ViewInject(R.id.common_layout_load)
    private FrameLayout common_layout_load;
    /**
     * Parsed response whose news list backs the adapter; it is replaced on each page-one load or
     * cache read, and later pages grow it in place.
     */
    private DefaultListEntity defaultListEntity;
    private NewsAppCommonRecyclerAdapter appCommonRecyclerAdapter = null;
    /**
     * Channel id read from the intent; it is sent with every request and is part of the cache key.
     */
    private String cw_app_id = "";

    /**
     * 下拉刷新监听
     */
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            setOnRefresh();
        }
    };

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        // Records whether the last scroll delta moved downward, so that resting at the bottom
        // after an upward scroll does not trigger a load.
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 当不滚动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //获取最后一个完全显示的ItemPosition
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // 判断是否滚动到底部，并且是向下滚动
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    //加载更多功能的代码
                    LogUtil.e("加载更多", "加载更多");
                    // isLoadMore is cleared only by addListData's error and success callbacks, so
                    // this guard holds off further triggers while a page request is in flight.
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
            //dy表示垂直方向，大于0表示正在向下滚动
            if (dy > 0) {
                isSlidingToLast = true;
            } else {
                //小于等于0表示停止或向上滚动
                isSlidingToLast = false;
            }
        }
    };

    /**
     * Created with the activity on the main thread, so updateListData and its view changes run on
     * that thread.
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
     * Page number last requested; page-one loads reset it to 1, and load-more raises it before
     * sending and lowers it again on failure.
     */
    private int pageindex = 1;
    /**
     * True while the list is taken to end with the foot row; the load-more callbacks check it
     * before removing the last element.
     */
    private boolean hasLoadMoreView = true;
    private boolean isLoadMore = false;
    /**
     * Latest load-more response; it is cleared before each request.
     */
    private DefaultListEntity addDefaultListEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_news_more_layout);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Must be read before offLineData below, because the cache lookup key is built from it.
        cw_app_id = getIntent().getStringExtra("cw_id");
        // Fills the @ViewInject fields; every view access below depends on this running first.
        x.view().inject(this);
        ccwb_common_title_bar_tv_title.setText("新闻列表");
        ProgressLayout headView = new ProgressLayout(this);
        ccwb_common_refresh.setHeaderView(headView);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        // The layout's own load-more is off; paging comes from onScrollListener instead.
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setFloatRefresh(true);
        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        ccwb_common_list.setLayoutManager(linearLayoutManager);
        ccwb_common_list.addOnScrollListener(onScrollListener);
        // The loading overlay stays up until bindView or the request's onFinished hides it.
        common_layout_load.setVisibility(View.VISIBLE);
        // Cached data is shown first and then replaced when the response arrives; updateListData
        // is called directly here, without handlerRefresh's delay.
        offLineData();
        updateListData();
    }

    /**
     * 绑定适配器到recyclerView
     */
    private void bindView() {
        // An empty list leaves the previous adapter in place; a non-empty one gets the foot row
        // appended and a new adapter built over this same list object, so later in-place edits
        // appear after notifyDataSetChanged.
        if (defaultListEntity.getNewsList().size() > 0) {
            hasLoadMoreView = true;
            defaultListEntity.getNewsList().add(getFootEntity());
            appCommonRecyclerAdapter = new NewsAppCommonRecyclerAdapter(this, this, defaultListEntity.getNewsList());
            ccwb_common_list.setAdapter(appCommonRecyclerAdapter);
        }
        common_layout_load.setVisibility(View.GONE);
    }

    /**
     * 刷新数据
     */
    public void setOnRefresh() {
        // After 100 ms the posted Runnable sends message 1, so updateListData runs on the
        // handler's thread once the refresh gesture has started.
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message m = new Message();
                m.what = 1;
                handlerRefresh.sendMessage(m);
            }
        }, 100);
    }

    /**
     * 加载更多数据
     */
    public void onLoadMore() {
        // Same two-step dispatch as setOnRefresh, ending in addListData.
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message m = new Message();
                m.what = 1;
                handlerLoadMore.sendMessage(m);
            }
        }, 100);
    }

    /**
     * 获取自动加载等待条目数据对象
     */
    private DefaultListEntity.NewsListBean getFootEntity() {
        // show_type, id and in_type are all "foot"; the catch path in addListData checks show_type
        // to recognise this row.
        DefaultListEntity.NewsListBean foot = new DefaultListEntity.NewsListBean();
        foot.setShow_type("foot");
        foot.setId("foot");
        foot.setIn_type("foot");
        return foot;
    }
    /**
     * 保存数据到缓存
     */
    private void saveCache(String result) {
        try {
            // Cache rows are keyed by "channel_list_" plus the channel id, e.g. "channel_list_12"
            // for cw_id 12; an existing row gets the new JSON, otherwise a new row is built.
            CacheDao cacheDao = XutilsManage.getDbManager().selector(CacheDao.class).where("cacheId", "=", "channel_list_" + cw_app_id).findFirst();
            if (cacheDao != null) {
                cacheDao.setJson(result);
            } else {
                cacheDao = new CacheDao();
                cacheDao.setJson(result);
                cacheDao.setCacheId("channel_list_" + cw_app_id + "");
            }
            // saveOrUpdate writes either case; database errors are only printed and do not stop
            // the caller.
            XutilsManage.getDbManager().saveOrUpdate(cacheDao);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取离线缓存数据
     */
    private void offLineData() {
        try {
            // Reads the same key saveCache writes; with no row nothing is bound and the overlay
            // stays until the network call finishes.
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
     * 更新数据
     */
    private void updateListData() {

        // A refresh always restarts at page 1, so the next load-more asks for page 2.
        pageindex = 1;
        String url = "http://api.newsapp.example/api/AppApi/moreNewsList.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, this);
        params.addBodyParameter("cw_id", cw_app_id);
        params.addBodyParameter("cw_page", pageindex + "");
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
        XLog.e(params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.getMessage());
                pageindex = 1;
                // The cache is reloaded only when checkNet reports no network; other failures
                // leave the list as it is.
                if (!SystemUtils.checkNet(NewsListActivity.this, NewsListActivity.this))
                    offLineData();
            }

            @Override
            public void onFinished() {
                // Runs after success or error, ending the pull-down animation and hiding the
                // overlay.
                ccwb_common_refresh.finishRefreshing();// 当前刷新完毕
                common_layout_load.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    defaultListEntity = JSONHelper.getObject(result, DefaultListEntity.class);
                    // Only a response that has a news list is cached and bound; otherwise, or on a
                    // parse exception, the adapter keeps showing its previous list.
                    if (defaultListEntity.getNewsList() != null) {
                        saveCache(result);
                        bindView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            }
        });
    }

    /**
     * 添加数据到list
     */
    private void addListData() {
        // Raised before the request; onError and the success handler's catch both lower it again.
        pageindex++;
        String url = "http://api.newsapp.example/api/AppApi/moreNewsList.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, this);
        params.addBodyParameter("cw_id", cw_app_id);//频道id
        params.addBodyParameter("cw_page", pageindex+"");//获取第几页的数据
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
        try {
            // cw_time comes from the last page-one response or cache read; if reading it throws,
            // the request is sent without it.
            params.addBodyParameter("cw_time", defaultListEntity.getCw_time());
        } catch (Exception e) {
            e.printStackTrace();
        }
        XLog.e(params);
        addDefaultListEntity = null;
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the page number is rolled back, the foot row is dropped if present,
                // and isLoadMore is cleared so the next bottom scroll can retry.
                pageindex--;
                XLog.e(ex.getMessage());
                Toast.makeText(NewsListActivity.this, "无法链接到服务器，请稍后再试", Toast.LENGTH_SHORT).show();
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
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {

                addDefaultListEntity = JSONHelper.getObject(result, DefaultListEntity.class);
                try {
                    if (addDefaultListEntity.getNewsList().size() > 0) {
                        for (int i = 0; i < addDefaultListEntity.getNewsList().size(); i++) {//将后台传过来的数据对象遍历到列表对象
                            // Each pass removes the current foot, appends one item, then a new
                            // foot, so the foot stays last. Example: [a, b, foot] plus [c, d]
                            // becomes [a, b, c, foot], then [a, b, c, d, foot].
                            if (hasLoadMoreView)
                                defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);//移除掉最后的自动加载等待数据对象
                            defaultListEntity.getNewsList().add(addDefaultListEntity.getNewsList().get(i));//添加数据到列表对象
                            defaultListEntity.getNewsList().add(getFootEntity());//添加一条自动加载等待数据对象
                            hasLoadMoreView = true;
                        }
                    } else {
                        XLog.e(hasLoadMoreView);
                        // An empty page ends paging: the foot is removed once and hasLoadMoreView
                        // becomes false, so later empty pages only show the toast.
                        if (hasLoadMoreView) {
                            hasLoadMoreView = false;
                            defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);//移除掉最后的自动加载等待数据对象
                            Toast.makeText(NewsListActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                        } else {
                            hasLoadMoreView = false;
                            Toast.makeText(NewsListActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    XLog.e(e.toString());
                    Toast.makeText(NewsListActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                    pageindex--;
                    // Reached when the response or its list cannot be read; the last row is
                    // removed only when its show_type is "foot".
                    if (defaultListEntity.getNewsList().get(defaultListEntity.getNewsList().size() - 1).getShow_type().equals("foot"))
                        defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);//移除掉最后的自动加载等待数据对象
                    hasLoadMoreView = false;
                }
                // Runs after every success path, including the catch, and clears isLoadMore so
                // scrolling can request the next page.
                appCommonRecyclerAdapter.notifyDataSetChanged();
                isLoadMore = false;
            }
        });
    }


}
