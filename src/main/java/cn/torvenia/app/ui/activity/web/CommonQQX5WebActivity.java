/*
 * Shows one web page in an X5 WebView with a native title bar, pull-to-refresh and a JavaScript
 * bridge named "Android", and sends requests from the page back into native UI, storage and
 * uploads. initView reads the launch extras, passes the URL through XutilsManage.getCommonURL and
 * schedules the first load through setOnRefresh, the same delayed-message path that
 * pull-to-refresh uses. The WebViewClient decides which links load in this view and which go to
 * IntentToActivity. The WebChromeClient sets the title, toggles a landscape full-screen video
 * layer and starts file pickers whose results come back through onActivityResult into the stored
 * file callbacks. Three broadcast receivers are registered in onCreate and unregistered in
 * onDestroy; they feed file uploads, login events and payment results back into the page. Shared
 * fields such as cw_url, cw_title, the share flag and data, and the two file callbacks link these
 * paths.
 */
package cn.torvenia.app.ui.activity.web;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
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

public class CommonQQX5WebActivity extends CustomActivity {
    /**
     * Set by the page through setWebviewWindows. Only the exact string "true" makes
     * shouldOverrideUrlLoading load every non-scheme link inside this same view. Any other value,
     * including this default "false", keeps the redirect-or-new-activity branching there.
     */
    private String WEBVIEW_WINDOWS_TYPE = "false";
    @ViewInject(R.id.ccwb_common_title_bar_layout)
    private FrameLayout ccwb_common_title_bar_layout;
    @ViewInject(R.id.common_layout_load)
    private FrameLayout common_layout_load;
    @ViewInject(R.id.ccwb_common_refresh)
    private TwinklingRefreshLayout ccwb_common_refresh;
    @ViewInject(R.id.ccwb_common_title_bar_type_1_layout_back)
    private LinearLayout ccwb_common_title_bar_type_1_layout_back;
    @ViewInject(R.id.ccwb_common_title_bar_type_1_tv_title)
    private TextView ccwb_common_title_bar_type_1_tv_title;
    @ViewInject(R.id.ccwb_common_title_bar_type_1_layout_right)
    private LinearLayout ccwb_common_title_bar_type_1_layout_right;
    @ViewInject(R.id.ccwb_common_web_view)
    private WebView ccwb_common_web_view;
    @ViewInject(R.id.ccwb_common_fail_layout)
    private FrameLayout ccwb_common_fail_layout;
    /**
     * Three alternative title bar layouts. initView and each branch of cwHeadBarConfig make
     * exactly one of them VISIBLE and set the other two to GONE, so a new variant must join that
     * switching in every branch.
     */
    @ViewInject(R.id.ccwb_common_title_bar_layout_type_1)
    private FrameLayout ccwb_common_title_bar_layout_type_1;
    @ViewInject(R.id.ccwb_common_title_bar_layout_type_2)
    private FrameLayout ccwb_common_title_bar_layout_type_2;
    @ViewInject(R.id.ccwb_common_title_bar_type_2_img_icon)
    private ImageView ccwb_common_title_bar_type_2_img_icon;
    @ViewInject(R.id.ccwb_common_title_bar_type_2_tv_title)
    private TextView ccwb_common_title_bar_type_2_tv_title;
    @ViewInject(R.id.ccwb_common_title_bar_layout_type_3)
    private FrameLayout ccwb_common_title_bar_layout_type_3;
    @ViewInject(R.id.ccwb_common_title_bar_type_3_img_icon)
    private ImageView ccwb_common_title_bar_type_3_img_icon;
    @ViewInject(R.id.ccwb_common_title_bar_type_3_tv_title)
    private TextView ccwb_common_title_bar_type_3_tv_title;
    @ViewInject(R.id.ccwb_common_title_bar_type_3_tv_subtitle)
    private TextView ccwb_common_title_bar_type_3_tv_subtitle;
    @ViewInject(R.id.ccwb_common_title_bar_type_3_tv_function)
    private TextView ccwb_common_title_bar_type_3_tv_function;
    /**
     * Holds the page's full-screen video view while onShowCustomView is active. onHideCustomView
     * empties it and hides it again.
     */
    @ViewInject(R.id.ccwb_news_video_layout)
    private FrameLayout ccwb_news_video_layout;
    /**
     * The last config parsed by cwHeadBarConfig. The type 3 button listeners, and the listener
     * that addApp installs after a successful add, read getId() from this field when clicked. A
     * newer config therefore changes what an older button opens.
     */
    private CommonWebHeadBarEntity commonWebHeadBarEntity;


    /**
     * initView overwrites all four with the intent extras "url", "title", "in_type" and "cw_id".
     * Each becomes null when its extra is absent, whatever the default here. cw_url is then
     * replaced by getCommonURL's result and is the address that every refresh reloads, even after
     * the user has navigated elsewhere.
     */
    private String cw_url = "";
    private String cw_in_type = "URL";
    private String cw_title = "";
    private String cw_id = "";

    /**
     * Share payload supplied by the page. commonShare sets it only for non-empty data.
     * initCommonShare clears it before each cw_redirect load so that a new page does not inherit
     * the old payload. shareUrlClickListener sends COMMON_SHARE_DATA as-is when the flag is true,
     * and otherwise builds its own JSON.
     */
    private boolean COMMON_SHARE_TAG = false;
    private String COMMON_SHARE_DATA = "";

