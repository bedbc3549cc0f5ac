/*
 * Builds the home screen: a bottom bar fed from two locally stored lists, fixed columns and user
 * apps, where tapping an item swaps the matching page into one of two stacked FrameLayouts.
 * Fixed-column pages go into the app view and user apps into the content view, so showing or
 * hiding the app view decides which page is visible. onCreate injects the views, builds the bar
 * and registers three receivers that add, reorder, open or remove apps, react to login changes,
 * and open the app-management panel. State shared across all of this is subDaoList,
 * fixedSubDaoList, currentIndex and two icon sizes that mark the selected item. Pages are
 * IndexView or AppWebView wrappers kept in their view's tag, so removing them can call their
 * onDestroy.
 */
package cn.torvenia.app.ui.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.FixedSubDao;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.PushDetailEntity;
import cn.torvenia.app.common.entity.UserEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.UpdateApk;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.ar.ARShowActivity;
import cn.torvenia.app.ui.activity.home.fragment.AppManageView;
import cn.torvenia.app.ui.activity.home.fragment.AppWebView;
import cn.torvenia.app.ui.activity.home.fragment.IndexView;
import cn.torvenia.app.ui.activity.news.SearchActivity;
import cn.torvenia.app.ui.activity.qrcode.CaptureActivity;
import cn.torvenia.app.ui.activity.user.UserActivity;
import cn.torvenia.app.ui.base.CustomFragmentActivity;
import cn.torvenia.app.ui.base.IntentToActivity;
import cn.torvenia.app.ui.custom.roundimg.RoundedImageView;
import cn.jpush.android.api.JPushInterface;

import com.elvishew.xlog.XLog;
import com.jude.swipbackhelper.SwipeBackHelper;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主界面
 */
public class HomeActivity extends CustomFragmentActivity {

    public final String CCWB_TAG = HomeActivity.class.getName();

    // 头顶bar
    /**
     * 搜索窗口
     */
    @ViewInject(R.id.ccwb_home_head_bar_search_edt)
    private TextView ccwb_home_head_bar_search_edt;
    /**
     * 用户窗口
     */
    @ViewInject(R.id.ccwb_home_head_bar_user_layout)
    private FrameLayout ccwb_home_head_bar_user_layout;
    /**
     * 二维码窗口
     */
    @ViewInject(R.id.ccwb_home_head_bar_qrcode_layout)
    private FrameLayout ccwb_home_head_bar_qrcode_layout;
    /**
     * 用户头像
     */
    @ViewInject(R.id.ccwb_home_head_bar_user_img)
    private RoundedImageView ccwb_home_head_bar_user_img;

    /**
     * 消息提示
     */
    @ViewInject(R.id.ccwb_home_head_bar_user_news_layout)
    private View ccwb_home_head_bar_user_news_layout;

    /**
     * 顶级窗口
     */
    @ViewInject(R.id.ccwb_home_root_view)
    private FrameLayout ccwb_home_root_view;
    /**
     * 内容窗口
     */
    @ViewInject(R.id.ccwb_home_content_view)
    private FrameLayout ccwb_home_content_view;
    /**
     * 应用窗口
     */
    @ViewInject(R.id.ccwb_home_app_view)
    private FrameLayout ccwb_home_app_view;
    /**
     * 底部应用项布局
     */
    private LinearLayout.LayoutParams ccwb_home_foot_bar_left_item_lp;

    /**
     * 底部整条容器
     */
    @ViewInject(R.id.ccwb_home_foot_bar_view)
    private FrameLayout ccwb_home_foot_bar_view;

    /**
     * 添加显示选中的窗口
     */
    @ViewInject(R.id.ccwb_home_foot_bar_function_add)
    private LinearLayout ccwb_home_foot_bar_function_add;

    /**
     * 应用图标
     */
    @ViewInject(R.id.ccwb_home_foot_bar_function_app)
    private FrameLayout ccwb_home_foot_bar_function_app;

    /**
     * 固定标题
     */
    @ViewInject(R.id.ccwb_home_foot_bar_function_index)
    private LinearLayout ccwb_home_foot_bar_function_index;

    /**
     * 应用图标加入图标容器
     */
    @ViewInject(R.id.ccwb_home_foot_sclayout_function)
    private HorizontalScrollView ccwb_home_foot_sclayout_function;

    /**
     * 应用图标加入图标容器
     */
    @ViewInject(R.id.ccwb_home_foot_sclayout_function_linearLayout)
    private LinearLayout ccwb_home_foot_sclayout_function_linearLayout;


    /**
     * 图标的宽度
     */
    private int foot_left_view_width = 0;
    /**
     * Width of one slot in the scrollable bar: a quarter of the space left once the add button is
     * taken out. With a 1080 px screen and a 180 px add container, this is 900 / 4 = 225 px.
     * openApp multiplies it by an item index to work out how far to scroll.
     */
    private int foot_left_view_function_width = 0;

