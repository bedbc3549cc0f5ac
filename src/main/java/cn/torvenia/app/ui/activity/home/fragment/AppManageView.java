/*
 * Builds an app-list screen as a plain View for a host activity, created lazily the first time
 * getView is called. initView inflates the layout, wires the search and app-manage clicks and
 * pull-to-refresh, and then loads in two steps. First, JSON cached in the database under
 * "channel_list_" + cw_app_id is parsed and bound. Then page 1 is fetched from the server, and a
 * response with non-null data is cached and bound again. Refresh and load-more both pass through a
 * 100 ms delayed handler message. Load-more appends to defaultListEntity's list and notifies the
 * existing adapter, so it relies on an earlier bind.
 */
package cn.torvenia.app.ui.activity.home.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.CacheDao;
import cn.torvenia.app.common.entity.AppManageListEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.news.SearchActivity;
import cn.torvenia.app.ui.activity.user.AppManageActivity;
import cn.torvenia.app.ui.adapter.app.manage.AppListRecyclerAdapter;
import cn.torvenia.app.ui.custom.head.CcwbHeaderView;

import com.elvishew.xlog.XLog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 应用管理界面
 */
public class AppManageView {
    private FragmentActivity activity;
    private TwinklingRefreshLayout ccwb_common_refresh;     //上下拉刷新容器
    private RecyclerView ccwb_common_list;//  列表容器
    /**
     * Built once by initView; getView returns this same instance on every later call.
     */
    private View view; //用于返回给外部调用的唯一view
    private FrameLayout common_layout_load;//加载进度条
    private FrameLayout ccwb_home_head_bar_appmanage_layout;
    private TextView ccwb_home_head_bar_search_edt;
    private FrameLayout ccwb_common_fail_layout;
    private CcwbHeaderView pull_head_view;
    /**
     * Forms the suffix of the cache key used by both saveCache and offLineData, so both read and
     * write the same row.
     */
    private String cw_app_id = "";//栏目id
    /**
     * Replaced with a new adapter on each bindView that has data. The load-more callbacks call
     * notifyDataSetChanged on whichever adapter is current.
     */
    private AppListRecyclerAdapter appCommonRecyclerAdapter = null;//APP列表适配器
    /**
     * Replaced by each cache load or successful refresh; addListData appends into its data list in
     * place.
     */
    private AppManageListEntity defaultListEntity; //列表传输类

