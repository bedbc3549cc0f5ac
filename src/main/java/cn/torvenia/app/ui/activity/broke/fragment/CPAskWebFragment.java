/*
 * Shows a question-asking web page inside a fragment and links it to native features:
 * pull-to-refresh, a title bar, audio recording, file upload, file choosing and fullscreen video.
 * onCreate inflates the layout, registers three broadcast receivers and then calls initView.
 * initView sets up the WebView and calls setOnRefresh, which after 100 ms sends handlerRefresh a
 * message that loads cw_app_url; pulling down to refresh takes the same path. The page calls back
 * through javaScriptCallBack, exposed through JavaScriptManage. A finished recording is broadcast
 * to FileReceiver, which uploads it, and cwFileUploadCallBack passes the upload JSON back into the
 * page. onDestroy unregisters the receivers that onCreate registered, so the two must stay paired.
 */
package cn.torvenia.app.ui.activity.broke.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.CommonWebHeadBarEntity;
import cn.torvenia.app.common.entity.RecommendEntity;
import cn.torvenia.app.common.javascript.JavaScriptCallBackBase;
import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.common.util.CwFileUploadCallBack;
import cn.torvenia.app.common.util.CwFileUploadUtil;
import cn.torvenia.app.common.util.ImageFilePath;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.IntentToActivity;
import cn.torvenia.app.ui.custom.scan.ScanTools;
import cn.torvenia.app.ui.custom.sound.MP3Recorder;

import com.elvishew.xlog.XLog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import de.mateware.snacky.Snacky;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 说明：提问WebFragment
 */
public class CPAskWebFragment extends Fragment{
    /**
     * Inflated once in onCreate and returned unchanged by onCreateView, so initView can look up
     * child views before any onCreateView call, and the same view tree is reused.
     */
    private View view;
    private FrameLayout ccwb_common_title_bar_layout,ccwb_news_video_layout,common_layout_load,ccwb_common_fail_layout;
    private FrameLayout ccwb_common_title_bar_layout_type_1;
    private WebView ccwb_common_web_view;
    private TwinklingRefreshLayout ccwb_common_refresh;
    private TextView ccwb_common_title_bar_type_1_tv_title;

    /**
     * Start page address after XutilsManage.getCommonURL has rewritten it in initView; every
     * refresh through handlerRefresh reloads this address, not the page currently shown.
     */
    private String cw_app_url = "";
    /**
     * Set by the page through setWebviewWindows; shouldOverrideUrlLoading opens links in this
     * WebView only when it equals exactly "true".
     */
    private String WEBVIEW_WINDOWS_TYPE = "false";

    /**
     * Held in a field so the UI-thread runnable posted by cwHeadBarConfig can read the parsed
     * title after the callback returns.
     */
    private CommonWebHeadBarEntity commonWebHeadBarEntity;

    private String cw_in_type = "URL";
    /**
     * While this is null or empty, onReceivedTitle copies each page title into the bar;
     * setHeadBarVisible writes it to the bar only when it is non-empty.
     */
    private String cw_title = "";

    /**
     * Kept as fields so onDestroy can unregister the same instances that onCreate registered.
     */
    private FileReceiver fileReceiver;
    private OtherReceiver otherReceiver;
    private PayResultReceiver payResultReceiver;

    /**
     * Request code for the multi-file chooser started by onShowFileChooser; onActivityResult uses
     * it to know that mFilePathCallback must be answered.
     */
    public final static int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Pending answer for the page's file input. The WebView waits until it receives a value, so
     * each callback is answered once and then cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * createImageFile sets this to the plain absolute path, and onShowFileChooser then replaces it
     * with a "file:" prefixed form. onActivityResult parses that form when the camera returns no
     * data.
     */
    private String mCameraPhotoPath;

