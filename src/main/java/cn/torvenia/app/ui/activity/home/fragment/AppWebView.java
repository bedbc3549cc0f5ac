/*
 * Embeds a web app page in a host FragmentActivity and connects it to native features. getView
 * builds the view once: it wires the WebView to a chrome client, a URL-routing WebViewClient and a
 * JavaScript bridge exposed as "Android". It then schedules the first load through the refresh
 * handler and registers four broadcast receivers. Page script drives native actions such as
 * recording, pull-to-refresh, the title bar and in-place navigation through the callback object,
 * and upload results return to the page by calling openAppImageCallback. The host must forward
 * onActivityResult, onStop, onResume and onDestroy, and onDestroy destroys the WebView and
 * unregisters the receivers.
 */
package cn.torvenia.app.ui.activity.home.fragment;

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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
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

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.SubDao;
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
 * 功能：Web应用主界
 */
public class AppWebView {

    /**
     * 上下文
     */
    private FragmentActivity activity;
    /**
     * Created in initView around javaScriptCallBack and added to the page as the "Android" object,
     * so its methods are the entry points page script calls into.
     */
    private JavaScriptManage javaScriptManage;
    /**
     * Root of the inflated layout; it stays null until the first getView call, which is how
     * getView knows whether initView has already run.
     */
    private View view;
    /**
     * Starts as the constructor URL and is replaced in initView by XutilsManage.getCommonURL's
     * result; the refresh handler and RefreshReceiver both load this rewritten value.
     */
    private String cw_app_url = "";
    private String cw_app_id = "";
    private FrameLayout ccwb_common_title_bar_layout;
    private WebView ccwb_common_web_view;
    private FrameLayout common_layout_load;
    /**
     * String flag set by page script through setWebviewWindows. Only the exact value "true" makes
     * shouldOverrideUrlLoading keep every link inside this WebView; any other value, including
     * "TRUE", keeps the default routing.
     */
    private String WEBVIEW_WINDOWS_TYPE = "false";
    private TwinklingRefreshLayout ccwb_common_refresh;
    private FrameLayout ccwb_common_fail_layout;
    /**
     * Container that receives the full-screen video view handed over by onShowCustomView.
     */
    private FrameLayout ccwb_news_video_layout;
    /**
     * 注册广播接收者
     */
    private FileReceiver fileReceiver;
    /**
     * The receivers are kept in fields so onDestroy can unregister the same instances that
     * initView registered.
     */
    private OtherReceiver otherReceiver;
    private PayResultReceiver payResultReceiver;
    private RefreshReceiver refreshReceiver;

    //上传文件集合回调
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Single-Uri callback from the older openFileChooser path; onActivityResult answers it for
     * FILECHOOSER_RESULTCODE and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * The two request codes tell onActivityResult which chooser flow a result belongs to: 1 for
     * onShowFileChooser, 2 for openFileChooser.
     */
    public final static int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * createImageFile sets this to a plain absolute path, and onShowFileChooser then prefixes it
     * with "file:"; onActivityResult parses it as the result when the camera returns no data.
     */
    private String mCameraPhotoPath;

