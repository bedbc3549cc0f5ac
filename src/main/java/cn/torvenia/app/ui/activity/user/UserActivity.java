/*
 * Runs the user-center screen: it shows weather for the saved city, the signed-in user's name,
 * avatar, background and per-entry marker images, and it routes taps to the login screen, native
 * screens or web pages. The stored preference "ccwb_v5_userid" decides login state, and an empty
 * value means logged out. onCreate registers a login broadcast receiver and then has initView
 * inject the views, pick the login state, start the user-info request when logged in, and always
 * start the weather request. getUserInfo parses the server reply into userEntity and bindUserInfo
 * fills the views. Pull-to-refresh and the login broadcast both run getUserInfo again.
 */
package cn.torvenia.app.ui.activity.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.UserEntity;
import cn.torvenia.app.common.entity.WeatherEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.broke.CcwbAskActivity;
import cn.torvenia.app.ui.activity.setting.SettingActivity;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.base.IntentToActivity;
import cn.torvenia.app.ui.custom.roundimg.RoundedImageView;

import com.elvishew.xlog.XLog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import de.mateware.snacky.Snacky;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserActivity extends CustomActivity {

    public final String CCWB_TAG = UserActivity.class.getName();

    /**
     * Pull-down container for the whole page. initView turns load-more and overscroll off, and
     * enables pulling only when a user id is stored; bindUserInfo enables it again after a
     * successful fetch.
     */
    @ViewInject(R.id.ccwb_common_refresh)
    private TwinklingRefreshLayout ccwb_common_refresh;

    /**
     * Right title text shows the stored "city" preference, the same value that getWeatherInfo
     * sends as cw_city.
     */
    @ViewInject(R.id.ccwb_common_title_bar_tv_right)
    private TextView ccwb_common_title_bar_tv_right;

    //天气图标
    @ViewInject(R.id.ccwb_home_user_head_tmstat_img)
    private ImageView ccwb_home_user_head_tmstat_img;
    //天气状况
    @ViewInject(R.id.ccwb_home_user_head_tmstat_tv)
    private TextView ccwb_home_user_head_tmstat_tv;
    //背景图
    @ViewInject(R.id.ccwb_user_bg_user_img)
    private ImageView ccwb_user_bg_user_img;


    //用户名称
    @ViewInject(R.id.ccwb_user_head_name_tv)
    private TextView ccwb_user_head_name_tv;
    //用户空间温度
    @ViewInject(R.id.ccwb_user_head_tm_tv)
    private TextView ccwb_user_head_tm_tv;
    //用户头像
    @ViewInject(R.id.ccwb_user_user_img)
    private RoundedImageView ccwb_user_user_img;


    //收藏模块
    @ViewInject(R.id.ccwb_home_user_head_layout_function_1)
    private FrameLayout ccwb_home_user_head_layout_function_1;
    //收藏标记
    @ViewInject(R.id.ccwb_home_user_head_layout_function_img_1)
    private ImageView ccwb_home_user_head_layout_function_img_1;
    //评论模块
    @ViewInject(R.id.ccwb_home_user_head_layout_function_2)
    private FrameLayout ccwb_home_user_head_layout_function_2;
    //评论标记
    @ViewInject(R.id.ccwb_home_user_head_layout_function_img_2)
    private ImageView ccwb_home_user_head_layout_function_img_2;
    //帖子模块
    @ViewInject(R.id.ccwb_home_user_head_layout_function_3)
    private FrameLayout ccwb_home_user_head_layout_function_3;
    //帖子标记
    @ViewInject(R.id.ccwb_home_user_head_layout_function_img_3)
    private ImageView ccwb_home_user_head_layout_function_img_3;
    //应用管理模块
    @ViewInject(R.id.ccwb_home_user_head_layout_function_4)
    private FrameLayout ccwb_home_user_head_layout_function_4;
    //应用管理标记
    @ViewInject(R.id.ccwb_home_user_head_layout_function_img_4)
    private ImageView ccwb_home_user_head_layout_function_img_4;


    //历史
    @ViewInject(R.id.ccwb_user_setting_layout_1)
    private FrameLayout ccwb_user_setting_layout_1;
    /**
     * Marker in setting row 1. bindUserInfo shows it only when the server's history flag is the
     * string "true", and hides it (GONE) otherwise.
     */
    @ViewInject(R.id.ccwb_user_setting_img_info_1)
    private ImageView ccwb_user_setting_img_info_1;
    //通知
    @ViewInject(R.id.ccwb_user_setting_layout_2)
    private FrameLayout ccwb_user_setting_layout_2;
    /**
     * Marker for row 2, driven by the notice flag.
     */
    @ViewInject(R.id.ccwb_user_setting_img_info_2)
    private ImageView ccwb_user_setting_img_info_2;
    //卡券
    @ViewInject(R.id.ccwb_user_setting_layout_3)
    private FrameLayout ccwb_user_setting_layout_3;
    /**
     * Marker for row 3, driven by the card flag.
     */
    @ViewInject(R.id.ccwb_user_setting_img_info_3)
    private ImageView ccwb_user_setting_img_info_3;
    //购物车
    @ViewInject(R.id.ccwb_user_setting_layout_4)
    private FrameLayout ccwb_user_setting_layout_4;
    /**
     * Marker for row 4, driven by the cart flag.
     */
    @ViewInject(R.id.ccwb_user_setting_img_info_4)
    private ImageView ccwb_user_setting_img_info_4;
    //订单
    @ViewInject(R.id.ccwb_user_setting_layout_5)
    private FrameLayout ccwb_user_setting_layout_5;
    /**
     * Marker for row 5, driven by the order flag.
     */
    @ViewInject(R.id.ccwb_user_setting_img_info_5)
    private ImageView ccwb_user_setting_img_info_5;
    //活动
    @ViewInject(R.id.ccwb_user_setting_layout_6)
    private FrameLayout ccwb_user_setting_layout_6;
    /**
     * Marker for row 6, driven by the activity flag.
     */
    @ViewInject(R.id.ccwb_user_setting_img_info_6)
    private ImageView ccwb_user_setting_img_info_6;
    //设置
    @ViewInject(R.id.ccwb_user_setting_layout_7)
    private FrameLayout ccwb_user_setting_layout_7;
    /**
     * Marker for row 7, driven by the config flag.
     */
    @ViewInject(R.id.ccwb_user_setting_img_info_7)
    private ImageView ccwb_user_setting_img_info_7;
    //关于我们
    @ViewInject(R.id.ccwb_user_setting_layout_about)
    private FrameLayout ccwb_user_setting_layout_about;



    private ProgressDialog progressDialog;
    /**
     * Last parsed weather reply. bindWeather reads it, so it must be set before that call;
     * getWeatherInfo does this.
     */
    private WeatherEntity weatherEntity;
    /**
     * Replaced by each successful user-info reply before bindUserInfo reads it.
     */
    private UserEntity userEntity;
    /**
     * Avatar load options, rebuilt on every bindUserInfo call.
     */
    private ImageOptions imageOptions_head;
    private ImageOptions imageOptions_bg;
    /**
     * Registered in loginIF from onCreate and unregistered in onDestroy.
     */
    private LoginReceiver loginReceiver;
    /**
     * Cached user id that loginOnClickListener checks. It starts empty (logged out), initView
     * fills it from preferences, and it changes again only in bindUserInfo. The navigation methods
     * read the preference afresh instead.
     */
    private String cw_user_id = "";

    //登陆状态
    private boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because injection finds views by id inside
        // it.
        setContentView(R.layout.ccwb_user_layout);
        // The receiver is registered before any request starts, so a login broadcast sent from
        // another screen while this one is alive is not missed.
        loginIF();
        initView();
    }

    private void initView() {
        // Fills every @ViewInject field from the inflated layout. Every listener and setText call
        // below depends on this running first.
        x.view().inject(this);
        cw_user_id = SystemUtils.getSharedPreferences(this, "ccwb_v5_userid");
        // Progress-style header shown while pulling. The float refresh option set below gives it
        // its display mode.
        ProgressLayout headView = new ProgressLayout(this);
        ccwb_common_refresh.setHeaderView(headView);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setFloatRefresh(true);

        ccwb_common_title_bar_tv_right.setText(SystemUtils.getSharedPreferences(this, "city"));

        // With no stored id, the name view shows the login prompt and pulling is disabled, so a
        // user-info request never starts without an id.
        if (cw_user_id.length() == 0) {
            ccwb_user_head_name_tv.setText("登录");
            isLogin = false;
            ccwb_common_refresh.setEnableRefresh(false);
        } else {
            // Shows the cached username at once. bindUserInfo overwrites it with the server name
            // when getUserInfo's reply arrives.
            ccwb_user_head_name_tv.setText(SystemUtils.getSharedPreferences(this, "ccwb_v5_username"));
            isLogin=true;
            getUserInfo();
            ccwb_common_refresh.setEnableRefresh(true);
        }

        // Both the name and the avatar lead to the login screen or the profile page, depending on
        // cw_user_id.
        ccwb_user_head_name_tv.setOnClickListener(loginOnClickListener);
        ccwb_user_user_img.setOnClickListener(loginOnClickListener);

        // The four header tiles share one listener that dispatches by view id.
        ccwb_home_user_head_layout_function_1.setOnClickListener(functionClickListener);
        ccwb_home_user_head_layout_function_2.setOnClickListener(functionClickListener);
        ccwb_home_user_head_layout_function_3.setOnClickListener(functionClickListener);
        ccwb_home_user_head_layout_function_4.setOnClickListener(functionClickListener);

        // All setting rows, including "about", share one listener that dispatches by view id.
        ccwb_user_setting_layout_about.setOnClickListener(settingClickListener);
        ccwb_user_setting_layout_1.setOnClickListener(settingClickListener);
        ccwb_user_setting_layout_2.setOnClickListener(settingClickListener);
        ccwb_user_setting_layout_3.setOnClickListener(settingClickListener);
        ccwb_user_setting_layout_4.setOnClickListener(settingClickListener);
        ccwb_user_setting_layout_5.setOnClickListener(settingClickListener);
        ccwb_user_setting_layout_6.setOnClickListener(settingClickListener);
        ccwb_user_setting_layout_7.setOnClickListener(settingClickListener);

        // Weather is requested whether or not the user is logged in.
        getWeatherInfo();
    }


    /**
     * Pulling down fetches the user info again. getUserInfo's onFinished closes the header after
     * success, error or cancellation.
     */
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            getUserInfo();
        }
    };
    /**
     * Tiles 1 to 3 go through methods that check the stored user id first. Tile 4 opens app
     * management with no login check.
     */
    private View.OnClickListener functionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ccwb_home_user_head_layout_function_1:
                    myFav();
                    break;
                case R.id.ccwb_home_user_head_layout_function_2:
                    goReply();
                    break;
                case R.id.ccwb_home_user_head_layout_function_3:
                    myAsk();
                    break;
                case R.id.ccwb_home_user_head_layout_function_4:
                    openAppManage();
            }
        }
    };

    /**
     * 应用管理
     */
    private void openAppManage() {
        // Opens AppManageActivity directly, with no login check.
        Intent intent=new Intent(this,AppManageActivity.class);
        startActivity(intent);
    }

    /**
     * Rows 1 to 6 go through methods that check the stored user id. "about" and row 7 (settings)
     * open without a login check.
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ccwb_user_setting_layout_about:
                    about();
                    break;
                case R.id.ccwb_user_setting_layout_1:
                    myHistory();
                    break;
                case R.id.ccwb_user_setting_layout_2:
                    goNotic();
                    break;
                case R.id.ccwb_user_setting_layout_3:
                    goCard();
                    break;
                case R.id.ccwb_user_setting_layout_4:
                    goCart();
                    break;
                case R.id.ccwb_user_setting_layout_5:
                    goOrder();
                    break;
                case R.id.ccwb_user_setting_layout_6:
                    goActivity();
                    break;
                case R.id.ccwb_user_setting_layout_7:
                    setting();
                    break;

            }
        }
    };

    private View.OnClickListener loginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the cached id, not the preference. Example: the screen opens logged out, a
            // login broadcast triggers getUserInfo, and bindUserInfo copies the stored id into
            // cw_user_id; the next tap then opens the profile-edit page instead of the login
            // screen.
            if (cw_user_id.length() == 0) {
                goLogin();
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("title", "资料修改");
                // IntentToActivity receives the title map and the profile-management page to open.
                IntentToActivity.doIntentToActivity(map, UserActivity.this, "http://app.newsportal.example/apppage/AppUser/manage.html");
            }
        }
    };

    /**
     * 卡券
     */
    private void goCard() {
        // Reads the stored user id on every tap, so a login or logout made on another screen takes
        // effect at once. An empty id opens LoginActivity; otherwise the card page opens with its
        // title. The other gated navigation methods below follow the same pattern.
        if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() == 0) {
            goLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("title", "卡券");
            IntentToActivity.doIntentToActivity(map, this, "http://app.newsportal.example/apppage/AppUser/card.html");
        }
    }
    /**
     * 我的帖子
     */
    private void myAsk(){
        if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() == 0) {
            goLogin();
        } else {
            // Logged-in users get the native CcwbAskActivity rather than a web page.
            Intent intent=new Intent(this, CcwbAskActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 我的收藏
     */
    private void myFav() {
        // Same login gate as goCard; opens the favourites page.
        if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() == 0) {
            goLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("title", "收藏");
            IntentToActivity.doIntentToActivity(map, this, "http://app.newsportal.example/apppage/AppUser/collect.html");
        }
    }

    /**
     * 历史
     */
    private void myHistory(){
        // Same login gate; opens the history page.
        if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() == 0) {
            goLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("title", "历史");
            IntentToActivity.doIntentToActivity(map, this, "http://app.newsportal.example/apppage/AppUser/history.html");
        }
    }

    /**
     * 设置
     */
    private void setting() {
        // Opens SettingActivity with no login check.
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }


    /**
     * 关于
     */
    private void about() {
        // The about page needs no login, so no id check happens here.
        Map<String, String> map = new HashMap<>();
        map.put("title", "关于我们");
        IntentToActivity.doIntentToActivity(map, this, "http://app.newsportal.example/apppage/AppUser/about.html");
    }

    private void goActivity() {
        // Same login gate; opens the activity page.
        if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() == 0) {
            goLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("title", "活动");
            IntentToActivity.doIntentToActivity(map, this, "http://app.newsportal.example/apppage/AppUser/activity.html");
        }
    }

    /**
     * 评论
     */
    private void goReply() {
        // Same login gate; opens the comments page.
        if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() == 0) {
            goLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("title", "评论");
            IntentToActivity.doIntentToActivity(map, this, "http://app.newsportal.example/apppage/AppUser/comment.html");
        }
    }

    /**
     * 购物车
     */
    private void goCart() {
        if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() == 0) {
            goLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("title", "购物车");
            // The cart is a bundled asset page, chosen by its hash route, not a remote page.
            IntentToActivity.doIntentToActivity(map, this, "file:///android_asset/ccwbbiz/index.html#/cart");
        }
    }

    /**
     * 订单
     */
    private void goOrder() {
        if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() == 0) {
            goLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("title", "订单");
            // Same bundled asset page as the cart, routed to the order view.
            IntentToActivity.doIntentToActivity(map, this, "file:///android_asset/ccwbbiz/index.html#/order");
        }
    }


    private void goFeedBack() {
        // Same login gate; opens the feedback page.
        if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() == 0) {
            goLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("title", "意见反馈");
            IntentToActivity.doIntentToActivity(map, this, "http://app.newsportal.example/apppage/AppUser/feedback.html");
        }

    }

    /**
     * 通知
     */
    private void goNotic() {
        if (SystemUtils.getSharedPreferences(this, "ccwb_v5_userid").length() == 0) {
            goLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("title", "通知");
            IntentToActivity.doIntentToActivity(map, this, "http://app.newsportal.example/apppage/AppUser/notification.html");
        }
    }

    /**
     * 参数设置
     */
    private void setProgressDialog() {
        // Builds a spinner dialog. setCancelable(false) keeps the back key from dismissing it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取信息，请稍候");
        progressDialog.setCancelable(false);
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo() {
        // A successful reply proves a valid login, so pulling is enabled even when initView had
        // disabled it at a logged-out start.
        ccwb_common_refresh.setEnableRefresh(true);
        //信息配置
        imageOptions_head = new ImageOptions
                .Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setSize(SystemUtils.dip2px(this, 80), 0)
                .build();
        // Background options show the default image while loading and when loading fails. The
        // height is 150 passed through SystemUtils.dip2px; the avatar options above use 80 as the
        // width.
        imageOptions_bg = new ImageOptions
                .Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(0, SystemUtils.dip2px(this, 150))
                .build();

        // Each flag is compared with the literal string "true", so "false", "1" or any other value
        // hides the marker. If a flag is null, equals throws; getUserInfo's catch then shows the
        // busy message.
        if (userEntity.getData().getCollection().equals("true")) {
            ccwb_home_user_head_layout_function_img_1.setVisibility(View.VISIBLE);
        } else {
            ccwb_home_user_head_layout_function_img_1.setVisibility(View.GONE);
        }
        if (userEntity.getData().getReply().equals("true")) {
            ccwb_home_user_head_layout_function_img_2.setVisibility(View.VISIBLE);
        } else {
            ccwb_home_user_head_layout_function_img_2.setVisibility(View.GONE);
        }
        if (userEntity.getData().getBroke().equals("true")) {
            ccwb_home_user_head_layout_function_img_3.setVisibility(View.VISIBLE);
        } else {
            ccwb_home_user_head_layout_function_img_3.setVisibility(View.GONE);
        }
        if(userEntity.getData().getApp().equals("true")){
            ccwb_home_user_head_layout_function_img_4.setVisibility(View.VISIBLE);
        } else {
            ccwb_home_user_head_layout_function_img_4.setVisibility(View.GONE);
        }


        // The setting-row markers map in order: history, notice, card, cart, order, activity,
        // config, for rows 1 to 7.
        if (userEntity.getData().getHistory().equals("true")) {
            ccwb_user_setting_img_info_1.setVisibility(View.VISIBLE);
        } else {
            ccwb_user_setting_img_info_1.setVisibility(View.GONE);
        }
        if (userEntity.getData().getNotice().equals("true")) {
            ccwb_user_setting_img_info_2.setVisibility(View.VISIBLE);
        } else {
            ccwb_user_setting_img_info_2.setVisibility(View.GONE);
        }
        if (userEntity.getData().getCard().equals("true")) {
            ccwb_user_setting_img_info_3.setVisibility(View.VISIBLE);
        } else {
            ccwb_user_setting_img_info_3.setVisibility(View.GONE);
        }
        if (userEntity.getData().getCart().equals("true")) {
            ccwb_user_setting_img_info_4.setVisibility(View.VISIBLE);
        } else {
            ccwb_user_setting_img_info_4.setVisibility(View.GONE);
        }
        if (userEntity.getData().getOrder().equals("true")) {
            ccwb_user_setting_img_info_5.setVisibility(View.VISIBLE);
        } else {
            ccwb_user_setting_img_info_5.setVisibility(View.GONE);
        }
        if (userEntity.getData().getActivity().equals("true")) {
            ccwb_user_setting_img_info_6.setVisibility(View.VISIBLE);
        } else {
            ccwb_user_setting_img_info_6.setVisibility(View.GONE);
        }
        if (userEntity.getData().getConfig().equals("true")) {
            ccwb_user_setting_img_info_7.setVisibility(View.VISIBLE);
        } else {
            ccwb_user_setting_img_info_7.setVisibility(View.GONE);
        }



        // The server name replaces the cached username shown by initView.
        ccwb_user_head_name_tv.setText(userEntity.getData().getName());
        // Loads the avatar asynchronously. On a load error the default user image is shown; the
        // other callbacks do nothing.
        x.image().bind(ccwb_user_user_img, userEntity.getData().getHead_pic_path(), imageOptions_head, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ccwb_user_user_img.setImageResource(R.mipmap.ccwb_common_default_user);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // An empty background path hides the background view entirely rather than showing the
        // loading placeholder.
        if (userEntity.getData().getBg_pic_path().length() == 0) {
            ccwb_user_bg_user_img.setVisibility(View.GONE);
        } else {
            ccwb_user_bg_user_img.setVisibility(View.VISIBLE);
            x.image().bind(ccwb_user_bg_user_img, userEntity.getData().getBg_pic_path(), imageOptions_bg);
        }
        isLogin=true;
        // Both picture paths are saved to preferences so other screens can read them.
        SystemUtils.setSharedPreferences(this, "ccwb_v5_userpic", userEntity.getData().getHead_pic_path());
        SystemUtils.setSharedPreferences(this, "ccwb_v5_userpic2", userEntity.getData().getBg_pic_path());
        // Copies the stored id into the cache so the login listener sends taps to the profile page
        // from now on.
        cw_user_id = SystemUtils.getSharedPreferences(this, "ccwb_v5_userid");
        // The background image now also opens the profile or login flow, like the name and avatar.
        ccwb_user_bg_user_img.setOnClickListener(loginOnClickListener);
    }

    /**
     * 绑定天气信息
     */
    private void bindWeather() {
        // Fills temperature, condition text and the day icon URL from the parsed weather data.
        ccwb_user_head_tm_tv.setText(weatherEntity.getData().getTemperature());
        ccwb_home_user_head_tmstat_tv.setText(weatherEntity.getData().getWeather());
        x.image().bind(ccwb_home_user_head_tmstat_img, weatherEntity.getData().getDayPictureUrl());
    }


    private void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // The catch prints the trace and lets super.onDestroy still run.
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
     * 获取到用户信息
     */
    private void getUserInfo() {
        // Built by XutilsManage with no extra parameters, then logged before the asynchronous
        // POST.
        RequestParams requestParams = XutilsManage.configRequestParams("http://user.newsportal.example/api/user/getUserCenterInfo.html", null, this);
        XLog.e(requestParams);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.e(result);
                try {
                    // Parsing or binding failures both land in the catch below. A reply whose
                    // success field is not "true" shows the server's own msg text.
                    userEntity = JSONHelper.getObject(result, UserEntity.class);
                    if (userEntity.getSuccess().equals("true")) {
                        bindUserInfo();
                    } else {
                        Snacky.builder()
                                .setActivty(UserActivity.this)
                                .setText(userEntity.getMsg())
                                .error()
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e("error", e.toString());
                    // A generic "server busy" error snackbar covers malformed JSON and missing
                    // fields alike.
                    Snacky.builder()
                            .setActivty(UserActivity.this)
                            .setText("服务器正忙，请稍候再试")
                            .error()
                            .show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.toString());
                // Network-level failure: an error snackbar asks the user to retry later.
                Snacky.builder()
                        .setActivty(UserActivity.this)
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so the refresh header always closes.
                ccwb_common_refresh.finishRefreshing();
            }
        });
    }

    /**
     * 天气信息获取
     */
    private void getWeatherInfo() {
        // Sends the stored city as cw_city; the reply is parsed into WeatherEntity.
        RequestParams requestParams = XutilsManage.configRequestParams("http://app.newsportal.example/api/AppApi/getWeatherInfo.html", null, this);
        requestParams.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(this, "city"));
        XLog.e(requestParams);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.e(result);
                try {
                    weatherEntity = JSONHelper.getObject(result, WeatherEntity.class);
                    if (weatherEntity.getSuccess().equals("true")) {
                        bindWeather();
                    } else {
                        Snacky.builder()
                                .setActivty(UserActivity.this)
                                .setText(weatherEntity.getMsg())
                                .error()
                                .show();
                    }
                } catch (Exception e) {
                    // Unlike the user-info request, a weather parse failure is only logged and
                    // shows no snackbar.
                    e.printStackTrace();
                    XLog.e("error", e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.toString());
                Snacky.builder()
                        .setActivty(UserActivity.this)
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Listens only for the app's login action. From API 33 (TIRAMISU) it registers with
     * RECEIVER_NOT_EXPORTED; older versions require senders to hold the app's APP_BROADCAST
     * permission.
     */
    private void loginIF() {
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.torvenia.app.ui.login");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
        }
    }


    /**
     * Reloads user info from the server. The try covers only the request setup, because reply
     * errors are handled inside getUserInfo's callbacks.
     */
    private void doLogin(String result) {
        //请求数据
        try {
            getUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "action" extra. A null value is ignored, "login" passes the "json" extra to
     * doLogin, "refresh" fetches user info again, and any other value closes this screen.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());

            if ("cn.torvenia.app.ui.login".equals(intent.getAction())) {
                String action = intent.getStringExtra("action");
                if (action == null) {
                    return;
                }
                if (action.equals("login")) {
                    String json = intent.getStringExtra("json");
                    doLogin(json);
                } else if (action.equals("refresh")) {
                    getUserInfo();
                } else {
                    finish();
                }
            }
        }
    }

}