    /**
     * Kept as fields so that onDestroy can unregister the exact instances registered in onCreate.
     */
    private FileReceiver fileReceiver;
    private OtherReceiver otherReceiver;
    private PayResultReceiver payResultReceiver;
    private String mCameraPhotoPath;
    /**
     * Pending multi-file answer for onShowFileChooser. The page's input waits until onReceiveValue
     * is called. onActivityResult for INPUT_FILE_REQUEST_CODE delivers the answer and nulls this
     * field, and a new chooser request first answers an older pending one with null.
     */
    private android.webkit.ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Pending single-file answer for the older openFileChooser path. It is answered and cleared in
     * onActivityResult under FILECHOOSER_RESULTCODE, or in openAppImage's selection listener.
     */
    private android.webkit.ValueCallback<Uri> mUploadMessage;
    /**
     * onActivityResult tells the system chooser (2) apart from the Matisse picker (1) by these
     * codes, so the two values must stay different.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    public static final int INPUT_FILE_REQUEST_CODE = 1;

    private CcwbPermissionUtils ccwbPermissionUtils;
    /**
     * onRequestPermissionsResult branches on these two codes. checkPermission only ever requests
     * with the camera code.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1000;  //相机权限申请校验码
    private static final int REQUEST_PERMISSION_PHOTO = 1001;  //相册权限申请校验码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_common_qq_x5_web_layout);
        //设置屏幕方向
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Each receiver registered here is unregistered without a check in onDestroy.
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // adding or removing one here needs the matching change there.
        fileAddIF();
        otherLoginIF();
        payResultIF();

        initView();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //横屏时执行
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            XLog.e("ORIENTATION_LANDSCAPE");
        }
        //竖屏初始化时执行
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            XLog.e("ORIENTATION_PORTRAIT");
        }

        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

        }
    }

    private void initView() {
        // getStringExtra returns null for a missing extra. Later code copes with null in_type,
        // cw_id and title only in some places, such as initShare, onReceivedTitle and the try
        // block below.
        cw_url = this.getIntent().getStringExtra("url");
        cw_title = this.getIntent().getStringExtra("title");
        cw_in_type = this.getIntent().getStringExtra("in_type");
        cw_id = this.getIntent().getStringExtra("cw_id");

        // Injection must come before the first use of any @ViewInject field below.
        x.view().inject(this);


        // If the "title" extra was absent, cw_title is null and length() throws. The catch then
        // also skips the three visibility calls below, leaving the type layouts as the XML
        // inflated them.
        try {
            ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
            if (cw_title.length() > 0) {
                ccwb_common_title_bar_type_1_tv_title.setText(cw_title);
            }

            ccwb_common_title_bar_layout_type_1.setVisibility(View.VISIBLE);
            ccwb_common_title_bar_layout_type_2.setVisibility(View.GONE);
            ccwb_common_title_bar_layout_type_3.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ccwb_common_title_bar_type_1_layout_back.setOnClickListener(clickListenerForType1);

        // Starts cookie syncing and drops session cookies, so each opening of this screen starts
        // without session cookies left by earlier web views. Persistent cookies remain.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();

        // Only pull-down refresh with a floating header is enabled, with no load-more and no
        // overscroll effects. canRefresh is false at this point, so pulling does nothing until the
        // page calls setCanRefresh(true).
        ProgressLayout headView = new ProgressLayout(this);
        ccwb_common_refresh.setHeaderView(headView);

        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setFloatRefresh(true);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setOverScrollRefreshShow(false);
        ccwb_common_refresh.setOverScrollTopShow(false);
        ccwb_common_refresh.setEnableRefresh(canRefresh);
        //获取js配置类
        javaScriptManage = new JavaScriptManage(CommonQQX5WebActivity.this, this, R.id.ccwb_common_web_view, javaScriptCallBack);
        ccwb_common_web_view.setWebViewClient(webViewClient);
        ccwb_common_web_view.setWebChromeClient(webChromeClient);
        ccwb_common_web_view.addJavascriptInterface(javaScriptManage, "Android");

        //启用javascript
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);

        ccwb_common_web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ccwb_common_web_view.setHorizontalScrollBarEnabled(false);
        ccwb_common_web_view.setVerticalScrollBarEnabled(false);
        ccwb_common_web_view.setScrollbarFadingEnabled(false);

        // The user agent is derived from the WebView's default string by SystemUtils and then set
        // back, so the server sees the modified value from the first request onward.
        String ua = SystemUtils.setWebViewUserAgent(ccwb_common_web_view.getSettings().getUserAgentString());
        XLog.e("UA:" + ua);
        ccwb_common_web_view.getSettings().setUserAgentString(ua);

        //浏览器的设置
        ccwb_common_web_view.getSettings().setUseWideViewPort(true);
        ccwb_common_web_view.getSettings().setLoadWithOverviewMode(true);
        ccwb_common_web_view.getSettings().setSupportZoom(true);
        ccwb_common_web_view.getSettings().setBuiltInZoomControls(false);
        ccwb_common_web_view.getSettings().setDisplayZoomControls(false);
        // The app cache is turned off here and turned on again below, so the final state is
        // enabled with an 8 MiB limit (1024 * 1024 * 8 = 8,388,608 bytes) at the path given. DOM
        // storage must stay on for window.localStorage, which setBizLocalStorage writes.
        ccwb_common_web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ccwb_common_web_view.getSettings().setAppCacheEnabled(false);
        ccwb_common_web_view.getSettings().setDomStorageEnabled(true);
        ccwb_common_web_view.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCacheDir = "/mnt/sdcard/ccwb/DB/";
        ccwb_common_web_view.getSettings().setAppCachePath(appCacheDir);
        ccwb_common_web_view.getSettings().setAllowFileAccess(true);
        ccwb_common_web_view.getSettings().setAppCacheEnabled(true);
        ccwb_common_web_view.getSettings().setAllowContentAccess(true);


        // Returning true consumes every long press, so the WebView never starts its own text
        // selection or context menu.
        ccwb_common_web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // The same getCommonURL transform is applied to links that shouldOverrideUrlLoading keeps
        // in this view, so those links and the first load are prepared alike.
        cw_url = XutilsManage.getCommonURL(CommonQQX5WebActivity.this, cw_url);

        XLog.e(cw_url);

        // The loading overlay stays up until onProgressChanged first reports progress above 65.
        common_layout_load.setVisibility(View.VISIBLE);

        ccwb_common_fail_layout.setOnClickListener(failOnClickListener);

        // setOnRefresh only queues the load 100 ms later. initShare therefore runs first, and it
        // works only from the cw_url string and the extras, not from the loaded page.
        setOnRefresh();

        initShare();
    }

    /**
     * Chooses the right-hand title bar button. It is hidden first. When in_type is null, "" or
     * "url" and cw_id is null or "", the URL share appears only if cw_url contains "isKVO=true".
     * When in_type is "url" and cw_id is non-empty, the news share appears. Any other in_type,
     * such as "URL" (equals is case-sensitive), leaves it hidden. Example: in_type "url", cw_id
     * "42" gives the news share; in_type "url", cw_id "" and a URL with "?isKVO=true" gives the
     * URL share.
     */
    private void initShare() {
        XLog.e("cw_in_type:" + cw_in_type);
        XLog.e("cw_id:" + cw_id);
        XLog.e("cw_url:" + cw_url);
        ccwb_common_title_bar_type_1_layout_right.setVisibility(View.GONE);
        if (cw_in_type == null) {
            if (cw_url.contains("isKVO=true")) {
                ccwb_common_title_bar_type_1_layout_right.setVisibility(View.VISIBLE);
                ccwb_common_title_bar_type_1_layout_right.setOnClickListener(shareUrlClickListener);
            } else {
                ccwb_common_title_bar_type_1_layout_right.setVisibility(View.GONE);
            }
        } else if (cw_in_type.equals("")) {
            if (cw_url.contains("isKVO=true")) {
                ccwb_common_title_bar_type_1_layout_right.setVisibility(View.VISIBLE);
                ccwb_common_title_bar_type_1_layout_right.setOnClickListener(shareUrlClickListener);
            } else {
                ccwb_common_title_bar_type_1_layout_right.setVisibility(View.GONE);
            }
        } else if (cw_in_type.equals("url")) {
            if (cw_id == null) {
                if (cw_url.contains("isKVO=true")) {
                    ccwb_common_title_bar_type_1_layout_right.setVisibility(View.VISIBLE);
                    ccwb_common_title_bar_type_1_layout_right.setOnClickListener(shareUrlClickListener);
                } else {
                    ccwb_common_title_bar_type_1_layout_right.setVisibility(View.GONE);
                }
            } else {
                if (cw_id.equals("")) {
                    if (cw_url.contains("isKVO=true")) {
                        ccwb_common_title_bar_type_1_layout_right.setVisibility(View.VISIBLE);
                        ccwb_common_title_bar_type_1_layout_right.setOnClickListener(shareUrlClickListener);
                    } else {
                        ccwb_common_title_bar_type_1_layout_right.setVisibility(View.GONE);
                    }
                } else {
                    ccwb_common_title_bar_type_1_layout_right.setVisibility(View.VISIBLE);
                    ccwb_common_title_bar_type_1_layout_right.setOnClickListener(showShareClickListener);
                }
            }
        }
    }

