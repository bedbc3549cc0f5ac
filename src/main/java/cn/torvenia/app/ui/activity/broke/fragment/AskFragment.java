/*
 * Shows a paged news list fetched by POST from a search endpoint, where pull-to-refresh reloads
 * page 1 and scrolling to the bottom appends the next page. Both paths post a runnable with a 100
 * ms delay to their own Handler: refresh leads to updateListData and the bottom scroll leads to
 * addListData. While hasLoadMoreView is true, the list's last entry is a synthetic "foot" item,
 * and each appended page is spliced in before it. refreshCount is bumped on every refresh, so a
 * page response that arrives after a newer refresh is ignored. The view is inflated once in
 * onCreate and handed back by onCreateView.
 */
package cn.torvenia.app.ui.activity.broke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.broke.AskRecyclerAdapter;

import com.elvishew.xlog.XLog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import de.mateware.snacky.Snacky;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AskFragment extends Fragment {

    /**
     * Inflated once in onCreate and returned unchanged from every onCreateView call.
     */
    private View               view;
    private TwinklingRefreshLayout ccwb_common_refresh;
    private RecyclerView ccwb_common_list;
    private AskRecyclerAdapter askRecyclerAdapter;
    /**
     * Its newsList is the same list the adapter was built on, so in-place edits in addListData
     * appear after notifyDataSetChanged.
     */
    private DefaultListEntity defaultListEntity; //当前页面集合实体
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            setOnRefresh();
        }
    };
    /**
     * A load-more fires only when scrolling settles to idle, the last item is fully visible, and
     * the last onScrolled movement had dy > 0. For example, with 20 news items plus the foot,
     * findLastCompletelyVisibleItemPosition returns 20, which equals 21 - 1, so a load-more
     * starts.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        boolean isSlidingToLast = false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The cast relies on initView having installed a LinearLayoutManager.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
             if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = manager.getItemCount();
                // 判断是否滚动到底部
                if (lastVisibleItem == (totalItemCount-1) && isSlidingToLast) {
                    LogUtil.e("加载更多", "加载更多");//加载更多功能的代码
                    // isLoadMore blocks a second page request until the callback of the current
                    // one clears it in onSuccess or onError, or a refresh starts.
                    if(isLoadMore == false){
                        isLoadMore = true;
                        onLoadMore();
                    }
                }
            }
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                //大于0表示正在向上滚动
                isSlidingToLast = true;
            } else {
                //小于等于0表示停止或向下滚动
                isSlidingToLast = false;
            }
        }
    };
    /**
     * A Handler created without a Looper binds to the creating thread. Only message 1 does
     * anything: it starts a page-1 reload.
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
     * Message 1 appends the next page. Queued work here is dropped by removeCallbacksAndMessages
     * when a refresh starts.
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
     * Holds the last page number requested. addListData increments it before sending; errors and
     * parse failures step it back so the same page is retried.
     */
    private int pageindex = 1;
    /**
     * True while the final list entry is the foot item. The removal branches check it so that they
     * only delete that trailing entry.
     */
    private boolean hasLoadMoreView = true;
    private boolean isLoadMore = false;
    /**
     * Holds the page parsed by the most recent addListData call. It is reset to null before each
     * request.
     */
    private DefaultListEntity addDefaultListEntity = null;
    /**
     * Acts as a generation counter for refreshes. A load-more captures it when sent and drops its
     * response if it has changed since.
     */
    private int refreshCount = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getActivity().getLayoutInflater().inflate(R.layout.ccwb_ask_ask_web_layout, null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    /**
     * Wires the list and the refresh header. The refresh layout's own load-more is disabled
     * because paging is driven by onScrollListener.
     */
    private void initView(){
        ccwb_common_refresh = (TwinklingRefreshLayout) view.findViewById(R.id.ccwb_common_refresh);
        ccwb_common_list = (RecyclerView)view.findViewById(R.id.ccwb_common_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Item views are recycled when the RecyclerView is detached from its window.
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ccwb_common_list.setLayoutManager(linearLayoutManager);
        ccwb_common_list.addOnScrollListener(onScrollListener);

        ProgressLayout headView = new ProgressLayout(getActivity());
        ccwb_common_refresh.setHeaderView(headView);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setFloatRefresh(true);
    }

    /**
     * Rebuilds the adapter from defaultListEntity after optionally appending a foot. For example,
     * a page of 10 items becomes 11 entries with the foot last.
     */
    private void bindListView() {
        // An empty first page adds no foot.
        if (defaultListEntity.getNewsList().size() > 0) {
            hasLoadMoreView = true;
            defaultListEntity.getNewsList().add(getFootEntity());
        } else {
            hasLoadMoreView = false;
        }
        // Each refresh installs a fresh adapter. The adapter holds the list itself, so later
        // appends need only a notify.
        askRecyclerAdapter = new AskRecyclerAdapter(getActivity(), getActivity(), defaultListEntity.getNewsList());
        ccwb_common_list.setAdapter(askRecyclerAdapter);

    }

    /*
    * 模拟下拉刷新操作
    * */
    public void setOnRefresh() {
        // The delayed runnable just sends message 1 to the same handler, so updateListData runs on
        // that handler's thread.
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }

    /*
    * 模拟上拉加载更多操作
    * */
    public void onLoadMore() {
        // Mirrors setOnRefresh. The isLoadMore flag set by the scroll listener keeps this from
        // being queued twice.
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 100);
    }

    /*
    获取列表底部的Foot实体
    * */
    private DefaultListEntity.NewsListBean getFootEntity() {
        // The "foot" value in show_type is what the error path checks to recognise this entry.
        DefaultListEntity.NewsListBean foot = new DefaultListEntity.NewsListBean();
        foot.setShow_type("foot");
        foot.setId("foot");
        foot.setIn_type("foot");
        return foot;
    }

    /**
     * Resets paging to page 1 and starts a new generation. It also clears isLoadMore and any
     * queued load-more, so the bottom trigger works again and page responses from before the
     * refresh are ignored.
     */
    private void updateListData() {
        pageindex = 1;
        refreshCount++;
        isLoadMore = false;
        handlerLoadMore.removeCallbacksAndMessages(null);
        String url = "http://news.example/api/AppApi/newsSearch.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, getActivity());
        params.addBodyParameter("cw_page", "" + pageindex);
        // The admin flag and city are read from shared preferences on every request.
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(getActivity(), "ccwb_v5_isadmin"));
        params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(getActivity(), "city"));
        XLog.e(params);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.json(result);
                try {
                    DefaultListEntity entity = JSONHelper.getObject(result, DefaultListEntity.class);
                    // A null result or newsList leaves the current list and adapter as they were. Parse
                    // exceptions are only logged.
                    if (entity != null && entity.getNewsList() != null) {
                        defaultListEntity = entity;
                        bindListView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.getMessage());
                // The page is reset to 1 and the list that is already shown stays as it was.
                pageindex = 1;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the refresh header's
                // spinner is closed in each of these cases.
                ccwb_common_refresh.finishRefreshing();
            }
        });

    }

    /**
     * Requests page pageindex + 1 and merges the result into the current list in place, keeping
     * the foot last.
     */
    private void addListData() {
        pageindex++;
        // This is the generation this request belongs to, compared again in the callbacks.
        final int requestRefreshCount = refreshCount;
        String url = "http://news.example/api/AppApi/newsSearch.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, getActivity());
        params.addBodyParameter("cw_page", "" + pageindex);
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(getActivity(), "ccwb_v5_isadmin"));
        params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(getActivity(), "city"));
        XLog.e(params);
        addDefaultListEntity = null;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Dropped without touching the list. The refresh that made this response stale has
                // already cleared isLoadMore.
                if (requestRefreshCount != refreshCount) {
                    return;
                }
                XLog.json(result);
                // If parsing yields null, the size check below throws inside the try, and the
                // catch handles it as "no more data".
                addDefaultListEntity = JSONHelper.getObject(result, DefaultListEntity.class);
                try {
                    if (addDefaultListEntity.getNewsList().size() > 0) {
                        // Each new item replaces the trailing foot, and then a new foot is
                        // appended. For example, [a, b, foot] plus [c, d] becomes [a, b, c, foot]
                        // and then [a, b, c, d, foot].
                        for (int i = 0; i < addDefaultListEntity.getNewsList().size(); i++) {
                            defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                            defaultListEntity.getNewsList().add(addDefaultListEntity.getNewsList().get(i));
                            defaultListEntity.getNewsList().add(getFootEntity());
                            hasLoadMoreView = true;
                        }
                    } else {
                        XLog.e(hasLoadMoreView);
                        // The first empty page only drops the foot. Any later empty page finds no
                        // foot and shows the "no more data" notice instead.
                        if (hasLoadMoreView == true) {
                            hasLoadMoreView = false;
                            defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                        }else{
                            hasLoadMoreView =false;
                            Snacky.builder().setActivty(getActivity()).setText("没有更多数据了....").info().show();
                        }
                    }
                } catch (Exception e) {
                    XLog.e(e.toString());
                    Snacky.builder().setActivty(getActivity()).setText("没有更多数据了....").info().show();
                    // Steps the page back so the next load-more asks for the same page again.
                    pageindex -= 1;
                    // Removes the last entry only when it is the foot, so real items are kept.
                    if (defaultListEntity.getNewsList().get(defaultListEntity.getNewsList().size() - 1).getShow_type().equals("foot")) {
                        // 移除最后一个对象
                        defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                    }
                    hasLoadMoreView = false;
                }
                // A full notify is used because items were removed and added in place.
                askRecyclerAdapter.notifyDataSetChanged();
                isLoadMore = false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (requestRefreshCount != refreshCount) {
                    return;
                }
                // Rolls back the increment made in addListData.
                pageindex = pageindex - 1;
                XLog.e(ex.getMessage());
                Snacky.builder().setActivty(getActivity()).setText("无法链接到服务器，请稍后再试").error().show();
                isLoadMore = false;
                // Drops the foot so the list no longer ends in a load-more row after the failure.
                if (hasLoadMoreView == true) {
                    // 移除最后一个对象
                    hasLoadMoreView = false;
                    defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
                } else {
                    hasLoadMoreView = false;
                }
                askRecyclerAdapter.notifyDataSetChanged();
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
