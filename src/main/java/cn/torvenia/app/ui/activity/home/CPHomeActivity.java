/*
 * Builds the home screen: a head bar with avatar, search box and QR entry, a horizontally
 * scrolling footer strip of sub-function items read from the local database, an optional fixed
 * home item, and two content areas. Footer clicks swap one child view into either
 * ccwb_home_app_view (the fixed home IndexView or the AppView manager) or ccwb_home_content_view
 * (an IndexView or AppWebView per item), then resize icons so the selected one is larger.
 * subDaoList and currentIndex are shared state: strip child i, the Integer tag on its clickable
 * layout, and list index i all refer to the same item. Broadcasts on the opapp action add, reload,
 * open or delete items, and login broadcasts rebuild the head bar. Pressing back twice within
 * three seconds finishes the activity.
 */
package cn.torvenia.app.ui.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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

import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CPHomeActivity extends CustomFragmentActivity {

    public final String CCWB_TAG = CPHomeActivity.class.getName();

    @ViewInject(R.id.ccwb_home_root_view)
    private FrameLayout ccwb_home_root_view; // 根视图：包含上中下所有内容,纵向
    @ViewInject(R.id.ccwb_home_head_bar_user_layout)
    private FrameLayout ccwb_home_head_bar_user_layout; // 头条欄左侧用戶layout
    @ViewInject(R.id.ccwb_home_head_bar_search_edt)
    private TextView ccwb_home_head_bar_search_edt; // 头条欄中间的检索框
    @ViewInject(R.id.ccwb_home_head_bar_qrcode_layout)
    private FrameLayout ccwb_home_head_bar_qrcode_layout; // 头条臑右侧二维碼layout
    @ViewInject(R.id.ccwb_home_head_bar_user_img)
    private RoundedImageView ccwb_home_head_bar_user_img; // 用户的头像
    @ViewInject(R.id.ccwb_home_head_bar_user_news_layout)
    private View ccwb_home_head_bar_user_news_layout; // 用户新消息提示

    @ViewInject(R.id.ccwb_home_content_view)
    private FrameLayout ccwb_home_content_view; // 内容子功能的显示逻辑
    @ViewInject(R.id.ccwb_home_app_view)
    private FrameLayout ccwb_home_app_view; // 内容子功能的显示逻辑

    @ViewInject(R.id.ccwb_home_foot_bar_view)
    private FrameLayout ccwb_home_foot_bar_view; // 底部子功能的显示逻辑
    @ViewInject(R.id.ccwb_home_foot_bar_function_add)
    private LinearLayout ccwb_home_foot_bar_function_add; // 底部rigth添加子功能显示逻辑
    @ViewInject(R.id.ccwb_home_foot_bar_function_app)
    private FrameLayout ccwb_home_foot_bar_function_app; // 添加底bar组件
    @ViewInject(R.id.ccwb_home_foot_sclayout_function)
    private HorizontalScrollView ccwb_home_foot_sclayout_function; // left的滑动view
    /**
     * Holds one inflated item per SubDao in list order, followed by a trailing add item. Each
     * child is a ViewGroup whose first child is the icon ImageView, and every icon-resizing loop
     * in this class casts on that layout.
     */
    @ViewInject(R.id.ccwb_home_foot_sclayout_function_linearLayout)
    private LinearLayout ccwb_home_foot_sclayout_function_linearLayout;
    @ViewInject(R.id.ccwb_home_foot_bar_function_index)
    private LinearLayout ccwb_home_foot_bar_function_index; // 底bar首页view
    @ViewInject(R.id.ccwb_home_foot_bar_layout_items_index)
    private FrameLayout ccwb_home_foot_bar_layout_items_index; // 底bar首页FrameLayout
    @ViewInject(R.id.ccwb_home_foot_bar_img_items_index)
    private ImageView ccwb_home_foot_bar_img_items_index; // 底bar首页图标
    @ViewInject(R.id.ccwb_home_foot_bar_tv_items_index)
    private TextView ccwb_home_foot_bar_tv_items_index; // 底bar首页文字

    /**
     * Set from the first FixedSubDao row by sortIndex. It stays null when the table has no rows,
     * and then the fixed home item is never made visible here.
     */
    private FixedSubDao fixedSubDao;// 首页

    private AddAppReceiver addAppReceiver;
    private LoginReceiver loginReceiver;
    /**
     * Reassigned with identical settings in initFixedIndex and on every createFootBarItem call;
     * only the latest instance is kept.
     */
    private ImageOptions imageOptions;
    private ImageOptions imageOptions_head;

    /**
     * One instance is shared by every strip item, trailing add item included, giving each a width
     * of foot_left_view_function_width and full height.
     */
    private LinearLayout.LayoutParams ccwb_home_foot_bar_left_item_lp;
    /**
     * Unselected icons are 24dp square and the selected icon is 30dp. Both have a 5dp bottom
     * margin and centre gravity, and the same two instances are applied to many icon views.
     */
    private FrameLayout.LayoutParams layoutParams_small;
    private FrameLayout.LayoutParams layoutParams_big;

    /**
     * Screen width minus the add layout's declared width, in pixels; it is set once in initView.
     * For example, 1080 minus 180 gives 900.
     */
    private int foot_left_view_width = 0;
    /**
     * A quarter of foot_left_view_width, so four items fill the visible strip. With 900 this is
     * 225, and openApp multiplies it by an index to scroll.
     */
    private int foot_left_view_function_width = 0;
    /**
     * All SubDao rows ordered by sortIndex. It is replaced by initFragment and changeDelApp and
     * appended to by changeAddApp.
     */
    private List<SubDao> subDaoList;
    /**
     * Index into subDaoList of the item shown in the content area. initFragment resets it to 0,
     * and appSubClickListener, openApp and changeDelApp move it.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run right after setContentView, because it injects the @ViewInject fields
        // that every later step reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_home);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initView();
        addAppIF();
        loginIF();
        // A null bundle means a fresh start rather than a recreation, so the update check runs
        // once per launch and not after rotation or restore.
        if (savedInstanceState == null) {
            checkUpdate();
        }
        // Global flag marking the home screen as entered; ToQuitTheApp sets it back to false
        // before finishing.
        SystemConfig.isEnter = true;


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        XLog.e("调用onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化主界面资源
     */
    private void initView() {
        // Swipe-back is turned off for this page, because this is the root screen.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        // Binds every @ViewInject field. Until this runs, each of those fields is null.
        x.view().inject(this);
        layoutParams_small = new FrameLayout.LayoutParams(SystemUtils.dip2px(this, 24), SystemUtils.dip2px(this, 24));
        layoutParams_small.gravity = Gravity.CENTER;
        layoutParams_small.setMargins(0, 0, 0, SystemUtils.dip2px(this, 5));
        layoutParams_big = new FrameLayout.LayoutParams(SystemUtils.dip2px(this, 30), SystemUtils.dip2px(this, 30));
        layoutParams_big.gravity = Gravity.CENTER;
        layoutParams_big.setMargins(0, 0, 0, SystemUtils.dip2px(this, 5));

        // getLayoutParams().width is the add layout's width as declared in the layout, so the
        // strip width is whatever remains of the screen.
        foot_left_view_width = SystemUtils.getScreenWidth(this) - ccwb_home_foot_bar_function_add.getLayoutParams().width;

        // Integer division drops the remainder: a width of 901 would still give 225 per item.
        foot_left_view_function_width = foot_left_view_width / 4;
        ccwb_home_foot_bar_left_item_lp = new LinearLayout.LayoutParams(foot_left_view_function_width, LinearLayout.LayoutParams.MATCH_PARENT);

        // 添加按钮的监听
        ccwb_home_foot_bar_function_app.setOnClickListener(showApp);
        // The search box acts only as a button that opens SearchActivity; text is not entered
        // here.
        ccwb_home_head_bar_search_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CPHomeActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // 初始化头部bar
        initHeadBar();
        // 初始化Fragment
        initFragment();
        // 极光推送
        initPush();
        // 首页
        initFixedIndex();
        // 推送跳转
        pushToGo();
    }

    private void checkUpdate() {
        // Hands the stored "appversion" preference and the value 1 to UpdateApk, then starts its
        // update flow on the next line.
        UpdateApk updateApk = new UpdateApk(this, SystemUtils.getSharedPreferences(this, "appversion"), 1);
        updateApk.update();
    }

    /**
     * 推送跳转
     */
    private void pushToGo() {
        // Acts only when the launching intent carries a "push_msg" JSON extra. Parse failures and
        // any other exception are caught and printed, so a bad message leaves the home screen as
        // it is.
        try {
            String push_msg = getIntent().getStringExtra("push_msg");
            if (push_msg != null) {
                PushDetailEntity pushDetailEntity = JSONHelper.getObject(push_msg, PushDetailEntity.class);
                // The URL and the function are checked separately, so a message that carries both
                // opens the URL target and a function screen.
                if (pushDetailEntity.getUrl().length() != 0) {
                    IntentToActivity.doIntentToActivity(null, this, pushDetailEntity.getUrl());
                }
                if (pushDetailEntity.getFunction().length() != 0) {
                    // Only "user", "qrcode", "ar" and "search" map to screens. Any other non-empty
                    // function name opens nothing.
                    if ("user".equals(pushDetailEntity.getFunction())) {
                        Intent intent = new Intent(DeviceConfig.context, UserActivity.class);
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

    private void initPush() {
        // 极光推送
        if (!SystemUtils.getSharedPreferences(this, "isPush").equals("false")) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.setDebugMode(true);
            JPushInterface.stopPush(this);
        }
    }

    private void initFixedIndex() {
        try {
            // With desc set to false, orderBy sorts ascending, so the row with the smallest
            // sortIndex becomes the fixed home item.
            fixedSubDao = XutilsManage.getDbManager().selector(FixedSubDao.class).orderBy("sortIndex", false).findFirst();
            if (fixedSubDao != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Narrows the scrolling strip by 60dp on each side when a fixed home item exists.
                layoutParams.setMargins(SystemUtils.dip2px(this, 60), 0, SystemUtils.dip2px(this, 60), 0);

                ccwb_home_foot_bar_function_index.setVisibility(View.VISIBLE);
                ccwb_home_foot_sclayout_function.setLayoutParams(layoutParams);
                // The fixed home view is built immediately, so it is what the user sees first.
                createIndexView(fixedSubDao.getSubId());
                FrameLayout.LayoutParams app_view_layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Insets the app panel 50dp from both top and bottom.
                app_view_layoutParams.setMargins(0, SystemUtils.dip2px(this, 50), 0, SystemUtils.dip2px(this, 50));
                ccwb_home_app_view.setVisibility(View.VISIBLE);
                ccwb_home_app_view.setLayoutParams(app_view_layoutParams);
                ccwb_home_foot_bar_img_items_index.setLayoutParams(layoutParams_big);
                ccwb_home_foot_bar_tv_items_index.setText(fixedSubDao.getName());

                imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY)//缩放效果
                        .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.ccwb_app_icon_unload)//默认图片
                        .setLoadingDrawableId(R.mipmap.ccwb_app_icon_unload).build();//设置加载中是显示的图片
                x.image().bind(ccwb_home_foot_bar_img_items_index, fixedSubDao.getPicPath(), imageOptions);
                // Returning to the fixed home item destroys and rebuilds its IndexView, enlarges
                // the home icon and shrinks every strip icon. It does not reset the add button
                // image or hide the content area.
                ccwb_home_foot_bar_function_index.setOnClickListener(function_index_view -> {
                    ccwb_home_foot_bar_img_items_index.setLayoutParams(layoutParams_big);
                    createIndexView(fixedSubDao.getSubId());
                    FrameLayout.LayoutParams appviewlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    appviewlayoutParams.setMargins(0, SystemUtils.dip2px(this, 50), 0, SystemUtils.dip2px(this, 50));
                    ccwb_home_app_view.setVisibility(View.VISIBLE);
                    ccwb_home_app_view.setLayoutParams(appviewlayoutParams);
                    // The trailing add item is a child too, so its icon is shrunk along with the
                    // rest.
                    for (int i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
                        ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
                        ImageView img_icon = (ImageView) viewGroup.getChildAt(0);
                        img_icon.setLayoutParams(layoutParams_small);
                    }
                });
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at start-up and again on every login broadcast. Each call rebuilds the image options,
     * rebinds the avatar and re-attaches the listeners.
     */
    private void initHeadBar() {
        imageOptions_head = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)//缩放效果
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).setSize(SystemUtils.dip2px(this, 80), 0).build();
        // 如果用户登录,显示用户的头部或者未登录用户默认的头部
        String user_head = SystemUtils.getSharedPreferences(CPHomeActivity.this, "ccwb_v5_userpic");
        // The avatar URL comes from the "ccwb_v5_userpic" preference and is loaded at 80dp width.
        x.image().bind(ccwb_home_head_bar_user_img, user_head, imageOptions_head, new org.xutils.common.Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Falls back to the default user image when loading fails, for example when no
                // picture is stored.
                ccwb_home_head_bar_user_img.setImageResource(R.mipmap.ccwb_common_default_user);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // 显示是否有新消息
        ccwb_home_head_bar_user_news_layout.setVisibility(View.GONE);
        // The container and the image both get the same listener, so a tap on either opens
        // UserActivity.
        ccwb_home_head_bar_user_layout.setOnClickListener(userOnClickListener);
        ccwb_home_head_bar_user_img.setOnClickListener(userOnClickListener);
        ccwb_home_head_bar_qrcode_layout.setOnClickListener(qrCodeOnClickListener);
    }

    /**
     * Click handler for the add button outside the strip. It switches that button to its checked
     * image, replaces the app panel with a fresh AppView, and sets a 50dp bottom margin only. It
     * then shrinks the home icon and every strip icon. addAppClickListener below repeats the same
     * steps.
     */
    private View.OnClickListener showApp = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects the add button's first child to be an ImageView; a different layout would
            // fail this cast.
            ImageView add_img = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
            add_img.setImageResource(R.mipmap.ccwb_foot_bar_add_check);
            createAppManageView();
            FrameLayout.LayoutParams app_view_layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            app_view_layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(CPHomeActivity.this, 50));
            ccwb_home_app_view.setVisibility(View.VISIBLE);
            ccwb_home_app_view.setLayoutParams(app_view_layoutParams);
            ccwb_home_foot_bar_img_items_index.setLayoutParams(layoutParams_small);
            for (int i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
                ImageView img_icon = (ImageView) viewGroup.getChildAt(0);
                img_icon.setLayoutParams(layoutParams_small);
            }
        }
    };

    private View.OnClickListener userOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CPHomeActivity.this, UserActivity.class);
            CPHomeActivity.this.startActivity(intent);
        }
    };

    private View.OnClickListener qrCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CPHomeActivity.this, CaptureActivity.class);
            CPHomeActivity.this.startActivity(intent);
        }
    };

    /**
     * 应用管理类
     */
    private AppView appView;
    /**
     * Becomes non-null once an AppView has been created and is then only replaced. It serves as
     * the guard for calling appView.onDestroy.
     */
    private View appManageView = null;
    private IndexView fixedIndexView;

    /**
     * 创建应用管理
     */
    private void createAppManageView() {
        // Tears down whatever the app panel holds before adding the new manager view.
        // fixedIndexView is nulled so onDestroy and createIndexView do not destroy it a second
        // time.
        if (appManageView != null) {
            appView.onDestroy();
        }
        ccwb_home_app_view.removeAllViews();
        if (fixedIndexView != null) {
            fixedIndexView.onDestroy();
            fixedIndexView = null;
        }
        appView = new AppView(CPHomeActivity.this);
        appManageView = appView.getView();
        ccwb_home_app_view.addView(appManageView);
    }

    /**
     * 创建首页显示view
     *
     * @param id
     */
    private void createIndexView(String id) {
        // Same teardown as createAppManageView, but the fixed IndexView is replaced instead of
        // nulled. id is the fixed item's subId.
        if (appManageView != null) {
            appView.onDestroy();
        }
        ccwb_home_app_view.removeAllViews();
        if (fixedIndexView != null) {
            fixedIndexView.onDestroy();
        }
        fixedIndexView = new IndexView(CPHomeActivity.this, id);
        View view = fixedIndexView.getView();
        ccwb_home_app_view.addView(view);
    }

    /**
     * Attached to the trailing add item inside the strip, so tapping it opens the app manager just
     * as the separate add button does.
     */
    private View.OnClickListener addAppClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ImageView add_img = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
            add_img.setImageResource(R.mipmap.ccwb_foot_bar_add_check);
            createAppManageView();
            FrameLayout.LayoutParams app_view_layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            app_view_layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(CPHomeActivity.this, 50));
            ccwb_home_app_view.setVisibility(View.VISIBLE);
            ccwb_home_app_view.setLayoutParams(app_view_layoutParams);
            ccwb_home_foot_bar_img_items_index.setLayoutParams(layoutParams_small);
            for (int i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);
                ImageView img_icon = (ImageView) viewGroup.getChildAt(0);
                img_icon.setLayoutParams(layoutParams_small);
            }
        }
    };

    /**
     * 子功能切换监听
     */
    private Map<String, View> listView = null;
    /**
     * Handles taps on strip items. The tag holds the item's list position, which picks the SubDao
     * whose subId and type build the content view; setCheckView then marks the item.
     */
    private View.OnClickListener appSubClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // createFootBarItem stores the tag as an Integer, and toString plus parseInt turn it
            // back into an int. The add item has no tag but uses a different listener.
            int index = Integer.parseInt(view.getTag().toString());
            currentIndex = index;
            createAppView(currentIndex, subDaoList.get(index).getSubId(), subDaoList.get(index).getType());
            setCheckView(index);
        }
    };

    /**
     * 创建应用栏目的View
     *
     * @param index
     * @param id
     */
    private void createAppView(int index, String id, String type) {
        // Builds the new view first, then clears the content area, so it always holds exactly one
        // child. Type "url" gets an AppWebView loading the item's URL, while "default" and any
        // other type get an IndexView.
        View view;
        if (type.equals("default")) {
            IndexView indexView = new IndexView(CPHomeActivity.this, id);
            view = indexView.getView();
            // The tag keeps the view's controller, so removeCcwbContentAllView can call its
            // onDestroy later.
            view.setTag(indexView);
        } else if (type.equals("url")) {
            XLog.e("应用下标是:" + index);
            XLog.e("应用外链地址:" + subDaoList.get(index).getUrl());
            AppWebView indexView = new AppWebView(CPHomeActivity.this, id, subDaoList.get(index).getUrl());
            view = indexView.getView();
            view.setTag(indexView);
        } else {
            IndexView indexView = new IndexView(CPHomeActivity.this, id);
            view = indexView.getView();
            view.setTag(indexView);
        }
        removeCcwbContentAllView();
        ccwb_home_content_view.addView(view);
    }

    /**
     * 移除所有view
     */
    private void removeCcwbContentAllView() {
        // Each child's controller is destroyed through its tag before the views are detached.
        // Children tagged with anything else are only removed.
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
     * True for three seconds after the first back press; a second press in that window quits.
     */
    private boolean isExit = false;
    /**
     * Any message clears isExit. ToQuitTheApp posts the message with a 3000 ms delay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * 初始化子功能资源列表
     */
    private void initFragment() {
        // Reloads every SubDao row, clears the strip and rebuilds it, with currentIndex back at 0.
        // A null result leaves the existing list and strip untouched. The content area is not
        // changed here.
        try {
            subDaoList = XutilsManage.getDbManager().selector(SubDao.class).orderBy("sortIndex", false).findAll();
            if (subDaoList != null) {
                ccwb_home_foot_sclayout_function_linearLayout.removeAllViews();
                currentIndex = 0;
                initFootBar();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化底部状态栏
     */
    private void initFootBar() {
        // Adds strip child i for list index i and then the add item last. changeAddApp relies on
        // that last position.
        for (int i = 0; i < subDaoList.size(); i++) {
            ccwb_home_foot_sclayout_function_linearLayout.addView(createFootBarItem(i, subDaoList.get(i)));
        }
        ccwb_home_foot_sclayout_function_linearLayout.addView(createFootBarAddItem());
    }

    /**
     * 创建栏目的信息
     *
     * @param dao
     * @return
     */
    private View createFootBarItem(int index, SubDao dao) {
        // Inflated without a parent. Its size comes solely from the shared item layout params set
        // below.
        View footBarItem = getLayoutInflater().inflate(R.layout.ccwb_home_foot_bar_item, null);
        FrameLayout ccwb_home_foot_bar_layout_items = (FrameLayout) footBarItem.findViewById(R.id.ccwb_home_foot_bar_layout_items);
        ImageView ccwb_home_foot_bar_img_icon = (ImageView) footBarItem.findViewById(R.id.ccwb_home_foot_bar_img_icon);
        TextView ccwb_home_foot_bar_tv_title = (TextView) footBarItem.findViewById(R.id.ccwb_home_foot_bar_tv_title);


        /**
         * 设置图片
         */
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY)//缩放效果
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.ccwb_app_icon_unload)//默认图片
                .setLoadingDrawableId(R.mipmap.ccwb_app_icon_unload).build();//设置加载中是显示的图片

        ccwb_home_foot_bar_layout_items.setLayoutParams(ccwb_home_foot_bar_left_item_lp);
        ccwb_home_foot_bar_tv_title.setText(dao.getName());
        ccwb_home_foot_bar_layout_items.setOnClickListener(appSubClickListener);
        // The position stored here must match the item's index in subDaoList, or a tap opens the
        // wrong entry.
        ccwb_home_foot_bar_layout_items.setTag(index);
        x.image().bind(ccwb_home_foot_bar_img_icon, dao.getPicPath(), imageOptions);
        return footBarItem;
    }

    /**
     * The trailing "添加" item uses a fixed local icon and addAppClickListener, and carries no index
     * tag.
     */
    private View createFootBarAddItem() {
        View footBarItem = getLayoutInflater().inflate(R.layout.ccwb_home_foot_bar_item, null);
        FrameLayout ccwb_home_foot_bar_layout_items = (FrameLayout) footBarItem.findViewById(R.id.ccwb_home_foot_bar_layout_items);
        ImageView ccwb_home_foot_bar_img_icon = (ImageView) footBarItem.findViewById(R.id.ccwb_home_foot_bar_img_icon);
        TextView ccwb_home_foot_bar_tv_title = (TextView) footBarItem.findViewById(R.id.ccwb_home_foot_bar_tv_title);

        ccwb_home_foot_bar_layout_items.setLayoutParams(ccwb_home_foot_bar_left_item_lp);
        ccwb_home_foot_bar_tv_title.setText("添加");
        ccwb_home_foot_bar_layout_items.setOnClickListener(addAppClickListener);
        ccwb_home_foot_bar_img_icon.setImageResource(R.mipmap.ccwb_foot_bar_items_icon_5);
        return footBarItem;
    }


    /**
     * Resets the add button to its unchecked image, hides the app panel and shows the content
     * area. Only strip child index gets the big icon. For example, with three items and index 1,
     * child 1 grows while children 0, 2 and the add item at 3 stay small.
     */
    private void setCheckView(int index) {
        ImageView app = (ImageView) ccwb_home_foot_bar_function_app.getChildAt(0);
        app.setImageResource(R.mipmap.ccwb_foot_bar_add);

        ccwb_home_app_view.setVisibility(View.GONE);
        ccwb_home_content_view.setVisibility(View.VISIBLE);
        for (int i = 0; i < ccwb_home_foot_sclayout_function_linearLayout.getChildCount(); i++) {

            ViewGroup viewGroup = (ViewGroup) ccwb_home_foot_sclayout_function_linearLayout.getChildAt(i);

            ImageView img_icon = (ImageView) viewGroup.getChildAt(0);
            if (i == index) {
                img_icon.setLayoutParams(layoutParams_big);
            } else {
                img_icon.setLayoutParams(layoutParams_small);
            }
        }
        ccwb_home_foot_bar_img_items_index.setLayoutParams(layoutParams_small);
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered in its own try block, so a failure on one, such as
        // IllegalArgumentException when it was not registered, does not skip the other or the view
        // teardown.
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

        // Destroys the app panel controller, the fixed home controller and every content
        // controller before super.onDestroy runs.
        try {
            if (appManageView != null) {
                appView.onDestroy();
            }
            if (fixedIndexView != null) {
                fixedIndexView.onDestroy();
            }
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

    /**
     * Listens for the opapp action that AddAppReceiver dispatches on.
     */
    private void addAppIF() {
        addAppReceiver = new AddAppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.opapp");
        registerAppReceiver(addAppReceiver, filter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The not-exported flag exists from API 33 and limits the receiver to broadcasts from this
        // app and the system. Older versions ask senders for the app's own signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Passing null as the scheduler delivers onReceive on the main thread, which the view
            // changes made by both receivers require.
            registerReceiver(receiver, filter, Manifest.permission.APP_BROADCAST, null);
        }
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("cn.torvenia.app.ui.refresh");
        sendBroadcast(intent);
    }

    /**
     * Looks up a single SubDao row by subId. If the row exists, it is appended to the list, the
     * trailing add item is removed, and the new item and a fresh add item are appended. Example:
     * with 5 items, the new one gets tag 5 and the add item moves to child 6. Nothing happens if
     * the row is missing, and exceptions are printed.
     */
    private void changeAddApp(String id) {
        try {
            SubDao subDao = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", id).findFirst();
            if (subDao != null) {
                subDaoList.add(subDao);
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
     * Scrolls the strip fully right so the newly appended item comes into view.
     */
    private void playAddAmin() {
        ccwb_home_foot_sclayout_function.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * A "change" broadcast reloads the whole list and strip through initFragment.
     */
    private void changeUpdateApp() {
        initFragment();
    }

    /**
     * Finds the item by subId and shows it as if it had been tapped. The loop keeps the last
     * match, and an unknown id changes nothing.
     */
    private void openApp(String id) {
        if (subDaoList != null) {
            int index = -1;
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
            // The first four items fit the visible strip, so scrolling starts from index 4.
            // Scrolling to width times index puts the item at the left edge: index 6 with width
            // 225 scrolls to 1350.
            if (index >= 4) {
                int x = foot_left_view_function_width * index;
                ccwb_home_foot_sclayout_function.smoothScrollTo(x, 0);
            }
        }
    }

    private void changeDelApp(String id) {
        // Deleting the open item rebuilds everything and resets currentIndex to 0. Deleting
        // another item only rebuilds the strip and moves currentIndex to the open item's new
        // position.
        String openId = subDaoList.get(currentIndex).getSubId();
        if (openId.equals(id)) {
            initFragment();
        } else {
            try {
                // The deleted row is expected to be gone from the database already, so this reload
                // gives the list without it.
                subDaoList = XutilsManage.getDbManager().selector(SubDao.class).orderBy("sortIndex", false).findAll();
                if (subDaoList != null) {
                    for (int i = 0; i < subDaoList.size(); i++) {
                        if (subDaoList.get(i).getSubId().equals(openId)) {
                            currentIndex = i;
                        }
                    }
                    // Only the strip is rebuilt here; the open content view stays as it was.
                    ccwb_home_foot_sclayout_function_linearLayout.removeAllViews();
                    initFootBar();
                }
            } catch (DbException e) {
                initFragment();
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the "action" extra: "add", "change" and "open" have their own handlers, and
     * any other value, a missing one included, is treated as a delete. Every id comes from the
     * "ccwb_v5_cw_app_id" extra.
     */
    private class AddAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.opapp")) {
                String action = intent.getStringExtra("action");
                if ("add".equals(action)) {
                    String appid = intent.getStringExtra("ccwb_v5_cw_app_id");
                    changeAddApp(appid);
                } else if ("change".equals(action)) {
                    changeUpdateApp();
                } else if ("open".equals(action)) {
                    String appid = intent.getStringExtra("ccwb_v5_cw_app_id");
                    openApp(appid);
                } else {
                    String appid = intent.getStringExtra("ccwb_v5_cw_app_id");
                    changeDelApp(appid);
                }
            }
        }
    }

    /**
     * Listens for the login action through the same registration path as the opapp receiver.
     */
    private void loginIF() {
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.login");
        registerAppReceiver(loginReceiver, filter);
    }

    private void doLogin(String json) {
        UserEntity object = JSONHelper.getObject(json, UserEntity.class);
    }

    /**
     * Every login broadcast, whatever its action extra, rebuilds the head bar so the avatar
     * follows the stored picture preference.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.login")) {
                if ("login".equals(intent.getStringExtra("action"))) {
                    initHeadBar();
                } else {
                    initHeadBar();
                }
            }
        }
    }

    /**
     * Two-step exit. The first back press shows a toast and arms isExit for three seconds. A
     * second press within that window deletes the directory's top-level entries and then the
     * directory, clears SystemConfig.isEnter, and finishes.
     */
    private void ToQuitTheApp() {
        if (isExit) {
            File f = new File("/mnt/sdcard/ccwb/resources/");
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
            finish();
        } else {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // After 3000 ms the handler clears isExit, so a later press starts the two-step
            // sequence again.
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Returns false for every key without calling super.onKeyDown; only back has an effect here,
     * through ToQuitTheApp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 按下返回键
                // 退出程序
                ToQuitTheApp();
                break;
            default:
                break;
        }
        return false;
    }

}