    /**
     * Single-URI callback used by the older openFileChooser entry point; it is completed and
     * cleared under FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;


    /**
     * The view, WebView and receivers are built here, so they exist once per fragment instance.
     * The receivers are registered before initView starts the first load, so broadcasts caused by
     * that page are already caught.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No parent is passed, so the root view gets no layout params from a container at
        // inflation time.
        view = getActivity().getLayoutInflater().inflate(R.layout.ccwb_ask_ask_web_layout, null);
        fileAddIF();
        otherLoginIF();
        payResultIF();
        initView();
    }


    /**
     * No inflation happens here; the tree built in onCreate is handed back.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    /**
     * Finds the views, sets up cookies, the refresh layout, the JavaScript bridge and the WebView
     * settings, and then starts the first load.
     */
    private void initView(){

        cw_app_url = "http://app.example/apppage/AppAsk/ask_index.html";
        // The same getCommonURL rewrite is applied to links that shouldOverrideUrlLoading loads in
        // place, so the start page and in-place links are built the same way.
        cw_app_url = XutilsManage.getCommonURL(getActivity(),cw_app_url);


        ccwb_common_web_view = (WebView)view.findViewById(R.id.ccwb_common_web_view);
        ccwb_common_refresh = (TwinklingRefreshLayout)view.findViewById(R.id.ccwb_common_refresh);
        ccwb_common_title_bar_layout = (FrameLayout)view.findViewById(R.id.ccwb_common_title_bar_layout);
        common_layout_load = (FrameLayout)view.findViewById(R.id.common_layout_load);
        ccwb_common_fail_layout = (FrameLayout)view.findViewById(R.id.ccwb_common_fail_layout);
        ccwb_news_video_layout = (FrameLayout)view.findViewById(R.id.ccwb_news_video_layout);
        ccwb_common_title_bar_layout_type_1 = (FrameLayout)view.findViewById(R.id.ccwb_common_title_bar_layout_type_1);
        ccwb_common_title_bar_type_1_tv_title = (TextView)view.findViewById(R.id.ccwb_common_title_bar_type_1_tv_title);

        // Session cookies are removed before any page loads, so each new fragment starts without
        // the previous session's cookies while persistent cookies remain.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();

        // Load-more and overscroll are turned off, so only the pull-down gesture remains.
        ProgressLayout headView = new ProgressLayout(getActivity());
        ccwb_common_refresh.setHeaderView(headView);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setFloatRefresh(true);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setOverScrollRefreshShow(false);
        ccwb_common_refresh.setOverScrollTopShow(false);

        // canRefresh is still false here, so pull-to-refresh stays off until the page calls
        // setCanRefresh(true).
        ccwb_common_refresh.setEnableRefresh(canRefresh);

        // The bridge forwards calls from the page to javaScriptCallBack, which is the only place
        // that page requests change native state.
        javaScriptManage = new JavaScriptManage(getActivity(),getActivity(),R.id.ccwb_common_web_view, javaScriptCallBack);

        ccwb_common_web_view.setWebViewClient(webViewClient);
        ccwb_common_web_view.setWebChromeClient(webChromeClient);
        // Page scripts reach the bridge under the global name Android.
        ccwb_common_web_view.addJavascriptInterface(javaScriptManage,"Android");

        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);
        ccwb_common_web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ccwb_common_web_view.setHorizontalScrollBarEnabled(false);
        ccwb_common_web_view.setVerticalScrollBarEnabled(false);
        ccwb_common_web_view.setScrollbarFadingEnabled(false);

        // SystemUtils derives the user agent from the WebView's default string, so the page can
        // tell it is running inside this app.
        String ua = SystemUtils.setWebViewUserAgent(ccwb_common_web_view.getSettings().getUserAgentString());
        XLog.e("UA:"+ua);

        ccwb_common_web_view.getSettings().setUserAgentString(ua);
        ccwb_common_web_view.getSettings().setUseWideViewPort(true);

