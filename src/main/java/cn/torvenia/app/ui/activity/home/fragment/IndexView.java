/*
 * Builds, as a plain object tied to a FragmentActivity, the channel tabs and a ViewPager whose
 * pages are views from DefaultView or UrlView. The constructor counts how often this channel id
 * has been opened, using a row in the local xUtils database; a count of 0 marks the first open.
 * getView inflates the layout on its first call and sends the app-info request, with a cw_show
 * flag taken from that count. A successful response is cached under "column_list_" plus the id and
 * then bound. An unsuccessful response, a parse error or a network error falls back to that cached
 * copy. After binding, a first open whose response has a non-empty ad string launches
 * CcwbAdActivity. onDestroy cancels the request and destroys every UrlView created.
 */
package cn.torvenia.app.ui.activity.home.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.dao.AppAdMapDao;
import cn.torvenia.app.common.dao.CacheDao;
import cn.torvenia.app.common.entity.AppInfoEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.home.CcwbAdActivity;
import cn.torvenia.app.ui.activity.home.view.DefaultView;
import cn.torvenia.app.ui.activity.home.view.UrlView;
import cn.torvenia.app.ui.custom.viewpager.CcwbViewPager;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexView {
    private View view;
    private String cw_app_id = "";
    private PagerAdapter pagerAdapter;
    private FrameLayout ccwb_common_fail_layout;
    private FrameLayout common_layout_load;
    private CcwbViewPager ccwb_home_page_view;
    private HorizontalScrollView ccwb_home_index_list_head_item_column;
    private FrameLayout ccwb_home_index_list_head_item_column_layout;
    private LinearLayout ccwb_home_index_list_head_item_column_linearLayout;
    /**
     * Page views, index-aligned with the tab views; null until bindChannel.
     */
    private List<View> listPage = null;
    /**
     * Only url-type pages are added, so onDestroy can release them.
     */
    private List<UrlView> urlViews = new ArrayList<>();
    private AppInfoEntity appInfoEntity;
    /**
     * Open count read in the constructor. Example: the first construction saves count 0 and leaves
     * this at 0; the next reads 0, saves 1 and sets 1.
     */
    private int AD_SHOW_TAG = 0;
    /**
     * Kept so onDestroy can cancel the request if it is still pending.
     */
    private Callback.Cancelable appInfoCancelable;
    //FragmentActivity上下文
    private FragmentActivity activity;


    public IndexView(FragmentActivity activity, String cw_app_id) {
        this.activity = activity;
        this.cw_app_id = cw_app_id;
        // A database error here is swallowed and leaves AD_SHOW_TAG at 0, which treats the open as
        // a first one.
        try {
            //查询该栏目的打开次数记录
            AppAdMapDao appAdMapDao = XutilsManage.getDbManager().selector(AppAdMapDao.class).where("channelID", "=", this.cw_app_id).findFirst();
            if (appAdMapDao == null) {
                //没有记录，保存打开次数，当前是第0次
                appAdMapDao = new AppAdMapDao();
                appAdMapDao.setCount(0);
                appAdMapDao.setChannelID(this.cw_app_id);
                // A new row is stored with count 0, so the next construction starts counting from
                // it.
                XutilsManage.getDbManager().save(appAdMapDao);
                AD_SHOW_TAG = 0;
            } else {
                //已有记录，更新打开次数
                int i = appAdMapDao.getCount();
                i += 1;
                appAdMapDao.setCount(i);
                XutilsManage.getDbManager().saveOrUpdate(appAdMapDao);
                AD_SHOW_TAG = i;
                XLog.e("AD_SHOW_TAG:" + i);
                XLog.e("appAdMapDao:" + appAdMapDao.getChannelID());
                XLog.e("getId:" + appAdMapDao.getId());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lazy: the first call inflates and starts the request; later calls return the same view and
     * send nothing.
     */
    public View getView() {
        if (view == null) {
            initView();
        }
        return view;
    }

    private void initView() {
        view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_index_layout, null);
        ccwb_home_page_view = (CcwbViewPager) view.findViewById(R.id.ccwb_home_page_view);
        common_layout_load = (FrameLayout) view.findViewById(R.id.common_layout_load);
        ccwb_common_fail_layout = (FrameLayout) view.findViewById(R.id.ccwb_common_fail_layout);
        ccwb_home_index_list_head_item_column_layout = (FrameLayout) view.findViewById(R.id.ccwb_home_index_list_head_item_column_layout);
        ccwb_home_index_list_head_item_column = (HorizontalScrollView) view.findViewById(R.id.ccwb_home_index_list_head_item_column);
        ccwb_home_index_list_head_item_column_linearLayout = (LinearLayout) view.findViewById(R.id.ccwb_home_index_list_head_item_column_linearLayout);
        ccwb_home_page_view.setVisibility(View.GONE);
        common_layout_load.setVisibility(View.VISIBLE);
        ccwb_common_fail_layout.setVisibility(View.GONE);
        ccwb_home_page_view.addOnPageChangeListener(onPageChangeListener);
        // Sent last, because the callbacks use the view fields found above.
        getAppInfo();
    }

    private void bindChannel() {
        listPage = new ArrayList<>();
        ccwb_home_index_list_head_item_column_linearLayout.removeAllViews();
        for (int i = 0; i < appInfoEntity.getChannelList().size(); i++) {
            //默认是DefaultView,不符合任何栏目就显示DefaultView
            View fragment = null;
            // "default" and any unknown type both get a DefaultView; "url" gets a UrlView built
            // with the channel's url and tracked for cleanup.
            if (appInfoEntity.getChannelList().get(i).getType().equals("default")) {
                DefaultView defaultView = new DefaultView(activity, appInfoEntity.getChannelList().get(i).getId());
                fragment = defaultView.getView();
            } else if (appInfoEntity.getChannelList().get(i).getType().equals("url")) {
                UrlView defaultView = new UrlView(activity, appInfoEntity.getChannelList().get(i).getId(), appInfoEntity.getChannelList().get(i).getUrl());
                fragment = defaultView.getView();
                urlViews.add(defaultView);
            } else {
                DefaultView defaultView = new DefaultView(activity, appInfoEntity.getChannelList().get(i).getId());
                fragment = defaultView.getView();
            }
            listPage.add(fragment);
            ccwb_home_index_list_head_item_column_linearLayout.addView(createColumnView(i, appInfoEntity.getChannelList().size(), appInfoEntity.getChannelList().get(i)));
        }
        if (appInfoEntity.getChannelList().size() <= 1) {
            ccwb_home_index_list_head_item_column_layout.setVisibility(View.GONE);
        } else {
            ccwb_home_index_list_head_item_column_layout.setVisibility(View.VISIBLE);
        }
        // Each page view is built once in bindChannel and reused. instantiateItem adds the stored
        // view and returns it as its key, so isViewFromObject compares by identity. destroyItem
        // only detaches the view, which stays in listPage and can be added back later.
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return listPage.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = listPage.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(listPage.get(position));
            }
        };
        ccwb_home_page_view.setAdapter(pagerAdapter);
        ccwb_home_page_view.setVisibility(View.VISIBLE);
        common_layout_load.setVisibility(View.GONE);
        ccwb_common_fail_layout.setVisibility(View.GONE);
        // Runs after offline binding too, so a cached ad can also launch. A null ad throws inside
        // the try and no ad screen is started.
        try {
            // Example: on the first open, an ad value of "x" starts CcwbAdActivity with extras
            // url="x" and cw_appid set to this channel id; from the second open on nothing starts.
            if (AD_SHOW_TAG == 0 && appInfoEntity.getAd().length() > 0) {
                //展示广告页
                Intent intent = new Intent(activity, CcwbAdActivity.class);
                intent.putExtra("url", appInfoEntity.getAd());
                intent.putExtra("cw_appid", cw_app_id);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one tab. Every tab gets weight 1f, only tab 0 starts underlined, and the string tag
     * holds its index.
     */
    private View createColumnView(final int index, int sum, AppInfoEntity.ChannelListBean channel) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_index_list_head_item_column, null);
        TextView ccwb_home_index_list_head_item_column_tv_title = (TextView) view.findViewById(R.id.ccwb_home_index_list_head_item_column_tv_title);
        View ccwb_home_index_list_head_item_column_line = view.findViewById(R.id.ccwb_home_index_list_head_item_column_line);
        ccwb_home_index_list_head_item_column_tv_title.setText(channel.getName());
        if (index == 0) {
            ccwb_home_index_list_head_item_column_line.setVisibility(View.VISIBLE);
        } else {
            ccwb_home_index_list_head_item_column_line.setVisibility(View.GONE);
        }
        view.setLayoutParams(layoutParams);
        view.setTag(index + "");
        view.setOnClickListener(columnClickListener);
        return view;
    }

    private View.OnClickListener columnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in createColumnView is parsed back into the page index; setCurrentItem
            // then fires onPageSelected, which updates the underline.
            int index = Integer.parseInt(v.getTag().toString());
            ccwb_home_page_view.setCurrentItem(index);
        }
    };

    /**
     * Shows the underline on the child at index and hides it on all others.
     */
    private void setCheckView(int index) {
        for (int i = 0; i < ccwb_home_index_list_head_item_column_linearLayout.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) ccwb_home_index_list_head_item_column_linearLayout.getChildAt(i);
            TextView view = (TextView) viewGroup.findViewById(R.id.ccwb_home_index_list_head_item_column_tv_title);
            View ccwb_home_index_list_head_item_column_line = viewGroup.findViewById(R.id.ccwb_home_index_list_head_item_column_line);
            if (i == index) {
                ccwb_home_index_list_head_item_column_line.setVisibility(View.VISIBLE);
            } else {
                ccwb_home_index_list_head_item_column_line.setVisibility(View.GONE);
            }
        }
    }

    private void bindErrorChannel() {

    }

    /**
     * Reads the cached row, e.g. id "7" gives key "column_list_7". Without a row it shows the
     * failure layout. Exceptions are only printed, leaving the visibility states as they were.
     */
    private void offLineData() {
        try {
            CacheDao cacheDao = XutilsManage.getDbManager().selector(CacheDao.class).where("cacheId", "=", "column_list_" + cw_app_id).findFirst();
            if (cacheDao != null) {
                String result = cacheDao.getJson();
                appInfoEntity = JSONHelper.getObject(result, AppInfoEntity.class);
                bindChannel();
            } else {
                ccwb_home_page_view.setVisibility(View.GONE);
                common_layout_load.setVisibility(View.GONE);
                ccwb_common_fail_layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one cache row per channel id: an existing row has its JSON replaced, otherwise a new
     * row is created with the key.
     */
    private void saveCache(String result) {
        try {
            CacheDao cacheDao = XutilsManage.getDbManager().selector(CacheDao.class).where("cacheId", "=", "column_list_" + cw_app_id).findFirst();
            if (cacheDao != null) {
                cacheDao.setJson(result);
            } else {
                cacheDao = new CacheDao();
                cacheDao.setJson(result);
                cacheDao.setCacheId("column_list_" + cw_app_id);
            }
            XutilsManage.getDbManager().saveOrUpdate(cacheDao);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAppInfo() {
        String url = "http://news-app.example/api/AppApi/getAppInfo.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, activity);
        params.addBodyParameter("cw_app_id", cw_app_id);
        // The server is told "1" only on the first open (count 0), and "0" otherwise.
        if (AD_SHOW_TAG == 0) {
            //第0次显示广告页
            params.addBodyParameter("cw_show", "1");
        } else {
            params.addBodyParameter("cw_show", "0");
        }
        XLog.e(params);
        // The handle is stored so onDestroy can cancel the request.
        appInfoCancelable = x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                XLog.e(result);
                try {
                    appInfoEntity = JSONHelper.getObject(result, AppInfoEntity.class);
                    if (appInfoEntity != null) {
                        // A null success field throws here and is caught below, which also leads
                        // to the cached data.
                        if (appInfoEntity.getSuccess().equals("true")) {
                            //缓存接口数据
                            saveCache(result);
                            bindChannel();
                        } else {
                            //读取本地数据
                            offLineData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e("error", e.toString());
                    //读取本地数据
                    offLineData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure also falls back to the cached channel list.
                XLog.e(ex.toString());
                //读取本地数据
                offLineData();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //监听滑动事件
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab underline in step with swipes as well as tab clicks.
            setCheckView(position);
            if (listPage.get(position) != null) {

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Cancelling first keeps a late response from binding into views being torn down; then each
     * UrlView gets its own onDestroy.
     */
    public void onDestroy() {
        if (appInfoCancelable != null) {
            appInfoCancelable.cancel();
        }
        for (UrlView urlView : urlViews) {
            urlView.onDestroy();
        }
    }
}
