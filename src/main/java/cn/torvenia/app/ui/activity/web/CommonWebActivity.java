/*
 * Hosts one web page in a WebView and bridges it to native features. onCreate registers three
 * broadcast receivers, and initView reads the "url", "title" and "type" extras, sets up the title
 * bar, pull-to-refresh and WebView, then schedules the first load through a Handler. Pages call
 * back through a JavaScriptManage bridge exposed as window.Android. Its callback switches among
 * three title-bar layouts, enables refresh, records audio, adds or opens apps, and steps back
 * through history. Results come back as broadcasts, which this activity turns into JavaScript
 * calls or reloads. The WebView clients route link clicks, show fullscreen video and answer
 * file-chooser requests with an image picker.
 */
package cn.torvenia.app.ui.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.FixedSubDao;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.CommonWebHeadBarEntity;
import cn.torvenia.app.common.entity.RecommendEntity;
import cn.torvenia.app.common.javascript.JavaScriptCallBackBase;
import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.common.util.CwFileUploadCallBack;
import cn.torvenia.app.common.util.CwFileUploadUtil;
import cn.torvenia.app.common.util.ImageFilePath;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.base.IntentToActivity;
import cn.torvenia.app.ui.custom.scan.ScanTools;
import cn.torvenia.app.ui.custom.sound.MP3Recorder;

import com.elvishew.xlog.XLog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.liuguangqiang.ipicker.IPicker;