    public AppManageView(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * @return 返回一个完整的View
     */
    public View getView() {
        // Lazy creation means the layout inflation and both data loads happen on the first getView
        // call.
        if (this.view == null) {
            this.initView();
        }
        return this.view;
    }

    /**
     * 初始化View视图
     */
    private void initView() {
        this.view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_app_fragment, null);
        ccwb_common_list = (RecyclerView) this.view.findViewById(R.id.ccwb_common_list);
        ccwb_common_refresh = (TwinklingRefreshLayout) this.view.findViewById(R.id.ccwb_common_refresh);
        ccwb_home_head_bar_appmanage_layout = (FrameLayout) view.findViewById(R.id.ccwb_home_head_bar_appmanage_layout);
        ccwb_home_head_bar_search_edt = (TextView) view.findViewById(R.id.ccwb_home_head_bar_search_edt);
        common_layout_load = (FrameLayout) this.view.findViewById(R.id.common_layout_load);
        ccwb_common_fail_layout = (FrameLayout) this.view.findViewById(R.id.ccwb_common_fail_layout);
        ProgressLayout headerView = new ProgressLayout(activity);
        ccwb_common_refresh.setHeaderView(headerView);// 设置下拉刷新头部
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);//下拉刷新操作
        // Load-more is off in the refresh layout, so addListData runs only when onLoadMore is
        // called from outside this class.
        ccwb_common_refresh.setEnableLoadmore(false);//设置上拉加载
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setFloatRefresh(true);//设置头部浮动
        //列表初始化
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ccwb_common_list.setLayoutManager(linearLayoutManager);
        //App管理栏目点击事件
        ccwb_home_head_bar_appmanage_layout.setOnClickListener(appManageClickListener);
        ccwb_home_head_bar_search_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchActivity.class);
                activity.startActivity(intent);
            }
        });
        // The cached list is bound first so something shows while the page-1 request is pending. A
        // successful response then binds a fresh adapter.
        this.offLineData();//初始化离线数据
        this.updateListData();//初始化onLine数据
    }//初始化VIEW视图（结束）

    /**
     * 绑定Adapter
     */
    private void bindView() {
        // Calls size() on getData(), so the data must be non-null. updateListData checks for null
        // first, and offLineData's try/catch absorbs a failure. An empty list leaves the current
        // adapter in place.
        if (defaultListEntity.getData().size() > 0) {
            appCommonRecyclerAdapter = new AppListRecyclerAdapter(this.activity, this.activity, defaultListEntity.getData());
            ccwb_common_list.setAdapter(appCommonRecyclerAdapter);
        }

    }

    /**
     * App管理响应事件
     */
    private View.OnClickListener appManageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(activity, AppManageActivity.class);
            activity.startActivity(it);
        }
    };
    /**
     * 下拉刷新响应事件
     */
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            setOnRefresh();
        }
    };

    /**
     * Waits 100 ms, then sends what = 1 to handlerRefresh, which calls updateListData on the
     * handler's thread.
     */
    public void setOnRefresh() {
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handlerRefresh.sendMessage(msg);
            }
        }, 100);
    }

    /**
     * Only what = 1 is acted on; any other message is ignored. handlerLoadMore below follows the
     * same rule.
     */
    private Handler handlerRefresh = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
            }
        }
    };
    private Handler handlerLoadMore = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addListData();
                    break;
            }
        }
    };
    /**
     * The page last requested. Refresh resets it to 1, and load-more increments it first and
     * decrements it on failure. For example: refresh gives 1, load-more requests 2, and an error
     * returns it to 1.
     */
    private int pageindex = 1;  //当前页码
    /**
     * Cleared before each load-more request so the success callback parses into a fresh value.
     */
    private AppManageListEntity addDefaultListEntity = null;

    //要加载更多的数据
    public void onLoadMore() {
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handlerLoadMore.sendMessage(msg);
            }
        }, 100);
    }

    /**
     * 缓存结果
     *
     * @param results
     */
    private void saveCache(String results) {
        // Finds the row for the cache key, then either overwrites its JSON or creates a new row
        // with that id. saveOrUpdate writes it either way, and failures are only printed.
        try {
            CacheDao cacheDao = XutilsManage.getDbManager().selector(CacheDao.class).where("cacheId", "=", "channel_list_" + cw_app_id).findFirst();
            if (cacheDao != null) {
                cacheDao.setJson(results);
            } else {
                cacheDao = new CacheDao();
                cacheDao.setJson(results);
                cacheDao.setCacheId("channel_list_" + cw_app_id);
            }
            XutilsManage.getDbManager().saveOrUpdate(cacheDao);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
   离线数据
   */
    private void offLineData() {
        // With no cached row nothing is bound. A parse or database exception is printed and the
        // list stays as it was.
        try {
            //CacheDao对象存储数据库获取数据
            CacheDao cache = XutilsManage.getDbManager().selector(CacheDao.class).where("cacheId", "=", "channel_list_" + cw_app_id).findFirst();
            //当缓存数据不为空,执行以下操作
            if (cache != null) {
                //获取数据库JSON字符串数据
                String json = cache.getJson();
                //当前返回数据进行解析(缓存数据)
                defaultListEntity = JSONHelper.getObject(json, AppManageListEntity.class);
                //执行Adpter
                this.bindView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
        在线数据
     */
    private void updateListData() {
        // Always requests page 1 and resets pageindex, so a refresh discards whatever load-more
        // had appended.
        pageindex = 1;
        //服务端接口API
        String url = "http://apps.example/api/appApi/getAppList.html";
        //参数配置
        RequestParams params = XutilsManage.configRequestParams(url, null, this.activity);
        //设置参数cw_page
        params.addBodyParameter("cw_page", "" + pageindex);
        XLog.e(params);
        //xutils框架POST方式请求接口
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //错误信息提示
                XLog.e(ex.getMessage());
                // Falls back to the cache only when SystemUtils.checkNet reports no network; other
                // errors leave the list as it was.
                pageindex = 1;
                //检查网络
                if (!SystemUtils.checkNet(activity, activity)) {
                    offLineData();
                }
            }

            @Override
            public void onSuccess(String result) {
                //显示JSON格式
                XLog.json(result);
                // The raw result is cached and bound only when getData() is non-null. An empty
                // list is still cached, but bindView then keeps the old adapter.
                try {
                    //解析JSON结果
                    defaultListEntity = JSONHelper.getObject(result, AppManageListEntity.class);
                    //判断数据不为空
                    if (defaultListEntity.getData() != null) {
                        //缓存数据
                        saveCache(result);
                        //绑定数据
                        bindView();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    XLog.e(ex.toString());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the pull-to-refresh animation always
                // stops.
                ccwb_common_refresh.finishRefreshing();
            }
        });
    }

    private void addListData() {
        // Advances the page before the request is built, so the cw_page parameter carries the next
        // page number.
        pageindex++;
        //服务端接口API
        String url = "http://apps.example/api/appApi/getAppList.html";
        //参数配置
        RequestParams params = XutilsManage.configRequestParams(url, null, this.activity);
        //设置参数cw_page
        params.addBodyParameter("cw_page", "" + pageindex);
        XLog.e(params);
        addDefaultListEntity = null;
        //xutils框架POST方式请求接口
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls the page back so the next load-more asks for the same page again.
                pageindex--;
                XLog.e(ex.getMessage());
                Toast.makeText(activity, "无法链接到服务器，请稍后再试", Toast.LENGTH_SHORT).show();
                appCommonRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String results) {
                //解析JSON结果
                addDefaultListEntity = JSONHelper.getObject(results, AppManageListEntity.class);
                try {
                    // Each item is appended in order to the list the adapter already holds. Any
                    // exception, such as null data, is reported as "no more data" and the page is
                    // rolled back.
                    if (addDefaultListEntity.getData().size() > 0) {
                        for (int i = 0; i < addDefaultListEntity.getData().size(); i++) {
                            defaultListEntity.getData().add(addDefaultListEntity.getData().get(i));
                        }
                    }
                } catch (Exception ex) {
                    XLog.e(ex.toString());
                    Toast.makeText(activity, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                    pageindex--;
                }
                // Called whether or not anything was appended, so the adapter must already exist
                // from an earlier bindView.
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
