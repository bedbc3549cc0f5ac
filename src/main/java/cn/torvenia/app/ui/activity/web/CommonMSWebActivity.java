/*
 * Shows one web page in an embedded WebView and wraps it with a switchable title bar,
 * pull-to-refresh, sharing, file picking, audio recording and app subscription. initView reads the
 * url, title, in_type and cw_id extras, configures the view, exposes a bridge to page scripts as
 * "Android" and loads the page through setOnRefresh. Page scripts call back through
 * javaScriptCallBack, which sets shared fields such as WEBVIEW_WINDOWS_TYPE, canRefresh and the
 * share data; the WebView clients and click listeners read these fields later. File-chooser
 * results return through onActivityResult, and uploads, logins and payments arrive through three
 * receivers that onCreate registers and onDestroy unregisters.
 */
package cn.torvenia.app.ui.activity.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.constant.UrlException;
import cn.torvenia.app.common.dao.FixedSubDao;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.CommonWebHeadBarEntity;
import cn.torvenia.app.common.entity.RecommendEntity;
import cn.torvenia.app.common.entity.ShareEntity;
import cn.torvenia.app.common.javascript.JavaScriptCallBackBase;
import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.common.util.CcwbPermissionUtils;
import cn.torvenia.app.common.util.CwFileUploadCallBack;
import cn.torvenia.app.common.util.CwFileUploadUtil;
import cn.torvenia.app.common.util.ImageFilePath;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.news.CcwbShareActivity;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.base.IntentToActivity;
import cn.torvenia.app.ui.custom.scan.ScanTools;
import cn.torvenia.app.ui.custom.sound.MP3Recorder;
import cn.torvenia.app.ui.custom.zxing.common.ActionUtils;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.liuguangqiang.ipicker.IPicker;
import com.microsoft.xiaoicesdk.landingpage.views.XILandingPageView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import de.mateware.snacky.Snacky;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 内容处理中心 多条件判断
 */
public class CommonMSWebActivity extends CustomActivity {

    /**
     * View 控件
     */
    @ViewInject(R.id.ccwb_common_title_bar_layout)
    private FrameLayout ccwb_common_title_bar_layout;
    /**
     * Three alternative title bar layouts inside ccwb_common_title_bar_layout. initView and each
     * branch of cwHeadBarConfig show one of type_1, type_2 and type_3 and hide the other two,
     * while setHeadBarVisible toggles only the outer container.
     */
    @ViewInject(R.id.ccwb_common_title_bar_layout_type_1)
    private FrameLayout ccwb_common_title_bar_layout_type_1;
    @ViewInject(R.id.ccwb_common_title_bar_layout_type_2)
    private FrameLayout ccwb_common_title_bar_layout_type_2;
    @ViewInject(R.id.ccwb_common_title_bar_layout_type_3)
    private FrameLayout ccwb_common_title_bar_layout_type_3;
    @ViewInject(R.id.ccwb_common_title_bar_type_1_layout_back)
    private LinearLayout ccwb_common_title_bar_type_1_layout_back;
    @ViewInject(R.id.ccwb_common_title_bar_type_1_tv_title)
    private TextView ccwb_common_title_bar_type_1_tv_title;
    @ViewInject(R.id.ccwb_common_title_bar_type_2_tv_title)
    private TextView ccwb_common_title_bar_type_2_tv_title;
    @ViewInject(R.id.ccwb_common_title_bar_type_2_img_icon)
    private ImageView ccwb_common_title_bar_type_2_img_icon;
    @ViewInject(R.id.ccwb_common_title_bar_type_3_tv_title)
    private TextView ccwb_common_title_bar_type_3_tv_title;
    @ViewInject(R.id.ccwb_common_title_bar_type_3_tv_subtitle)
    private TextView ccwb_common_title_bar_type_3_tv_subtitle;
    @ViewInject(R.id.ccwb_common_title_bar_type_3_img_icon)
    private ImageView ccwb_common_title_bar_type_3_img_icon;
    @ViewInject(R.id.ccwb_common_title_bar_type_3_tv_function)
    private TextView ccwb_common_title_bar_type_3_tv_function;
    /**
     * The page view that every load, reload, history step and javascript: call in this class
     * targets. onDestroy destroys it, so nothing may touch it after that.
     */
    @ViewInject(R.id.ccwb_common_web_view)
    private XILandingPageView ccwb_common_web_view;
    /**
     * Error overlay. Tapping it runs failOnClickListener, which hides the overlay, shows the
     * loading overlay and reloads the current page.
     */
    @ViewInject(R.id.ccwb_common_fail_layout)
    private FrameLayout ccwb_common_fail_layout;
    @ViewInject(R.id.ccwb_common_title_bar_type_1_layout_right)
    private LinearLayout ccwb_common_title_bar_type_1_layout_right;
    /**
     * Pull-to-refresh container. Refresh starts disabled because canRefresh is false, and page
     * scripts switch it through setCanRefresh. A refresh reloads cw_url through setOnRefresh.
     */
    @ViewInject(R.id.ccwb_common_refresh)
    private TwinklingRefreshLayout ccwb_common_refresh;
    /**
     * Holds the full-screen video view that onShowCustomView adds and onHideCustomView removes.
     */
    @ViewInject(R.id.ccwb_news_video_layout)
    private FrameLayout ccwb_news_video_layout;
    /**
     * Loading overlay. initView and the retry listener show it, and it is hidden once
     * onProgressChanged reports progress above 80.
     */
    @ViewInject(R.id.common_layout_load)
    private FrameLayout common_layout_load;