import de.mateware.snacky.Snacky;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonWebActivity extends CustomActivity {
    @ViewInject(R.id.ccwb_common_web_view)
    private WebView ccwb_common_web_view;//webview
    @ViewInject(R.id.ccwb_news_video_layout)
    private FrameLayout ccwb_news_video_layout;//视频显示
    @ViewInject(R.id.ccwb_common_refresh)
    private TwinklingRefreshLayout ccwb_common_refresh;//刷新控件
    @ViewInject(R.id.ccwb_common_title_bar_layout)
    private FrameLayout ccwb_common_title_bar_layout;//标题
    @ViewInject(R.id.ccwb_common_title_bar_layout_type_1)
    private FrameLayout ccwb_common_title_bar_layout_type_1;//标题1
    @ViewInject(R.id.ccwb_common_title_bar_type_1_tv_title)
    private TextView ccwb_common_title_bar_type_1_tv_title;//类型1标题
    @ViewInject(R.id.ccwb_common_title_bar_layout_type_2)
    private FrameLayout ccwb_common_title_bar_layout_type_2;//标题2
    @ViewInject(R.id.ccwb_common_title_bar_type_2_img_icon)
    private ImageView ccwb_common_title_bar_type_2_img_icon;//类型2图标
    @ViewInject(R.id.ccwb_common_title_bar_type_2_tv_title)
    private TextView ccwb_common_title_bar_type_2_tv_title;//类型2标题
    @ViewInject(R.id.ccwb_common_title_bar_layout_type_3)
    private FrameLayout ccwb_common_title_bar_layout_type_3;//标题3
    @ViewInject(R.id.ccwb_common_title_bar_type_3_img_icon)
    private ImageView ccwb_common_title_bar_type_3_img_icon;//类型3图标
    @ViewInject(R.id.ccwb_common_title_bar_type_3_tv_title)
    private TextView ccwb_common_title_bar_type_3_tv_title;//类型3标题
    @ViewInject(R.id.ccwb_common_title_bar_type_3_tv_subtitle)
    private TextView ccwb_common_title_bar_type_3_tv_subtitle;//类型3二级标题
    @ViewInject(R.id.ccwb_common_title_bar_type_3_tv_function)
    private TextView ccwb_common_title_bar_type_3_tv_function;//类型3操作
    /**
     * Loading overlay. initView and the retry click show it, and onProgressChanged hides it once
     * progress passes 80.
     */
    @ViewInject(R.id.common_layout_load)
    private FrameLayout common_layout_load;//加载
    /**
     * Failure overlay. Clicking it hides the overlay, shows the loader and reloads the WebView.
     */
    @ViewInject(R.id.ccwb_common_fail_layout)
    private FrameLayout ccwb_common_fail_layout;//加载失败
    /**
     * Compared with the string "true" in shouldOverrideUrlLoading. Any other value, including this
     * default, sends ordinary links to IntentToActivity instead of this WebView. The page changes
     * it through setWebviewWindows.
     */
    private String WEBVIEW_WINDOWS_TYPE = "false";//是否在webview中打开链接
    /**
     * Holds the starting address. initView overwrites it with the "url" extra and then with
     * XutilsManage.getCommonURL's result, and every refresh reloads this value rather than the
     * page the user navigated to.
     */
    private String cw_url = "";//地址
    private String cw_in_type = "URL";//页面类型
    /**
     * Written into the type-1 title only when non-empty, both in initView and when
     * setHeadBarVisible(true) runs.
     */
    private String cw_title = "";//标题
    /**
     * Holds the most recent cwHeadBarConfig result. The UI runnables and the type-3 button read
     * this field when they run, so a later config replaces what an older button click will use.
     */
    private CommonWebHeadBarEntity commonWebHeadBarEntity;//标题栏

    /**
     * Each receiver is created and registered in onCreate and unregistered in onDestroy.
     * mp3recorder holds only the current recording and is replaced on every start.
     */
    private OtherReceiver otherReceiver;//第三方登录回调监听
    private FileReceiver fileReceiver;//文件上传
    private PayResultReceiver payResultReceiver;//支付结果
    private MP3Recorder mp3recorder;//录音


    /**
     * Receivers are registered before initView, and initView ends by scheduling the first load, so
     * all listeners exist before any page content arrives. Portrait is locked here; only the
     * fullscreen-video path switches orientation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_common_web_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        fileAddIF();//文件添加
        otherLoginIF();//初始化第三方登录
        payResultIF();


        initView();//初始化webview


        XLog.e(CommonWebActivity.class.getName());
    }


    /**
     * Runs only for changes the activity declares it handles itself. It logs the orientation and
     * otherwise does nothing; the keyboard branches are empty.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            XLog.e("ORIENTATION_LANDSCAPE");
        }
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            XLog.e("ORIENTATION_PORTRAIT");
        }
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

        }
    }

    /**
     * 初始化組件
     */
    private void initView() {
        // None of the three extras is null-checked. A missing "url" is passed as null to
        // getCommonURL further down.
        cw_url = getIntent().getStringExtra("url");
        cw_title = getIntent().getStringExtra("title");
        cw_in_type = getIntent().getStringExtra("type");
        // Injection has to come before the first view access below, because every view field is
        // null until this call.
        x.view().inject(this);//注入

        // If the "title" extra is absent, cw_title is null and length() throws. The catch then
        // skips the remaining visibility calls, and the layouts stay as the XML declares them.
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


        //设置WebView
        //清理cookie
        CookieSyncManager.createInstance(this);
        // createInstance must run before getInstance. removeSessionCookie works on the
        // process-wide CookieManager, so opening this screen drops cookies without an expiry for
        // every WebView in the app.
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        //设置刷新动画
        ProgressLayout headView = new ProgressLayout(this);
        // ProgressLayout serves as the pull-down header animation. finishRefreshing in
        // onProgressChanged ends it.
        ccwb_common_refresh.setHeaderView(headView);
        //刷新配置
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        //关闭加载更多
        ccwb_common_refresh.setEnableLoadmore(false);
        // Float refresh draws the header over the content. Overscroll effects are switched off so
        // that only a real pull starts a refresh, and a refresh is allowed only if canRefresh
        // (false by default) or the page's setCanRefresh enables it.
        ccwb_common_refresh.setFloatRefresh(true);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setOverScrollRefreshShow(false);
        ccwb_common_refresh.setOverScrollTopShow(false);
        //设置是否可以刷新
        ccwb_common_refresh.setEnableRefresh(canRefresh);
        //javascript 接口管理
        javaScriptManage = new JavaScriptManage(this, this, R.id.ccwb_common_web_view, javaScriptCallBack);

        //配置WebView
        ccwb_common_web_view.setWebViewClient(webViewClient);
        // The bridge object assigned just above must exist before addJavascriptInterface.
        // javaScriptCallBack is a field initializer, so it is already built when onCreate runs.
        ccwb_common_web_view.setWebChromeClient(webChromeClient);
        // Page scripts reach the bridge as window.Android. From API 17 on, only methods annotated
        // @JavascriptInterface are callable from the page.
        ccwb_common_web_view.addJavascriptInterface(javaScriptManage, "Android");
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);//支持js
        ccwb_common_web_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条
        ccwb_common_web_view.setHorizontalScrollBarEnabled(false);//隐藏横向滚动条
        ccwb_common_web_view.setVerticalScrollBarEnabled(false);//隐藏垂直滚动条
        ccwb_common_web_view.setScrollbarFadingEnabled(false);//滚动条是否渐隐
        //设置UA
        String ua = SystemUtils.setWebViewUserAgent(ccwb_common_web_view.getSettings().getUserAgentString());
        // The UA string comes from SystemUtils applied to the WebView's default UA. It is set
        // before the first load, so the first request already carries it.
        XLog.e("UA:" + ua);
        ccwb_common_web_view.getSettings().setUserAgentString(ua);//UA

        //其他设置
        ccwb_common_web_view.getSettings().setUseWideViewPort(true);//支持viewport
        // Together with the viewport setting just above, overview mode scales a wide page down to
        // the screen width. Pinch zoom stays allowed while the on-screen zoom buttons are hidden.
        ccwb_common_web_view.getSettings().setLoadWithOverviewMode(true);//页面缩放至屏幕大小
        ccwb_common_web_view.getSettings().setSupportZoom(true);//支持缩放
        ccwb_common_web_view.getSettings().setBuiltInZoomControls(false);//关闭内置缩放控件
        ccwb_common_web_view.getSettings().setDisplayZoomControls(false);//隐藏缩放控件
        // LOAD_NO_CACHE skips the HTTP cache for every request. The app-cache disable on the next
        // line is reversed further down, where the later setAppCacheEnabled(true) wins.
        ccwb_common_web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        ccwb_common_web_view.getSettings().setAppCacheEnabled(false);//不使用缓存

        //兼容模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 解决采用https协议引用http协议的js代码出现使用WebView的坑
            ccwb_common_web_view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // 5.0 and later also allow mixed content. Both 5.0+ and 4.4 render with a hardware
            // layer, and anything older falls back to a software layer.
            ccwb_common_web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 开启硬件加速
            ccwb_common_web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 关闭硬件加速
            ccwb_common_web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 开启 DOM storage API 功能
        ccwb_common_web_view.getSettings().setDomStorageEnabled(true);
        //应用缓存
        ccwb_common_web_view.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        // App-cache directory on external storage. Together with the cap set just above (1024 ×
        // 1024 × 8 = 8,388,608 bytes), this and the enable call below leave the app cache on.
        String appCacheDir = "/mnt/sdcard/ccwb/DB/";
        ccwb_common_web_view.getSettings().setAppCachePath(appCacheDir);
        ccwb_common_web_view.getSettings().setAllowFileAccess(true);
        ccwb_common_web_view.getSettings().setAppCacheEnabled(true);
        ccwb_common_web_view.getSettings().setAllowContentAccess(true);

        //注册长按监听
        ccwb_common_web_view.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the WebView's own long-press handling
            // such as text selection does not start.
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        //初始化URL地址
        cw_url = XutilsManage.getCommonURL(this, cw_url);
        // cw_url is normalised by the same getCommonURL helper that shouldOverrideUrlLoading
        // applies to in-page links. The loader then shows, the retry listener is attached, and
        // setOnRefresh queues the first load.
        XLog.e(cw_url);
        //显示加载
        common_layout_load.setVisibility(View.VISIBLE);

        //加载失败的回调
        ccwb_common_fail_layout.setOnClickListener(failOnClickListener);
        //初始化数据
        setOnRefresh();
    }

    /**
     * 设置localStorage中的authorization
     */
    private void setBizLocalStorage() {
        // A "javascript:" URL runs inside whatever page is currently loaded. The item is therefore
        // written to that page's origin, and the call is meaningful only after a page exists.
        final String js = "javascript:";
        // The token is placed between single quotes in the script text as stored in preferences,
        // without escaping.
        String token = SystemUtils.getSharedPreferences(this, "ccwb_v5_appToken");
        String authorizationScript = js + "window.localStorage.setItem('authorization','" + token + "');";
        ccwb_common_web_view.loadUrl(authorizationScript);
    }

    @Override
    protected void onDestroy() {
        // The recorder is stopped first so its file is closed before teardown. Each receiver
        // unregistered below was registered in onCreate, so each unregister matches one
        // registration.
        stopMp3Recorder();
        ccwb_common_web_view.destroy();
        unregisterReceiver(fileReceiver);
        unregisterReceiver(otherReceiver);
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    /**
     * Stops the recorder only if one was started. Any exception from stop is printed and
     * swallowed, so both onDestroy and a fresh recording continue past it.
     */
    private void stopMp3Recorder() {
        if (mp3recorder != null) {
            try {
                mp3recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-enables the JavaScript that onStop turns off. The two calls form a pair around the
        // background period.
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);
        super.onResume();
    }

    /**
     * Retry handler for the failure overlay. reload() repeats the WebView's current page rather
     * than loading cw_url.
     */
    private View.OnClickListener failOnClickListener = new View.OnClickListener() {//加载失败回调
        @Override
        public void onClick(View view) {
            ccwb_common_fail_layout.setVisibility(View.GONE);
            common_layout_load.setVisibility(View.VISIBLE);
            ccwb_common_web_view.setVisibility(View.VISIBLE);
            ccwb_common_web_view.reload();
        }
    };

    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            // Pull-to-refresh and autoRefresh both end here. setOnRefresh reloads cw_url, the
            // starting address, even after in-page navigation.
            setOnRefresh();
        }
    };
    /**
     * Field initializers run before onCreate, so initView reads false here unless the page later
     * calls setCanRefresh.
     */
    private boolean canRefresh = false;//是否允许刷新


    private JavaScriptManage javaScriptManage;
    /**
     * JavaScriptManage invokes these methods. Those that change views either hop to the main
     * thread with runOnUiThread or, like setCanRefresh, autoRefresh and commonBack, touch views
     * directly, which requires the caller to already be on the main thread.
     */
    private JavaScriptCallBackBase javaScriptCallBack = new JavaScriptCallBackBase() {
        @Override
        public void setCanRefresh(boolean tag) {
            // The flag is stored and applied straight away, so the pull gesture turns on or off
            // without a reload.
            canRefresh = tag;
            ccwb_common_refresh.setEnableRefresh(canRefresh);
        }

        @Override
        public void autoRefresh() {
            // startRefresh fires refreshListenerAdapter.onRefresh, which schedules a reload of
            // cw_url.
            ccwb_common_refresh.startRefresh();
        }

        @Override
        public void setHeadBarVisible(boolean visible) {
            // Showing the bar restores cw_title only when it is non-empty. It does not reset which
            // type layout is visible, so the layout last chosen by cwHeadBarConfig reappears.
            try {
                if (visible) {
                    CommonWebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                            if (cw_title.length() > 0) {
                                ccwb_common_title_bar_type_1_tv_title.setText(cw_title);
                            }
                        }
                    });

                } else {
                    CommonWebActivity.this.runOnUiThread(new Runnable() {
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
        public void fileUploadFinish(String json, String type) {

        }

        @Override
        public void fileUploadError(String json, String type) {

        }

        // mp3Rate is passed to MP3Recorder as the sample rate, 8000. soundTime keeps the file name
        // of the last started recording so endAppRecordCallBack can rebuild the same path.
        private int mp3Rate = 8000;
        private String soundTime = "";

        @Override
        public void startAppRecordCallBack() {
            XLog.e("录音开始了");
            // Stopping any earlier recorder first keeps two recorders from writing at once. The
            // name is a fourteen-digit timestamp (year through second) plus ".mp3", so two starts
            // within the same second reuse one file name.
            stopMp3Recorder();
            soundTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";
            mp3recorder = new MP3Recorder("/mnt/sdcard/ccwb/audio/" + soundTime, mp3Rate);
            mp3recorder.start();
        }

        @Override
        public void endAppRecordCallBack() {
            XLog.e("录音结束调用");
            // mp3recorder is not cleared after stopping, so a second end call stops the same
            // recorder again and re-broadcasts the same file.
            if (mp3recorder != null) {
                XLog.e("录音结束调用-----mp3recorder 关闭");
                try {
                    mp3recorder.stop();
                    XLog.e("文件路径" + "/mnt/sdcard/ccwb/audio/" + soundTime);
                    XLog.e("录音时间" + mp3recorder.second);

                    //通过广播传递文件参数
                    Intent intent = new Intent();
                    intent.setAction("cn.torvenia.app.ui.file");
                    intent.putExtra("file_type", "sound");
                    // The duration is sent as a String because FileReceiver reads it with
                    // getStringExtra. An int extra would read back as null there.
                    intent.putExtra("file_second", "" + mp3recorder.second);
                    intent.putExtra("file_path", "/mnt/sdcard/ccwb/audio/" + soundTime);
                    sendBroadcast(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            } else {
                XLog.e("录音结束调用-----mp3recorder 是空");
            }
        }

        @Override
        public void imageQRCode(String pic) {
            // ScanTools scans the WebView's own view, and any decoded text is shown in a Snacky
            // message styled as an error.
            ScanTools.scanCode(ccwb_common_web_view, new ScanTools.ScanCall() {
                @Override
                public void getCode(String code) {
                    Snacky.builder()
                            .setActivty(CommonWebActivity.this)
                            .setText(code)
                            .error()
                            .show();
                }
            });
        }

        @Override
        public void setWebviewWindows(String type) {
            // Only the exact string "true" keeps links in this WebView; see
            // shouldOverrideUrlLoading.
            WEBVIEW_WINDOWS_TYPE = type;
        }

        @Override
        public void cwHeadBarConfig(String json) {
            XLog.e("cwHeadBarConfig:" + json);
            // Null or empty JSON is ignored. Otherwise type "1" shows a text title, "2" an icon
            // with a title, and "3" an app row with an add/open button, while any other type falls
            // back to the text title. Each branch makes its own layout visible and hides the other
            // two on the main thread.
            if (json != null && json.length() != 0) {
                commonWebHeadBarEntity = JSONHelper.getObject(json, CommonWebHeadBarEntity.class);
                if (commonWebHeadBarEntity != null) {
                    // getType() is compared with equals, so a parsed entity with no type throws
                    // here. That exception is not caught inside this method.
                    if (commonWebHeadBarEntity.getType().equals("1")) {//1是显示title
                        CommonWebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ccwb_common_title_bar_type_1_tv_title.setText(commonWebHeadBarEntity.getTitle());
                                ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                                ccwb_common_title_bar_layout_type_1.setVisibility(View.VISIBLE);
                                ccwb_common_title_bar_layout_type_2.setVisibility(View.GONE);
                                ccwb_common_title_bar_layout_type_3.setVisibility(View.GONE);
                            }
                        });
                    } else if (commonWebHeadBarEntity.getType().equals("2")) {//2是显示图标
                        XLog.e("commonWebHeadBarEntity:" + commonWebHeadBarEntity.getType());
                        CommonWebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ccwb_common_title_bar_type_2_tv_title.setText(commonWebHeadBarEntity.getTitle());
                                // Loads the icon with the xUtils image loader at 25dp square,
                                // converted to pixels by dip2px, with the same default image for
                                // loading and failure.
                                ImageOptions imageOptions = new ImageOptions.Builder()
                                        //图片缩放模式
                                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                        //占位图缩放模式
                                        .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                                        //下载失败显示图片
                                        .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                                        //加载中显示图片
                                        .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                                        //图片的大小
                                        .setSize(SystemUtils.dip2px(CommonWebActivity.this, 25), SystemUtils.dip2px(CommonWebActivity.this, 25))
                                        .build();
                                x.image().bind(ccwb_common_title_bar_type_2_img_icon, commonWebHeadBarEntity.getIcon_path(), imageOptions);
                                ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                                ccwb_common_title_bar_layout_type_1.setVisibility(View.GONE);
                                ccwb_common_title_bar_layout_type_2.setVisibility(View.VISIBLE);
                                ccwb_common_title_bar_layout_type_3.setVisibility(View.GONE);
                            }
                        });
                    } else if (commonWebHeadBarEntity.getType().equals("3")) {
                        CommonWebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The id is looked up in two tables, fixed subscriptions and
                                    // user subscriptions. The button reads "添加" (add) only when
                                    // the id is in neither table and "打开" (open) otherwise. Both
                                    // queries run on the main thread inside this runnable.
                                    FixedSubDao fsd = XutilsManage.getDbManager().selector(FixedSubDao.class).where("subId", "=", commonWebHeadBarEntity.getId()).findFirst();
                                    final SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", commonWebHeadBarEntity.getId()).findFirst();
                                    if (fsd == null) {
                                        if (sd == null) {//应用不存在
                                            ccwb_common_title_bar_type_3_tv_function.setText("添加");
                                        } else {
                                            ccwb_common_title_bar_type_3_tv_function.setText("打开");
                                        }
                                    } else {
                                        ccwb_common_title_bar_type_3_tv_function.setText("打开");
                                    }
                                    ccwb_common_title_bar_type_3_tv_title.setText(commonWebHeadBarEntity.getTitle());
                                    ccwb_common_title_bar_type_3_tv_subtitle.setText(commonWebHeadBarEntity.getSubtitle());
                                    ImageOptions imageOptions = new ImageOptions.Builder()
                                            //图片缩放模式
                                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                            //占位图缩放模式
                                            .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                                            //下载失败显示图片
                                            .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                                            //加载中显示图片
                                            .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                                            //图片的大小
                                            .setSize(SystemUtils.dip2px(CommonWebActivity.this, 25), SystemUtils.dip2px(CommonWebActivity.this, 25))
                                            .build();
                                    x.image().bind(ccwb_common_title_bar_type_3_img_icon, commonWebHeadBarEntity.getIcon_path(), imageOptions);
                                    ccwb_common_title_bar_type_3_tv_function.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (commonWebHeadBarEntity.getUrl().length()!=0){
                                            }
                                            // The click decides by the user-table row sd captured
                                            // when the bar was configured. No row calls addApp,
                                            // and a row opens the app through javaScriptManage.
                                            if (sd==null){
                                                addApp(commonWebHeadBarEntity.getId());
                                            }else{
                                                javaScriptManage.openApp(commonWebHeadBarEntity.getId());
                                            }
                                        }
                                    });
                                    ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                                    ccwb_common_title_bar_layout_type_1.setVisibility(View.GONE);
                                    ccwb_common_title_bar_layout_type_2.setVisibility(View.GONE);
                                    ccwb_common_title_bar_layout_type_3.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        //其余的为显示title
                        CommonWebActivity.this.runOnUiThread(new Runnable() {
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
        public void commonBack(Activity activity) {
            // Back steps through WebView history first and finishes the activity only when no
            // earlier page remains.
            if (ccwb_common_web_view.canGoBack()) {
                ccwb_common_web_view.goBack();//返回上一页
            } else {
                finish();
            }
        }
    };


    /**
     * The handler is created during activity construction on the main thread, so it is bound to
     * the main looper. Message what 1 loads cw_url; other codes are ignored.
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

    public void setOnRefresh() {
        // Waits 100 ms, then sends message 1 to the same handler, so the load always happens on
        // the main thread even when this is called from elsewhere. Each call queues its own load,
        // and repeated calls load repeatedly.
        handlerRefresh.postDelayed(new Runnable() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        // customViewCallback is non-null while a fullscreen view is showing. videoView is the view
        // added to ccwb_news_video_layout.
        private CustomViewCallback customViewCallback;
        private View videoView;

        // 播放网络视频时全屏会被调用的方法
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second fullscreen request while one is active is refused at once by telling the
            // new callback its view is hidden.
            if (this.customViewCallback != null) {
                callback.onCustomViewHidden();
            } else {
                webChromeClient = this;
                videoView = view;//全屏的视频View
                videoView.setBackgroundColor(android.graphics.Color.BLACK);//设置全屏view背景色
                this.customViewCallback = callback;
                ccwb_common_web_view.setVisibility(View.VISIBLE);//显示webview
                ccwb_news_video_layout.setVisibility(View.VISIBLE);//显示video
                ccwb_news_video_layout.addView(videoView);//添加自定义的视频view
                //程序横屏
                CommonWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Fullscreen mode: the window loses its status bar and orientation switches to
                // landscape. onHideCustomView reverses both.
                CommonWebActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                CommonWebActivity.this.setTheme(R.style.MainTheme);
            }
        }

        //视频播放退出全屏会被调用的
        public void onHideCustomView() {
            // Clearing customViewCallback lets the next onShowCustomView be accepted. Removing the
            // child views frees the video layout for the next fullscreen request.
            if (videoView != null) {// 退出全屏，显示竖屏的小视窗
                if (this.customViewCallback != null) {
                    this.customViewCallback.onCustomViewHidden();
                    this.customViewCallback = null;
                }
                ccwb_common_web_view.setVisibility(View.VISIBLE);//显示webview
                ccwb_news_video_layout.setVisibility(View.GONE);//隐藏video
                ccwb_news_video_layout.removeAllViews();//移除全屏的视频view
                videoView = null;
            }
            // 黑色背景
            CommonWebActivity.this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
            CommonWebActivity.this.getWindow().getDecorView().setBackgroundColor(android.graphics.Color.BLACK);
            // 竖屏，非全屏显示
            CommonWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Returns to portrait and non-fullscreen, matching the lock set in onCreate. The black
            // window background set just above is left in place.
            CommonWebActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            CommonWebActivity.this.setTheme(R.style.AppTheme);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            // Any value above 80 ends the refresh animation and hides the loader, so 81 hides them
            // while 80 does not. Later calls repeat the same harmless visibility change.
            if (newProgress > 80) {
                //结束刷新
                ccwb_common_refresh.finishRefreshing();
                common_layout_load.setVisibility(View.GONE);
            }
        }

        // For Android 5.0+
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Keeps the callback until the picker listener in openAppImage delivers a file.
            // Returning true tells the WebView that this app now owns the callback and will call
            // onReceiveValue.
            mFilePathCallback = filePathCallback;
            openAppImage();//打开APP获取图片
            return true;
        }

        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // A JS alert blocks the page until its JsResult is confirmed or cancelled. The button
            // confirms, back or an outside tap cancels, and a failure while building the dialog
            // cancels so the page is not left waiting. Returning true keeps the WebView from
            // showing its own dialog.
            try {
                AlertDialog.Builder alert = new AlertDialog.Builder(CommonWebActivity.this).setTitle("系统提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to XLog, and super decides the return value.
            XLog.e("打印信息:" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);

        }
    };

    private void openAppImage() {
        // The picker allows one image and no cropping. The selection arrives in the listener
        // registered below.
        IPicker.setLimit(1);//最多选几张照片
        IPicker.setCropEnable(false);//是否可以裁剪
        IPicker.open(this);

        IPicker.setOnSelectedListener(new IPicker.OnSelectedListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onSelected(List<String> paths) {
                // paths.get(0) requires at least one selected path. The picked image is decoded
                // within 480×800 bounds and saved as a timestamped JPEG under the resources
                // folder. If decoding returns null, the original path is used instead.
                String strImgPath = "/mnt/sdcard/ccwb/resources/";
                String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                int width = 480;
                int height = 800;
                Bitmap photo = ImageUtil.getSmallBitmap(paths.get(0), width, height);
                if (photo != null) {
                    ImageUtil.savaImage(CommonWebActivity.this, photo, strImgPath + fileName);
                    // The bitmap is recycled once saved, because only its file path is used after
                    // this point.
                    photo.recycle();
                }
                File file = new File(photo != null ? strImgPath + fileName : paths.get(0));
                Toast.makeText(CommonWebActivity.this, "回调图片地址:" + strImgPath + fileName, Toast.LENGTH_LONG).show();
                XLog.e(file.getName());
                // Whichever chooser callback is pending receives the file Uri and is then cleared,
                // so each callback is answered once.
                if (mValueCallback != null) {
                    Uri result = Uri.fromFile(file);
                    mValueCallback.onReceiveValue(result);
                    mValueCallback = null;
                }
                if (mFilePathCallback != null) {
                    Uri[] results = new Uri[]{Uri.fromFile(file)};
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                }
            }
        });
    }

    /**
     * mFilePathCallback is filled by onShowFileChooser. mValueCallback is the single-Uri form, and
     * no assignment to it appears in this class. The two codes match the request codes checked in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    public final static int INPUT_FILE_REQUEST_CODE = 1;
    private ValueCallback<Uri> mValueCallback;
    private final static int FILECHOOSER_RESULTCODE = 2;

    private WebViewClient webViewClient = new WebViewClient() {
        // Always returns true, so the WebView never navigates on its own. mailto, geo and tel go
        // to the system; the flag "true", or a URL containing "cw_redirect=true", is normalised
        // and loaded here; anything else goes to IntentToActivity. On newer WebViews the
        // request-based overload's default delegates to this method.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 在WebView中需要启动外部应用程序的URL的特殊处理方式
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {//启动内置外部邮件,地图,电话邮箱
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                if (WEBVIEW_WINDOWS_TYPE.equals("true")) {//true 在webview中打开false开启新窗口
                    url = XutilsManage.getCommonURL(CommonWebActivity.this, url);
                    ccwb_common_web_view.loadUrl(url);
                } else {
                    if (url.contains("cw_redirect=true")){//动态跳转地址
                        url = XutilsManage.getCommonURL(CommonWebActivity.this, url);
                        ccwb_common_web_view.loadUrl(url);
                    }else{
                        IntentToActivity.doIntentToActivity(null, CommonWebActivity.this, url);
                    }
                }
            }
            return true;
        }

        // The overrides from here to the end of this client only call super, apart from the
        // logging in onReceivedHttpError and doUpdateVisitedHistory. None of them shows the
        // failure overlay.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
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

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error responses are logged and do not stop the page.
            XLog.e("错误信息:"+errorResponse.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            XLog.e("重新刷新:"+isReload);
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

    /**
     * Adds an app to the user's list. If the id is already in the user table, an error message is
     * shown and no request is sent. Otherwise the id, admin flag and city from preferences are
     * POSTed through an xUtils request built by configRequestParams.
     */
    private void addApp(String id) {
        try {
            SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", id).findFirst();
            if (sd != null) {
                Snacky.builder()
                        .setActivty(CommonWebActivity.this)
                        .setText("应用号已存在，请不要重复添加")
                        .error()
                        .show();
            } else {
                RequestParams params = XutilsManage.configRequestParams("http://app.example/api/AppApi/addUserApp.html", null, CommonWebActivity.this);
                params.addBodyParameter("cw_app_id", id);
                params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
                params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(this, "city"));
                XLog.e(params);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        XLog.json(result);
                        try {
                            RecommendEntity recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);
                            // success is compared as the string "true". getAppList().get(0)
                            // assumes the reply lists at least one app; any exception is caught at
                            // the end of onSuccess and logged.
                            if (recommendEntity.getSuccess().equals("true")) {
                                Snacky.builder()
                                        .setActivty(CommonWebActivity.this)
                                        .setText(recommendEntity.getMsg())
                                        .success()
                                        .show();
                                SubDao subDao = new SubDao();
                                subDao.setPicPath(recommendEntity.getAppList().get(0).getLogo_pic_path());
                                subDao.setSubId(recommendEntity.getAppList().get(0).getId());
                                subDao.setName(recommendEntity.getAppList().get(0).getName());
                                subDao.setUrl(recommendEntity.getAppList().get(0).getUrl());
                                // The new row is sorted last: with 4 stored rows, sort_index
                                // becomes 5. If the count query throws, the server's sort_index
                                // for the first app is used instead.
                                int sort_index = 0;
                                try {
                                    List<SubDao> list = XutilsManage.getDbManager().findAll(SubDao.class);
                                    sort_index = list.size() + 1;
                                } catch (Exception e) {
                                    sort_index = Integer.parseInt(recommendEntity.getAppList().get(0).getSort_index());
                                }
                                subDao.setSortIndex(sort_index);
                                subDao.setIsSystem("false");
                                subDao.setType(recommendEntity.getAppList().get(0).getType());
                                XutilsManage.getDbManager().save(subDao);
                                Intent intent = new Intent();
                                // The "add" broadcast with the new id lets other screens update
                                // their app lists.
                                intent.setAction("cn.torvenia.app.ui.opapp");
                                intent.putExtra("action", "add");
                                intent.putExtra("ccwb_v5_cw_app_id", subDao.getSubId());
                                sendBroadcast(intent);

                                ccwb_common_title_bar_type_3_tv_function.setText("打开");
                                // The button is relabelled open and rebound, so a second tap opens
                                // rather than adds. It opens the id from commonWebHeadBarEntity as
                                // read at click time.
                                ccwb_common_title_bar_type_3_tv_function.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                     javaScriptManage.openApp(commonWebHeadBarEntity.getId());
                                    }
                                });
                            } else {
                                Snacky.builder()
                                        .setActivty(CommonWebActivity.this)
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
                                .setActivty(CommonWebActivity.this)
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
     * Forwards third-party login data to the page. login_data is inserted as the argument of
     * loginSuccess unquoted, so it must already be a JavaScript literal such as a JSON object, and
     * the page must define loginSuccess.
     */
    private class OtherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.otherlogin")) {
                String json = intent.getStringExtra("login_data");
                ccwb_common_web_view.loadUrl("javascript:loginSuccess(" + json + ");");
            }
        }
    }

    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            // Reloads the current page whether cw_pay_result is "true" or not.
            if (intent.getAction().equals("cn.torvenia.app.ui.payresult")) {
                if (intent.getStringExtra("cw_pay_result").equals("true")) {
                    ccwb_common_web_view.reload();
                } else {
                    ccwb_common_web_view.reload();
                }
            }
        }
    }

    private CwFileUploadCallBack cwFileUploadCallBack = new CwFileUploadCallBack() {
        @Override
        public void uploadSuccess(String file_path, String json, String type) {
            // The upload reply json is inserted unquoted as the argument of the page's
            // getFileInfo, so it must be a JavaScript literal.
            ccwb_common_web_view.loadUrl("javascript:getFileInfo(" + json + ");");
        }

        @Override
        public void uploadError(String msg, String json, String type) {

        }
    };

    private class FileReceiver extends BroadcastReceiver {

        /**
         * file_type chooses the upload: "video", "sound" (with its duration as a one-element
         * array), "image", or a generic upload for anything else. An empty path shows an error
         * message and uploads nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.file")) {
                String file_type = intent.getStringExtra("file_type");
                String file_path = intent.getStringExtra("file_path");
                String second = intent.getStringExtra("file_second");
                if (file_path.length() == 0) {
                    Snacky.builder()
                            .setActivty(CommonWebActivity.this)
                            .setText("添加异常，请稍候再试")
                            .error()
                            .show();
                } else {
                    // A new uploader is made per broadcast, and each reports to
                    // cwFileUploadCallBack, which passes successes to the page.
                    CwFileUploadUtil cwFileUploadUtil = new CwFileUploadUtil(CommonWebActivity.this, cwFileUploadCallBack);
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

    private void fileAddIF() {
        fileReceiver = new FileReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.file");
        // Only senders holding APP_BROADCAST reach this receiver. The null handler delivers
        // onReceive on the main thread, so the receivers may touch the WebView directly.
        registerReceiver(fileReceiver, filter, Manifest.permission.APP_BROADCAST, null);
    }

    private void otherLoginIF() {
        otherReceiver = new OtherReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.otherlogin");
        registerReceiver(otherReceiver, filter, Manifest.permission.APP_BROADCAST, null);
    }

    private void payResultIF() {
        payResultReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.payresult");
        registerReceiver(payResultReceiver, filter, Manifest.permission.APP_BROADCAST, null);
    }

    @Override
    protected void onStop() {
        // JavaScript is turned off while the activity is stopped, which pauses page scripts.
        // onResume turns it back on.
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(false);
        super.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the result intent and also shows it in a Toast.
        LogUtil.e("回调图片", String.valueOf(data));
        Toast.makeText(this, "回调图片:" + data, Toast.LENGTH_LONG).show();
        // Code 2 answers the single-Uri callback. A null intent or a non-OK result gives null;
        // otherwise a content Uri is turned into a file Uri whenever ImageFilePath returns a
        // non-empty path.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mValueCallback) return;
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            if (result != null) {
                String imagePath = ImageFilePath.getPath(this, result);
                if (imagePath.length() > 0) {
                    result = Uri.parse("file:///" + imagePath);
                }
            }
            mValueCallback.onReceiveValue(result);
            mValueCallback = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {

            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                String dataString = data.getDataString();
                results = new Uri[]{Uri.parse(dataString)};
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
