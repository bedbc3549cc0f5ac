/*
 * The home screen: a header with the user's avatar, search and scan entries, above a page area,
 * above a foot bar that lists fixed tabs and then a scrollable row of regular apps, both read from
 * the local database in ascending sortIndex order. Tapping a foot bar item builds its page object
 * and shows it: regular apps go into ccwb_home_content_view, while fixed tabs and the app-manager
 * page go into ccwb_home_app_view. Selection is shown by giving the chosen icon the 30dp params
 * and every other icon the 24dp params. Two receivers keep the screen in sync after start-up: one
 * adds, reloads, opens or deletes apps, and one reloads the avatar on login changes. In initView,
 * regular apps must load before the fixed tabs, because with no fixed tabs the first regular app
 * is opened. Two back presses within 3 seconds exit the process.
 */
package cn.torvenia.app.ui.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import cn.torvenia.app.ui.activity.home.fragment.AppView;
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
import com.umeng.socialize.utils.DeviceConfig;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主页
 */


public class CopyHomeActivity extends CustomFragmentActivity {

    public final String CCWB_TAG = CopyHomeActivity.class.getName();

    /**
     * android:id="@+id/ccwb_home_root_view"
     */
    @ViewInject(R.id.ccwb_home_root_view)
    private FrameLayout ccwb_home_root_view;

    /**
     * 首页头部用户头像
     * android:id="@+id/ccwb_home_head_bar_user_layout"
     */
    @ViewInject(R.id.ccwb_home_head_bar_user_layout)
    private FrameLayout ccwb_home_head_bar_user_layout;

    /**
     * 首页头部用户图片
     * android:id="@+id/ccwb_home_head_bar_user_img"
     */
    @ViewInject(R.id.ccwb_home_head_bar_user_img)
    private RoundedImageView ccwb_home_head_bar_user_img;

    /**
     * 用户消息
     * android:id="@+id/ccwb_home_head_bar_user_news_layout"
     */
    @ViewInject(R.id.ccwb_home_head_bar_user_news_layout)
    private View ccwb_home_head_bar_user_news_layout;

    /**
     * 搜索框
     * android:id="@+id/ccwb_home_head_bar_search_edt"
     */
    @ViewInject(R.id.ccwb_home_head_bar_search_edt)
    private TextView ccwb_home_head_bar_search_edt;

    /**
     * 扫一扫
     * android:id="@+id/ccwb_home_head_bar_qrcode_layout"
     */
    @ViewInject(R.id.ccwb_home_head_bar_qrcode_layout)
    private FrameLayout ccwb_home_head_bar_qrcode_layout;

    /**
     * 内容区
     * android:id="@+id/ccwb_home_content_view"
     */
    @ViewInject(R.id.ccwb_home_content_view)
    private FrameLayout ccwb_home_content_view;


    /**
     * 应用区
     * android:id="@+id/ccwb_home_app_view"
     */
    @ViewInject(R.id.ccwb_home_app_view)
    private FrameLayout ccwb_home_app_view;


    /**
     * 首页底部栏区域
     * android:id="@+id/ccwb_home_foot_bar_view"
     */
    @ViewInject(R.id.ccwb_home_foot_bar_view)
    private FrameLayout ccwb_home_foot_bar_view;

    /**
     * 底部栏应用选项ScrollView
     * android:id="@+id/ccwb_home_foot_sclayout_function"
     */
    @ViewInject(R.id.ccwb_home_foot_sclayout_function)
    private HorizontalScrollView ccwb_home_foot_sclayout_function;

    /**
     * 底部栏应用选项LinearLayout
     * android:id="@+id/ccwb_home_foot_sclayout_function_linearLayout"
     */
    @ViewInject(R.id.ccwb_home_foot_sclayout_function_linearLayout)
    private LinearLayout ccwb_home_foot_sclayout_function_linearLayout;

    /**
     * 底部栏固定应用选项
     * android:id="@+id/ccwb_home_foot_bar_function_index"
     */
    @ViewInject(R.id.ccwb_home_foot_bar_function_index)
    private LinearLayout ccwb_home_foot_bar_function_index;


    /**
     * 底部栏应用管理按钮
     * android:id="@+id/ccwb_home_foot_bar_function_app"
     */
    @ViewInject(R.id.ccwb_home_foot_bar_function_app)
    private FrameLayout ccwb_home_foot_bar_function_app;

    /**
     * 首页底部新增应用(+)
     * android:id="@+id/ccwb_home_foot_bar_function_add"
     */
    @ViewInject(R.id.ccwb_home_foot_bar_function_add)
    private LinearLayout ccwb_home_foot_bar_function_add;

    /**
     * 获取固定的tab的所有APP
     */
    private List<FixedSubDao> fixedSubDaoList;

    /**
     * 获取普通应用列表
     */
    private List<SubDao> subDaoList;

    //瓷砖图片加载配置
    private ImageOptions imageOptions, imageOptions_head;