    /**
     * Writes the stored app token into the page's localStorage under 'authorization' by loading a
     * javascript: URL. The token is placed inside single quotes in the script. A page must already
     * be loaded for the value to land in its storage.
     */
    private void setBizLocalStorage() {
        String js = "javascript:";
        String token = SystemUtils.getSharedPreferences(this, "ccwb_v5_appToken");
        String script = js + "window.localStorage.setItem('authorization','" + token + "');";
        ccwb_common_web_view.loadUrl(script);
    }


    /**
     * Back in the title bar. If the WebView has history, it steps back one entry, using
     * goBackOrForward(-1) when UrlException.isException flags the current URL and goBack
     * otherwise. Both calls move one entry back. With no history, the activity finishes.
     */
    private View.OnClickListener clickListenerForType1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
     * Used only when initShare finds in_type "url" with a non-empty cw_id. It asks
     * CcwbShareActivity to share that id as news.
     */
    private View.OnClickListener showShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CommonQQX5WebActivity.this, CcwbShareActivity.class);
            intent.putExtra("id", cw_id);
            intent.putExtra("cw_type", "news");
            startActivity(intent);
        }
    };


    /**
     * The WebView is destroyed before the receivers are unregistered. A broadcast that arrives in
     * between cannot reach the receivers because onDestroy runs on the main thread, as they do.
     */
    @Override
    protected void onDestroy() {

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
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);
        super.onResume();
    }


    /**
     * Two share sources. If the page has called commonShare, its string goes to CcwbShareActivity
     * unchanged. Otherwise a ShareEntity is built with cw_url as the link, cw_title as both title
     * and summary, and "URL" as its cw_id, then serialised by Gson. cw_title may have been filled
     * in by onReceivedTitle when no title extra was given.
     */
    private View.OnClickListener shareUrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (COMMON_SHARE_TAG) {
                Intent intent = new Intent(CommonQQX5WebActivity.this, CcwbShareActivity.class);
                intent.putExtra("id", cw_id);
                intent.putExtra("cw_type", "url");
                intent.putExtra("cw_json", COMMON_SHARE_DATA);
                startActivity(intent);
            } else {

                ShareEntity shareEntity = new ShareEntity();
                ShareEntity.DataBean data = new ShareEntity.DataBean();
                data.setShare_url(cw_url);
                data.setTitle(cw_title);
                data.setSummary(cw_title);
                data.setCw_id("URL");
                shareEntity.setData(data);

                String json = new Gson().toJson(shareEntity);

                Intent intent = new Intent(CommonQQX5WebActivity.this, CcwbShareActivity.class);
                intent.putExtra("id", cw_id);
                intent.putExtra("cw_type", "url");
                intent.putExtra("cw_json", json);
                startActivity(intent);
            }
        }
    };

    /**
     * Called just before a cw_redirect link loads in this view, so that the share button falls
     * back to the URL-built payload until the new page calls commonShare.
     */
    private void initCommonShare() {
        COMMON_SHARE_TAG = false;
        COMMON_SHARE_DATA = "";
    }

    /**
     * Retry for the failure layout. It reloads the current page rather than cw_url, so the address
     * that failed is the one tried again, with the loader shown until progress passes 65.
     */
    private View.OnClickListener failOnClickListener = new View.OnClickListener() {//定义按钮监听器
        public void onClick(View v) {
            ccwb_common_fail_layout.setVisibility(View.GONE);
            common_layout_load.setVisibility(View.VISIBLE);
            ccwb_common_web_view.setVisibility(View.VISIBLE);
            ccwb_common_web_view.reload();
        }
    };
    /**
     * A pull-down goes through setOnRefresh and reloads cw_url, the entry address, not the page
     * currently shown. onProgressChanged stops the spinner once progress passes 65.
     */
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            //开始刷新了
            setOnRefresh();
        }
    };

    /**
     * Mirrors the page's last setCanRefresh call. initView reads it once, when it first enables or
     * disables pull-to-refresh.
     */
    private boolean canRefresh = false;
    /**
     * Actions the web page triggers through the "Android" bridge. setHeadBarVisible and
     * cwHeadBarConfig post their view changes through runOnUiThread. The other methods touch views
     * on the thread that calls them.
     */
    private JavaScriptCallBackBase javaScriptCallBack = new JavaScriptCallBackBase() {
        // Sample rate handed to every MP3Recorder created here. soundTime keeps the current
        // recording's file name so that endAppRecordCallBack can rebuild the same path.
        private int mp3Rate = 8000;  //Hz
        private String soundTime = "";

        private MP3Recorder mp3recorder;

        @Override
        public void fileUploadFinish(String file_path, String type) {
            XLog.e("type:" + type);
        }

        @Override
        public void fileUploadError(String err_msg, String type) {

        }

        @Override
        public void setCanRefresh(boolean b) {
            //true为可以刷新
            canRefresh = b;
            ccwb_common_refresh.setEnableRefresh(canRefresh);
        }

        @Override
        public void autoRefresh() {
            //自动刷新
            ccwb_common_refresh.startRefresh();
        }

        @Override
        public void setHeadBarVisible(boolean visible) {
            try {
                if (visible) {

                    CommonQQX5WebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                            try {
                                if (cw_title.length() > 0) {
                                    ccwb_common_title_bar_type_1_tv_title.setText(cw_title);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    CommonQQX5WebActivity.this.runOnUiThread(new Runnable() {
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

        @Override
        public void imageQRCode(String pic) {
            ScanTools.scanCode(ccwb_common_web_view, new ScanTools.ScanCall() {
                @Override
                public void getCode(String code) {
                    Snacky.builder()
                            .setActivty(CommonQQX5WebActivity.this)
                            .setText(code)
                            .error()
                            .show();
                }
            });
        }

        @Override
        public void setWebviewWindows(String type) {
            WEBVIEW_WINDOWS_TYPE = type;
        }

        @Override
        public void cwHeadBarConfig(String config) {
            XLog.e("cwHeadBarConfig:" + config);
            if (config == null || config.length() == 0) {

            } else {
                commonWebHeadBarEntity = JSONHelper.getObject(config, CommonWebHeadBarEntity.class);
                if (commonWebHeadBarEntity != null) {
                    if (commonWebHeadBarEntity.getType().equals("1")) {
                        CommonQQX5WebActivity.this.runOnUiThread(new Runnable() {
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
                        XLog.e("commonWebHeadBarEntity:" + commonWebHeadBarEntity.getType());
                        CommonQQX5WebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ccwb_common_title_bar_type_2_tv_title.setText(commonWebHeadBarEntity.getTitle());
                                // 25 dp is converted to pixels for this screen's density, and the
                                // default drawable is shown both while the icon loads and if it
                                // fails.
                                ImageOptions imageOptions = new ImageOptions.Builder()
                                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                        .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                                        .setFailureDrawableId(R.mipmap.ccwb_common_default_normal) //加载失败后默认显示图片
                                        .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)//加载中默认显示图片
                                        .setSize(SystemUtils.dip2px(CommonQQX5WebActivity.this, 25), SystemUtils.dip2px(CommonQQX5WebActivity.this, 25))
                                        .build();
                                x.image().bind(ccwb_common_title_bar_type_2_img_icon, commonWebHeadBarEntity.getIcon_path(), imageOptions);
                                ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                                ccwb_common_title_bar_layout_type_1.setVisibility(View.GONE);
                                ccwb_common_title_bar_layout_type_2.setVisibility(View.VISIBLE);
                                ccwb_common_title_bar_layout_type_3.setVisibility(View.GONE);
                            }
                        });
                    } else if (commonWebHeadBarEntity.getType().equals("3")) {
                        CommonQQX5WebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Both lookups use the config's id as subId and run on the
                                    // main thread inside this runnable. A row in either table
                                    // means the app is already present, so the button reads "打开"
                                    // (Open); only when both are missing does it read "添加" (Add).
                                    // A DbException skips the whole card setup and leaves the
                                    // title bar unchanged.
                                    final FixedSubDao fsd = XutilsManage.getDbManager().selector(FixedSubDao.class).where("subId", "=", commonWebHeadBarEntity.getId()).findFirst();
                                    final SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", commonWebHeadBarEntity.getId()).findFirst();
                                    if (fsd == null) {
                                        //不存在
                                        if(sd == null){
                                            ccwb_common_title_bar_type_3_tv_function.setText("添加");
                                        }else {
                                            ccwb_common_title_bar_type_3_tv_function.setText("打开");
                                        }
                                    } else {
                                        ccwb_common_title_bar_type_3_tv_function.setText("打开");
                                    }
                                    ccwb_common_title_bar_type_3_tv_title.setText(commonWebHeadBarEntity.getTitle());
                                    ccwb_common_title_bar_type_3_tv_subtitle.setText(commonWebHeadBarEntity.getSubtitle());

                                    ImageOptions imageOptions = new ImageOptions.Builder()
                                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                            .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                                            .setFailureDrawableId(R.mipmap.ccwb_common_default_normal) //加载失败后默认显示图片
                                            .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)//加载中默认显示图片
                                            .setSize(SystemUtils.dip2px(CommonQQX5WebActivity.this, 25), SystemUtils.dip2px(CommonQQX5WebActivity.this, 25))
                                            .build();
                                    x.image().bind(ccwb_common_title_bar_type_3_img_icon, commonWebHeadBarEntity.getIcon_path(), imageOptions);

                                    // fsd and sd are captured when the config arrives, so this
                                    // listener keeps its add-or-open choice until addApp replaces
                                    // the listener after a successful add. For example, with id
                                    // "7" found in neither table, a click calls addApp("7").
                                    ccwb_common_title_bar_type_3_tv_function.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (commonWebHeadBarEntity.getUrl().length() != 0) {
                                            }
                                            if (fsd == null) {
                                                //不存在
                                                if(sd == null){
                                                    addApp(commonWebHeadBarEntity.getId());
                                                }else {
                                                    javaScriptManage.openApp(commonWebHeadBarEntity.getId());
                                                }

                                            } else {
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
                        CommonQQX5WebActivity.this.runOnUiThread(new Runnable() {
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

        @Override
        public void commonBack(Activity callBack) {
            if (ccwb_common_web_view.canGoBack()) {
                ccwb_common_web_view.goBack();
            } else {
                finish();
            }
        }

        @Override
        public void startAppRecordCallBack() {
            XLog.e("录音开始了");
            if (mp3recorder != null) {
                mp3recorder.stop();
            }
            soundTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";
            //开始录音
            mp3recorder = new MP3Recorder("/mnt/sdcard/ccwb/audio/" + soundTime, mp3Rate);
            mp3recorder.start();

        }

        @Override
        public void endAppRecordCallBack() {
            XLog.e("录音结束调用");
            if (mp3recorder != null) {
                XLog.e("录音结束调用-----mp3recorder 关闭");
                //录音结束
                try {
                    mp3recorder.stop();
                    XLog.e("文件路径" + "/mnt/sdcard/ccwb/audio/" + soundTime);
                    XLog.e("录音时间" + mp3recorder.second);
                    Intent intent = new Intent();
                    intent.setAction("cn.torvenia.app.ui.file");
                    intent.putExtra("file_type", "sound");
                    intent.putExtra("file_second", mp3recorder.second + "");
                    intent.putExtra("file_path", "/mnt/sdcard/ccwb/audio/" + soundTime);
                    CommonQQX5WebActivity.this.sendBroadcast(intent);


                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            } else {
                XLog.e("录音结束调用-----mp3recorder 是空");
            }
        }

        @Override
        public void commonShare(String data) {
            if (data.length() != 0) {
                COMMON_SHARE_TAG = true;
                COMMON_SHARE_DATA = data;
            }
        }
    };
    /**
     * Adds an app to the user's local list after the server confirms it. An existing SubDao row
     * with this subId stops the request with an error message. Otherwise the app id, admin flag
     * and city from shared preferences are posted. FixedSubDao is not consulted here; only the
     * type 3 card checks it before calling.
     */
    private void addApp(String appId){
        try {
            SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", appId).findFirst();
            if (sd != null) {
                //存在，不用再此添加了
                Snacky.builder()
                        .setActivty(CommonQQX5WebActivity.this)
                        .setText("应用号已存在，请不要重复添加")
                        .error()
                        .show();
            } else {
                //添加
                RequestParams requestParams = XutilsManage.configRequestParams("http://app.example/api/AppApi/addUserApp.html", null, CommonQQX5WebActivity.this);
                requestParams.addBodyParameter("cw_app_id", appId);
                requestParams.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
                requestParams.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(this, "city"));
                XLog.e(requestParams);
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        XLog.json(result);
                        try {
                            RecommendEntity recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);
                            // Success is the string "true" in the response, not a boolean. Any
                            // other value shows the server's message as a warning.
                            if (recommendEntity.getSuccess().equals("true")) {
                                Snacky.builder()
                                        .setActivty(CommonQQX5WebActivity.this)
                                        .setText(recommendEntity.getMsg())
                                        .success()
                                        .show();
                                SubDao subDao = new SubDao();
                                // Only the first entry of appList is used. An empty list throws
                                // after the success message has already shown, and the catch below
                                // then skips saving and the broadcast.
                                subDao.setPicPath(recommendEntity.getAppList().get(0).getLogo_pic_path());
                                subDao.setSubId(recommendEntity.getAppList().get(0).getId());
                                subDao.setName(recommendEntity.getAppList().get(0).getName());
                                subDao.setUrl(recommendEntity.getAppList().get(0).getUrl());

                                // The new row goes to the end: with 5 saved rows, sort_index
                                // becomes 6. If counting rows throws, for example size() on a null
                                // list, the server's sort_index string is parsed instead.
                                int sort_index = 0;
                                try {
                                    List<SubDao> subDaoList = XutilsManage.getDbManager().findAll(SubDao.class);
                                    sort_index = subDaoList.size() + 1;
                                } catch (Exception e) {
                                    sort_index = Integer.parseInt(recommendEntity.getAppList().get(0).getSort_index());
                                }

                                subDao.setSortIndex(sort_index);
                                subDao.setIsSystem("false");
                                subDao.setType(recommendEntity.getAppList().get(0).getType());

                                XutilsManage.getDbManager().save(subDao);

                                // Tells other screens that listen for this action that an app with
                                // this id was added.
                                Intent intent = new Intent();
                                intent.setAction("cn.torvenia.app.ui.opapp");
                                intent.putExtra("action", "add");
                                intent.putExtra("ccwb_v5_cw_app_id", subDao.getSubId());
                                CommonQQX5WebActivity.this.sendBroadcast(intent);


                                //更改界面上的btn

                                ccwb_common_title_bar_type_3_tv_function.setText("打开");
                                // Replaces the listener that captured the old database lookup, so
                                // the next click opens the app instead of trying to add it again.
                                ccwb_common_title_bar_type_3_tv_function.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        javaScriptManage.openApp(commonWebHeadBarEntity.getId());
                                    }
                                });


                            } else {
                                Snacky.builder()
                                        .setActivty(CommonQQX5WebActivity.this)
                                        .setText(recommendEntity.getMsg())
                                        .warning()
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.e(e.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        XLog.e(ex.getMessage());
                        Snacky.builder()
                                .setActivty(CommonQQX5WebActivity.this)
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Assigned in initView. The type 3 listeners and addApp's replacement listener call openApp on
     * it.
     */
    private JavaScriptManage javaScriptManage;
    /**
     * Created with the activity on the main thread, so message 1 loads cw_url on the main looper.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ccwb_common_web_view.loadUrl(cw_url);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each call queues its own load 100 ms later, through a runnable that then sends message 1.
     * Two quick refreshes therefore load cw_url twice.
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
     * Always returns true, so the WebView never follows a link by itself. mailto:, geo: and tel:
     * open through ACTION_VIEW, which throws ActivityNotFoundException when no app handles them.
     * When the window type is "true" or the link contains "cw_redirect=true", the link is
     * normalised and loaded here. Every other link opens through IntentToActivity.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器去打开
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                if (WEBVIEW_WINDOWS_TYPE.equals("true")) {
                    String nowurl = XutilsManage.getCommonURL(CommonQQX5WebActivity.this, url);
                    ccwb_common_web_view.loadUrl(nowurl);
                } else {
                    if (url.contains("cw_redirect=true")) {
                        String nowurl = XutilsManage.getCommonURL(CommonQQX5WebActivity.this, url);
                        initCommonShare();
                        ccwb_common_web_view.loadUrl(nowurl);
                    } else {
                        String new_url = url;
                        // The share marker is inherited: when cw_url contains "isKVO=true", a link
                        // ending "/page" becomes "/page?isKVO=true", and "/page?a=1" becomes
                        // "/page?a=1&isKVO=true". The marker is appended at the very end, even
                        // after a "#" fragment.
                        if (cw_url.contains("isKVO=true")) {
                            //地址已知有isKVO=true，则子页面也全部有share支持
                            if (url.contains("?")) {
                                new_url = new_url + "&isKVO=true";
                            } else {
                                new_url = new_url + "?isKVO=true";
                            }
                        }


                        IntentToActivity.doIntentToActivity(null, CommonQQX5WebActivity.this, new_url);
                    }
                }


            }
            return true;
        }

        // Logs the error code and keeps the default behaviour.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            XLog.e("webview:error:" + error.getErrorCode());
            super.onReceivedError(view, request, error);

        }

        // This and the following overrides only call super, apart from logging in some, so X5's
        // default handling applies to them.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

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
        public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
            super.onFormResubmission(webView, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            XLog.e("重新刷新:" + isReload);
            super.doUpdateVisitedHistory(view, url, isReload);

        }

        @Override
        public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
            super.onReceivedClientCertRequest(webView, clientCertRequest);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
            super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
            return super.shouldOverrideKeyEvent(webView, keyEvent);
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
        public void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
            super.onReceivedLoginRequest(webView, realm, account, args);
        }
    };
    /**
     * videoView and customViewCallback hold the full-screen video state; a non-null callback means
     * a custom view is already showing.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        private View videoView;
        private IX5WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            boolean is_set_title = false;

            if (cw_title == null) {
                is_set_title = true;
            } else {
                if (cw_title.length() == 0) {
                    is_set_title = true;
                }
            }

            if (is_set_title) {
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

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

            if (this.customViewCallback != null) {
                callback.onCustomViewHidden();
            } else {
                webChromeClient = this;
                this.videoView = view;
                view.setBackgroundColor(Color.BLACK);
                this.customViewCallback = callback;

                ccwb_common_web_view.setVisibility(View.VISIBLE);
                ccwb_news_video_layout.setVisibility(View.VISIBLE);
                ccwb_news_video_layout.addView(this.videoView);

                //横屏全屏播放
                CommonQQX5WebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                CommonQQX5WebActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                CommonQQX5WebActivity.this.setTheme(R.style.MainTheme);
            }

        }

        @Override
        public void onHideCustomView() {
            if (videoView != null) {
                if (this.customViewCallback != null) {
                    this.customViewCallback.onCustomViewHidden();
                    this.customViewCallback = null;
                }
                ccwb_common_web_view.setVisibility(View.VISIBLE);
                ccwb_news_video_layout.setVisibility(View.GONE);
                ccwb_news_video_layout.removeAllViews();

                videoView = null;
            }

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK)); //设置原始背景
            getWindow().getDecorView().setBackgroundColor(Color.BLACK); //设置原始背景

            CommonQQX5WebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            CommonQQX5WebActivity.this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);


            CommonQQX5WebActivity.this.setTheme(R.style.AppTheme);
        }


        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            //动画
            if (newProgress > 65) {

                ccwb_common_refresh.finishRefreshing();
                common_layout_load.setVisibility(View.GONE);

            }
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            XLog.e("相机权限显示：" + checkPermission());
            if (!checkPermission()) {
                return false;
            }
            // Double check that we don't have any existing callbacks
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            mFilePathCallback = filePathCallback;

            // Matisse returns through onActivityResult with INPUT_FILE_REQUEST_CODE, where the
            // stored callback is answered.
            openInputFileAppImage();

            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (checkPermission()) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Image Chooser"), CommonQQX5WebActivity.FILECHOOSER_RESULTCODE);
            }
        }


        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {

            try {
                AlertDialog.Builder alert = new AlertDialog.Builder(CommonQQX5WebActivity.this)
                        .setTitle("系统提示")
                        .setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                jsResult.confirm();
                            }
                        });
                alert.setCancelable(true);
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        jsResult.cancel();
                    }
                });
                alert.create();
                alert.show();
            }catch (Exception e){
                e.printStackTrace();
                jsResult.cancel();
            }
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            XLog.e("打印信息:" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

    };


    /**
     * The file action is sent by endAppRecordCallBack in this activity. FileReceiver uploads
     * whatever path arrives with it.
     */
    private void fileAddIF() {
        //文件接收
        fileReceiver = new FileReceiver();
        //文件
        IntentFilter fileFilter = new IntentFilter();
        //添加什么类型的action
        fileFilter.addAction("cn.torvenia.app.ui.file");
        //添加到广播接收器中
        registerAppReceiver(fileReceiver, fileFilter);
    }

    /**
     * From API 33 on, RECEIVER_NOT_EXPORTED takes the app's own broadcasts and no one else's.
     * Earlier versions instead require senders to hold the app's APP_BROADCAST permission. A null
     * scheduler means onReceive runs on the main thread.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, cn.torvenia.app.ui.Manifest.permission.APP_BROADCAST, null);
        }
    }

    /**
     * Two actions share one receiver: a login state change reloads the page, and the other passes
     * login data into the page's JavaScript.
     */
    private void otherLoginIF() {
        //登陆通知接收
        otherReceiver = new OtherReceiver();
        //登陆通知
        IntentFilter otherLoginFilter = new IntentFilter();
        //添加什么类型的action
        otherLoginFilter.addAction("cn.torvenia.app.ui.login");
        otherLoginFilter.addAction("cn.torvenia.app.ui.otherlogin");
        //添加到广播接收器中
        registerAppReceiver(otherReceiver, otherLoginFilter);
    }

    /**
     * Each payment result broadcast carries the URL to load next in this view.
     */
    private void payResultIF() {
        //支付结果接收
        payResultReceiver = new PayResultReceiver();
        //支付结果通知
        IntentFilter payResultFilter = new IntentFilter();
        //添加什么类型的action
        payResultFilter.addAction("cn.torvenia.app.ui.payresult");
        //添加到广播接收器中
        registerAppReceiver(payResultReceiver, payResultFilter);
    }

    /*
    * 文件接收广播
    * */
    private class FileReceiver extends BroadcastReceiver {
        /**
         * file_path and file_type must be present; a null one throws on length() or equals. An
         * empty path shows an error. Otherwise file_type chooses video, sound, image or generic
         * upload, and results go to cwFileUploadCallBack. For example, "sound" with file_second
         * "12" calls doSoundFileUpload(path, {"12"}).
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收到广播以后的动作
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.file")) {
                String file_type = intent.getStringExtra("file_type");
                String file_path = intent.getStringExtra("file_path");
                String second = intent.getStringExtra("file_second");

                if (file_path.length() == 0) {
                    Snacky.builder()
                            .setActivty(CommonQQX5WebActivity.this)
                            .setText("添加异常，请稍候再试")
                            .error()
                            .show();
                } else {
                    CwFileUploadUtil cwFileUploadUtil = new CwFileUploadUtil(CommonQQX5WebActivity.this, cwFileUploadCallBack);
                    if (file_type.equals("video")) {
                        cwFileUploadUtil.doVideoFileUpload(file_path);
                    } else if (file_type.equals("sound")) {
                        cwFileUploadUtil.doSoundFileUpload(file_path, new String[]{second});
                    } else if (file_type.equals("image")) {
                        cwFileUploadUtil.doImageFileUpload(file_path);
                    } else {
                        cwFileUploadUtil.doFileUpload(file_path);
                    }
                }

            }
        }
    }

    /*
    * 登录通知广播
    * */
    private class OtherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收到广播以后的动作
            LogUtil.e("ServiceAction", intent.getAction());
            // Any value of "action" reloads the page, so the page is refreshed under the new
            // session whether the user logged in or not.
            if (intent.getAction().equals("cn.torvenia.app.ui.login")) {
                String login_action = intent.getStringExtra("action");
                XLog.e("token:" + login_action);
                if (login_action.equals("login")) {
                    ccwb_common_web_view.reload();

                } else {
                    ccwb_common_web_view.reload();

                }
            } else if (intent.getAction().equals("cn.torvenia.app.ui.otherlogin")) {
                // login_data is inserted into the script as-is, so it must already be a valid
                // JavaScript expression, such as a JSON object literal.
                ccwb_common_web_view.loadUrl("javascript:loginSuccess(" + intent.getStringExtra("login_data") + ");");
            }
        }
    }

    /*
    * 支付结果广播
    * */
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收到广播以后的动作
            LogUtil.e("ServiceAction", intent.getAction());
            // cw_pay_result must be present or equals throws. Both outcomes load the "url" extra,
            // so the server-side page decides what to show.
            if (intent.getAction().equals("cn.torvenia.app.ui.payresult")) {
                if (intent.getStringExtra("cw_pay_result").equals("true")) {
                    String pay_url = intent.getStringExtra("url");

                    ccwb_common_web_view.loadUrl(pay_url);
                } else {
                    String pay_url = intent.getStringExtra("url");

                    ccwb_common_web_view.loadUrl(pay_url);

                }
            }
        }
    }

    /*
    * 文件上传回调
    * */
    private CwFileUploadCallBack cwFileUploadCallBack = new CwFileUploadCallBack() {
        @Override
        public void uploadSuccess(String file_path, String json, String type) {
            // The server's JSON is placed inside openAppImageCallback(...) as a JavaScript
            // literal, so the page receives it as an object, not a string. Upload errors send
            // nothing to the page.
            ccwb_common_web_view.loadUrl("javascript:openAppImageCallback(" + json + ");");

        }

        @Override
        public void uploadError(String msg, String json, String type) {

        }
    };


    @SuppressLint("SdCardPath")
    private File createImageFile() {
        File file = new File(Environment.getExternalStorageDirectory()
                + "/", "tmp.png");// 随意起一个文件名
        mCameraPhotoPath = file.getAbsolutePath();

        String strImgPath = "/mnt/sdcard/ccwb/resources/";

        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

        Bitmap photo = ImageUtil.getSmallBitmap(mCameraPhotoPath);
        ImageUtil.savaImage(CommonQQX5WebActivity.this, photo, strImgPath + fileName);
        mCameraPhotoPath = strImgPath + fileName;
        photo.recycle();

        XLog.e("图片路径:" + mCameraPhotoPath);


        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }


    /**
     * Single image, with in-picker camera capture stored through the app's FileProvider authority.
     * The picker is locked to portrait. The result comes back under INPUT_FILE_REQUEST_CODE.
     */
    private void openInputFileAppImage() {
        Matisse.from(CommonQQX5WebActivity.this)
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

    /**
     * Single-image picker without cropping. The selection listener is attached after open(), which
     * works because the picker reports its choice later, once the user has picked.
     */
    private void openAppImage() {

        int width = 480;
        int height = 800;

        IPicker.setLimit(1);
        IPicker.setCropEnable(false);
        IPicker.open(CommonQQX5WebActivity.this);


        IPicker.setOnSelectedListener(new IPicker.OnSelectedListener() {
            @Override
            public void onSelected(List<String> paths) {
                String strImgPath = Environment.getExternalStorageDirectory() + "/";
                String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

                // The picked image is reduced to fit 480 x 800 and saved as a timestamped .jpg at
                // the storage root. If decoding returns null, the original path is used instead.
                Bitmap photo = ImageUtil.getSmallBitmap(paths.get(0), width, height);
                if (photo != null) {
                    ImageUtil.savaImage(CommonQQX5WebActivity.this, photo, strImgPath + fileName);
                    photo.recycle();
                }

                File file = new File(photo != null ? strImgPath + fileName : paths.get(0));
                XLog.e(file.getName());
                // Answers the older single-file callback once and clears it so that it cannot be
                // answered twice.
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
     * The returned value comes from CcwbPermissionUtils' camera check. On API 23 and up, a missing
     * CAMERA grant also starts a system request, so the first chooser attempt usually returns
     * false. A grant then leads onRequestPermissionsResult to reopen the page.
     */
    private boolean checkPermission() {
        ccwbPermissionUtils = new CcwbPermissionUtils(this);
        //2：相机权限
        boolean CHECK_PHONE_CAMERA = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.CAMERA
                        }
                        , REQUEST_PERMISSION_CAMERA);
            }
        }


        XLog.e("CHECK_PHONE_CAMERA:" + CHECK_PHONE_CAMERA);
        return CHECK_PHONE_CAMERA;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("请在系统设置中为App开启摄像头权限后重试")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            } else {
                //重新打开当前页面
                IntentToActivity.doIntentToActivity(null, this, ccwb_common_web_view.getUrl());
                finish();
            }

        } else if (grantResults.length > 0 && requestCode == REQUEST_PERMISSION_PHOTO) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //权限如果没有允许 退出当前页面
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("请在系统设置中为App中开启文件权限后重试")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IntentToActivity.doIntentToActivity(null, CommonQQX5WebActivity.this, ccwb_common_web_view.getUrl());
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                //有权限 打开相册
                ActionUtils.startActivityForGallery(this, REQUEST_PERMISSION_CAMERA);
            }
        }

    }

    @Override
    protected void onStop() {
        // Pairs with onResume. Page scripts stop while the screen is not visible and resume when
        // it returns.
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(false);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null != mUploadMessage) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (result != null) {
                    String imagePath = ImageFilePath.getPath(CommonQQX5WebActivity.this, result);
                    if (!TextUtils.isEmpty(imagePath)) {
                        result = Uri.parse("file:///" + imagePath);
                    }
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == CommonQQX5WebActivity.INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {

            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK) {
                List<Uri> result = Matisse.obtainResult(intent);
                Uri result_url = result.get(0);
                results = new Uri[]{result_url};
            }

            // Each callback is nulled right after it is answered, so a later result cannot answer
            // the same file input again.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            // Results with other request codes, or a Matisse result with no pending callback, go
            // to the base class.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


}