    /**
     * A pull-down reloads cw_app_url through setOnRefresh rather than calling WebView.reload, so
     * the page restarts at the base URL even after in-page navigation.
     */
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
            setOnRefresh();
        }
    };
    /**
     * False until page script enables it; initView applies this value, so pull-to-refresh starts
     * disabled.
     */
    private boolean canRefresh = false;
    //定义JavaScript回调变量
    private JavaScriptCallBackBase javaScriptCallBack = new JavaScriptCallBackBase() {

        @Override
        public void cwHeadBarConfig(String json) {

        }

        @Override
        public void setCanRefresh(boolean tag) {
            // The flag is stored and pushed to the refresh layout at once, so the change takes
            // effect without rebuilding the view.
            canRefresh = tag;
            ccwb_common_refresh.setEnableRefresh(canRefresh);
        }

        @Override
        public void commonBack(Activity activity) {
            // Walks WebView history first and finishes the given activity only when no back entry
            // remains, so a back press inside a multi-page web app returns to the previous page.
            if (ccwb_common_web_view.canGoBack()) {
                ccwb_common_web_view.goBack();
            } else {
                activity.finish();
            }
        }

        @Override
        public void autoRefresh() {
            // Starting the refresh animation fires refreshListenerAdapter, which reloads the base
            // URL through setOnRefresh.
            ccwb_common_refresh.startRefresh();
        }

        @Override
        public void setHeadBarVisible(boolean visible) {
            // Bridge calls from page script arrive on a WebView background thread, and views may
            // only be changed on the main thread, so both branches post the visibility change
            // through runOnUiThread.
            try {
                if (visible) {
                    AppWebView.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    AppWebView.this.activity.runOnUiThread(new Runnable() {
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
            XLog.e("type:" + type);
        }

        @Override
        public void fileUploadError(String json, String type) {

        }

        // Sample rate in Hz handed to MP3Recorder for each new recording.
        private int mp3Rate = 8000;//录音的采样率
        // Holds the current recording so endAppRecordCallBack can stop it and read its second
        // count.
        private MP3Recorder mp3recorder;
        // File name chosen at start; the end callback rebuilds the same path from it for the
        // broadcast.
        private String soundTime = "";

        @Override
        public void startAppRecordCallBack() {
            XLog.e("录音开始了");
            // A recording already in progress is stopped before a new one starts, so a second
            // start call does not leave the earlier recorder running.
            if (mp3recorder != null) {
                mp3recorder.stop();
            }
            // The pattern yields a 14-digit timestamp plus ".mp3"; two starts within the same
            // second produce the same name.
            soundTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";
            mp3recorder = new MP3Recorder("/mnt/sdcard/ccwb/audio/" + soundTime, mp3Rate);
            mp3recorder.start();
        }

        @Override
        public void endAppRecordCallBack() {
            XLog.e("录音结束调用");
            // Stops the recorder and broadcasts the "cn.torvenia.app.ui.file" action with type
            // "sound", the length in seconds and the path; this object's FileReceiver picks it up
            // and uploads through doSoundFileUpload, whose success calls openAppImageCallback in
            // the page.
            if (mp3recorder != null) {
                XLog.e("录音结束调用-----mp3recorder 关闭");
                try {
                    mp3recorder.stop();
                    XLog.e("文件路径" + "/mnt/sdcard/ccwb/audio/" + soundTime);
                    XLog.e("录音时间" + mp3recorder.second);
                    Intent intent = new Intent();
                    intent.setAction("cn.torvenia.app.ui.file");
                    intent.putExtra("file_type", "sound");
                    intent.putExtra("file_second", "" + mp3recorder.second);
                    intent.putExtra("file_path", "/mnt/sdcard/ccwb/audio/" + soundTime);
                    activity.sendBroadcast(intent);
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
            // ScanTools.scanCode is given the WebView itself rather than the pic argument, and the
            // decoded text is shown in a Snacky message using the error style.
            ScanTools.scanCode(ccwb_common_web_view, new ScanTools.ScanCall() {
                @Override
                public void getCode(String msg) {
                    Snacky.builder().setActivty(activity).setText(msg).error().show();
                }
            });
        }

        @Override
        public void setWebviewWindows(String type) {
            // The raw string is stored; only shouldOverrideUrlLoading reads it, on each later
            // navigation.
            WEBVIEW_WINDOWS_TYPE = type;
        }


    };

    //定义UI操作句柄
    private Handler handlerRefresh = new Handler() {
        /**
         * 在handleMessage方法中定义消息要执行的业务，也就是做什么事情
         */
        @Override
        public void handleMessage(Message msg) {//在这里,Message就是handler处理的消息
            // Message 1 loads the base URL; any other what value is ignored.
            switch (msg.what) {
                case 1:
                    ccwb_common_web_view.loadUrl(cw_app_url);
                    break;
                default:
                    break;
            }
        }

    };
    //Web chrome 设定
    private WebChromeClient webChromeClient = new WebChromeClient() {
        // Non-null while a full-screen custom view is showing; onShowCustomView uses it as the
        // "already showing" marker.
        private CustomViewCallback customViewCallback;
        private View videoView;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a custom view is already up, the new one is dismissed through its own callback,
            // so at most one full-screen view is shown at a time.
            if (customViewCallback != null) {
                callback.onCustomViewHidden();
                return;
            }
            webChromeClient = this;
            videoView = view;
            videoView.setBackgroundColor(Color.BLACK);
            customViewCallback = callback;
            ccwb_common_web_view.setVisibility(View.VISIBLE);
            ccwb_news_video_layout.setVisibility(View.VISIBLE);
            ccwb_news_video_layout.addView(videoView);
            // Video playback switches to landscape, full-screen and MainTheme; onHideCustomView
            // reverses each of these.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  //设置横屏
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setTheme(R.style.MainTheme);

        }

        @Override
        public void onHideCustomView() {
            // The callback and video view are released only if a video was showing, but the window
            // reset below runs either way: black background, portrait, full-screen flag cleared
            // and AppTheme.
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
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            activity.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setTheme(R.style.AppTheme);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) { //输出当前加载进度
            // Once progress passes 80, for example at 81 or 100, the refresh spinner stops and the
            // loading cover is hidden; at 80 or below both stay. Later progress calls repeat this
            // harmlessly.
            if (newProgress > 80) {
                ccwb_common_refresh.finishRefreshing();
                common_layout_load.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A pending callback from an earlier chooser is answered with null first, so that page
            // request completes before the new callback replaces it.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only when some app can handle image capture.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // createImageFile returns a File object even when creating it on disk fails,
                    // so photoFile stays null only if that call throws.
                    photoFile = createImageFile();
                    // At this point mCameraPhotoPath holds the plain absolute path set inside
                    // createImageFile; the "file:" prefix is added only below.
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (Exception ex) {
                    // Error occurred while creating the File
                    Log.e("WebViewSetting", "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The "file:" prefix makes Uri.parse in onActivityResult produce a file-scheme
                    // Uri; a path ending in /tmp.png becomes "file:" followed by that same path.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    System.out.println(mCameraPhotoPath);
                } else {
                    takePictureIntent = null;
                }
            }

            // The gallery intent is the chooser's main target and is limited to image types.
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

            // The chooser lists content pickers for the gallery intent and adds the camera as an
            // extra initial option; with no camera the array is empty and only pickers appear.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // The result comes back through the host activity, which must pass it to this class's
            // onActivityResult; returning true tells WebView that the callback will be answered.
            activity.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            return true;
        }

        /**
         * 旧版 WebView 的文件选择回调
         *
         * @param uploadMsg
         * @param acceptType
         * @param capture
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Older WebView path: images only, with the result delivered under
            // FILECHOOSER_RESULTCODE.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // Shows a native dialog instead of WebView's own. OK confirms and cancelling cancels;
            // if building or showing the dialog throws, the result is cancelled so page script is
            // not left waiting. Returning true tells WebView the alert has been handled.
            try {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity).
                        setTitle("系统提示").
                        setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //JsAlert回调结果方法，调用该方法后js代码才会继续执行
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
            // Page console output goes to XLog, then default handling continues.
            XLog.e("打印信息:" + consoleMessage.message());

            return super.onConsoleMessage(consoleMessage);
        }
    };
    //客户端配置
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto, geo and tel links are handed to the system through ACTION_VIEW instead of
            // loading in the WebView.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } else {
                // In "true" window mode, every other link is rewritten by getCommonURL and loaded
                // in place. Otherwise only URLs containing cw_redirect=true load in place, and all
                // others go to IntentToActivity. Every branch returns true, so WebView never loads
                // the original link itself.
                if (WEBVIEW_WINDOWS_TYPE.equals("true")) {
                    String nowurl = XutilsManage.getCommonURL(activity, url);
                    ccwb_common_web_view.loadUrl(nowurl);
                } else {
                    if (url.contains("cw_redirect=true")) {
                        String nowurl = XutilsManage.getCommonURL(activity, url);
                        ccwb_common_web_view.loadUrl(nowurl);
                    } else {
                        IntentToActivity.doIntentToActivity(null, activity, url);
                    }
                }
            }
            return true;
        }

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

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error responses for any resource are logged before default handling.
            XLog.e("错误信息:" + errorResponse.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Each history update is logged with its reload flag.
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
    //上传文件回调
    private CwFileUploadCallBack cwFileUploadCallBack = new CwFileUploadCallBack() {
        @Override
        public void uploadSuccess(String file_path, String json, String type) {
            // The json text is placed into the call without quoting, so it must already be a valid
            // JavaScript expression; for example {"a":1} becomes
            // javascript:openAppImageCallback({"a":1});
            ccwb_common_web_view.loadUrl("javascript:openAppImageCallback(" + json + ");");
        }

        @Override
        public void uploadError(String msg, String json, String type) {
        }
    };

    /**
     * Only stores the arguments; inflation, WebView setup, the first load and receiver
     * registration wait until getView.
     */
    public AppWebView(FragmentActivity activity, String id, String url) {
        this.activity = activity;
        cw_app_url = url;
        cw_app_id = id;
    }

    /**
     * The first call performs full initialization, so onStop, onResume, onActivityResult and
     * onDestroy, which use the WebView field, depend on getView having run.
     */
    public View getView() {
        if (view == null) {
            initView();
        }
        return view;
    }

    private void initView() {
        // Inflated without a parent; the caller decides where the returned view is attached.
        view = activity.getLayoutInflater().inflate(R.layout.ccwb_common_web_layout, null);
        // The URL is rewritten once here, and every later load of cw_app_url uses the rewritten
        // value.
        cw_app_url = XutilsManage.getCommonURL(activity, cw_app_url);

        ccwb_common_web_view = (WebView) view.findViewById(R.id.ccwb_common_web_view);
        ccwb_common_refresh = (TwinklingRefreshLayout) view.findViewById(R.id.ccwb_common_refresh);
        ccwb_common_title_bar_layout = (FrameLayout) view.findViewById(R.id.ccwb_common_title_bar_layout);
        common_layout_load = (FrameLayout) view.findViewById(R.id.common_layout_load);
        ccwb_common_fail_layout = (FrameLayout) view.findViewById(R.id.ccwb_common_fail_layout);
        ccwb_news_video_layout = (FrameLayout) view.findViewById(R.id.ccwb_news_video_layout);
        // The title bar stays hidden until page script calls setHeadBarVisible(true).
        ccwb_common_title_bar_layout.setVisibility(View.GONE);

        final ProgressLayout headView = new ProgressLayout(activity);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        ccwb_common_refresh.setHeaderView(headView);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setEnableRefresh(canRefresh);
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setFloatRefresh(true);
        ccwb_common_refresh.setOverScrollRefreshShow(true);
        ccwb_common_refresh.setOverScrollTopShow(true);
        // The bridge gets the activity twice plus the WebView id and the callback object, which
        // carries all page-driven native actions in this class.
        javaScriptManage = new JavaScriptManage(activity, activity, R.id.ccwb_common_web_view, javaScriptCallBack);
        ccwb_common_web_view.setWebViewClient(webViewClient);
        ccwb_common_web_view.setWebChromeClient(webChromeClient);
        // "Android" is the global name page script uses to reach JavaScriptManage.
        ccwb_common_web_view.addJavascriptInterface(javaScriptManage, "Android");
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);
        // SystemUtils derives the user agent from WebView's default string.
        String ua = SystemUtils.setWebViewUserAgent(ccwb_common_web_view.getSettings().getUserAgentString());
        XLog.e("UA:" + ua);
        ccwb_common_web_view.getSettings().setUserAgentString(ua);
        ccwb_common_web_view.getSettings().setUseWideViewPort(true);
        ccwb_common_web_view.getSettings().setLoadWithOverviewMode(true);
        ccwb_common_web_view.getSettings().setSupportZoom(true);
        ccwb_common_web_view.getSettings().setBuiltInZoomControls(false);
        ccwb_common_web_view.getSettings().setDisplayZoomControls(false);
        // The cache mode makes page loads skip the HTTP cache.
        ccwb_common_web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ccwb_common_web_view.getSettings().setAppCacheEnabled(false);
        ccwb_common_web_view.getSettings().setDomStorageEnabled(true);

        // 最大容量
        ccwb_common_web_view.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

        // 设置    可以访问文件
        ccwb_common_web_view.getSettings().setAllowFileAccess(true);

        // 添加Cache 接口
        ccwb_common_web_view.getSettings().setAppCacheEnabled(true);
        // The setAppCacheEnabled(true) just above overrides the earlier false, so the app cache
        // ends up enabled and stored under this path.
        ccwb_common_web_view.getSettings().setAppCachePath("/mnt/sdcard/ccwb/DB/");
        ccwb_common_web_view.getSettings().setAllowContentAccess(true);
        // Returning true consumes long presses, so WebView's own long-press handling, such as text
        // selection, does not run.
        ccwb_common_web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // The loading cover stays visible until onProgressChanged sees progress above 80.
        common_layout_load.setVisibility(View.VISIBLE);
        // The first load goes through the same delayed handler path as a pull-to-refresh.
        setOnRefresh();


        XLog.e(cw_app_url);
        //==================================注册广播
        RefreshIF();
        // Each receiver is registered with APP_BROADCAST as its required permission, so only
        // senders holding that permission reach it; all four are released in onDestroy.
        fileAddIF();
        otherLoginIF();
        payResultIF();
    }

    /**
     * 生命周期结束方法
     */
    public void onDestroy() {
        // Each unregister sits in its own try, so one that throws, for example for a receiver
        // already unregistered, does not stop the remaining ones.
        ccwb_common_web_view.destroy();
        try {
            activity.unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            activity.unregisterReceiver(fileReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            activity.unregisterReceiver(otherReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            activity.unregisterReceiver(payResultReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a local SubDao with this subId. If one exists, it shows a duplicate message and
     * sends nothing; otherwise it posts the id, the admin flag and the city from shared
     * preferences to the server.
     */
    private void addApp(String id) {
        try {
            SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", id).findFirst();
            if (sd != null) {
                Snacky.builder().setActivty(activity).setText("应用号已存在，请不要重复添加").error().show();
            } else {
                String url = "http://api.example/api/AppApi/addUserApp.html";
                RequestParams params = XutilsManage.configRequestParams(url, null, activity);
                params.addBodyParameter("cw_app_id", id);
                params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
                params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(activity, "city"));
                XLog.e(params);
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        XLog.json(result);
                        try {
                            RecommendEntity recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);
                            // On a "true" success the first app in the returned list is saved as a
                            // non-system subscription and announced by broadcast.
                            if (recommendEntity.getSuccess().equals("true")) {
                                Snacky.builder().setActivty(activity).setText(recommendEntity.getMsg()).success().show();
                                SubDao subDao = new SubDao();
                                subDao.setPicPath(recommendEntity.getAppList().get(0).getLogo_pic_path());
                                subDao.setSubId(recommendEntity.getAppList().get(0).getId());
                                subDao.setName(recommendEntity.getAppList().get(0).getName());
                                subDao.setUrl(recommendEntity.getAppList().get(0).getUrl());
                                // The new entry is placed after the saved ones: with 3 already
                                // stored, sort_index becomes 4. The server's sort_index is used
                                // only if the database query throws.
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
                                intent.setAction("cn.torvenia.app.ui.opapp");
                                intent.putExtra("action", "add");
                                intent.putExtra("ccwb_v5_cw_app_id", subDao.getSubId());
                                // Other screens listening for the "opapp" action receive "add"
                                // with the new app id.
                                activity.sendBroadcast(intent);

                            } else {
                                Snacky.builder().setActivty(activity).setText(recommendEntity.getMsg()).warning().show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.e(e.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network failure is logged and reported to the user.
                        XLog.e(ex.getMessage());
                        Snacky.builder().setActivty(activity).setText("无法链接到服务器，请稍后再试").error().show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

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
     * Posts a Runnable that runs after 100 ms and sends message 1, so the load happens on the
     * thread whose looper handlerRefresh was created on.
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
     * 创建拍照用的临时图片文件
     *
     * @return
     */
    @SuppressLint("SdCardPath")
    private File createImageFile() {
        // The file is always tmp.png in the external storage root, so each capture reuses and
        // overwrites the previous photo file.
        File imageFile = new File(Environment.getExternalStorageDirectory() + "/", "tmp.png");
        mCameraPhotoPath = imageFile.getAbsolutePath();
        // A failure from createNewFile is only logged, and the File object is still returned.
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
     * Registers FileReceiver for upload requests such as the recording broadcast from
     * endAppRecordCallBack.
     */
    private void fileAddIF() {
        fileReceiver = new FileReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.torvenia.app.ui.file");
        activity.registerReceiver(fileReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * Registers OtherReceiver for login change broadcasts.
     */
    private void otherLoginIF() {
        otherReceiver = new OtherReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.torvenia.app.ui.login");
        activity.registerReceiver(otherReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * Registers PayResultReceiver for payment result broadcasts.
     */
    private void payResultIF() {
        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.torvenia.app.ui.payresult");
        activity.registerReceiver(payResultReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * Registers RefreshReceiver for external reload requests.
     */
    private void RefreshIF() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.torvenia.app.ui.refresh");
        activity.registerReceiver(refreshReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
    }

    public void onStop() {
        // JavaScript is turned off while stopped, and onResume turns it back on, so the two calls
        // must be paired by the host.
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(false);
    }

    public void onResume() {
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                String path = ImageFilePath.getPath(activity, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {

            // For the newer path, an OK result without a data string means the camera wrote to
            // EXTRA_OUTPUT, so the stored photo path is used; otherwise the picked content Uri is
            // used. Any non-OK result gives null.
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null || intent.getDataString() == null) {
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            mFilePathCallback.onReceiveValue(results);
            // Clearing the callback lets onShowFileChooser tell whether a request is still
            // waiting.
            mFilePathCallback = null;
        }
    }

    /**
     * 广播集合
     */
    private class FileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.file")) {
                String file_type = intent.getStringExtra("file_type");
                String file_path = intent.getStringExtra("file_path");
                String second = intent.getStringExtra("file_second");
                // An empty path shows an error and uploads nothing.
                if (file_path.length() == 0) {
                    Snacky.builder().setActivty(activity).setText("添加异常，请稍候再试").error().show();
                } else {
                    CwFileUploadUtil cwFileUploadUtil = new CwFileUploadUtil(activity, cwFileUploadCallBack);
                    // Dispatches by file_type: video, sound with its seconds passed as a
                    // one-element array, image, or a generic upload for anything else; every
                    // upload reports back through cwFileUploadCallBack.
                    if (file_type.equals("video")) {
                        cwFileUploadUtil.doVideoFileUpload(file_path);
                    } else {
                        if (file_type.equals("sound")) {
                            cwFileUploadUtil.doSoundFileUpload(file_path, new String[]{second});
                        } else {
                            if (file_type.equals("image")) {
                                cwFileUploadUtil.doImageFileUpload(file_path);
                            } else {
                                cwFileUploadUtil.doFileUpload(file_path);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * 登陆切换
     */
    private class OtherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            // Both "login" and any other action value reload the current page, so it picks up the
            // changed session.
            if (intent.getAction().equals("cn.torvenia.app.ui.login")) {
                String login_action = intent.getStringExtra("action");
                XLog.e("token:" + login_action);
                if (login_action.equals("login")) {
                    ccwb_common_web_view.reload();
                } else {
                    ccwb_common_web_view.reload();
                }
            }
        }
    }

    /**
     * 支付结果
     */
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.payresult")) {
                // Both the "true" and other results load the page given in the url extra.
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

    /**
     * 刷新
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Loads the base URL directly, without the handler's 100 ms delay.
            if (intent.getAction().equals("cn.torvenia.app.ui.refresh")) {
                ccwb_common_web_view.loadUrl(cw_app_url);
            }
        }
    }
}