        ccwb_common_web_view.getSettings().setLoadWithOverviewMode(true);
        ccwb_common_web_view.getSettings().setSupportZoom(true);
        ccwb_common_web_view.getSettings().setBuiltInZoomControls(false);
        ccwb_common_web_view.getSettings().setDisplayZoomControls(false);
        // With LOAD_NO_CACHE, every load and reload goes to the network instead of using cached
        // HTTP responses.
        ccwb_common_web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ccwb_common_web_view.getSettings().setAppCacheEnabled(false);
        ccwb_common_web_view.getSettings().setDomStorageEnabled(true);


        // 8*1024*1024 = 8,388,608 bytes, an 8 MB cap for the application cache.
        ccwb_common_web_view.getSettings().setAppCacheMaxSize(8*1024*1024);
        ccwb_common_web_view.getSettings().setAppCachePath("/mnt/sdcard/ccwb/DB/");
        ccwb_common_web_view.getSettings().setAllowFileAccess(true);
        // The application cache flag is set twice in this method; this later call to true is the
        // one in effect.
        ccwb_common_web_view.getSettings().setAppCacheEnabled(true);
        ccwb_common_web_view.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true

        // 不能长按显示url
        ccwb_common_web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });

        // The loading overlay stays visible until onProgressChanged sees progress above 80.
        common_layout_load.setVisibility(View.VISIBLE);
        // Tapping the failure view retries by reloading the current page.
        ccwb_common_fail_layout.setOnClickListener(failOnClickListener);


        // The title bar stays hidden until the page asks for it through setHeadBarVisible or
        // cwHeadBarConfig.
        ccwb_common_title_bar_layout.setVisibility(View.GONE);

        XLog.e(cw_app_url);

        // The first load takes the same delayed-message path as a pull-down refresh.
        setOnRefresh();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this depends on onCreate having registered all three.
     */
    @Override
    public void onDestroy() {
        ccwb_common_web_view.destroy();
        getActivity().unregisterReceiver(fileReceiver);
        getActivity().unregisterReceiver(otherReceiver);
        getActivity().unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Turns JavaScript back on after onStop turned it off, so page scripts run again when the
     * fragment returns.
     */
    @Override
    public void onResume() {
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);
        super.onResume();
    }

    /**
     * Hides the failure view, shows the loading overlay again and reloads the current URL, not
     * cw_app_url.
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

    // 下拉刷新
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        // A pull reloads the start address through setOnRefresh; onProgressChanged stops the
        // spinner once progress passes 80.
        @Override
        public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
            setOnRefresh();
        }
    };

    // js调用java的回调
    private boolean canRefresh = false;
    /**
     * Receives the page's requests through JavaScriptManage. setHeadBarVisible and cwHeadBarConfig
     * post their view changes with runOnUiThread. setCanRefresh, autoRefresh and commonBack touch
     * views directly on whatever thread calls them.
     */
    private JavaScriptCallBackBase javaScriptCallBack = new JavaScriptCallBackBase() {
        @Override
        public void setCanRefresh(boolean tag) {
            // The flag is stored and applied to the layout at once, so the page can turn
            // pull-to-refresh on and off at any time.
            canRefresh = tag;
            ccwb_common_refresh.setEnableRefresh(canRefresh);
        }

        @Override
        public void autoRefresh() {
            // Puts the layout into its refreshing state, so the page can ask for a refresh just as
            // a user pull would.
            ccwb_common_refresh.startRefresh();
        }

        @Override
        public void setHeadBarVisible(boolean tag) {

            // If the fragment is detached, getActivity() returns null; the NullPointerException is
            // caught and printed instead of crashing the page's call.
            try {
                if(tag){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                            try {
                                // An empty cw_title leaves in place whatever onReceivedTitle
                                // already wrote to the bar.
                                if(cw_title.length() > 0 ){
                                    ccwb_common_title_bar_type_1_tv_title.setText(cw_title);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ccwb_common_title_bar_layout.setVisibility(View.GONE);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void fileUploadFinish(String json, String type) {
            // Only logs. Results of uploads started by FileReceiver reach the page through
            // cwFileUploadCallBack instead.
            XLog.e("type:"+type);

        }

        @Override
        public void fileUploadError(String json, String type) {

        }

        // Starts a new recording into a file named after the current time, down to the second.
        @Override
        public void startAppRecordCallBack() {
            XLog.e("录音开始了");
            // A recorder that is still running is stopped first, so two recordings never write at
            // once; no broadcast is sent for the stopped one.
            if(mp3recorder != null){
                mp3recorder.stop();
            }
            // The name is fourteen digits (year to second) plus ".mp3". It is kept in soundTime
            // because endAppRecordCallBack rebuilds the same path to report it; two starts within
            // one second produce the same name.
            soundTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".mp3";
            mp3recorder = new MP3Recorder("/mnt/sdcard/ccwb/audio/"+soundTime,mp3Rate);
            // 开始录制
            mp3recorder.start();
        }

        // Stops recording and broadcasts the file action with type "sound", the path and the
        // duration in mp3recorder.second as text, so FileReceiver in this fragment starts the
        // upload.
        @Override
        public void endAppRecordCallBack() {
            XLog.e("录音结束调用");
            if(mp3recorder != null){
                XLog.e("录音结束调用-----mp3recorder 关闭");
                try {
                    mp3recorder.stop();
                    XLog.e("文件路径"+"/mnt/sdcard/ccwb/audio/"+soundTime);
                    XLog.e("录音时间"+mp3recorder.second);
                    Intent intent = new Intent();
                    intent.setAction("cn.torvenia.app.ui.file");
                    intent.putExtra("file_type","sound");
                    intent.putExtra("file_second",mp3recorder.second+"");
                    intent.putExtra("file_path","/mnt/sdcard/ccwb/audio/"+soundTime);
                    // FileReceiver was registered to require APP_BROADCAST from senders, so this
                    // broadcast reaches it only when the app holds that permission.
                    getActivity().sendBroadcast(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            }else{
                XLog.e("录音结束调用-----mp3recorder 是空");
            }
        }

        // These live in the callback object, which lasts as long as the fragment, so the recorder
        // and file name carry over from the start call to the end call.
        private int mp3Rate = 8000;
        private MP3Recorder mp3recorder;
        private String soundTime = "";

        // img_url is not used; the WebView itself is passed to ScanTools, and the decoded text is
        // shown in a Snacky message using the error style.
        @Override
        public void imageQRCode(String img_url) {
            ScanTools.scanCode(ccwb_common_web_view, new ScanTools.ScanCall() {
                @Override
                public void getCode(String msg) {
                    Snacky.builder().setActivty(getActivity())
                            .setText(msg)
                            .error()
                            .show();
                }
            });
        }


        // The raw string is stored as given; only the exact value "true" changes link handling.
        @Override
        public void setWebviewWindows(String type) {
            WEBVIEW_WINDOWS_TYPE = type;
        }

        // Parses the JSON into commonWebHeadBarEntity. Only type "1" shows the bar and its type-1
        // layout with the parsed title; other types, and null or empty JSON, leave the bar
        // unchanged.
        @Override
        public void cwHeadBarConfig(String json) {
            XLog.e("cwHeadBarConfig:"+json);
            if(json != null && json.length() != 0){
                commonWebHeadBarEntity = JSONHelper.getObject(json,CommonWebHeadBarEntity.class);
                if(commonWebHeadBarEntity != null){
                    // getType() is compared on the entity, so a parsed entity is expected to carry
                    // a type.
                    if(commonWebHeadBarEntity.getType().equals("1")){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ccwb_common_title_bar_type_1_tv_title.setText(commonWebHeadBarEntity.getTitle());
                                ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                                ccwb_common_title_bar_layout_type_1.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }

        // Steps back through the WebView history while it has entries, then closes the host
        // activity; the activity parameter is not used.
        @Override
        public void commonBack(final Activity activity) {
            if (ccwb_common_web_view.canGoBack()) {
                ccwb_common_web_view.goBack();
            }else {
                getActivity().finish();
            }

        }
    };

    /**
     * Created in initView and added to the WebView under the name Android.
     */
    private JavaScriptManage javaScriptManage;

    /**
     * Created with no explicit Looper, so it runs on the thread that builds the fragment. Message
     * code 1 loads cw_app_url and all other codes are ignored.
     */
    private Handler handlerRefresh = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case 1:
                    ccwb_common_web_view.loadUrl(cw_app_url);
                    break;
            }
        }
    };

    // 网页回调
    private WebChromeClient webChromeClient = new WebChromeClient(){

        // Writes the page title into the bar only while cw_title is null or empty.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            boolean tag = false;
            if(cw_title == null){
                tag = true;
            }else if(cw_title.length() == 0){
                tag = true;
            }
            if(tag){
                // Short titles get a larger font. For example, a 3-character title is set at size
                // 18, and a 9-character title, being 4 or more, at size 15.
                if(title.length() >= 4){
                    ccwb_common_title_bar_type_1_tv_title.setTextSize(15);
                    ccwb_common_title_bar_type_1_tv_title.setText(title);
                }else{
                    ccwb_common_title_bar_type_1_tv_title.setTextSize(18);
                    ccwb_common_title_bar_type_1_tv_title.setText(title);
                }
            }

        }

        // A non-null customViewCallback marks that a fullscreen video view is showing.
        private CustomViewCallback customViewCallback;
        private View videoView;

        // Moves a video's fullscreen view into ccwb_news_video_layout, forces landscape and sets
        // the fullscreen window flag.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // 判断是否已经全屏
            if (customViewCallback != null) {
                // A second request while one is already showing is refused by telling the WebView
                // its new view was hidden at once.
                callback.onCustomViewHidden();
            } else {
                webChromeClient = this;
                videoView = view;
                videoView.setBackgroundColor(Color.BLACK);
                customViewCallback = callback;

                ccwb_common_web_view.setVisibility(View.VISIBLE);
                ccwb_news_video_layout.setVisibility(View.VISIBLE);
                ccwb_news_video_layout.addView(videoView);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().setTheme(R.style.MainTheme);
            }
        }


        // Reverses onShowCustomView: tells the WebView the view is gone, clears the saved state
        // and removes the video view.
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
            // The window reset below runs even when no video view was showing, so every call ends
            // in portrait, not fullscreen and under AppTheme.
            getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));// 背景为黑色
            getActivity().getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setTheme(R.style.AppTheme);

        }


        // Runs for every load, including reloads and pull-down refreshes.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The threshold is exclusive: at 80 the spinner and overlay stay, and at 81 or more
            // both are cleared.
            if(newProgress > 80){
                ccwb_common_refresh.finishRefreshing();
                common_layout_load.setVisibility(View.GONE);
            }
        }

        // Offers the device's image pickers, plus the camera when one exists. Returning true tells
        // the WebView that filePathCallback will be answered later in onActivityResult.
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // An earlier unanswered request gets null, so the page that was waiting learns that
            // nothing was chosen before the new callback replaces it.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera intent is kept only if some activity can handle image capture.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // createImageFile returns a File even when creating it on disk fails, so
                    // photoFile stays null only if it throws an unchecked exception.
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (Exception ex) {
                    // Error occurred while creating the File
                    Log.e("WebViewSetting", "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The "file:" prefix makes Uri.parse later give a file-scheme URI; for
                    // example, "/storage/x/tmp.png" becomes "file:/storage/x/tmp.png".
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    System.out.println(mCameraPhotoPath);
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
                System.out.println(takePictureIntent);
            } else {
                intentArray = new Intent[0];
            }

            // The chooser lists the gallery intent plus the camera as an extra initial option; the
            // camera option is missing when intentArray is empty.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult with INPUT_FILE_REQUEST_CODE.
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            return true;
        }

        // Not an override, because this entry point is not part of the public WebChromeClient API;
        // older WebView versions call it by name for single-file inputs.
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(
                    Intent.createChooser(i, "Image Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        // Shows page alerts as a native dialog. OK confirms, and back or a touch outside cancels,
        // so the script waiting on the alert always resumes.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            try {
                AlertDialog.Builder b2 = new AlertDialog.Builder(getActivity())
                        .setTitle("系统提示")
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        result.confirm();

                                    }
                                });
                // Cancelable, so the cancel listener below is the path for a dismissal without OK.
                b2.setCancelable(true);
                b2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b2.create();
                b2.show();
            }catch (Exception e){
                e.printStackTrace();
                // If the dialog cannot be built or shown, for example when detached, the alert is
                // cancelled so the page script does not stay blocked.
                result.cancel();
            }

            return true;
        }


        // Copies page console output into XLog; the default handling still runs.
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            XLog.e("打印信息:"+consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

    };


    /**
     * Methods here that only call super keep WebView's default behaviour. Only link routing, HTTP
     * error logging and history logging add anything.
     */
    private WebViewClient webViewClient = new WebViewClient() {


        // Always returns true, so the WebView never follows a link by itself and every navigation
        // goes through one of the routes below.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // mailto, geo and tel links are handed to the system with ACTION_VIEW.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {

                // 判断跳转类型
                if(WEBVIEW_WINDOWS_TYPE.equals("true")){
                    // 原页面跳转
                    String nowurl = XutilsManage.getCommonURL(getActivity(), url);
                    // When the page has set the window type to "true", every other link is
                    // rewritten with getCommonURL and loaded in this WebView.
                    ccwb_common_web_view.loadUrl(nowurl);
                }else if(url.contains("cw_redirect=true")){
                    // 有新的链接出现
                    String nowurl = XutilsManage.getCommonURL(getActivity(), url);
                    ccwb_common_web_view.loadUrl(nowurl);
                }else{
                    IntentToActivity.doIntentToActivity(null, getActivity(), url);
                }
            }
            // Returning true cancels the WebView's own navigation in every branch above.
            return true;
        }



        // Both error overloads only defer to the default, so load failures do not show
        // ccwb_common_fail_layout here.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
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
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        // HTTP errors are only logged; the page stays as the WebView renders it.
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            XLog.e("错误信息:"+errorResponse.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        // Logs each history update, including whether it came from a reload.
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
     * Adds the app with id app_id to the user's list. If the local SubDao table already has that
     * subId, only a warning is shown. Otherwise a POST sends the id, the admin flag and the city
     * from shared preferences, and a successful reply is saved locally and broadcast.
     */
    private void addApp(final String app_id) {
        try {
            // findFirst returns null when no row matches, which leads to the server request.
            SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", app_id).findFirst();
            if (sd != null) {
                Snacky.builder().setActivty(getActivity())
                        .setText("应用号已存在，请不要重复添加")
                        .error()
                        .show();
            } else {
                // 数据库里面没有改应用号
                String url = "http://app.example/api/AppApi/addUserApp.html";
                // XutilsManage builds the request for this address with this activity's context.
                RequestParams params = XutilsManage.configRequestParams(url, null, getActivity());
                params.addBodyParameter("cw_app_id", app_id);
                params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(getActivity(),"ccwb_v5_isadmin"));
                params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(getActivity(), "city"));
                XLog.e(params);
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        XLog.json(result);
                        try {
                            RecommendEntity recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);
                            // Success is a string compared with "true"; any other value shows the
                            // server message as a warning.
                            if (recommendEntity.getSuccess().equals("true")) {
                                Snacky.builder().setActivty(getActivity())
                                        .setText(recommendEntity.getMsg())
                                        .success()
                                        .show();
                                SubDao subDao = new SubDao();
                                // Every stored field comes from the first entry of getAppList. An
                                // empty list throws here, the outer catch logs it and nothing is
                                // saved.
                                subDao.setPicPath(recommendEntity.getAppList().get(0).getLogo_pic_path());
                                subDao.setSubId(recommendEntity.getAppList().get(0).getId());
                                subDao.setName(recommendEntity.getAppList().get(0).getName());
                                subDao.setUrl(recommendEntity.getAppList().get(0).getUrl());
                                // The new row is placed after the current rows; for example, 5
                                // saved rows give sort index 6. If reading the table throws, the
                                // server's sort_index parsed as an int is used.
                                int sort_index;
                                try {
                                    List<SubDao> list = XutilsManage.getDbManager().findAll(SubDao.class);
                                    sort_index = list.size() + 1;
                                }catch (Exception e){
                                    sort_index = Integer.parseInt(recommendEntity.getAppList().get(0).getSort_index());
                                }
                                subDao.setSortIndex(sort_index);
                                subDao.setIsSystem("false");
                                subDao.setType(recommendEntity.getAppList().get(0).getType());
                                // The row is saved before the broadcast, so receivers handling the
                                // "add" action can already read it.
                                XutilsManage.getDbManager().save(subDao);
                                Intent intent = new Intent();
                                intent.setAction("cn.torvenia.app.ui.opapp");
                                intent.putExtra("action", "add");
                                intent.putExtra("ccwb_v5_cw_app_id", subDao.getSubId());
                                getActivity().sendBroadcast(intent);
                            } else {
                                Snacky.builder().setActivty(getActivity())
                                        .setText(recommendEntity.getMsg())
                                        .warning()
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.e(e.toString());
                        }
                    }


                    // Any network or callback failure shows one generic message.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        XLog.e(ex.getMessage());
                        Snacky.builder().setActivty(getActivity())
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
     * 下拉刷新
     */
    public void setOnRefresh() {
        // Waits 100 ms, then sends message 1 so handlerRefresh loads the start address; each call
        // queues its own load.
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
     * Uses a fixed file name, tmp.png, in the external storage root, so each camera capture reuses
     * and overwrites the same file.
     */
    @SuppressLint("SdCardPath")
    private File createImageFile() {
        // mCameraPhotoPath is set to the plain absolute path here, and onShowFileChooser then
        // replaces it with the "file:" form.
        File imageFile = new File( Environment.getExternalStorageDirectory()+"/", "tmp.png");
        mCameraPhotoPath = imageFile.getAbsolutePath();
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
     * Value 2 differs from INPUT_FILE_REQUEST_CODE (1), so onActivityResult can tell the
     * single-file and multi-file chooser paths apart.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;

    /**
     * Shared by every CwFileUploadUtil that FileReceiver creates, whatever the file type.
     */
    private CwFileUploadCallBack cwFileUploadCallBack = new CwFileUploadCallBack() {
        @Override
        public void uploadSuccess(String file_path, String json, String type) {
            // The JSON is placed unquoted inside a javascript: URL calling openAppImageCallback,
            // so it must be a valid script expression such as an object literal. Upload errors
            // send nothing back to the page.
            ccwb_common_web_view.loadUrl("javascript:openAppImageCallback(" + json + ");");
        }

        @Override
        public void uploadError(String msg, String json, String type) {

        }
    };

    /**
     * Registers FileReceiver for the file action, which endAppRecordCallBack also sends.
     */
    private void fileAddIF() {
        fileReceiver = new FileReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.torvenia.app.ui.file");
        // Passing APP_BROADCAST means only senders holding that permission are delivered to this
        // receiver; the same applies to the two receivers below.
        getActivity().registerReceiver(fileReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
    }

    private void otherLoginIF() {
        otherReceiver = new OtherReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.torvenia.app.ui.login");
        getActivity().registerReceiver(otherReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
    }

    private void payResultIF() {
        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.torvenia.app.ui.payresult");
        getActivity().registerReceiver(payResultReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * JavaScript is turned off while the fragment is not visible; onResume turns it back on.
     */
    @Override
    public void onStop() {
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(false);
        super.onStop();
    }

    // 接收广播-文件
    private class FileReceiver extends BroadcastReceiver {

        /**
         * Starts an upload for the broadcast file, chosen by file_type.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.file")) {
                String file_type = intent.getStringExtra("file_type");
                String file_path = intent.getStringExtra("file_path");
                String second = intent.getStringExtra("file_second");

                // An empty path shows an error and starts no upload.
                if(file_path.length() == 0){
                    Snacky.builder().setActivty(getActivity())
                            .setText("添加异常，请稍候再试")
                            .error()
                            .show();
                }else{
                    // A new upload helper is made for each broadcast, and all of them report
                    // through cwFileUploadCallBack.
                    CwFileUploadUtil cwFileUploadUtil = new CwFileUploadUtil(getActivity(),cwFileUploadCallBack);
                    if (file_type.equals("video")) {
                        cwFileUploadUtil.doVideoFileUpload(file_path);
                    } else if(file_type.equals("sound")){
                        // A sound upload also carries its duration, as a one-element array holding
                        // the file_second extra.
                        cwFileUploadUtil.doSoundFileUpload(file_path,new String[]{second});
                    }else if(file_type.equals("image")){
                        cwFileUploadUtil.doImageFileUpload(file_path);
                    }
                    else {
                        cwFileUploadUtil.doFileUpload(file_path);
                    }
                }
            }
        }
    }

    // 接收广播-登录
    private class OtherReceiver extends BroadcastReceiver {

        /**
         * Reloads the current page on a login broadcast, so it picks up the new session.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.login")) {
                String login_action = intent.getStringExtra("action");
                XLog.e("token:"+login_action);
                // Both branches reload, so any action value, login or otherwise, refreshes the
                // page.
                if("login".equals(login_action)){
                    ccwb_common_web_view.reload();
                }else{
                    ccwb_common_web_view.reload();
                }

            }
        }
    }

    // 接收广播-支付回调
    private class PayResultReceiver extends BroadcastReceiver {

        /**
         * Loads the URL carried by the payment result broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.payresult")) {
                String pay_result = intent.getStringExtra("cw_pay_result");
                // Both outcomes load the url extra; cw_pay_result only selects a branch, so that
                // URL must reflect the result.
                if(pay_result.equals("true")){
                    String pay_url = intent.getStringExtra("url");
                    ccwb_common_web_view.loadUrl(pay_url);
                }else{
                    String pay_url = intent.getStringExtra("url");
                    ccwb_common_web_view.loadUrl(pay_url);
                }
            }
        }
    }

    /**
     * Completes whichever file-chooser callback matches the request code and clears it, so the
     * next chooser can be answered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Single-file path: without a pending mUploadMessage there is nothing to answer, so the
        // result is dropped.
        if(requestCode==FILECHOOSER_RESULTCODE){
            if (null == mUploadMessage)
                return;
            // A cancelled result or a missing intent gives null, which tells the page that nothing
            // was chosen.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();

            if(result==null){
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            }else {
                String path = ImageFilePath.getPath(getActivity(), result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            // Multi-file path: results stays null unless the result is RESULT_OK, and null is
            // passed on as "nothing chosen".
            Uri[] results = null;

            // 检查结果是否OK
            if (resultCode == Activity.RESULT_OK) {
                // 如果没有数据，它使用相机图片捕获的URI
                if (intent == null || intent.getDataString() == null) {
                    // A camera capture written through EXTRA_OUTPUT returns no data, so the
                    // "file:" path saved in onShowFileChooser is used instead.
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    // 否则，它使用返回的意图数据
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The callback is answered and then cleared, so the next onShowFileChooser does not
            // answer it again with null.
            mFilePathCallback.onReceiveValue(results);

            mFilePathCallback = null;
        } else {
            // Results for other request codes go to the default Fragment handling.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


}