    /**
     * Icon sizes built in initView: small is 24dp and big is 30dp, both centred with a 5dp bottom
     * margin. The same two instances are set on many icons, and swapping between them is how the
     * selected item is marked.
     */
    private FrameLayout.LayoutParams layoutParams_small, layoutParams_big;

    /**
     * 底部栏方法选项长度
     */
    private int foot_left_view_width = 0;

    /**
     * Width of one regular foot bar item: the screen width minus the add button's layout width,
     * divided by 4, so four items fill the row. For example, 1080px minus 180px gives 900px, and
     * 225px per item. This width is also the scroll step used by openApp.
     */
    private int foot_left_view_function_width = 0;

    /**
     * 底部栏左侧应用布局
     */
    private LinearLayout.LayoutParams ccwb_home_foot_bar_left_item_lp;

    /**
     * Both receivers are registered in onCreate through addAppIF and loginIF, and unregistered in
     * onDestroy.
     */
    private AddAppReceiver addAppReceiver;
    private LoginReceiver loginReceiver;

    /**
     * Position in subDaoList of the regular app whose page is open. It is set by taps and by
     * openApp, reset to 0 by initFragment, and read by changeDelApp to tell whether the removed
     * app is the one on screen.
     */
    private int currentIndex = 0;

    /**
     * Opens the app-manager page. It marks the manage button, rebuilds the AppView inside
     * ccwb_home_app_view, and shrinks every fixed and regular icon so that none appears selected.
     * addAppClickListener does the same steps.
     */
    private View.OnClickListener showApp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Assumes the manage button's first child is its ImageView, so the layout must keep
            // that child order.
            ImageView img_icon = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
            img_icon.setImageResource(R.mipmap.ccwb_foot_bar_add_check);
            createAppManageView();
            FrameLayout.LayoutParams appviewlayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Only a 50dp bottom margin is left, for the foot bar. Fixed tab pages also get a 50dp
            // top margin, in initFixedIndex and setCheckFixedView.
            appviewlayoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(CopyHomeActivity.this, 50));
            ccwb_home_app_view.setVisibility(View.VISIBLE);
            ccwb_home_app_view.setLayoutParams(appviewlayoutParams);
            int i = 0;
            // Each foot bar item root is cast to ViewGroup, and its first child is cast to the
            // icon. This relies on the layout used by the createFootBar item methods.
            for (i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
                img_icon = (ImageView) viewGroup.getChildAt(0);
                img_icon.setLayoutParams(layoutParams_small);
            }

            for (i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
                img_icon = (ImageView) viewGroup.getChildAt(0);
                img_icon.setLayoutParams(layoutParams_small);
            }
        }
    };


    /**
     * True during the 3 seconds after a first back press. During that window a second press exits
     * in ToQuitTheApp.
     */
    private boolean isExit = false;

    /**
     * Any message clears the exit flag. ToQuitTheApp posts message 0 with a 3000ms delay, which
     * makes this the timeout of the double-press exit.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Only logs. The framework's state saving runs in super.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        XLog.e("调用onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because view injection and every later
        // lookup need these views.
        setContentView(R.layout.ccwb_home);
        initView();
        addAppIF();
        loginIF();
        // The bundle is null only on a fresh start, so recreating the activity does not start a
        // second update check.
        if (savedInstanceState == null) {
            checkUpdate();
        }
        // Marks the home screen as entered. ToQuitTheApp sets this back to false before exiting.
        SystemConfig.isEnter = true;//标记已进入主页

    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Swipe-back is turned off, so the home screen cannot be swiped away like a child page.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        // Fills every @ViewInject field. Every line below this one depends on those fields being
        // non-null.
        x.view().inject(this);
        layoutParams_small = new FrameLayout.LayoutParams(SystemUtils.dip2px(this, 24), SystemUtils.dip2px(this, 24));
        layoutParams_small.gravity = Gravity.CENTER;
        layoutParams_small.setMargins(0, 0, 0, SystemUtils.dip2px(this, 5));

        layoutParams_big = new FrameLayout.LayoutParams(SystemUtils.dip2px(this, 30), SystemUtils.dip2px(this, 30));
        layoutParams_big.gravity = Gravity.CENTER;
        layoutParams_big.setMargins(0, 0, 0, SystemUtils.dip2px(this, 5));

        //计算底部导航栏的长度
        foot_left_view_width = SystemUtils.getScreenWidth(CopyHomeActivity.this) - ccwb_home_foot_bar_function_add.getLayoutParams().width;
        //单个长度
        foot_left_view_function_width = foot_left_view_width / 4;

        // A single params object is shared by every regular item and by the add item. It depends
        // on the add button having a fixed pixel width in the layout, because a WRAP_CONTENT or
        // MATCH_PARENT value would enter the subtraction as a negative constant.
        ccwb_home_foot_bar_left_item_lp = new LinearLayout.LayoutParams(foot_left_view_function_width, LinearLayout.LayoutParams.MATCH_PARENT);

        // The manage button and the trailing add item both open the app-manager page.
        ccwb_home_foot_bar_function_app.setOnClickListener(showApp);


        // The search field only acts as a button that opens SearchActivity. The set-up that
        // follows must run in this order: initFragment loads subDaoList before initFixedIndex,
        // whose no-tab branch reads its first entry.
        ccwb_home_head_bar_search_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CopyHomeActivity.this, cn.torvenia.app.ui.activity.news.SearchActivity.class);
                startActivity(intent);
            }
        });

        //头部用户头像处理
        initHeadBar();
        //生成普通应用底部栏
        initFragment();
        //生成底部tab
        initFixedIndex();
        //初始化极光推送
        initPush();

        //推送数据处理
        pushToGo();
    }

    /**
     * 检测是否有更新
     */
    private void checkUpdate() {
        // Passes the stored appversion preference to UpdateApk. The check itself runs in update().
        UpdateApk updateApk = new UpdateApk(CopyHomeActivity.this, SystemUtils.getSharedPreferences(this, "appversion"), 1);
        updateApk.update();
    }

    /**
     * 推送去处理
     */
    private void pushToGo() {
        // Routes a push payload. The push_msg extra is parsed into PushDetailEntity. A non-empty
        // url is opened through IntentToActivity, and a non-empty function of user, qrcode, ar or
        // search starts that screen, so both actions can fire for one message. Any other function
        // value is ignored. Any exception, such as bad JSON or a null url or function, is printed
        // and swallowed, so the home screen still loads.
        try {
            String push_msg = getIntent().getStringExtra("push_msg");
            if (push_msg != null) {
                PushDetailEntity pushDetailEntity = JSONHelper.getObject(push_msg, PushDetailEntity.class);
                if (pushDetailEntity.getUrl().length() != 0) {
                    //跳转
                    IntentToActivity.doIntentToActivity(null, this, pushDetailEntity.getUrl());
                }
                if (pushDetailEntity.getFunction().length() != 0) {
                    if ("user".equals(pushDetailEntity.getFunction())) {
                        // These screens are started from DeviceConfig.context, not from this
                        // activity.
                        Intent intent = new Intent(DeviceConfig.context, cn.torvenia.app.ui.activity.user.UserActivity.class);
                        DeviceConfig.context.startActivity(intent);
                    } else if ("qrcode".equals(pushDetailEntity.getFunction())) {
                        Intent intent = new Intent(DeviceConfig.context, CaptureActivity.class);
                        DeviceConfig.context.startActivity(intent);
                    } else if ("ar".equals(pushDetailEntity.getFunction())) {
                        Intent intent = new Intent(DeviceConfig.context, ARShowActivity.class);
                        DeviceConfig.context.startActivity(intent);
                    } else if ("search".equals(pushDetailEntity.getFunction())) {
                        Intent intent = new Intent(DeviceConfig.context, SearchActivity.class);
                        DeviceConfig.context.startActivity(intent);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化极光推送
     */
    private void initPush() {
        //判断是否开启了推送功能
        if (!SystemUtils.getSharedPreferences(this, "isPush").equals("false")) {
            // Push stays on for every stored value except the exact string "false". After init,
            // resumePush restarts the push service if an earlier run called stopPush.
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);

            JPushInterface.resumePush(this);
        } else {
            // Debug mode is set in both branches. This branch only stops the service and does not
            // call init.
            JPushInterface.setDebugMode(true);
            JPushInterface.stopPush(this);
        }
    }


    /**
     * 获取固定应用 初始化首页底部导航
     */
    private void initFixedIndex() {
        try {
            // In xUtils the false flag means not descending, so fixed tabs come back in ascending
            // sortIndex order. findAll returns null when the table is empty, which the next lines
            // treat the same as an empty list.
            fixedSubDaoList = XutilsManage.getDbManager().selector(FixedSubDao.class).orderBy("sortIndex", false).findAll();
            XLog.e("应用个数:" + (fixedSubDaoList == null ? 0 : fixedSubDaoList.size()));
            // With at least one fixed tab, the row of fixed tabs is placed first and the regular
            // row after it. Otherwise the else branch hides the fixed row.
            if (fixedSubDaoList != null && fixedSubDaoList.size() != 0) {
                /*
                 * 1.固定栏目的长度设置
                 * 2.普通栏目的长度设置
                 */
                int count = fixedSubDaoList.size();
                // Each fixed item is 70dp wide, the same width as createFixedFootBarItem uses. For
                // example, 3 tabs at density 3 make 3 × 210 = 630px.
                int margins_width = count * SystemUtils.dip2px(this, 70);
                XLog.e("固定栏目长度:" + margins_width);
                FrameLayout.LayoutParams layoutParams_index = new FrameLayout.LayoutParams(margins_width, FrameLayout.LayoutParams.MATCH_PARENT);
                ccwb_home_foot_bar_function_index.setLayoutParams(layoutParams_index);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The scrolling regular row starts right after the fixed tabs and stops 70dp
                // before the right edge.
                layoutParams.setMargins(margins_width, 0, SystemUtils.dip2px(this, 70), 0);
                ccwb_home_foot_bar_function_index.setVisibility(View.VISIBLE);
                ccwb_home_foot_sclayout_function.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams app_view_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Fixed tab pages sit between 50dp top and bottom margins, unlike the manager
                // page, which has only a bottom margin.
                app_view_layoutParams.setMargins(0, SystemUtils.dip2px(this, 50), 0, SystemUtils.dip2px(this, 50));
                ccwb_home_app_view.setVisibility(View.VISIBLE);
                ccwb_home_app_view.setLayoutParams(app_view_layoutParams);
                //有固定栏目就加载到ccwb_home_foot_bar_function_index里面

                //清除原来的固定栏目菜单，重新添加
                ccwb_home_foot_bar_function_index.removeAllViews();
                for (int i = 0; i < fixedSubDaoList.size(); i++) {
                    // Each item is tagged with i, so a tap maps back to the same entry in
                    // fixedSubDaoList.
                    ccwb_home_foot_bar_function_index.addView(createFixedFootBarItem(i, fixedSubDaoList.get(i)));
                }

                // The first fixed tab is opened at start-up, and its page goes into
                // ccwb_home_app_view.
                createFixedIndexView(fixedSubDaoList.get(0).getSubId(), fixedSubDaoList.get(0));


                // Matches the opened tab: the first icon gets the big params and the others get
                // the small ones.
                for (int i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
                    ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
                    ImageView img_icon = (ImageView) viewGroup.getChildAt(0);
                    if (i == 0) {
                        img_icon.setLayoutParams(layoutParams_big);
                    } else {
                        img_icon.setLayoutParams(layoutParams_small);

                    }
                }


            } else {
                // With no fixed tabs, the regular row takes the full width and the first regular
                // app is opened. This requires initFragment to have loaded a non-empty subDaoList.
                // A null or empty list throws here, and only DbException is caught.
                ccwb_home_foot_bar_function_index.setVisibility(View.GONE);
                FrameLayout.LayoutParams app_view_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                app_view_layoutParams.setMargins(0, 0, 0, 0);
                ccwb_home_foot_sclayout_function.setLayoutParams(app_view_layoutParams);
                createAppView(0, subDaoList.get(0).getSubId(),subDaoList.get(0).getType());
                // setCheckView hides ccwb_home_app_view and shows the content view with the first
                // icon enlarged.
                setCheckView(0);
            }


        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化头部UI
     */
    private void initHeadBar() {
        //初始化用户图片
        imageOptions_head = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setSize(SystemUtils.dip2px(this, 80), 0)
                .build();

        // The avatar URL comes from the ccwb_v5_userpic preference. If loading fails, the default
        // user image is set. This method also runs again from LoginReceiver to refresh the avatar.
        String user_head = SystemUtils.getSharedPreferences(this, "ccwb_v5_userpic");
        x.image().bind(ccwb_home_head_bar_user_img, user_head, imageOptions_head, new Callback.CommonCallback<Drawable>() {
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
        // The message badge is always hidden here.
        ccwb_home_head_bar_user_news_layout.setVisibility(View.GONE);
        // Both the avatar frame and the image open UserActivity, so a tap on either one works.
        ccwb_home_head_bar_user_layout.setOnClickListener(userOnClickListener);
        ccwb_home_head_bar_user_img.setOnClickListener(userOnClickListener);
        ccwb_home_head_bar_qrcode_layout.setOnClickListener(qrCodeOnClickListener);

    }

    private View.OnClickListener userOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CopyHomeActivity.this, UserActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener qrCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CopyHomeActivity.this, CaptureActivity.class);
            startActivity(intent);
        }
    };

    private View appManageView = null;

    private AppView appView;

    /**
     * Calls onDestroy on the current AppView whenever one has been built, then clears the app area
     * before adding a new AppView. removeCcwbAppAllView only destroys pages tagged IndexView or
     * AppWebView, so the AppView has to be destroyed separately here.
     */
    private void createAppManageView() {
        if (appManageView != null) {
            appView.onDestroy();
        }
        removeCcwbAppAllView();
        appView = new AppView(this);
        appManageView = appView.getView();
        ccwb_home_app_view.addView(appManageView);
    }

    /**
     * 创建固定栏目视图
     */
    private void createFixedIndexView(String id, FixedSubDao fixedSubDao) {
        // Tears down the manager page before a fixed tab replaces it, for the same reason as in
        // createAppManageView.
        if (appManageView != null) {
            appView.onDestroy();
        }
        removeCcwbAppAllView();

        View view;

        // The type "default" and any unknown type both build an IndexView, and only "url" builds
        // an AppWebView with the tab's url. The page object is stored as the view's tag so that
        // the remove methods can later call its onDestroy.
        if ("default".equals(fixedSubDao.getType())) {
            IndexView indexView = new IndexView(this, id);
            view = indexView.getView();
            view.setTag(indexView);

        } else if ("url".equals(fixedSubDao.getType())) {
            AppWebView indexView = new AppWebView(this, id, fixedSubDao.getUrl());
            view = indexView.getView();
            view.setTag(indexView);
        } else {
            //默认
            IndexView indexView = new IndexView(this, id);
            view = indexView.getView();
            view.setTag(indexView);
        }
        removeCcwbAppAllView();
        // Both areas are emptied, so only one page object stays alive. Fixed pages are then added
        // to ccwb_home_app_view, not to the content view.
        removeCcwbContentAllView();
        ccwb_home_app_view.addView(view);
    }

    /**
     * 创建APPView
     */
    private void createAppView(int index, String id, String type) {
        View view;
        // type must be non-null here, because it is the receiver of equals, unlike the
        // constant-first check in createFixedIndexView.
        if (type.equals("default")) {
            IndexView indexView = new IndexView(CopyHomeActivity.this, id);
            view = indexView.getView();
            view.setTag(indexView);
        } else if (type.equals("url")) {
            //外链
            XLog.e("应用下标是:" + index);

            // The url is read from subDaoList at index, so index must refer to the same entry as
            // id.
            XLog.e("应用外链地址:" + subDaoList.get(index).getUrl());
            AppWebView indexView = new AppWebView(this, id, subDaoList.get(index).getUrl());
            view = indexView.getView();
            view.setTag(indexView);
        } else {
            //默认
            IndexView indexView = new IndexView(CopyHomeActivity.this, id);
            view = indexView.getView();
            view.setTag(indexView);
        }
        removeCcwbAppAllView();
        removeCcwbContentAllView();

        // Regular app pages live in ccwb_home_content_view. setCheckView makes that area visible
        // and hides the app area.
        ccwb_home_content_view.addView(view);
    }

    /**
     * 销毁并移除应用区的所有视图
     */
    private void removeCcwbAppAllView() {

        // Calls onDestroy on each page found through its tag, then removes all children in one
        // step. A child with any other tag is dropped without a callback.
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
     * 销毁并移除内容区的所有视图
     */
    private void removeCcwbContentAllView() {

        // Same teardown as removeCcwbAppAllView, applied to the content area.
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
     * 加载普通应用列表并重建底部导航
     */
    private void initFragment() {
        try {
            // Same ascending sortIndex order as the fixed tabs. If the result is null, the bar is
            // left as it was and currentIndex is not reset.
            subDaoList = XutilsManage.getDbManager().selector(SubDao.class).orderBy("sortIndex", false).findAll();
            if (subDaoList != null) {
                // The row is cleared and currentIndex is reset before rebuilding. No page is
                // opened here; callers choose what to show.
                ccwb_home_foot_sclayout_function_linearLayout.removeAllViews();
                currentIndex = 0;
                initFootBar();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化底部导航条
     */
    private void initFootBar() {
        // Items are tagged 0 to n−1 in list order, and the add item is always appended last.
        // changeAddApp relies on the add item being the last child.
        for (int i = 0; i < subDaoList.size(); i++) {
            ccwb_home_foot_sclayout_function_linearLayout.addView(createFootBarItem(i, subDaoList.get(i)));
        }
        ccwb_home_foot_sclayout_function_linearLayout.addView(createFootBarAddItem());

    }


    /**
     * 创建底部导航条子项
     */
    private View createFootBarItem(int index, SubDao dao) {
        // Inflated with no parent, so the item's size is set explicitly from the shared
        // quarter-width params. The shared imageOptions field is rebuilt on each call.
        View footBarItem = getLayoutInflater().inflate(R.layout.ccwb_home_foot_bar_item, null);
        final FrameLayout ccwb_home_foot_bar_layout_items = (FrameLayout) footBarItem.findViewById(R.id.ccwb_home_foot_bar_layout_items);
        ImageView ccwb_home_foot_bar_img_icon = (ImageView) footBarItem.findViewById(R.id.ccwb_home_foot_bar_img_icon);
        TextView ccwb_home_foot_bar_tv_title = (TextView) footBarItem.findViewById(R.id.ccwb_home_foot_bar_tv_title);
        //处理图片
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ccwb_app_icon_unload)
                .setLoadingDrawableId(R.mipmap.ccwb_app_icon_unload)
                .build();

        //初始化控件大小
        ccwb_home_foot_bar_layout_items.setLayoutParams(ccwb_home_foot_bar_left_item_lp);
        ccwb_home_foot_bar_tv_title.setText(dao.getName());
        ccwb_home_foot_bar_layout_items.setOnClickListener(appSubClickListener);
        // The position tag is parsed back by appSubClickListener and used as the index into
        // subDaoList.
        ccwb_home_foot_bar_layout_items.setTag(index);
        // The unload icon is shown while the image loads and also if loading fails.
        x.image().bind(ccwb_home_foot_bar_img_icon, dao.getPicPath(), imageOptions);

        return footBarItem;
    }

    /**
     * 创建底部固定导航条子项
     */
    private View createFixedFootBarItem(int index, FixedSubDao dao) {
        // Built like a regular item, but with a fixed 70dp width, and its tag indexes
        // fixedSubDaoList, read by appFixedSubClickListener.
        View footBarItem = getLayoutInflater().inflate(R.layout.ccwb_home_foot_bar_item, null);
        final FrameLayout ccwb_home_foot_bar_layout_items = (FrameLayout) footBarItem.findViewById(R.id.ccwb_home_foot_bar_layout_items);
        ImageView ccwb_home_foot_bar_img_icon = (ImageView) footBarItem.findViewById(R.id.ccwb_home_foot_bar_img_icon);
        TextView ccwb_home_foot_bar_tv_title = (TextView) footBarItem.findViewById(R.id.ccwb_home_foot_bar_tv_title);
        //处理图片
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ccwb_app_icon_unload)
                .setLoadingDrawableId(R.mipmap.ccwb_app_icon_unload)
                .build();

        //初始化控件大小

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SystemUtils.dip2px(this, 70), LinearLayout.LayoutParams.MATCH_PARENT);
        ccwb_home_foot_bar_layout_items.setLayoutParams(layoutParams);
        ccwb_home_foot_bar_tv_title.setText(dao.getName());
        ccwb_home_foot_bar_layout_items.setOnClickListener(appFixedSubClickListener);
        ccwb_home_foot_bar_layout_items.setTag(index);
        x.image().bind(ccwb_home_foot_bar_img_icon, dao.getPicPath(), imageOptions);

        return footBarItem;
    }


    /**
     * 创建添加应用栏目
     */
    private View createFootBarAddItem() {
        // The trailing add item has no tag and loads no remote image. It uses a local icon and
        // addAppClickListener.
        View footBarItem = getLayoutInflater().inflate(R.layout.ccwb_home_foot_bar_item, null);
        final FrameLayout ccwb_home_foot_bar_layout_items = (FrameLayout) footBarItem.findViewById(R.id.ccwb_home_foot_bar_layout_items);
        ImageView ccwb_home_foot_bar_img_icon = (ImageView) footBarItem.findViewById(R.id.ccwb_home_foot_bar_img_icon);
        TextView ccwb_home_foot_bar_tv_title = (TextView) footBarItem.findViewById(R.id.ccwb_home_foot_bar_tv_title);

        //初始化控件大小
        ccwb_home_foot_bar_layout_items.setLayoutParams(ccwb_home_foot_bar_left_item_lp);
        ccwb_home_foot_bar_tv_title.setText("添加");
        ccwb_home_foot_bar_layout_items.setOnClickListener(addAppClickListener);
        ccwb_home_foot_bar_img_icon.setImageResource(R.mipmap.ccwb_foot_bar_items_icon_5);


        return footBarItem;
    }


    /**
     * Same steps as showApp: mark the manage button, rebuild the manager page, and shrink every
     * icon.
     */
    private View.OnClickListener addAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageView img_icon = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
            img_icon.setImageResource(R.mipmap.ccwb_foot_bar_add_check);
            createAppManageView();
            FrameLayout.LayoutParams appviewlayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            appviewlayoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(CopyHomeActivity.this, 50));
            ccwb_home_app_view.setVisibility(View.VISIBLE);
            ccwb_home_app_view.setLayoutParams(appviewlayoutParams);
            int i = 0;
            for (i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
                img_icon = (ImageView) viewGroup.getChildAt(0);
                img_icon.setLayoutParams(layoutParams_small);
            }

            for (i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
                img_icon = (ImageView) viewGroup.getChildAt(0);
                img_icon.setLayoutParams(layoutParams_small);
            }
        }
    };

    private Map<String, View> listView = null;

    private View.OnClickListener appSubClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // currentIndex is updated before the page is built, so changeDelApp sees the newly
            // opened app.
            int index = Integer.parseInt(view.getTag().toString());
            currentIndex = index;
            createAppView(currentIndex, subDaoList.get(index).getSubId(), subDaoList.get(index).getType());
            setCheckView(index);
        }
    };

    private View.OnClickListener appFixedSubClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A fixed tab tap leaves currentIndex unchanged, because that index only refers to
            // regular apps.
            int index = Integer.parseInt(view.getTag().toString());

            createFixedIndexView(fixedSubDaoList.get(index).getSubId(), fixedSubDaoList.get(index));
            setCheckFixedView(index);
            XLog.e("固定栏目:" + index);
        }
    };

    /**
     * 设置一个被选中的固定栏目图标
     */
    private void setCheckFixedView(int index) {
        // Clears the manage button's selected image, enlarges the chosen fixed icon, shrinks the
        // other fixed icons and all regular icons, and then shows ccwb_home_app_view with 50dp top
        // and bottom margins.
        ImageView img_icon = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
        img_icon.setImageResource(R.mipmap.ccwb_foot_bar_add);

        int i = 0;
        for (i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
            img_icon = (ImageView) viewGroup.getChildAt(0);
            if (i == index) {
                img_icon.setLayoutParams(layoutParams_big);
            } else {
                img_icon.setLayoutParams(layoutParams_small);
            }
        }

        for (i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
            img_icon = (ImageView) viewGroup.getChildAt(0);
            img_icon.setLayoutParams(layoutParams_small);
        }

        //把ccwb_home_app_view进行显示
        ccwb_home_app_view.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams app_view_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        app_view_layoutParams.setMargins(0, SystemUtils.dip2px(this, 50), 0, SystemUtils.dip2px(this, 50));
        ccwb_home_app_view.setVisibility(View.VISIBLE);
        ccwb_home_app_view.setLayoutParams(app_view_layoutParams);
    }

    /**
     * 设置一个被选中的APP图标
     */
    private void setCheckView(int index) {
        //底部栏的所有的都进行大小的变更
        //获取底部栏的APP选项
        ImageView img_icon = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
        // The manage button image goes back to its normal state. The app area is hidden, so the
        // content area with the regular page is what shows.
        img_icon.setImageResource(R.mipmap.ccwb_foot_bar_add);
        //隐藏掉管理APP页面
        ccwb_home_app_view.setVisibility(View.GONE);
        ccwb_home_content_view.setVisibility(View.VISIBLE);


        int i = 0;
        // index counts children of the regular row. The add item is the last child and always ends
        // up small, because no tag points to it.
        for (i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
            img_icon = (ImageView) viewGroup.getChildAt(0);
            if (i == index) {
                img_icon.setLayoutParams(layoutParams_big);
            } else {
                img_icon.setLayoutParams(layoutParams_small);
            }
        }

        for (i = 0; i < ccwb_home_foot_bar_function_index.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_bar_function_index.getChildAt(i);
            img_icon = (ImageView) viewGroup.getChildAt(0);
            img_icon.setLayoutParams(layoutParams_small);
        }


    }


    @Override
    protected void onDestroy() {

        // Each cleanup step has its own try block, so a failure cannot skip later steps.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        try {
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
            if (appManageView != null) {
                appView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            removeCcwbAppAllView();
            removeCcwbContentAllView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // super runs after all page objects have been destroyed.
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
     * 添加删除APP
     */
    private void addAppIF() {
        // Registered with the APP_BROADCAST permission, so only senders holding it reach this
        // receiver.
        addAppReceiver = new AddAppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.opapp");
        registerReceiver(addAppReceiver, filter, Manifest.permission.APP_BROADCAST, null);
    }

    private class AddAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            // The action extra must be present, because it is the receiver of equals. "add",
            // "change" and "open" are handled by name, and any other value is treated as a delete.
            if (intent.getAction().equals("cn.torvenia.app.ui.opapp")) {
                String action = intent.getStringExtra("action");
                if (action.equals("add")) {
                    //添加APP
                    String appid = intent.getStringExtra("ccwb_v5_cw_app_id");
                    changeAddApp(appid);
                } else if (action.equals("change")) {
                    changeUpdateApp();
                } else if (action.equals("open")) {
                    String appid = intent.getStringExtra("ccwb_v5_cw_app_id");
                    String fixed = intent.getStringExtra("fixed");
                    // For "open", a fixed extra of "false" opens a regular app, any other non-null
                    // value opens a fixed tab, and a missing extra does nothing.
                    if (fixed != null) {
                        if (fixed.equals("false")) {
                            openApp(appid);
                        } else {
                            openFixedApp(appid);
                        }
                    }
                } else {
                    String appid = intent.getStringExtra("ccwb_v5_cw_app_id");
                    changeDelApp(appid);
                }
            }
        }
    }


    /**
     * 发送刷新的广播
     */
    private void sendRefreshBroadcast() {
        // Sends the refresh action with no permission, so any registered receiver gets it.
        Intent intent = new Intent();
        intent.setAction("cn.torvenia.app.ui.refresh");
        sendBroadcast(intent);
    }


    /**
     * 添加APP开始
     */
    private void changeAddApp(String id) {
        try {
            //查询到这个app
            SubDao subDao = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", id).findFirst();

            // The add item is removed and then appended again after the new item. The new item's
            // tag, size − 1, equals its position in both subDaoList and the row.
            if (subDao != null) {
                //1.subDaoList新增这个dao
                subDaoList.add(subDao);
                //2.删除最后的添加(+)项
                ccwb_home_foot_sclayout_function_linearLayout.removeViewAt(ccwb_home_foot_sclayout_function_linearLayout.getChildCount() - 1);
                //3.动态添加这个
                ccwb_home_foot_sclayout_function_linearLayout.addView(createFootBarItem(subDaoList.size() - 1, subDao));
                //4.添加+
                ccwb_home_foot_sclayout_function_linearLayout.addView(createFootBarAddItem());
                //5.播放动画
                playAddAmin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加APP后滚动到底部栏最右侧
     */
    private void playAddAmin() {
        // Scrolls the row to its right end, where the new item sits just before the add item.
        ccwb_home_foot_sclayout_function.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * 添加APP结束
     */


    /**
     * 改变APP开始
     */
    private void changeUpdateApp() {
        // A general change rebuilds the list and the bar. currentIndex becomes 0, and the open
        // page is left on screen.
        initFragment();
    }

    /**
     * 改变APP结束
     */


    /**
     * 打开APP开始
     */
    private void openApp(String id) {

        //判断是否有这个app
        int index = -1;
        // If the same id appears twice, the last match wins. If the id is not found, index stays
        // −1 and nothing opens.
        if (subDaoList != null) {

            for (int i = 0; i < subDaoList.size(); i++) {
                if (subDaoList.get(i).getSubId().equals(id)) {
                    index = i;
                }
            }
            if (index != -1) {
                currentIndex = index;
                createAppView(index, subDaoList.get(index).getSubId(), subDaoList.get(index).getType());
                setCheckView(index);
            }
            // Only the first four items fit on screen, so from index 4 onward the row scrolls to
            // index × item width. For example, index 5 with 225px items scrolls to 1125px.
            if (index >= 4) {
                int x = foot_left_view_function_width * index;
                ccwb_home_foot_sclayout_function.smoothScrollTo(x, 0);
            }
        }
    }

    private void openFixedApp(String id) {

        //判断是否有这个app
        int index = -1;
        // Opens a fixed tab by subId. An unknown id, or no fixed tabs at all, leaves the screen
        // unchanged.
        if (fixedSubDaoList != null) {

            for (int i = 0; i < fixedSubDaoList.size(); i++) {
                if (fixedSubDaoList.get(i).getSubId().equals(id)) {
                    index = i;
                }
            }
            if (index != -1) {
                createFixedIndexView(fixedSubDaoList.get(index).getSubId(), fixedSubDaoList.get(index));
                setCheckFixedView(index);
            }
        }

    }

    /**
     * 打开APP结束
     */

    /**
     * 删除APP开始
     */
    private void changeDelApp(String id) {
        //删除的是当前打开的APP时整体重新初始化，否则只重建底部栏
        if (subDaoList.get(currentIndex).getSubId().equals(id)) {
            // Requires subDaoList to be loaded and currentIndex to be within its range, because
            // the check reads that entry first.
            initFragment();
        } else {
            try {
                // Only the foot bar is rebuilt here. The open page stays as it was, and
                // currentIndex follows it to its new position.
                String openId = subDaoList.get(currentIndex).getSubId();
                // Re-reads the list from the database. If the open app is no longer in the list,
                // currentIndex keeps its old value.
                subDaoList = XutilsManage.getDbManager().selector(SubDao.class).orderBy("sortIndex", false).findAll();
                if (subDaoList != null) {
                    for (int i = 0; i < subDaoList.size(); i++) {
                        if (subDaoList.get(i).getSubId().equals(openId)) {
                            currentIndex = i;
                        }
                    }
                    ccwb_home_foot_sclayout_function_linearLayout.removeAllViews();
                    initFootBar();
                }
            } catch (DbException e) {
                // On a database error, falls back to the full reload, which catches its own
                // DbException.
                initFragment();
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除APP结束
     */

    /**
     * 处理登录
     */
    private void loginIF() {
        // Registered with the same APP_BROADCAST permission as the app receiver.
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.login");
        registerReceiver(loginReceiver, filter, Manifest.permission.APP_BROADCAST, null);
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.login")) {
                // Both branches reload the avatar, so every action value has the same effect, but
                // the action extra must be present.
                if (intent.getStringExtra("action").equals("login")) {
                    initHeadBar();
                } else {
                    initHeadBar();
                }
            }
        }
    }

    private void doLogin(String json) {
        UserEntity u = JSONHelper.getObject(json, UserEntity.class);


    }


    /**
     * 监听是否退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // super.onKeyDown is never called for any key, so every back press goes to the
            // double-press exit check.
            case KeyEvent.KEYCODE_BACK:
                ToQuitTheApp();
                break;
            default:
                break;
        }
        return false;
    }

    private void ToQuitTheApp() {

        // A second press within 3 seconds deletes every file directly under the resources folder,
        // then the folder itself, which fails if the folder is not empty. It then clears isEnter,
        // runs the onDestroy cleanup and ends the process.
        if (isExit) {
            File f = new File("/mnt/sdcard/ccwb/resources/");
            if (f != null && f.exists() && f.isDirectory()) {
                for (File item : f.listFiles()) {
                    item.delete();
                }
                f.delete();
            }
            SystemConfig.isEnter = false;
            onDestroy();
            System.exit(0);
        } else {
            // A first press arms the flag and shows a hint, and the delayed message clears the
            // flag 3000ms later. For example, presses at 0s and 2.5s exit, while presses at 0s and
            // 3.5s only show the hint twice.
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }
}