    /**
     * 数据切换
     */
    private String WEBVIEW_WINDOWS_TYPE = "false";
    /**
     * initView overwrites this, first with the url extra and then with the result of
     * XutilsManage.getCommonURL. Every refresh and the default share payload use this stored
     * value, not the page currently shown. initShare and shouldOverrideUrlLoading also test it for
     * isKVO=true.
     */
    private String cw_url = "";  //加载的URL
    /**
     * The "URL" default never reaches any reader, because initView replaces it with the in_type
     * extra, which may be null. initShare compares it with lowercase "url", so "URL" itself would
     * not match that branch.
     */
    private String cw_in_type = "URL";  //类型
    /**
     * Null when the title extra is absent. onReceivedTitle fills it from the first page title when
     * it is null or empty, and the default share payload uses it as both title and summary.
     */
    private String cw_title = "";   //标题
    /**
     * Content ID. When in_type is "url" and this ID is non-empty, the share button opens the share
     * screen for this ID with cw_type "news".
     */
    private String cw_id = "";  //相关ID
    /**
     * Request code for the image picker that openInputFileAppImage starts. onActivityResult
     * answers mFilePathCallback when it sees this code.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Chooser callback from the single-URI openFileChooser path. onActivityResult answers and
     * clears it under FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Pending multi-URI chooser callback. It must be answered once, so onShowFileChooser first
     * cancels any older one with null, and onActivityResult clears it after delivering the result.
     */
    @SuppressLint("ObsoleteSdkInt")
    private ValueCallback<Uri[]> mFilePathCallback;   //文件返回值
    private String mCameraPhotoPath;    //相机
    /**
     * Receivers are kept in fields so that onDestroy can unregister the same instances that
     * onCreate registered.
     */
    private FileReceiver fileReceiver;
    private OtherReceiver otherReceiver;
    private JavaScriptManage javaScriptManage;
    //分享
    private boolean COMMON_SHARE_TAG = false;
    /**
     * JSON supplied by the page through commonShare. While COMMON_SHARE_TAG is true, the share
     * button sends this JSON instead of a payload built from cw_url and cw_title. initCommonShare
     * resets both fields before redirect links load.
     */
    private String COMMON_SHARE_DATA = "";
    /**
     * Request code for the single-URI chooser. It differs from INPUT_FILE_REQUEST_CODE, which lets
     * onActivityResult tell the two chooser paths apart.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * Permission request codes matched in onRequestPermissionsResult. checkPermission issues the
     * camera request.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1000;
    private static final int REQUEST_PERMISSION_PHOTO = 1001;
    /**
     * A new instance is created on every checkPermission call.
     */
    private CcwbPermissionUtils ccwbPermissionUtils;
    private PayResultReceiver payResultReceiver;
    /**
     * The current recorder, or null before the first recording. startAppRecordCallBack stops any
     * previous recorder before replacing it, and onDestroy stops the last one.
     */
    private MP3Recorder mp3recorder;
    /**
     * The latest title bar configuration from the page. The type-3 button listeners and the addApp
     * success handler read the ID from this field when clicked, so a newer configuration changes
     * which app they act on.
     */
    private CommonWebHeadBarEntity commonWebHeadBarEntity;
    /**
     * Flag value and minimum SDK level that registerAppReceiver uses to choose between the
     * flag-based registerReceiver overload and the permission-based one.
     */
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;
    private static final int RECEIVER_FLAGS_MIN_SDK = 33;