    /**
     * 点击图标
     */
    private View.OnClickListener showApp = new View.OnClickListener() {
        // Opens the app-management panel and clears the selection mark from every bar icon, so no
        // page appears selected while the panel is up.
        @Override
        public void onClick(View v) {
            // The first child of the app button has to be its ImageView; it swaps to the checked
            // icon here and back to the unchecked one in the setCheck methods.
            ImageView img_icon = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
            img_icon.setImageResource(R.mipmap.ccwb_foot_bar_add_check);
            createAppManageView();

            FrameLayout.LayoutParams appviewlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Only a bottom margin of 50dp is kept, so the panel stays clear of the foot bar. The
            // fixed-column layout keeps 50dp at the top as well.
            appviewlayoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(HomeActivity.this, 50));
            ccwb_home_app_view.setVisibility(View.VISIBLE);
            ccwb_home_app_view.setLayoutParams(appviewlayoutParams);
            // 去掉所有checkbox、置小
            for (int i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
                ImageView img_icon2 = (ImageView) viewGroup.getChildAt(0);
                img_icon2.setLayoutParams(layoutParams_small);
            }
            // 去掉所有checkbox、置小
            for (int i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
                ImageView img_icon2 = (ImageView) viewGroup.getChildAt(0);
                img_icon2.setLayoutParams(layoutParams_small);
            }
        }
    };

    /**
     * 用户点击
     */
    private View.OnClickListener userOnClickListener = new View.OnClickListener() {
        // Shared by the avatar image and the layout around it, so tapping either one opens the
        // user screen.
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(HomeActivity.this, UserActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 扫码
     */
    private View.OnClickListener qrCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
            startActivity(intent);
        }
    };

    /**
     * The order matters. initView has to inject the views before the receivers are registered,
     * because their handlers touch those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_home);
        initView();
        addAppIF();
        loginIF();
        openAppManageIF();
        // The update check runs only on a fresh start, not when the activity is rebuilt from saved
        // state.
        if (savedInstanceState == null) {
            checkUpdate();
        }
        // This global flag is cleared again in ToQuitTheApp just before the process exits.
        SystemConfig.isEnter = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        XLog.e("调用onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }


    /**
     * 初始化界面
     */
    private void initView() {
        // The argument evaluates to false, so swipe-back is turned off for the home screen.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(!true);
        // 注解
        x.view().inject(this);
        // The icons use two sizes, 24dp for unselected and 30dp for selected. Both are centered
        // with a 5dp bottom margin, and every icon shares these two instances.
        layoutParams_small = new FrameLayout.LayoutParams(SystemUtils.dip2px(this, 24), SystemUtils.dip2px(HomeActivity.this, 24));
        layoutParams_small.gravity = Gravity.CENTER;
        layoutParams_small.setMargins(0, 0, 0, SystemUtils.dip2px(this, 5));
        layoutParams_big = new FrameLayout.LayoutParams(SystemUtils.dip2px(this, 30), SystemUtils.dip2px(this, 30));
        layoutParams_big.gravity = Gravity.CENTER;
        layoutParams_big.setMargins(0, 0, 0, SystemUtils.dip2px(this, 5));

        // 固定按钮和应用图标
        foot_left_view_width = SystemUtils.getScreenWidth(HomeActivity.this)
                - ccwb_home_foot_bar_function_add.getLayoutParams().width;
        // 应用图标默认框
        foot_left_view_function_width = foot_left_view_width / 4;
        XLog.e("foot_left_view_function_width:" + foot_left_view_function_width);
        // A single LayoutParams instance is shared by every bar item, user app, fixed column and
        // add item alike, so they all get the same slot width.
        ccwb_home_foot_bar_left_item_lp = new LinearLayout.LayoutParams(
                foot_left_view_function_width, LinearLayout.LayoutParams.MATCH_PARENT);

        // 点击图标
        ccwb_home_foot_bar_function_app.setOnClickListener(showApp);
        // 搜索功能
        ccwb_home_head_bar_search_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        // 用户
        ccwb_home_head_bar_user_layout.setOnClickListener(userOnClickListener);
        // 用户
        ccwb_home_head_bar_user_img.setOnClickListener(userOnClickListener);
        ccwb_home_head_bar_qrcode_layout.setOnClickListener(qrCodeOnClickListener);

        // A stored user id counts as logged in and triggers a profile fetch. An exception from
        // this check is printed, and startup carries on.
        try {
            // 是否登录
            if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() != 0)
                getUserInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 初始化数据
        initFragment();
        // 固定标题 (在应用列表读出之后：没有固定栏目时它打开第一个应用)
        initFixedIndex();

        // 初始化推送
        initPush();
        // 通知栏跳转
        pushToGo();

        // 启动引导页
        showGuidPage();
    }

    /**
     * 加载引导页
     */
    private void showGuidPage() {
        // 判断是否有isFirstGuid
        if (SystemUtils.getSharedPreferences(this, "isFirstGuid").equals("")) {
            // The flag is written before the guide starts, so the guide shows only once. Any
            // non-empty stored value skips it.
            SystemUtils.setSharedPreferences(this, "isFirstGuid", "true");
            Intent intent = new Intent(HomeActivity.this, HomeGuideActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 检测升级
     */
    private void checkUpdate() {
        // Passes the stored app version value and the constant 1 to the updater, then starts its
        // check.
        UpdateApk updateApk = new UpdateApk(
                this,
                SystemUtils.getSharedPreferences(this,
                        "appversion"),
                1);
        updateApk.update();
    }

    /**
     * 读取推送消息
     */
    private void pushToGo() {

        try {
            // push_msg carries a JSON PushDetailEntity placed on the launching intent.
            String push_msg = getIntent().getStringExtra("push_msg");
            if (push_msg != null) {
                // The extra is removed before it is handled. That way a later initView on the same
                // intent, as the logout broadcast triggers, does not repeat the jump.
                getIntent().removeExtra("push_msg");
                PushDetailEntity pushDetailEntity = JSONHelper
                        .getObject(push_msg, PushDetailEntity.class);
                // 跳转到url
                if (pushDetailEntity.getUrl().length() != 0) {
                    IntentToActivity.doIntentToActivity(null, this, pushDetailEntity.getUrl());
                }
                // 跳转到特殊页
                else if (pushDetailEntity.getFunction().length() != 0) {
                    // Four function names each open one screen. Any other name does nothing.
                    if ("user".equals(pushDetailEntity.getFunction())) {
                        Intent intent = new Intent(HomeActivity.this, UserActivity.class);
                        startActivity(intent);
                    } else if ("qrcode".equals(pushDetailEntity.getFunction())) {
                        Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
                        startActivity(intent);
                    } else if ("ar".equals(pushDetailEntity.getFunction())) {
                        Intent intent = new Intent(HomeActivity.this, ARShowActivity.class);
                        startActivity(intent);
                    } else if ("search".equals(pushDetailEntity.getFunction())) {
                        Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                        startActivity(intent);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化推送
     */
    private void initPush() {
        // Push stays on unless the stored isPush value is exactly "false". An unset value
        // therefore initialises and resumes push.
        try {
            // 获取推送信息状态
            if (!SystemUtils.getSharedPreferences(HomeActivity.this,
                    "isPush").equals("false")) {
                JPushInterface.setDebugMode(true);
                JPushInterface.init(this);
                JPushInterface.resumePush(this);
            } else {
                JPushInterface.setDebugMode(true);
                JPushInterface.stopPush(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 固定标题初始化
     */
    private void initFixedIndex() {
        try {
            // Ascending by sortIndex, since the second orderBy argument is the descending flag.
            // The position in this list becomes each fixed item's tag.
            fixedSubDaoList = XutilsManage.getDbManager()
                    .selector(FixedSubDao.class).orderBy("sortIndex", false)
                    .findAll();

            if (fixedSubDaoList != null && fixedSubDaoList.size() != 0) {
                // 固定标题
                int count = fixedSubDaoList.size();
                // The fixed strip gets one quarter slot per column. With a width of 1080, a 180 px
                // add container and 3 columns, this gives 900 / 4 = 225, so the strip is 675 px
                // wide.
                int scroll_width = getWidth()
                        - ccwb_home_foot_bar_function_add.getLayoutParams().width;
                // 应用图标默认框
                int fixed_app_width = scroll_width / 4;
                int margins_width = fixed_app_width * count;
                XLog.e("固定栏目长度:" + margins_width);
                // The height of -1 is MATCH_PARENT.
                FrameLayout.LayoutParams layoutParams_index = new FrameLayout.LayoutParams(margins_width,
                        -1);
                ccwb_home_foot_bar_function_index.setLayoutParams(layoutParams_index);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // The left margin pushes the scrollable app bar to just after the fixed strip, and
                // the right margin stops it before the add button.
                layoutParams.setMargins(margins_width, 0,
                        ccwb_home_foot_bar_function_add.getLayoutParams().width, 0);
                ccwb_home_foot_bar_function_index.setVisibility(View.VISIBLE);
                ccwb_home_foot_sclayout_function.setLayoutParams(layoutParams);
                // fragment
                FrameLayout.LayoutParams app_view_layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // A margin of 50dp at the top and bottom keeps the head bar and foot bar visible
                // around the fixed page.
                app_view_layoutParams.setMargins(0, SystemUtils.dip2px(this, 50), 0,
                        SystemUtils.dip2px(this, 50));
                ccwb_home_app_view.setVisibility(View.VISIBLE);
                ccwb_home_app_view.setLayoutParams(app_view_layoutParams);

                // Clears the strip first so that rebuilding it, for example on logout, does not
                // duplicate items.
                ccwb_home_foot_bar_function_index.removeAllViews();
                for (int i = 0; i < fixedSubDaoList.size(); i++) {
                    ccwb_home_foot_bar_function_index.addView(createFixedFootBarItem(i,
                            fixedSubDaoList.get(i)));
                }

                // The first fixed column becomes the start page, and the loop below marks icon 0
                // big to match.
                createFixedIndexView(fixedSubDaoList.get(0).getSubId(), fixedSubDaoList.get(0));
                // 初始化选中项目
                for (int i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
                    ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
                    ImageView img_icon = (ImageView) viewGroup.getChildAt(0);
                    if (i == 0)
                        img_icon.setLayoutParams(layoutParams_big);
                    else
                        img_icon.setLayoutParams(layoutParams_small);
                }
            } else {
                // 固定标题
                ccwb_home_foot_bar_function_index.setVisibility(View.GONE);
                FrameLayout.LayoutParams app_view_layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                app_view_layoutParams.setMargins(0, 0, 0, 0);
                ccwb_home_foot_sclayout_function.setLayoutParams(app_view_layoutParams);
                // The first user app becomes the start page. setCheckView hides the app view so
                // the content view shows it.
                createAppView(0, subDaoList.get(0).getSubId(), subDaoList.get(0).getType());
                setCheckView(0);
            }

        } catch (Exception e) { // 也包括一个应用都没有(首次启动没取到配置)的情况
            e.printStackTrace();
        }
    }

    /**
     * 初始化头部
     */
    private void initHeadBar() {
        // The avatar is center-cropped with a requested width of 80dp; a height of 0 leaves that
        // dimension unset.
        imageOptions_head = new ImageOptions.Builder()
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ScaleType.CENTER_CROP)
                .setSize(SystemUtils.dip2px(this, 80), 0).build();
        // 加载图片
        String user_head = SystemUtils.getSharedPreferences(this, "ccwb_v5_userpic");
        // Loads the avatar from the stored picture path. Success leaves the loaded image in place,
        // and any load error falls back to the default avatar.
        x.image().bind(ccwb_home_head_bar_user_img, user_head, imageOptions_head, new Callback
                .CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ccwb_home_head_bar_user_img.setImageResource(R.mipmap.ccwb_common_default_user);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // Hides the message badge every time the head bar is refreshed.
        ccwb_home_head_bar_user_news_layout.setVisibility(View.GONE);
    }

    /**
     * 应用管理窗口
     */
    private void createAppManageView() {
        // Destroys the fixed-column pages currently in the app view before adding the panel. The
        // content view is not cleared, so the last user app stays underneath.
        removeCcwbAppAllView();
        appView = new AppManageView(HomeActivity.this);
        appManageView = appView.getView();
        ccwb_home_app_view.addView(appManageView);
    }

    /**
     * 创建标题
     */
    private void createFixedIndexView(String id, FixedSubDao fixedSubDao) {
        // Type "default" and any unknown type both build an IndexView. Only "url" builds an
        // AppWebView, using this fixed column's own url.
        removeCcwbAppAllView();
        View view;
        if (fixedSubDao.getType().equals("default")) {
            IndexView indexView = new IndexView(HomeActivity.this, id);
            view = indexView.getView();
            view.setTag(indexView);
        } else if (fixedSubDao.getType().equals("url")) {
            AppWebView indexView = new AppWebView(HomeActivity.this, id, fixedSubDao.getUrl());
            view = indexView.getView();
            view.setTag(indexView);
        } else {
            IndexView indexView = new IndexView(HomeActivity.this, id);
            view = indexView.getView();
            view.setTag(indexView);
        }

        // 去掉以前所有view、并移除refresh
        // 去掉所有标题
        removeCcwbAppAllView();
        // 去掉所有content
        removeCcwbContentAllView();
        // Fixed pages go into the app view. setCheckFixedView then makes that view visible above
        // the content view.
        ccwb_home_app_view.addView(view);
    }

    /**
     * 去掉所有标题
     */
    private void removeCcwbAppAllView() {
        // The tag tells which wrapper owns the view so its onDestroy runs. Views with any other
        // tag, such as the management panel, are only removed.
        for (int i = 0; i < ccwb_home_app_view.getChildCount(); i++) {
            View view = ccwb_home_app_view.getChildAt(i);
            if (view.getTag() instanceof IndexView) {
                ((IndexView) view.getTag()).onDestroy();
            } else if (view.getTag() instanceof AppWebView) {
                ((AppWebView) view.getTag()).onDestroy();
            }
        }
        ccwb_home_app_view.removeAllViews();
    }

    /**
     * 创建具体应用页
     */
    private void createAppView(int index, String id, String type) {
        View view;
        if (type.equals("default")) {
            IndexView indexView = new IndexView(HomeActivity.this, id);
            view = indexView.getView();
            view.setTag(indexView);
        } else if (type.equals("url")) {
            // The url is read from subDaoList at index, so index has to be the list position of id
            // for the right link to open.
            XLog.e("应用下标是:" + index);
            XLog.e("应用外链地址:" + subDaoList.get(index).getUrl());
            AppWebView indexView = new AppWebView(HomeActivity.this, id, subDaoList.get(index).getUrl());
            view = indexView.getView();
            view.setTag(indexView);
        } else {
            IndexView indexView = new IndexView(HomeActivity.this, id);
            view = indexView.getView();
            view.setTag(indexView);
        }

        // 去掉以前所有view、并移除refresh
        // 去掉所有标题
        removeCcwbAppAllView();
        // 去掉所有content
        removeCcwbContentAllView();
        // User-app pages go into the content view, which shows once setCheckView hides the app
        // view.
        ccwb_home_content_view.addView(view);
    }

    /**
     * 去掉所有content
     */
    private void removeCcwbContentAllView() {
        for (int i = 0; i < ccwb_home_content_view.getChildCount(); i++) {
            View view = ccwb_home_content_view.getChildAt(i);
            if (view.getTag() instanceof IndexView) {
                ((IndexView) view.getTag()).onDestroy();
            } else if (view.getTag() instanceof AppWebView) {
                ((AppWebView) view.getTag()).onDestroy();
            }
        }
        ccwb_home_content_view.removeAllViews();
    }

    /**
     * 生成fragment
     */
    private void initFragment() {
        try {
            // If the query throws, the catch is reached before the bar is cleared, so the old bar
            // and list stay in place.
            subDaoList = XutilsManage.getDbManager()
                    .selector(SubDao.class).orderBy("sortIndex", false)
                    .findAll();

            // 清楚所有
            ccwb_home_foot_sclayout_function_linearLayout.removeAllViews();

            // currentIndex goes back to 0 only when the list loaded; a null result keeps the
            // previous value.
            if (subDaoList != null)
                currentIndex = 0;

            // 创建底部导航
            initFootBar();

        } catch (DbException e) {
            e.printStackTrace();

        }
    }

    /**
     * 这个函数初始化底部栏目
     */
    private void initFootBar() {

        try {
            // A null list yields a bar holding only the add item.
            if (subDaoList != null) {
                for (int i = 0; i < subDaoList.size(); i++) {
                    ccwb_home_foot_sclayout_function_linearLayout.addView(createFootBarItem(i, subDaoList.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The add item is always the last child. changeAddApp depends on this when it removes the
        // last child before appending.
        ccwb_home_foot_sclayout_function_linearLayout.addView(createFootBarAddItem());

    }

    /**
     * 底部item的图标
     */
    private View createFootBarItem(int index, SubDao sub) {
        // Inflated with no parent. The item's frame then gets the shared slot width directly.
        View footBarItem = getLayoutInflater().inflate(R.layout.ccwb_home_foot_bar_item,
                null);
        FrameLayout ccwb_home_foot_bar_layout_items = (FrameLayout) footBarItem
                .findViewById(R.id.ccwb_home_foot_bar_layout_items);
        ImageView ccwb_home_foot_bar_img_icon = (ImageView) footBarItem
                .findViewById(R.id.ccwb_home_foot_bar_img_icon);
        TextView ccwb_home_foot_bar_tv_title = (TextView) footBarItem
                .findViewById(R.id.ccwb_home_foot_bar_tv_title);

        // The options are rebuilt on each call into a shared field, and the same failure and
        // loading icon is used for both states.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ScaleType.FIT_XY)
                .setPlaceholderScaleType(ScaleType.FIT_XY)
                // 设置加载失败后的图片
                .setFailureDrawableId(R.mipmap.ccwb_app_icon_unload)
                // 设置加载过程中的图片
                .setLoadingDrawableId(R.mipmap.ccwb_app_icon_unload).build();

        ccwb_home_foot_bar_layout_items.setLayoutParams(ccwb_home_foot_bar_left_item_lp);
        ccwb_home_foot_bar_tv_title.setText(sub.getName());
        ccwb_home_foot_bar_layout_items.setOnClickListener(appSubClickListener);
        // The tag is the item's position in subDaoList. appSubClickListener parses it back, so it
        // stays correct only while bar order matches list order.
        ccwb_home_foot_bar_layout_items.setTag(index);
        x.image().bind(ccwb_home_foot_bar_img_icon, sub.getPicPath(), imageOptions);
        return footBarItem;
    }

    /**
     * 底部item的图标
     *
     * @param fixedSubDao 固定栏目
     */
    private View createFixedFootBarItem(int index, FixedSubDao fixedSubDao) {
        View footBarItem = getLayoutInflater().inflate(R.layout.ccwb_home_foot_bar_item,
                null);
        FrameLayout ccwb_home_foot_bar_layout_items = (FrameLayout) footBarItem
                .findViewById(R.id.ccwb_home_foot_bar_layout_items);
        ImageView ccwb_home_foot_bar_img_icon = (ImageView) footBarItem
                .findViewById(R.id.ccwb_home_foot_bar_img_icon);
        TextView ccwb_home_foot_bar_tv_title = (TextView) footBarItem
                .findViewById(R.id.ccwb_home_foot_bar_tv_title);

        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ScaleType.FIT_XY)
                .setPlaceholderScaleType(ScaleType.FIT_XY)
                // 设置加载失败后的图片
                .setFailureDrawableId(R.mipmap.ccwb_app_icon_unload)
                // 设置加载过程中的图片
                .setLoadingDrawableId(R.mipmap.ccwb_app_icon_unload).build();
        new LinearLayout.LayoutParams(
                SystemUtils.dip2px(this, 70), LinearLayout.LayoutParams.MATCH_PARENT);
        // Fixed items get the same shared slot width as app items.
        ccwb_home_foot_bar_layout_items.setLayoutParams(ccwb_home_foot_bar_left_item_lp);
        ccwb_home_foot_bar_tv_title.setText(fixedSubDao.getName());
        ccwb_home_foot_bar_layout_items.setOnClickListener(appFixedSubClickListener);
        // The tag is the position in fixedSubDaoList, which appFixedSubClickListener reads.
        ccwb_home_foot_bar_layout_items.setTag(index);
        x.image().bind(ccwb_home_foot_bar_img_icon, fixedSubDao.getPicPath(), imageOptions);
        return footBarItem;
    }

    /**
     * 底部add添加图标
     */
    private View createFootBarAddItem() {
        View footBarItem = getLayoutInflater().inflate(R.layout.ccwb_home_foot_bar_item,
                null);
        FrameLayout ccwb_home_foot_bar_layout_items = (FrameLayout) footBarItem
                .findViewById(R.id.ccwb_home_foot_bar_layout_items);
        ImageView ccwb_home_foot_bar_img_icon = (ImageView) footBarItem
                .findViewById(R.id.ccwb_home_foot_bar_img_icon);
        TextView ccwb_home_foot_bar_tv_title = (TextView) footBarItem
                .findViewById(R.id.ccwb_home_foot_bar_tv_title);

        // The add item fills a normal slot but has no tag, so it never reaches
        // appSubClickListener.
        ccwb_home_foot_bar_layout_items.setLayoutParams(ccwb_home_foot_bar_left_item_lp);
        ccwb_home_foot_bar_tv_title.setText("添加");
        ccwb_home_foot_bar_layout_items.setOnClickListener(addAppClickListener);
        ccwb_home_foot_bar_img_icon.setImageResource(R.mipmap.ccwb_foot_bar_items_icon_5);
        return footBarItem;
    }

    /**
     * 应用管理窗口
     */
    private View appManageView = null;
    /**
     * Does the same as showApp: opens the panel, shows it above the foot bar and shrinks every
     * icon.
     */
    private View.OnClickListener addAppClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageView img_icon = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
            img_icon.setImageResource(R.mipmap.ccwb_foot_bar_add_check);
            createAppManageView();

            FrameLayout.LayoutParams appviewlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            appviewlayoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(HomeActivity.this, 50));
            ccwb_home_app_view.setVisibility(View.VISIBLE);
            ccwb_home_app_view.setLayoutParams(appviewlayoutParams);
            // 去掉所有checkbox、置小
            for (int i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
                ImageView img_icon2 = (ImageView) viewGroup.getChildAt(0);
                img_icon2.setLayoutParams(layoutParams_small);
            }
            // 去掉所有checkbox、置小
            for (int i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
                ImageView img_icon2 = (ImageView) viewGroup.getChildAt(0);
                img_icon2.setLayoutParams(layoutParams_small);
            }
        }
    };

    /**
     * 固定栏目列表
     */
    private List<FixedSubDao> fixedSubDaoList;

    /**
     * 应用管理 fragment
     */
    private AppManageView appView;
    /**
     * User apps in ascending sortIndex order. Index i matches the i-th bar item and its tag.
     */
    private List<SubDao> subDaoList;

    /**
     * 当前选中序号
     */
    private int currentIndex = 0;

    /**
     * 图片设置
     */
    private ImageOptions imageOptions;
    private ImageOptions imageOptions_head;

    private FrameLayout.LayoutParams layoutParams_small;
    private FrameLayout.LayoutParams layoutParams_big;

    /**
     * 映射表
     */
    private Map<String, View> listView = null;

    /**
     * 这个类获取app应用的具体id实现跳转
     */
    private View.OnClickListener appSubClickListener = new View.OnClickListener() {
        // currentIndex is updated before the page is built, so later receivers see the app that is
        // now shown.
        @Override
        public void onClick(View view) {
            // 根据view的tag获取指定subid,用于跳转功能
            int index = Integer.parseInt(view.getTag().toString());
            currentIndex = index;
            createAppView(currentIndex, subDaoList.get(index).getSubId(),
                    subDaoList.get(index).getType());
            setCheckView(index);
        }
    };

    /**
     * 这个类获取app应用的具体id实现跳转
     */
    private View.OnClickListener appFixedSubClickListener = new View.OnClickListener() {
        // currentIndex is left unchanged here, so it keeps pointing at the last user app opened.
        @Override
        public void onClick(View view) {
            // 根据view的tag获取指定subid,用于跳转功能
            int index = Integer.parseInt(view.getTag().toString());
            createFixedIndexView(fixedSubDaoList.get(index).getSubId(), fixedSubDaoList.get(
                    index));
            setCheckFixedView(index);
            XLog.e("固定栏目:" + index);
        }
    };

    /**
     * 设置选中
     */
    private void setCheckFixedView(int index) {
        // Resets the app button to its unchecked icon because a page is now selected instead of
        // the panel.
        ImageView img_icon = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
        img_icon.setImageResource(R.mipmap.ccwb_foot_bar_add);

        // 固定标题内容
        for (int i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
            ImageView img_icon2 = (ImageView) viewGroup.getChildAt(0);
            if (i == index)
                img_icon2.setLayoutParams(layoutParams_big);
            else
                img_icon2.setLayoutParams(layoutParams_small);
        }
        // 应用框内容
        for (int i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
            ImageView img_icon2 = (ImageView) viewGroup.getChildAt(0);
            img_icon2.setLayoutParams(layoutParams_small);
        }

        // The app view holding the fixed page is shown between the bars with 50dp top and bottom
        // margins.
        ccwb_home_app_view.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams app_view_layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        app_view_layoutParams.setMargins(0, SystemUtils.dip2px(this, 50), 0,
                SystemUtils.dip2px(this, 50));
        ccwb_home_app_view.setVisibility(View.VISIBLE);
        ccwb_home_app_view.setLayoutParams(app_view_layoutParams);
    }

    /**
     * 设置选中
     */
    private void setCheckView(int index) {
        // Hides the app view so the content view with the user app is visible underneath.
        ImageView img_icon = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
        img_icon.setImageResource(R.mipmap.ccwb_foot_bar_add);
        ccwb_home_app_view.setVisibility(View.GONE);
        ccwb_home_content_view.setVisibility(View.VISIBLE);
        // 去掉所有checkbox、置小
        for (int i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
            ImageView img_icon2 = (ImageView) viewGroup.getChildAt(0);
            if (i == index)
                img_icon2.setLayoutParams(layoutParams_big);
            else
                img_icon2.setLayoutParams(layoutParams_small);
        }
        // Every fixed icon is made small, so only one icon across both bars is big.
        for (int i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
            ImageView img_icon2 = (ImageView) viewGroup.getChildAt(0);
            img_icon2.setLayoutParams(layoutParams_small);
        }
    }

    @Override
    protected void onDestroy() {

        // 广播注销
        try {
            // Each unregister has its own try, so a receiver that is already gone does not stop
            // the rest. ToQuitTheApp calls this method directly, so it can run more than once.
            unregisterReceiver(addAppReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(loginReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(openAppManageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gives every live IndexView and AppWebView page its onDestroy before the activity
            // goes away.
            removeCcwbAppAllView();
            removeCcwbContentAllView();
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

    private AddAppReceiver addAppReceiver;

    private void addAppIF() {
        // Listens for the opapp action, which adds, reorders, opens or deletes user apps.
        addAppReceiver = new AddAppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.opapp");
        registerAppReceiver(addAppReceiver, filter);
    }

    /**
     * 注册仅接收本应用广播的接收器
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // API 33 and up take an export flag. RECEIVER_NOT_EXPORTED means only broadcasts from this
        // app reach the receiver. Below 33, the app's own signature permission does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter, Manifest.permission.APP_BROADCAST, null);
        }
    }

    /**
     * 发送刷新广播
     */
    private void sendRefreshBroadcast() {
        // Sent after a profile refresh, with no extras, so screens listening for the refresh
        // action can reload.
        Intent intent = new Intent();
        intent.setAction("cn.torvenia.app.ui.refresh");
        sendBroadcast(intent);
    }

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action extra picks the reaction. login reloads the avatar; refresh re-fetches
            // the profile and tells other screens; logout re-runs initView and then reloads the
            // avatar; any other value only reloads the avatar.
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.login")) {
                String action = intent.getStringExtra("action");
                try {
                    // A missing action extra throws here, and the catch below swallows it.
                    if (action.equals("login")) {
                        initHeadBar();
                    } else if (action.equals("refresh")) {
                        getUserInfo();
                        sendRefreshBroadcast();
                    } else if (action.equals("logout")) {
                        // Re-running initView rebuilds both bars and re-checks login. The push and
                        // guide steps it repeats do nothing again, because the push extra was
                        // removed and the guide flag is set.
                        initView();
                        initHeadBar();
                    } else
                        initHeadBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 接受app广播
     */
    private class AddAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.opapp")) {
                String action = intent.getStringExtra("action");
                // The action extra is called directly, outside any try, so broadcasts on this
                // action must carry it.
                if (action.equals("add")) {
                    String appid = intent.getStringExtra("ccwb_v5_cw_app_id");
                    changeAddApp(appid);
                } else if (action.equals("change")) {
                    changeUpdateApp();
                } else if (action.equals("open")) {
                    String appid = intent.getStringExtra("ccwb_v5_cw_app_id");
                    String fixed = intent.getStringExtra("fixed");
                    // With the open action, "false" opens a user app and any other fixed value
                    // opens a fixed column. A missing fixed extra opens nothing.
                    if (fixed != null) {
                        if (fixed.equals("false"))
                            openApp(appid);
                        else
                            openFixedApp(appid);
                    }
                } else {
                    // Any action other than add, change or open is treated as a delete.
                    String appid = intent.getStringExtra("ccwb_v5_cw_app_id");
                    changeDelApp(appid);
                }
            }
        }
    }

    /**
     * 增加APP
     *
     * @param id 应用id
     */
    private void changeAddApp(String id) {
        try {
            // Looks the app up by subId. No match leaves the list and bar untouched.
            SubDao subDao = XutilsManage.getDbManager()
                    .selector(SubDao.class).where("subId", "=", id).findFirst();
            if (subDao != null) {
                subDaoList.add(subDao);
                // Swaps the trailing add item out so the new item lands before it. With 5 apps,
                // the new item takes tag 5 and the add item moves to child 6.
                ccwb_home_foot_sclayout_function_linearLayout.removeViewAt(ccwb_home_foot_sclayout_function_linearLayout.getChildCount() - 1);
                ccwb_home_foot_sclayout_function_linearLayout.addView(createFootBarItem(subDaoList.size() - 1, subDao));
                ccwb_home_foot_sclayout_function_linearLayout.addView(createFootBarAddItem());
                playAddAmin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加应用-带动画
     */
    private void playAddAmin() {
        // Scrolls the bar to its right end so the newly appended app is in view.
        ccwb_home_foot_sclayout_function.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * 更新app顺序
     */
    private void changeUpdateApp() {
        // A full reload, after which currentIndex is 0 whatever page the content view still holds.
        initFragment();
    }

    /**
     * 打开app
     */
    private void openApp(String id) {
        if (subDaoList != null) {
            // A linear search by subId. With duplicate ids, the last match wins.
            int index = -1;
            for (int i = 0; i < subDaoList.size(); i++) {
                SubDao subDao = subDaoList.get(i);
                if (subDao.getSubId().equals(id)) {
                    index = i;
                }
            }
            if (index != -1) {
                currentIndex = index;
                createAppView(index, subDaoList.get(index).getSubId(),
                        subDaoList.get(index).getType());
                setCheckView(index);
            }
            // The bar shows four slots, so only indexes 4 and up need a scroll. With a 225 px slot
            // and index 6, it scrolls to 1350 px. A missing id (-1) never scrolls.
            if (index >= 4) {
                int x = foot_left_view_function_width * index;
                ccwb_home_foot_sclayout_function.smoothScrollTo(x, 0);
            }
        }
    }

    /**
     * 打开app
     */
    private void openFixedApp(String id) {
        // Fixed columns sit in a strip that does not scroll, so no scroll follows, and
        // currentIndex is left unchanged.
        if (fixedSubDaoList != null) {
            int index = -1;
            for (int i = 0; i < fixedSubDaoList.size(); i++) {
                FixedSubDao subDao = fixedSubDaoList.get(i);
                if (subDao.getSubId().equals(id)) {
                    index = i;
                }
            }
            if (index != -1) {
                createFixedIndexView(fixedSubDaoList.get(index).getSubId(), fixedSubDaoList.get(
                        index));
                setCheckFixedView(index);
            }
        }
    }

    /**
     * 删除APP
     *
     * @param id 应用id
     */
    private void changeDelApp(String id) {
        try {
            // If the removed app is the one now shown, the whole bar is rebuilt through
            // initFragment, which sets currentIndex back to 0 when the list loads. Otherwise only
            // the list and the bar are reloaded, and currentIndex follows the shown app.
            if (subDaoList.get(currentIndex).getSubId()
                    .equals(id)) {
                initFragment();
            } else {
                // The shown app's id is saved so its new position can be found once the list is
                // reloaded.
                String currentId = subDaoList.get(currentIndex).getSubId();
                try {
                    subDaoList = XutilsManage.getDbManager()
                            .selector(SubDao.class).orderBy("sortIndex", false)
                            .findAll();

                    // 更新底部导航
                    if (subDaoList != null) {
                        // If the shown app is not in the reloaded list, currentIndex keeps its old
                        // value.
                        for (int i = 0; i < subDaoList.size(); i++) {
                            if (subDaoList.get(i).getSubId().equals(currentId)) {
                                currentIndex = i;
                            }
                        }
                        // 清楚底部
                        ccwb_home_foot_sclayout_function_linearLayout.removeAllViews();
                        // 创建底部导航
                        initFootBar();
                    }

                } catch (DbException e) {
                    // A database failure falls back to the full rebuild.
                    initFragment();
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            // A null list or an out-of-range currentIndex lands here, and nothing changes.
            e.printStackTrace();
        }
    }

    /**
     * 用户登录
     */
    private LoginReceiver loginReceiver;

    private void loginIF() {
        // Listens for the login action, which carries login, refresh or logout in its action
        // extra.
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.login");
        registerAppReceiver(loginReceiver, filter);
    }

    /**
     * 账号登录
     *
     * @param s 用户信息json
     */
    private void doLogin(String s) {
        UserEntity userEntity = JSONHelper.getObject(s,
                UserEntity.class);
    }

    /**
     * 是否点击过退出
     */
    private boolean isExit = false;

    /**
     * 主线程
     */
    private Handler mHandler = new Handler() {
        // Created on the main thread when the activity is built, so the delayed reset runs there.
        // Any message clears the flag.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }

    };

    /**
     * 退出程序
     */
    private void ToQuitTheApp() {
        // On the second press, only files directly inside the resources folder are deleted. The
        // folder's own delete fails if anything is left, such as a non-empty subfolder.
        if (isExit) {
            // 删除目录
            File f = new File(
                    "/mnt/sdcard/ccwb/resources/");
            if (f != null && f.exists() && f.isDirectory()) {
                File[] items = f.listFiles();
                if (items != null) {
                    for (File item : items) {
                        item.delete();
                    }
                }
                f.delete();
            }
            SystemConfig.isEnter = false;
            // onDestroy is called directly to unregister the receivers and destroy the pages,
            // because System.exit ends the process before the framework would call it.
            onDestroy();
            System.exit(0);
        } else {
            isExit = true;
            // 提示窗口
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 已3秒为准
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * 按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so the activity's default back handling does not run.
        // Every key returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                ToQuitTheApp();
                break;
            default:
                break;
        }
        return false;
    }

    private void getUserInfo() {

        // A POST to the user-center endpoint. The request params are built by XutilsManage.
        RequestParams requestParams = XutilsManage.configRequestParams("http://newuser.portal.example/api/user/getUserCenterInfo.html", null, HomeActivity.this);
        XLog.e(requestParams);
        x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request is only logged, and the avatar keeps whatever it showed.
                XLog.e(ex.toString());
            }

            @Override
            public void onSuccess(String result) {
                XLog.e(result);
                try {
                    // The parsed response is kept in the userEntity field.
                    userEntity = JSONHelper
                            .getObject(result, UserEntity.class);
                    // 获取数据成功
                    if (userEntity.getSuccess().equals("true")) {
                        SystemUtils.setSharedPreferences(HomeActivity.this, "ccwb_v5_userpic", userEntity.getData().getHead_pic_path());
                        SystemUtils.setSharedPreferences(HomeActivity.this, "ccwb_v5_userpic2", userEntity.getData().getBg_pic_path());
                    }
                    // Runs on every parsed response, so the avatar is reloaded from the stored
                    // path even when the server reported failure.
                    initHeadBar();
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e("error", e.toString());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private UserEntity userEntity;

    /**
     * 打开app管理
     */
    private OpenManageAppReceiver openAppManageReceiver;

    private void openAppManageIF() {
        // Listens for openappmanage, which lets other screens open the management panel here.
        openAppManageReceiver = new OpenManageAppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.openappmanage");
        registerAppReceiver(openAppManageReceiver, filter);
    }

    /**
     * 打开应用管理广播
     */
    private class OpenManageAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            // Does the same steps as showApp and addAppClickListener, triggered by broadcast
            // instead of a tap.
            if (intent.getAction().equals("cn.torvenia.app.ui.openappmanage")) {
                ImageView img_icon = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
                img_icon.setImageResource(R.mipmap.ccwb_foot_bar_add_check);
                createAppManageView();

                FrameLayout.LayoutParams appviewlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                appviewlayoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(HomeActivity.this, 50));
                ccwb_home_app_view.setVisibility(View.VISIBLE);
                ccwb_home_app_view.setLayoutParams(appviewlayoutParams);
                // 去掉所有checkbox、置小
                for (int i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
                    ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
                    ImageView img_icon2 = (ImageView) viewGroup.getChildAt(0);
                    img_icon2.setLayoutParams(layoutParams_small);
                }
                // 去掉所有checkbox、置小
                for (int i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
                    ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
                    ImageView img_icon2 = (ImageView) viewGroup.getChildAt(0);
                    img_icon2.setLayoutParams(layoutParams_small);
                }
            }
        }
    }

}