    /**
     * Registers the file, login and payment receivers before initView builds and loads the page.
     * The portrait lock set here is lifted only while onShowCustomView shows a video.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自定义布局
        setContentView(R.layout.ccwb_common_ms_web_layout);
        //开启竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //注册
        fileAddIF();
        otherLoginIF();
        payResultIF();
        //初始化界面
        initView();
    }

    /**
     * 视频额外控制
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the orientation that the current resources report. No view state changes here,
        // and the keyboard branches do nothing.
        super.onConfigurationChanged(newConfig);
        //横屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            XLog.e("ORIENTATION_LANDSCAPE");
        }
        //竖屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            XLog.e("ORIENTATION_PORTRAIT");
        }
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        }
    }

    /**
     * The order of steps matters here. The extras are read first, x.view().inject(this) must run
     * before any view field is used, and the bridge and clients are installed before the first
     * load. initShare runs last, after cw_url holds the getCommonURL result, so its isKVO=true
     * check sees the final URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        /**
         * 获取传递的数据
         */
        cw_url = getIntent().getStringExtra("url");
        cw_title = getIntent().getStringExtra("title");
        cw_in_type = getIntent().getStringExtra("in_type");
        cw_id = getIntent().getStringExtra("cw_id");
        /** 初始化注解 */
        x.view().inject(this);
        /**
         * 标题栏处理
         */
        try {
            // When the title extra is missing, cw_title.length() throws. The catch then skips the
            // remaining visibility calls, leaving the three type layouts as the layout file
            // declares them.
            ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
            if (cw_title.length() > 0)
                ccwb_common_title_bar_type_1_tv_title.setText(cw_title);
            ccwb_common_title_bar_layout_type_1.setVisibility(View.VISIBLE);
            ccwb_common_title_bar_layout_type_2.setVisibility(View.GONE);
            ccwb_common_title_bar_layout_type_3.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //回到键处理
        ccwb_common_title_bar_type_1_layout_back.setOnClickListener(clickListenerForType1);
        /**
         * 处理cookie值
         */
        CookieSyncManager.createInstance(this);
        // Starts cookie syncing and removes session cookies, so each opening of this screen begins
        // without earlier session-only cookies while persistent cookies stay.
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        /**
         * 刷新控件的设置
         */
        ProgressLayout headerView = new ProgressLayout(this);
        // Only pull-down refresh is used: load-more and overscroll effects are off. Refresh itself
        // is enabled from canRefresh, which is still false here until a page script calls
        // setCanRefresh(true).
        ccwb_common_refresh.setHeaderView(headerView);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setFloatRefresh(true);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setOverScrollRefreshShow(false);
        ccwb_common_refresh.setOverScrollTopShow(false);
        ccwb_common_refresh.setEnableRefresh(canRefresh);
        /**
         * webview-本地对象注册
         */
        javaScriptManage = new JavaScriptManage(this, this, R.id.ccwb_common_web_view, javaScriptCallBack);
        // With these clients installed, link clicks go through shouldOverrideUrlLoading, while
        // titles, progress, alerts, file choosers and full-screen video go to webChromeClient.
        ccwb_common_web_view.setWebViewClient(webViewClient);// 添加webview进行控制，否则将通过系统浏览器进行响应
        ccwb_common_web_view.setWebChromeClient(webChromeClient);
        // Page scripts reach javaScriptManage as window.Android. It was constructed with
        // javaScriptCallBack, whose methods below change the title bar, refresh, sharing,
        // recording and navigation of this screen.
        ccwb_common_web_view.addJavascriptInterface(javaScriptManage, "Android");
        /** 设置web视图支持JavaScript脚本 */
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);
        /** 不显示滚动条 */
        ccwb_common_web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ccwb_common_web_view.setHorizontalScrollBarEnabled(false);
        ccwb_common_web_view.setVerticalScrollBarEnabled(false);
        ccwb_common_web_view.setScrollbarFadingEnabled(false);
        /** 添加自定义UA */
        String uaStr2 = SystemUtils.setWebViewUserAgent(ccwb_common_web_view.getSettings().getUserAgentString());
        XLog.e("UA:" + uaStr2);
        // The agent string comes from SystemUtils.setWebViewUserAgent, which is given the default
        // agent. It replaces the default for every request this view makes.
        ccwb_common_web_view.getSettings().setUserAgentString(uaStr2);
        /** 自适应屏幕 */
        ccwb_common_web_view.getSettings().setUseWideViewPort(true);
        ccwb_common_web_view.getSettings().setLoadWithOverviewMode(true);
        /** 多指触摸 */
        ccwb_common_web_view.getSettings().setSupportZoom(true);
        ccwb_common_web_view.getSettings().setBuiltInZoomControls(false);
        ccwb_common_web_view.getSettings().setDisplayZoomControls(false);// 隐藏原生的缩放控件
        /** 关闭Web视图的缓存 */
        ccwb_common_web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ccwb_common_web_view.getSettings().setAppCacheEnabled(false);
        // DOM storage stays on while LOAD_NO_CACHE bypasses the HTTP cache. Page localStorage
        // therefore persists, while resources are requested again on each load.
        ccwb_common_web_view.getSettings().setDomStorageEnabled(true);
        ccwb_common_web_view.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);// 8M
        ccwb_common_web_view.getSettings().setAppCachePath("/mnt/sdcard/ccwb/DB/");
        ccwb_common_web_view.getSettings().setAllowFileAccess(true);
        ccwb_common_web_view.getSettings().setAppCacheEnabled(true);
        ccwb_common_web_view.getSettings().setAllowContentAccess(true);
        //屏蔽长按
        ccwb_common_web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, which blocks the WebView's default
                // long-press handling such as text selection and link menus.
                return true;
            }
        });
        /**
         * 打入参数
         */
        cw_url = XutilsManage.getCommonURL(this, cw_url);
        XLog.e(cw_url);
        //显示加载界面
        common_layout_load.setVisibility(View.VISIBLE);
        //加载界面监听
        ccwb_common_fail_layout.setOnClickListener(failOnClickListener);
        // 加载页面
        setOnRefresh();
        /**
         * 初始化分享数据
         */
        initShare();

    }

    /**
     * 初始化分享数据
     */
    private void initShare() {
        // Decides whether the right button of the title bar is a share button and which listener
        // it gets. With in_type null or empty, or "url" without a cw_id, the button appears only
        // when cw_url contains isKVO=true, and it shares the URL. With "url" and a non-empty
        // cw_id, the button always appears and opens the news share. Any other in_type, for
        // example "news", leaves it hidden by the first line.
        XLog.e("cw_in_type:" + cw_in_type);
        XLog.e("cw_id:" + cw_id);
        XLog.e("cw_url:" + cw_url);
        ccwb_common_title_bar_type_1_layout_right.setVisibility(View.GONE);//不显示右侧按钮
        //截取出用于分享的参数
        if (cw_in_type == null) {
            if (cw_url.contains("isKVO=true")) {
                ccwb_common_title_bar_type_1_layout_right.setVisibility(View.VISIBLE);
                ccwb_common_title_bar_type_1_layout_right.setOnClickListener(shareUrlClickListener);
            } else {
                ccwb_common_title_bar_type_1_layout_right.setVisibility(View.GONE);//不显示右侧按钮
            }
        } else {
            if (cw_in_type.equals("")) {
                if (cw_url.contains("isKVO=true")) {
                    ccwb_common_title_bar_type_1_layout_right.setVisibility(View.VISIBLE);
                    ccwb_common_title_bar_type_1_layout_right.setOnClickListener(shareUrlClickListener);
                } else {
                    ccwb_common_title_bar_type_1_layout_right.setVisibility(View.GONE);//不显示右侧按钮
                }
            } else if (cw_in_type.equals("url")) {
                if (cw_id == null) {
                    if (cw_url.contains("isKVO=true")) {
                        ccwb_common_title_bar_type_1_layout_right.setVisibility(View.VISIBLE);
                        ccwb_common_title_bar_type_1_layout_right.setOnClickListener(shareUrlClickListener);
                    } else {
                        ccwb_common_title_bar_type_1_layout_right.setVisibility(View.GONE);//不显示右侧按钮
                    }
                } else if (cw_id.equals("")) {
                    if (cw_url.contains("isKVO=true")) {
                        ccwb_common_title_bar_type_1_layout_right.setVisibility(View.VISIBLE);
                        ccwb_common_title_bar_type_1_layout_right.setOnClickListener(shareUrlClickListener);
                    } else {
                        ccwb_common_title_bar_type_1_layout_right.setVisibility(View.GONE);//不显示右侧按钮
                    }
                } else {
                    // With a non-empty cw_id, the share screen receives the ID with cw_type "news"
                    // and no JSON, so that screen builds the share itself.
                    ccwb_common_title_bar_type_1_layout_right.setVisibility(View.VISIBLE);
                    ccwb_common_title_bar_type_1_layout_right.setOnClickListener(showShareClickListener);
                }
            }
        }
    }

    //未实现功能
    private void setBizLocalStorage() {
        StringBuilder setLocalStroage = new StringBuilder();
        setLocalStroage.append("javascript:");
        String token = SystemUtils.getSharedPreferences(this, "ccwb_v5_appToken");
        setLocalStroage.append("window.localStorage.setItem('authorization','" + token + "');");
        ccwb_common_web_view.loadUrl(setLocalStroage.toString());
    }

    /**
     * Stops recording and destroys the view before unregistering. Each unregister call matches one
     * registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (mp3recorder != null)
            mp3recorder.stop();
        ccwb_common_web_view.destroy();
        unregisterReceiver(fileReceiver);
        unregisterReceiver(otherReceiver);
        unregisterReceiver(payResultReceiver);
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Turns JavaScript back on, paired with onStop turning it off. Without this call, a page
        // returning from the background would keep scripts disabled.
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);
        super.onResume();
    }

    /**
     * 显示分享界面
     **/
    private View.OnClickListener showShareClickListener = new View.OnClickListener() {
        // Opens the share screen for a content item. cw_id is sent as "id" and cw_type is fixed to
        // "news".
        @Override
        public void onClick(View view) {
            Intent ourMobileShareActivity = new Intent(CommonMSWebActivity.this, CcwbShareActivity.class);
            ourMobileShareActivity.putExtra("id", cw_id);
            ourMobileShareActivity.putExtra("cw_type", "news");
            startActivity(ourMobileShareActivity);
        }
    };
    /**
     * Either way, the share screen receives cw_type "url". The cw_json extra carries the page's
     * custom share data when commonShare has set it. Otherwise it carries a ShareEntity built from
     * cw_url, with cw_title as title and summary and "URL" as cw_id.
     */
    private View.OnClickListener shareUrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //是否是自定义分享
            if (COMMON_SHARE_TAG) {
                Intent ourMobileShareActivity = new Intent(CommonMSWebActivity.this, CcwbShareActivity.class);
                ourMobileShareActivity.putExtra("id", cw_id);
                ourMobileShareActivity.putExtra("cw_type", "url");
                ourMobileShareActivity.putExtra("cw_json", COMMON_SHARE_DATA);
                startActivity(ourMobileShareActivity);
            } else {
                ShareEntity shareEntity = new ShareEntity();
                ShareEntity.DataBean dataBean = new ShareEntity.DataBean();
                dataBean.setShare_url(cw_url);
                dataBean.setTitle(cw_title);
                dataBean.setSummary(cw_title);
                dataBean.setCw_id("URL");
                shareEntity.setData(dataBean);
                // Gson serialises the entity so it can travel as a string extra, in the same
                // cw_json slot that the page's custom JSON uses.
                String jsonUrl = new Gson().toJson(shareEntity);
                Intent ourMobileShareActivity = new Intent(CommonMSWebActivity.this, CcwbShareActivity.class);
                ourMobileShareActivity.putExtra("id", cw_id);
                ourMobileShareActivity.putExtra("cw_type", "url");
                ourMobileShareActivity.putExtra("cw_json", jsonUrl);
                startActivity(ourMobileShareActivity);
            }
        }
    };
    /**
     * Retry from the error overlay. It shows the loading overlay until onProgressChanged passes 80
     * and reloads the current history entry rather than cw_url.
     */
    private View.OnClickListener failOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ccwb_common_fail_layout.setVisibility(View.GONE);
            common_layout_load.setVisibility(View.VISIBLE);
            ccwb_common_web_view.setVisibility(View.VISIBLE);
            ccwb_common_web_view.reload();
        }
    };

    /**
     * ----------------------------------------------
     * 前进后退控制
     * ----------------------------------------------
     */
    private View.OnClickListener clickListenerForType1 = new View.OnClickListener() {
        // The back button in the title bar steps the WebView history back once, or closes the
        // activity when there is no history. When UrlException.isException returns true for the
        // current URL, goBackOrForward(-1) is used instead of goBack().
        @Override
        public void onClick(View view) {
            if (ccwb_common_web_view.canGoBack()) {
                if (UrlException.isException(ccwb_common_web_view.getUrl())) {
                    ccwb_common_web_view.goBackOrForward(-1);
                } else {
                    ccwb_common_web_view.goBack();
                }
            } else {
                finish();
            }
        }
    };

    /**
     * ----------------------------
     * 刷新处理
     * ----------------------------
     */
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        // A pull reloads cw_url, not the current history entry. onProgressChanged ends the refresh
        // animation once progress passes 80.
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            setOnRefresh();
        }
    };

    // 加载界面
    public void setOnRefresh() {
        // Every load is delayed by 100 ms and sent as message 1 to handlerRefresh. As a result
        // initView, pulls and refreshes started by the page all end in the same loadUrl(cw_url) on
        // the handler's thread.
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
     * Created when the activity is constructed, so it runs on the main thread. Only message 1 is
     * handled; other message codes are ignored.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ccwb_common_web_view.loadUrl(cw_url);
                    break;
            }
        }
    };

    /**
     * ----------------------------
     * 刷新控制
     * ----------------------------
     */
    private boolean canRefresh = false;

    /**
     * 创建JS回调
     **/
    private JavaScriptCallBackBase javaScriptCallBack = new JavaScriptCallBackBase() {

        // Lets the page turn pull-to-refresh on or off. The flag is stored and applied to the
        // layout at once, and false, the initial value, keeps the layout from refreshing on pulls.
        @Override
        public void setCanRefresh(boolean tag) {
            canRefresh = tag;
            ccwb_common_refresh.setEnableRefresh(canRefresh);
        }

        // Starts the layout's refresh. The refresh listener above is what reloads cw_url.
        @Override
        public void autoRefresh() {
            ccwb_common_refresh.startRefresh();
        }

        // View changes are posted with runOnUiThread, so the call works from whichever thread the
        // bridge uses. Showing the bar also restores cw_title, and when the title is null the
        // inner catch only prints the exception.
        @Override
        public void setHeadBarVisible(boolean tag) {
            try {
                if (tag) {
                    //显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                            try {
                                if (cw_title.length() > 0)
                                    ccwb_common_title_bar_type_1_tv_title.setText(cw_title);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    //隐藏
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ccwb_common_title_bar_layout.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only logs the tag. The page learns about uploads started by FileReceiver through
        // cwFileUploadCallBack instead.
        @Override
        public void fileUploadFinish(String json, String tag) {
            //图片上传完毕回调
            XLog.e("type:" + tag);
        }

        @Override
        public void fileUploadError(String error, String tag) {
            //图片上传失败回调
        }

        // Sample rate given to every MP3Recorder that this callback creates. soundTime keeps the
        // last generated file name so endAppRecordCallBack can rebuild the same path.
        private int mp3Rate = 8000;
        private String soundTime = "";

        // Stops any running recorder first, so only one recording writes at a time. The file name
        // is the current time formatted as yyyyMMddHHmmss, followed by ".mp3".
        @Override
        public void startAppRecordCallBack() {
            //开始录音
            XLog.e("录音开始了");
            if (mp3recorder != null)
                mp3recorder.stop();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            soundTime = simpleDateFormat.format(new Date()) + ".mp3";
            // Recordings go to a fixed audio folder under /mnt/sdcard/ccwb with the timestamped
            // name. endAppRecordCallBack rebuilds this path from soundTime to announce the file.
            mp3recorder = new MP3Recorder("/mnt/sdcard/ccwb/audio/" + soundTime, mp3Rate);
            mp3recorder.start();
        }

        // Stops the recorder and announces the file on the app's "file" broadcast action with type
        // "sound", its length in seconds and its path. FileReceiver in this same activity receives
        // that broadcast and uploads the file. Without a recorder, this method only logs.
        @Override
        public void endAppRecordCallBack() {
            //结束录音
            XLog.e("录音结束调用");
            if (mp3recorder != null) {
                XLog.e("录音结束调用" + "-----mp3recorder 关闭");
                try {
                    mp3recorder.stop();
                    XLog.e("文件路径" + "/mnt/sdcard/ccwb/audio/" + soundTime);
                    XLog.e("录音时间" + mp3recorder.second);
                    Intent fileIntent = new Intent();
                    fileIntent.setAction("cn.torvenia.app.ui.file");
                    fileIntent.putExtra("file_type", "sound");
                    fileIntent.putExtra("file_second", mp3recorder.second + "");
                    fileIntent.putExtra("file_path", "/mnt/sdcard/ccwb/audio/" + soundTime);
                    sendBroadcast(fileIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            } else {
                XLog.e("录音结束调用" + "-----mp3recorder 是空");
            }
        }

        // Passes the web view to ScanTools.scanCode and shows the returned text in an error-styled
        // snackbar. The tag argument is not used.
        @Override
        public void imageQRCode(String tag) {
            //扫码操作
            ScanTools.scanCode(ccwb_common_web_view, new ScanTools.ScanCall() {
                @Override
                public void getCode(String code) {
                    Snacky.builder().setActivty(CommonMSWebActivity.this).setText(code).error().show();
                }
            });
        }

        // Stores the page's string unchanged. shouldOverrideUrlLoading compares it with "true"
        // exactly, so any other value keeps the default link handling.
        @Override
        public void setWebviewWindows(String tag) {
            //设置Webview的可开窗口口
            WEBVIEW_WINDOWS_TYPE = tag;
        }

        // Parses the page's JSON into commonWebHeadBarEntity and shows one of three bars. Type "1"
        // shows the title only, "2" the title with a 25 dp icon, and "3" an app bar with subtitle
        // and an add or open button; any other type falls back to the title-only bar. Null or
        // empty JSON, or a null parse result, changes nothing.
        @Override
        public void cwHeadBarConfig(String json) {
            XLog.e("cwHeadBarConfig:" + json);
            //顶部配置处理
            if (json != null) {
                if (json.length() != 0) {
                    //转换数据
                    commonWebHeadBarEntity = JSONHelper.getObject(json, CommonWebHeadBarEntity.class);
                    if (commonWebHeadBarEntity != null) {
                        //处理
                        if (commonWebHeadBarEntity.getType().equals("1")) {
                            //纯文字展示
                            CommonMSWebActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ccwb_common_title_bar_type_1_tv_title.setText(commonWebHeadBarEntity.getTitle());
                                    ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                                    ccwb_common_title_bar_layout_type_1.setVisibility(View.VISIBLE);
                                    ccwb_common_title_bar_layout_type_2.setVisibility(View.GONE);
                                    ccwb_common_title_bar_layout_type_3.setVisibility(View.GONE);
                                }
                            });
                        } else if (commonWebHeadBarEntity.getType().equals("2")) {
                            //图文展示
                            XLog.e("commonWebHeadBarEntity:" + commonWebHeadBarEntity.getType());
                            CommonMSWebActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ccwb_common_title_bar_type_2_tv_title.setText(commonWebHeadBarEntity.getTitle());
                                    // The icon loads at 25 by 25 dp, converted with
                                    // SystemUtils.dip2px. The default drawable is shown while
                                    // loading and on failure.
                                    ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                            .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                                            .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                                            .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                                            .setSize(SystemUtils.dip2px(CommonMSWebActivity.this, 25), SystemUtils.dip2px(CommonMSWebActivity.this, 25))
                                            .build();
                                    x.image().bind(ccwb_common_title_bar_type_2_img_icon, commonWebHeadBarEntity.getIcon_path(), options);
                                    ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                                    ccwb_common_title_bar_layout_type_1.setVisibility(View.GONE);
                                    ccwb_common_title_bar_layout_type_2.setVisibility(View.VISIBLE);
                                    ccwb_common_title_bar_layout_type_3.setVisibility(View.GONE);
                                }
                            });
                        } else if (commonWebHeadBarEntity.getType().equals("3")) {
                            //应用展示
                            CommonMSWebActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Looks the app up by subId in both tables: a FixedSubDao
                                        // row marks a main subscription, and a SubDao row an
                                        // installed one. Both queries run inside the UI runnable,
                                        // and a DbException skips the whole bar update.
                                        FixedSubDao fsd = XutilsManage.getDbManager().selector(FixedSubDao.class).where("subId", "=", commonWebHeadBarEntity.getId()).findFirst();
                                        SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", commonWebHeadBarEntity.getId()).findFirst();
                                        // Label rule: a fixed row or an installed row gives "打开"
                                        // (open), and neither gives "添加" (add).
                                        if (fsd == null) {
                                            //不是主订阅号
                                            if (sd == null) {
                                                //未安装
                                                ccwb_common_title_bar_type_3_tv_function.setText("添加");
                                            } else {
                                                //已经安装
                                                ccwb_common_title_bar_type_3_tv_function.setText("打开");
                                            }
                                        } else {
                                            //是主订阅号
                                            ccwb_common_title_bar_type_3_tv_function.setText("打开");
                                        }
                                        ccwb_common_title_bar_type_3_tv_title.setText(commonWebHeadBarEntity.getTitle());
                                        ccwb_common_title_bar_type_3_tv_subtitle.setText(commonWebHeadBarEntity.getSubtitle());
                                        ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                                                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                                                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                                                .setSize(SystemUtils.dip2px(CommonMSWebActivity.this, 25), SystemUtils.dip2px(CommonMSWebActivity.this, 25))
                                                .build();
                                        x.image().bind(ccwb_common_title_bar_type_3_img_icon, commonWebHeadBarEntity.getIcon_path(), options);
                                        // The listener captures fsd and sd as they were found
                                        // here. It keeps this add-or-open choice until addApp
                                        // replaces the listener after a successful add.
                                        ccwb_common_title_bar_type_3_tv_function.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (commonWebHeadBarEntity.getUrl().length() != 0) {
                                                }
                                                if (fsd == null) {
                                                    if (sd == null) {
                                                        //未安装 添加
                                                        addApp(commonWebHeadBarEntity.getId());
                                                    } else {
                                                        //已安装 打开
                                                        javaScriptManage.openApp(commonWebHeadBarEntity.getId());
                                                    }
                                                } else {
                                                    //主订阅号跳转
                                                    javaScriptManage.openApp(commonWebHeadBarEntity.getId());
                                                }
                                            }
                                        });
                                        ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                                        ccwb_common_title_bar_layout_type_1.setVisibility(View.GONE);
                                        ccwb_common_title_bar_layout_type_2.setVisibility(View.GONE);
                                        ccwb_common_title_bar_layout_type_3.setVisibility(View.VISIBLE);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            //纯文字展示
                            CommonMSWebActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ccwb_common_title_bar_type_1_tv_title.setText(commonWebHeadBarEntity.getTitle());
                                    ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                                    ccwb_common_title_bar_layout_type_1.setVisibility(View.VISIBLE);
                                    ccwb_common_title_bar_layout_type_2.setVisibility(View.GONE);
                                    ccwb_common_title_bar_layout_type_3.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }
        }

        // Same fallback as the title bar's back button, but it always calls goBack() and skips the
        // UrlException check.
        @Override
        public void commonBack(Activity mActivity) {
            if (ccwb_common_web_view.canGoBack()) {
                ccwb_common_web_view.goBack();
            } else {
                finish();
            }
        }

        // A non-empty JSON string switches the share button to the page's data until
        // initCommonShare clears it. An empty string is ignored and does not clear earlier data.
        @Override
        public void commonShare(String json) {
            //自定义分享数据
            if (json.length() != 0) {
                COMMON_SHARE_TAG = true;
                COMMON_SHARE_DATA = json;
            }
        }
    };

    /**
     * Returns sharing to the default URL payload. shouldOverrideUrlLoading calls this before
     * loading a cw_redirect=true link.
     */
    private void initCommonShare() {
        //初始化分享数据
        COMMON_SHARE_TAG = false;
        COMMON_SHARE_DATA = "";
    }

    /**
     * ---------------------------------------------------
     * 应用添加
     * ---------------------------------------------------
     */
    private void addApp(String id) {
        // Refuses IDs already present in the SubDao table, then posts the add request with the
        // admin flag and city from shared preferences. On a "true" reply it stores the first
        // returned app locally, broadcasts the addition and turns the type-3 button into an open
        // button. Other replies show the server message as a warning, and network errors show a
        // fixed message.
        try {
            SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", id).findFirst();
            if (sd != null) {
                //已存在
                Snacky.builder().setActivty(CommonMSWebActivity.this).setText("应用号已存在，请不要重复添加").error().show();
                return;
            }
            //添加
            RequestParams params = XutilsManage.configRequestParams("http://apps.example/api/AppApi/addUserApp.html", null, this);
            params.addBodyParameter("cw_app_id", id);
            params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
            params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(this, "city"));
            XLog.e(params);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(final String result) {
                    XLog.json(result);
                    try {
                        final RecommendEntity recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);
                        // Any parse or database failure in this block is only logged, including an
                        // empty appList, which makes get(0) throw. The success snackbar may
                        // already be showing when that happens.
                        if (recommendEntity.getSuccess().equals("true")) {
                            Snacky.builder().setActivty(CommonMSWebActivity.this).setText(recommendEntity.getMsg()).success().show();
                            SubDao subDao = new SubDao();
                            subDao.setPicPath(recommendEntity.getAppList().get(0).getLogo_pic_path());
                            subDao.setSubId(recommendEntity.getAppList().get(0).getId());
                            subDao.setName(recommendEntity.getAppList().get(0).getName());
                            subDao.setUrl(recommendEntity.getAppList().get(0).getUrl());
                            // New subscriptions go to the end of the list: with 5 stored rows the
                            // index is 6. If reading the table throws, the server's sort_index
                            // string is parsed instead.
                            int sort_index;
                            try {
                                List<SubDao> allSubDaos = XutilsManage.getDbManager().findAll(SubDao.class);
                                sort_index = allSubDaos.size() + 1;
                            } catch (Exception e) {
                                sort_index = Integer.parseInt(recommendEntity.getAppList().get(0).getSort_index());
                            }
                            //订阅的默认排序索引
                            subDao.setSortIndex(sort_index);
                            subDao.setIsSystem("false");
                            subDao.setType(recommendEntity.getAppList().get(0).getType());
                            XutilsManage.getDbManager().save(subDao);
                            // Announces the addition with action "add" and the new ID to any
                            // receiver of the opapp action.
                            Intent add_intent = new Intent();
                            add_intent.setAction("cn.torvenia.app.ui.opapp");
                            add_intent.putExtra("action", "add");
                            add_intent.putExtra("ccwb_v5_cw_app_id", subDao.getSubId());
                            sendBroadcast(add_intent);
                            // Once the app is saved, the button opens it. This listener reads the
                            // ID of commonWebHeadBarEntity when clicked, not the ID that was just
                            // saved.
                            ccwb_common_title_bar_type_3_tv_function.setText("打开");
                            ccwb_common_title_bar_type_3_tv_function.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    javaScriptManage.openApp(commonWebHeadBarEntity.getId());
                                }
                            });
                        } else {
                            Snacky.builder().setActivty(CommonMSWebActivity.this).setText(recommendEntity.getMsg()).warning().show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        XLog.e(e.toString());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    XLog.e(ex.getMessage());
                    Snacky.builder().setActivty(CommonMSWebActivity.this).setText("无法链接到服务器，请稍后再试").error().show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * webview-窗口操作
     **/
    private WebChromeClient webChromeClient = new WebChromeClient() {

        // 旧版本WebView的文件选择
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Older WebView chooser entry point. It runs only when checkPermission reports the
            // camera permission; it then keeps the callback and opens a system image chooser,
            // which onActivityResult answers under FILECHOOSER_RESULTCODE.
            if (checkPermission()) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
            }
        }

        // For Lollipop 5.0+ Devices
        @SuppressWarnings("NewApi")
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // checkPermission runs here once for the log line and again for the decision, and each
            // call may start a permission request. Returning false tells the WebView the chooser
            // was not handled.
            XLog.e("相机权限显示：" + checkPermission());
            if (checkPermission()) {
                // A callback that is still pending is answered with null first, because the
                // WebView expects each chooser callback to be answered before it can open another
                // chooser.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
                mFilePathCallback = filePathCallback;
                //选择图片操作
                openInputFileAppImage();
                // Returning true means this activity now holds the callback and will answer it in
                // onActivityResult.
                return true;
            } else {
                return false;
            }
        }

        // Sets the title only when none was passed in. After that cw_title is filled, so later
        // pages keep the first title. Titles of 4 or more characters use 15 sp and shorter ones 18
        // sp: a 2-character title shows at 18 sp, a 6-character one at 15 sp.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (cw_title == null || cw_title.length() == 0) {
                if (title.length() >= 4) {
                    ccwb_common_title_bar_type_1_tv_title.setTextSize(15);
                    ccwb_common_title_bar_type_1_tv_title.setText(title);
                } else {
                    ccwb_common_title_bar_type_1_tv_title.setTextSize(18);
                    ccwb_common_title_bar_type_1_tv_title.setText(title);
                }
                cw_title = title;
            }
        }

        private View videoView;
        private CustomViewCallback customViewCallback;

        // A second request while a video is already shown is refused by hiding the new view at
        // once. Otherwise the video view gets a black background and goes into
        // ccwb_news_video_layout, the screen turns landscape and full screen, and the callback is
        // kept for onHideCustomView.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (customViewCallback != null) {
                callback.onCustomViewHidden();
            } else {
                webChromeClient = this;
                videoView = view;
                videoView.setBackgroundColor(Color.BLACK);
                customViewCallback = callback;
                ccwb_common_web_view.setVisibility(View.VISIBLE);
                ccwb_news_video_layout.setVisibility(View.VISIBLE);
                ccwb_news_video_layout.addView(videoView);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setTheme(R.style.MainTheme);
            }
        }

        // Undoes onShowCustomView: it tells the WebView the custom view is gone, removes the
        // video, returns to portrait and clears full screen. The window reset runs even when no
        // video was shown.
        @Override
        public void onHideCustomView() {
            if (videoView != null) {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                ccwb_common_web_view.setVisibility(View.VISIBLE);
                ccwb_news_video_layout.setVisibility(View.GONE);
                ccwb_news_video_layout.removeAllViews();
                videoView = null;
            }
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setTheme(R.style.AppTheme);
        }

        // Progress above 80 counts as loaded. Both the refresh animation and the loading overlay
        // end there, so at 81 they are hidden while the last resources may still be arriving.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress > 80) {
                ccwb_common_refresh.finishRefreshing();
                common_layout_load.setVisibility(View.GONE);
            }
        }

        // Replaces the default alert with a native dialog. The page's script waits until the
        // JsResult is confirmed or cancelled, so OK confirms, dismissing cancels, and a failure to
        // build the dialog cancels as well. Returning true tells the WebView the alert is handled
        // here.
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            try {
                AlertDialog.Builder alert = new AlertDialog.Builder(CommonMSWebActivity.this)
                        .setTitle("系统提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                result.confirm();
                            }
                        });
                alert.setCancelable(true);
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                alert.create();
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
                result.cancel();
            }
            return true;

        }
    };


    /**
     * webview-控制委托
     **/
    private WebViewClient webViewClient = new WebViewClient() {
        // Returns true in every branch, so the WebView never follows a clicked link on its own;
        // each case starts the load itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto, geo and tel links are handed to an ACTION_VIEW intent for another app to
            // handle.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                CommonMSWebActivity.this.startActivity(intent);
                return true;
            }
            // 展示页面
            if (WEBVIEW_WINDOWS_TYPE.equals("true")) {
                //可以开窗
                String nowurl = XutilsManage.getCommonURL(CommonMSWebActivity.this, url);
                // Once the page has called setWebviewWindows("true"), every link loads in place
                // after passing through getCommonURL.
                ccwb_common_web_view.loadUrl(nowurl);
            } else {
                //判断跳转的链接是否需要重定向 标示,用于跳转页面的重定向处理
                if (url.contains("cw_redirect=true")) {
                    // Redirect links also stay in this view. The custom share data is cleared
                    // first, so the share button falls back to the default URL payload.
                    String nowurl = XutilsManage.getCommonURL(CommonMSWebActivity.this, url);
                    initCommonShare();
                    ccwb_common_web_view.loadUrl(nowurl);
                } else {
                    String new_url = url;
                    // Any other link goes to IntentToActivity. When this screen's cw_url contains
                    // isKVO=true, the flag is appended so it carries over to the target: "page"
                    // becomes "page?isKVO=true" and "page?a=1" becomes "page?a=1&isKVO=true".
                    if (cw_url.contains("isKVO=true")) {
                        //需要分享
                        if (url.contains("?")) {
                            new_url = new_url + "&isKVO=true";
                        } else {
                            new_url = new_url + "?isKVO=true";
                        }
                    }
                    IntentToActivity.doIntentToActivity(null, CommonMSWebActivity.this, new_url);
                }
            }
            return true;

        }

        // The overrides from here down call the default behaviour, and two of them also log: HTTP
        // errors and history updates.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            XLog.e("错误信息:" + errorResponse.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            XLog.e("重新刷新:" + isReload);
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    };

    @SuppressLint("SdCardPath")
    private File createImageFile() {
        File imageFile = new File(Environment.getExternalStorageDirectory() + "/", "tmp.png");
        mCameraPhotoPath = imageFile.getAbsolutePath();
        String strImgPath = "/mnt/sdcard/ccwb/resources/";
        String fileName = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        fileName = simpleDateFormat.format(new Date()) + ".jpg";
        Bitmap photo = ImageUtil.getSmallBitmap(mCameraPhotoPath);  //压缩图片
        ImageUtil.savaImage(this, photo, strImgPath + fileName);//重新保存
        mCameraPhotoPath = strImgPath + fileName;
        photo.recycle();
        XLog.e("图片路径:" + mCameraPhotoPath);

        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }

    /**
     * 选择图片(可拍照)
     **/
    private void openInputFileAppImage() {
        // Opens an in-app image picker limited to one image, with a camera option whose photos are
        // stored through the app's file provider authority. The result arrives in onActivityResult
        // under INPUT_FILE_REQUEST_CODE, where the first URI goes to mFilePathCallback.
        Matisse.from(CommonMSWebActivity.this)
                .choose(MimeType.ofImage())
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "cn.torvenia.app.ui.fileprovider"))
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(INPUT_FILE_REQUEST_CODE);
    }

    private void openAppImage() {
        IPicker.setLimit(1);
        IPicker.setCropEnable(false);
        IPicker.open(CommonMSWebActivity.this);
        IPicker.setOnSelectedListener(new IPicker.OnSelectedListener() {
            @Override
            public void onSelected(List<String> paths) {
                //回调多张结果
                String strImgPath = Environment.getExternalStorageDirectory() + "/";
                String fileName = "";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                fileName = simpleDateFormat.format(new Date()) + ".jpg";
                int width = 480;
                int height = 800;
                Bitmap photo = ImageUtil.getSmallBitmap(paths.get(0), width, height);  //压缩图片
                if (photo != null) {
                    ImageUtil.savaImage(CommonMSWebActivity.this, photo, strImgPath + fileName);//重新保存
                    photo.recycle();
                }
                File file = new File(photo != null ? strImgPath + fileName : paths.get(0));
                XLog.e(file.getName());
                if (mUploadMessage != null) {
                    Uri result = Uri.fromFile(file);
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                if (mFilePathCallback != null) {
                    String fileUrl = "file:" + file.getAbsolutePath();
                }
            }
        });
    }

    /**
     * 检查相机权限
     */
    private boolean checkPermission() {
        // The return value comes from CcwbPermissionUtils, not from the system check. On Android
        // 6.0 and above, a missing CAMERA grant also starts a request whose answer arrives in
        // onRequestPermissionsResult, while the caller receives the current result at once.
        ccwbPermissionUtils = new CcwbPermissionUtils(this);
        boolean CHECK_PHONE_CAMERA = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            }
        }
        XLog.e("CHECK_PHONE_CAMERA:" + CHECK_PHONE_CAMERA);
        return CHECK_PHONE_CAMERA;
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If the camera permission is granted, the current URL is passed to IntentToActivity and
        // this activity finishes. If it is denied, a dialog asks the user to enable the permission
        // in system settings and nothing else happens. Empty result arrays are ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(CommonMSWebActivity.this)
                        .setTitle("提示")
                        .setMessage("请在系统设置中为App开启摄像头权限后重试")
                        .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                        .show();
            } else {
                IntentToActivity.doIntentToActivity(null, CommonMSWebActivity.this, ccwb_common_web_view.getUrl());
                finish();
            }
        } else if (grantResults.length > 0 && requestCode == REQUEST_PERMISSION_PHOTO) {
            // For the photo request the order is reversed: after a denial, the dialog button
            // reopens the current URL and finishes this activity, while a grant opens the gallery.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(CommonMSWebActivity.this)
                        .setTitle("提示")
                        .setMessage("请在系统设置中为App中开启文件权限后重试")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IntentToActivity.doIntentToActivity(null, CommonMSWebActivity.this, ccwb_common_web_view.getUrl());
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                //相册
                ActionUtils.startActivityForGallery(this, REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    /**
     * 文件上传回调
     */
    private CwFileUploadCallBack cwFileUploadCallBack = new CwFileUploadCallBack() {
        @Override
        public void uploadSuccess(String file_path, String data, String typeString) {
            // Passes the server data into the page by calling its openAppImageCallback function.
            // The data is inserted as a JavaScript expression, so it must already be valid script
            // text such as JSON.
            ccwb_common_web_view.loadUrl("javascript:openAppImageCallback(" + data + ");");
        }

        @Override
        public void uploadError(String error_msg, String file_path, String typeString) {
        }
    };

    /**
     * 文件添加
     **/
    private void fileAddIF() {
        // Listens on the app's "file" action, which endAppRecordCallBack uses to announce finished
        // recordings.
        fileReceiver = new FileReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.file");
        registerAppReceiver(fileReceiver, filter);
    }

    /**
     * 注册仅接收本应用广播的接收器
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On SDK 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED_FLAG. Below
        // that level, senders must hold the app's APP_BROADCAST permission. All three receivers in
        // this class are registered through this method.
        if (Build.VERSION.SDK_INT >= RECEIVER_FLAGS_MIN_SDK) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED_FLAG);
        } else {
            registerReceiver(receiver, filter, cn.torvenia.app.ui.Manifest.permission.APP_BROADCAST, null);
        }
    }

    /**
     * Uploads a file announced on the "file" action. An empty path shows an error; otherwise
     * file_type chooses the upload: "video", "sound" with its seconds in a one-element array,
     * "image", or a plain upload for anything else. Results reach the page through
     * cwFileUploadCallBack.
     */
    private class FileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.file")) {
                String file_type = intent.getStringExtra("file_type");
                String file_path = intent.getStringExtra("file_path");
                String second = intent.getStringExtra("file_second");
                if (file_path.length() == 0) {
                    Snacky.builder().setActivty(CommonMSWebActivity.this).setText("添加异常，请稍候再试").error().show();
                } else {
                    CwFileUploadUtil cwFileUploadUtil = new CwFileUploadUtil(CommonMSWebActivity.this, cwFileUploadCallBack);
                    if (file_type.equals("video")) {
                        cwFileUploadUtil.doVideoFileUpload(file_path);
                    } else if (file_type.equals("sound")) {
                        String[] data = new String[1];
                        data[0] = second;
                        cwFileUploadUtil.doSoundFileUpload(file_path, data);
                    } else if (file_type.equals("image")) {
                        cwFileUploadUtil.doImageFileUpload(file_path);
                    } else {
                        cwFileUploadUtil.doFileUpload(file_path);
                    }
                }
            }
        }
    }

    /**
     * 切换账户
     **/
    private void otherLoginIF() {
        // One receiver handles both the login/logout action and the login-from-another-route
        // action.
        otherReceiver = new OtherReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.login");
        filter.addAction("cn.torvenia.app.ui.otherlogin");
        registerAppReceiver(otherReceiver, filter);
    }

    /**
     * Receives payment outcomes so the page can be sent to the URL that the sender supplies.
     */
    private void payResultIF() {
        payResultReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.payresult");
        registerAppReceiver(payResultReceiver, filter);
    }

    /**
     * Both payment outcomes load the url extra into this page, so the loaded page is what shows
     * success or failure.
     */
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.payresult")) {
                String result = intent.getStringExtra("cw_pay_result");
                if (result.equals("true")) {
                    //支付成功
                    String pay_url = intent.getStringExtra("url");
                    ccwb_common_web_view.loadUrl(pay_url);
                } else {
                    //支付失败
                    String pay_url = intent.getStringExtra("url");
                    ccwb_common_web_view.loadUrl(pay_url);
                }
            }
        }
    }

    /**
     * On a login or logout broadcast the page is reloaded either way, so it picks up the new
     * session. The otherlogin action instead calls the page's loginSuccess function, with
     * login_data inserted as a script expression.
     */
    private class OtherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.login")) {
                //登陆或退出
                String token = intent.getStringExtra("action");
                XLog.e("token:" + token);
                if (token.equals("login")) {
                    //登陆
                    ccwb_common_web_view.reload();
                } else {
                    //退出
                    ccwb_common_web_view.reload();
                }
            } else if (intent.getAction().equals("cn.torvenia.app.ui.otherlogin")) {
                ccwb_common_web_view.loadUrl("javascript:loginSuccess(" + intent.getStringExtra("login_data") + ");");
            }
        }
    }

    /**
     * Turns off JavaScript while the activity is not visible. onResume turns it back on.
     */
    @Override
    protected void onStop() {
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(false);
        super.onStop();
    }


    /**
     * Routes by request code: FILECHOOSER_RESULTCODE answers mUploadMessage,
     * INPUT_FILE_REQUEST_CODE answers mFilePathCallback when one is pending, and everything else
     * goes to the superclass. Each handled callback is cleared after its one answer.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null != mUploadMessage) {
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                // 根据uri获取图片路径
                if (result != null) {
                    String imagePath = ImageFilePath.getPath(this, result);
                    if (!TextUtils.isEmpty(imagePath)) {
                        result = Uri.parse("file:///" + imagePath);
                    }
                }
                mUploadMessage.onReceiveValue(result);

                mUploadMessage = null;
            }
        } else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] params;
            if (resultCode == RESULT_OK) {
                // Only the first picked URI is used, which matches maxSelectable(1) in the picker.
                // On cancel, null is delivered so the WebView can open another chooser later.
                Uri uri = Matisse.obtainResult(intent).get(0);
                params = new Uri[]{uri};
            } else {
                params = null;
            }
            mFilePathCallback.onReceiveValue(params);
            mFilePathCallback = null;
        } else super.onActivityResult(requestCode, resultCode, intent);
    }
}
