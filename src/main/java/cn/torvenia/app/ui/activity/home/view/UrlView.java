/*
 * Embeds a web page in a pull-to-refresh layout and hands it to a host activity as a plain view,
 * built on the first getView call. Page scripts call native code through a bridge object
 * registered as "Android" to toggle refresh and the title bar, record audio, scan QR codes and
 * change link routing. Native code answers by loading URLs or javascript: calls into the page.
 * Four broadcast receivers, registered in initView and unregistered in onDestroy, reload the page,
 * redirect it after payment or start file uploads. The host must forward its lifecycle calls and
 * onActivityResult so file chooser results reach the pending page callback.
 */
package cn.torvenia.app.ui.activity.home.view;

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

public class UrlView {
    private FragmentActivity activity;
    private View view;
    /**
     * Request code for the chooser started by onShowFileChooser; onActivityResult matches it to
     * answer mFilePathCallback.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Set by createImageFile to the bare absolute path, then replaced in onShowFileChooser by the
     * same path with a "file:" prefix; onActivityResult falls back to it when the camera returns
     * no data.
     */
    private String mCameraPhotoPath;
    /**
     * Request code for the chooser started by the single-Uri openFileChooser; onActivityResult
     * matches it to answer mUploadMessage.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * Pending single-file callback from openFileChooser; onActivityResult answers it once,
     * possibly with null, and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser; answered once in onActivityResult, or
     * with null when a newer chooser request replaces it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Only stores the arguments; no view, WebView or receiver exists until getView is first
     * called.
     */
    public UrlView(FragmentActivity activity, String cw_app_id, String cw_app_url) {
        this.activity = activity;
        this.cw_app_id = cw_app_id;
        this.cw_app_url = cw_app_url;
    }

    /**
     * The first call runs initView, which also loads the page and registers the receivers.
     * onPause, onResume, onStop, onDestroy and the receivers all use the WebView, so getView must
     * have been called before any of them.
     */
    public View getView() {
        if (view == null) {
            initView();
        }
        return view;
    }

    private FrameLayout ccwb_common_title_bar_layout;
    private WebView ccwb_common_web_view;
    private TwinklingRefreshLayout ccwb_common_refresh;
    private FrameLayout common_layout_load;
    private FrameLayout ccwb_common_fail_layout;
    private FrameLayout ccwb_news_video_layout;

    /**
     * Replaced in initView by the getCommonURL form of the constructor's URL; pull-to-refresh and
     * the refresh broadcast reload this stored form, not the page currently shown.
     */
    private String cw_app_id = "";
    private String cw_app_url = "";
    /**
     * Kept as a string; only the exact value "true", set from the page through setWebviewWindows,
     * makes every ordinary link load inside this WebView.
     */
    private String WEBVIEW_WINDOWS_TYPE = "false";

    /**
     * 初始化
     */
    private void initView() {
        // Inflated with no parent, so the host is expected to attach the returned view itself.
        view = activity.getLayoutInflater().inflate(R.layout.ccwb_common_web_layout, null);
        ccwb_common_web_view = (WebView) view.findViewById(R.id.ccwb_common_web_view);
        ccwb_common_refresh = (TwinklingRefreshLayout) view.findViewById(R.id.ccwb_common_refresh);
        ccwb_common_title_bar_layout = (FrameLayout) view.findViewById(R.id.ccwb_common_title_bar_layout);
        common_layout_load = (FrameLayout) view.findViewById(R.id.common_layout_load);
        ccwb_common_fail_layout = (FrameLayout) view.findViewById(R.id.ccwb_common_fail_layout);
        ccwb_news_video_layout = (FrameLayout) view.findViewById(R.id.ccwb_news_video_layout);

        // Hidden until the page asks for it through setHeadBarVisible(true).
        ccwb_common_title_bar_layout.setVisibility(View.GONE);
        ProgressLayout headView = new ProgressLayout(activity);
        ccwb_common_refresh.setHeaderView(headView);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        // canRefresh is a field initialiser and has already run, so pull-to-refresh starts
        // disabled until the page enables it through setCanRefresh.
        ccwb_common_refresh.setEnableRefresh(this.canRefresh);
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setOverScrollTopShow(false);
        ccwb_common_refresh.setFloatRefresh(true);
        ccwb_common_refresh.setOverScrollRefreshShow(false);

        // The same callback object receives every bridge call from the page; it is registered
        // under the name "Android" a few lines below, so scripts reach it as window.Android.
        javaScriptManage = new JavaScriptManage(activity, activity, R.id.ccwb_common_web_view, javaScriptCallBack);

        ccwb_common_web_view.setWebViewClient(webViewClient);
        ccwb_common_web_view.setWebChromeClient(webChromeClient);
        ccwb_common_web_view.addJavascriptInterface(javaScriptManage, "Android");

        // JavaScript must stay on for the bridge to work; onStop turns it off and onResume turns
        // it back on.
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);
        ccwb_common_web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ccwb_common_web_view.setHorizontalScrollBarEnabled(false);
        ccwb_common_web_view.setVerticalScrollBarEnabled(false);

        // The user agent is derived from the WebView's default string by SystemUtils, logged, and
        // written back before the first load so the server sees it on every request.
        String ua = SystemUtils.setWebViewUserAgent(ccwb_common_web_view.getSettings().getUserAgentString());
        XLog.e("UA:" + ua);
        ccwb_common_web_view.getSettings().setUserAgentString(ua);

        ccwb_common_web_view.getSettings().setUseWideViewPort(true);
        ccwb_common_web_view.getSettings().setLoadWithOverviewMode(true);
        ccwb_common_web_view.getSettings().setSupportZoom(true);
        ccwb_common_web_view.getSettings().setBuiltInZoomControls(false);
        ccwb_common_web_view.getSettings().setDisplayZoomControls(false);
        // No HTTP cache is used, so each load and reload goes to the network.
        ccwb_common_web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Settings apply in call order, so the setAppCacheEnabled(true) further down wins and the
        // app cache ends up enabled, capped at 1024 * 1024 * 8 = 8,388,608 bytes.
        ccwb_common_web_view.getSettings().setAppCacheEnabled(false);
        ccwb_common_web_view.getSettings().setDomStorageEnabled(true);
        ccwb_common_web_view.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        ccwb_common_web_view.getSettings().setAppCachePath("/mnt/sdcard/ccwb/DB/");

        ccwb_common_web_view.getSettings().setAllowFileAccess(true);
        ccwb_common_web_view.getSettings().setAppCacheEnabled(true);
        ccwb_common_web_view.getSettings().setAllowContentAccess(true);
        // Returning true consumes every long press, so the WebView's own long-press handling, such
        // as text selection, never starts.
        ccwb_common_web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                return true;
            }
        });

        // The rewritten URL is stored back before loading so later reloads use the same form as
        // the first load.
        cw_app_url = XutilsManage.getCommonURL(activity, cw_app_url);
        ccwb_common_web_view.loadUrl(cw_app_url);
        // Each receiver registered here is unregistered in onDestroy; calling initView twice would
        // register a second set and overwrite the references to the first.
        RefreshIF();
        fileAddIF();
        otherLoginIF();
        payResultIF();
    }

    public void onDestroy() {
        // The WebView is destroyed first; each unregister then runs in its own try so a failure in
        // one, such as a receiver that was never registered, does not skip the rest.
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
     * 视图暂停逻辑
     */
    public void onPause() {
        // Pauses the WebView's page processing; onResume reverses it.
        ccwb_common_web_view.onPause();
    }

    /**
     * 视图恢复逻辑
     */
    public void onResume() {
        // JavaScript is re-enabled here because onStop switches it off.
        ccwb_common_web_view.onResume();
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Empty lifecycle hook kept so the host can forward onRestart uniformly.
     */
    public void onRestart() {
    }


    /**
     * Created and registered in otherLoginIF, unregistered in onDestroy.
     */
    private OtherReceiver otherReceiver;

    /**
     * Handles the login broadcast by reloading the page currently shown; both values of the action
     * extra lead to the same reload.
     */
    private class OtherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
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

    private void otherLoginIF() {
        otherReceiver = new OtherReceiver();
        IntentFilter intentFiler = new IntentFilter();
        intentFiler.addAction("cn.torvenia.app.ui.login");
        // Passing the APP_BROADCAST permission means only senders holding it can deliver this
        // action here.
        activity.registerReceiver(otherReceiver, intentFiler, Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * Created and registered in payResultIF, unregistered in onDestroy.
     */
    private PayResultReceiver payResultReceiver;

    /**
     * Handles the payment result broadcast; success and failure both load the URL carried in the
     * "url" extra into this WebView.
     */
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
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

    /**
     * Registered with the same broadcast permission as the other receivers.
     */
    private void payResultIF() {
        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFiler = new IntentFilter();
        intentFiler.addAction("cn.torvenia.app.ui.payresult");
        activity.registerReceiver(payResultReceiver, intentFiler, Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * Built in initView and exposed to the page as "Android".
     */
    private JavaScriptManage javaScriptManage;

    /**
     * Adds an app entry by id: a local database hit shows an error snackbar and sends nothing,
     * otherwise the id is posted to the server and the returned entry is saved locally.
     */
    private void addApp(String id) {
        try {
            // Looks up the first SubDao row whose subId equals the id.
            SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", id).findFirst();
            if (sd != null) {
                Snacky.builder()
                        .setActivty(activity)
                        .setText("应用号已存在，请不要重复添加")
                        .error()
                        .show();
            } else {
                String url = "http://app.example/api/AppApi/addUserApp.html";
                RequestParams params = XutilsManage.configRequestParams(url, null, activity);
                params.addBodyParameter("cw_app_id", id);
                // Admin flag and city are read from shared preferences and sent as body fields
                // with the id.
                params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
                params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(activity, "city"));
                XLog.e(params);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        XLog.json(result);
                        try {
                            RecommendEntity recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);
                            // Success is signalled by the string "true", not a boolean.
                            if (recommendEntity.getSuccess().equals("true")) {
                                Snacky.builder()
                                        .setActivty(activity)
                                        .setText(recommendEntity.getMsg())
                                        .success()
                                        .show();
                                SubDao subDao = new SubDao();
                                // Only the first entry of the returned app list is used for the
                                // new row.
                                subDao.setPicPath(recommendEntity.getAppList().get(0).getLogo_pic_path());
                                subDao.setSubId(recommendEntity.getAppList().get(0).getId());
                                subDao.setName(recommendEntity.getAppList().get(0).getName());
                                subDao.setUrl(recommendEntity.getAppList().get(0).getUrl());
                                // The sort index places the new row after existing ones, e.g. with
                                // 3 rows saved it becomes 4; if reading the table throws, the
                                // server's sort_index string is parsed instead.
                                int sort_index = 0;
                                try {
                                    List<SubDao> listdao = XutilsManage.getDbManager().findAll(SubDao.class);
                                    sort_index = listdao.size() + 1;
                                } catch (Exception e) {
                                    sort_index = Integer.parseInt(recommendEntity.getAppList().get(0).getSort_index());
                                }
                                subDao.setSortIndex(sort_index);
                                // Marked as not a system entry before saving.
                                subDao.setIsSystem("false");
                                subDao.setType(recommendEntity.getAppList().get(0).getType());
                                XutilsManage.getDbManager().save(subDao);
                                // Announces the added id on the opapp action with "add" so other
                                // listeners can react to the new row.
                                Intent intent = new Intent();
                                intent.setAction("cn.torvenia.app.ui.opapp");
                                intent.putExtra("action", "add");
                                intent.putExtra("ccwb_v5_cw_app_id", subDao.getSubId());
                                activity.sendBroadcast(intent);
                            } else {
                                Snacky.builder()
                                        .setActivty(activity)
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
                        // Network failures show a fixed error snackbar.
                        XLog.e(ex.getMessage());
                        Snacky.builder()
                                .setActivty(activity)
                                .setText("无法链接到服务器，请稍后再试")
                                .error()
                                .show();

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
     * Implements the page's bridge calls; it holds the recorder state used between
     * startAppRecordCallBack and endAppRecordCallBack.
     */
    private JavaScriptCallBackBase javaScriptCallBack = new JavaScriptCallBackBase() {
        private MP3Recorder mp3recorder;
        // Sample rate passed to MP3Recorder.
        private int mp3Rate = 8000;
        // File name of the current recording, set when recording starts and reused to build the
        // path when it ends.
        private String soundTime = "";

        @Override
        public void commonBack(Activity activity) {
            if (ccwb_common_web_view.canGoBack()) {
                ccwb_common_web_view.goBack();
            } else {
                activity.finish();
            }
        }

        @Override
        public void autoRefresh() {
            ccwb_common_refresh.startRefresh();
        }

        @Override
        public void setCanRefresh(boolean canRefresh) {
            // Stored in the outer field as well as applied, so the value persists across later
            // uses of canRefresh.
            UrlView.this.canRefresh = canRefresh;
            ccwb_common_refresh.setEnableRefresh(UrlView.this.canRefresh);
        }

        @Override
        public void setHeadBarVisible(boolean isVisible) {
            try {
                if (isVisible) {
                    // Visibility changes are posted with runOnUiThread so they run on the UI
                    // thread whichever thread invokes this method.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ccwb_common_title_bar_layout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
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
        public void startAppRecordCallBack() {
            XLog.e("录音开始了");
            // Any recording already running is stopped first so only one recorder writes at a
            // time; a stop failure is logged and recording still restarts.
            if (mp3recorder != null) {
                try {
                    mp3recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Name is a 14-digit yyyyMMddHHmmss timestamp plus ".mp3", so two starts in the same
            // second share one file name.
            soundTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp3";
            mp3recorder = new MP3Recorder("/mnt/sdcard/ccwb/audio/" + soundTime, mp3Rate);
            mp3recorder.start();
        }

        @Override
        public void endAppRecordCallBack() {
            XLog.e("录音结束调用");
            // Without a prior start there is no recorder and nothing is sent, only a log line.
            if (mp3recorder != null) {
                XLog.e("录音结束调用-----mp3recorder 关闭");
                try {
                    mp3recorder.stop();
                    XLog.e("文件路径" + "/mnt/sdcard/ccwb/audio/" + soundTime);
                    XLog.e("录音时间" + mp3recorder.second);
                    // The finished recording is announced on the file action with type "sound",
                    // its length in seconds and its path; FileReceiver in this class picks it up
                    // and uploads it.
                    Intent intent = new Intent();
                    intent.setAction("cn.torvenia.app.ui.file");
                    intent.putExtra("file_type", "sound");
                    intent.putExtra("file_second", mp3recorder.second + "");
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
        public void fileUploadFinish(String filePath, String Type) {
            XLog.e("type:" + Type);
        }

        @Override
        public void fileUploadError(String message, String Type) {

        }

        @Override
        public void imageQRCode(String msg) {
            // Scans the WebView's contents for a QR code and shows the decoded text in a snackbar.
            ScanTools.scanCode(ccwb_common_web_view, new ScanTools.ScanCall() {
                @Override
                public void getCode(String result) {
                    Snacky.builder()
                            .setActivty(activity)
                            .setText(result)
                            .error()
                            .show();
                }
            });
        }

        @Override
        public void setWebviewWindows(String WINDOWS_TYPE) {
            // Stored as given; shouldOverrideUrlLoading compares it to "true" on every link.
            WEBVIEW_WINDOWS_TYPE = WINDOWS_TYPE;
        }

        @Override
        public void cwHeadBarConfig(String headBarConfig) {
        }
    };

    /**
     * A pull gesture triggers setOnRefresh; the spinner is stopped later by onProgressChanged.
     */
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            setOnRefresh();
        }
    };

    /**
     * False until the page calls setCanRefresh; initView applies it to the refresh layout.
     */
    private boolean canRefresh = false;

    /**
     * Created and registered in RefreshIF, unregistered in onDestroy.
     */
    private RefreshReceiver refreshReceiver;

    /**
     * Handles the refresh broadcast by loading the stored start URL, discarding whatever page is
     * shown.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.torvenia.app.ui.refresh")) {
                ccwb_common_web_view.loadUrl(cw_app_url);
            }
        }
    }

    private void RefreshIF() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFiler = new IntentFilter();
        intentFiler.addAction("cn.torvenia.app.ui.refresh");
        activity.registerReceiver(refreshReceiver, intentFiler, Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * Created and registered in fileAddIF, unregistered in onDestroy.
     */
    private FileReceiver fileReceiver;

    private void fileAddIF() {
        fileReceiver = new FileReceiver();
        IntentFilter intentFiler = new IntentFilter();
        intentFiler.addAction("cn.torvenia.app.ui.file");
        activity.registerReceiver(fileReceiver, intentFiler, Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * Receives finished files, including recordings from endAppRecordCallBack, and starts the
     * upload that matches the file_type extra; results come back through cwFileUploadCallBack.
     */
    private class FileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.file")) {
                String file_type = intent.getStringExtra("file_type");
                String file_path = intent.getStringExtra("file_path");
                String second = intent.getStringExtra("file_second");
                // An empty path shows an error snackbar and starts no upload.
                if (file_path.length() == 0) {
                    Snacky.builder()
                            .setActivty(activity)
                            .setText("添加异常，请稍候再试")
                            .error()
                            .show();
                } else {
                    // A new uploader is created per broadcast, all sharing the one callback that
                    // forwards results to the page.
                    CwFileUploadUtil cwFileUploadUtil = new CwFileUploadUtil(activity, cwFileUploadCallBack);
                    if (file_type.equals("video")) {
                        cwFileUploadUtil.doVideoFileUpload(file_path);
                    } else if (file_type.equals("sound")) {
                        // Sound uploads also pass the duration string, wrapped in a one-element
                        // array.
                        cwFileUploadUtil.doSoundFileUpload(file_path, new String[]{second});
                    } else if (file_type.equals("image")) {
                        cwFileUploadUtil.doImageFileUpload(file_path);
                    } else {
                        // Any type other than video, sound or image goes to the generic upload.
                        cwFileUploadUtil.doFileUpload(file_path);
                    }
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs UrlView; what 1 loads the stored start URL and what 0 does nothing.
     */
    private Handler handlerRefresh = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    ccwb_common_web_view.loadUrl(cw_app_url);
                    break;
            }
        }
    };

    /**
     * Waits 100 ms, then sends what 1 to handlerRefresh, which reloads the stored start URL on the
     * handler's thread.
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

    private WebChromeClient webChromeClient = new WebChromeClient() {
        // The full-screen video view shown by onShowCustomView; null while no video is full
        // screen.
        private View videoView;

        // Non-null exactly while a full-screen video is shown; onShowCustomView uses it to refuse
        // a second one.
        private CustomViewCallback customViewCallback;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output is copied into the app log.
            XLog.e("打印信息:" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onHideCustomView() {
            // Only tears down the video when one is shown, but the window styling below is
            // restored on every call.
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
            // Returns the window to portrait, non-fullscreen and AppTheme, undoing what
            // onShowCustomView set.
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            activity.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setTheme(R.style.AppTheme);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // While a video is already full screen, the new request is closed straight away
            // through its own callback.
            if (customViewCallback != null) {// 避免重复播放
                callback.onCustomViewHidden();
                return;
            }
            // Assigns this client object back to the outer field that already refers to it.
            webChromeClient = this;
            videoView = view;
            videoView.setBackgroundColor(Color.BLACK);
            customViewCallback = callback;
            // The WebView stays visible and the video is added to its own layout on top of it;
            // onHideCustomView hides and empties that layout.
            ccwb_common_web_view.setVisibility(View.VISIBLE);
            ccwb_news_video_layout.setVisibility(View.VISIBLE);
            ccwb_news_video_layout.addView(videoView);
            // 横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setTheme(R.style.MainTheme);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Above 80 percent the load counts as done: the pull spinner stops and the loading
            // overlay hides, e.g. 81 hides it and 80 does not; later progress calls repeat this
            // harmlessly.
            if (newProgress > 80) {
                ccwb_common_refresh.finishRefreshing();
                common_layout_load.setVisibility(View.GONE);
            }
        }

        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // A still-pending earlier callback is answered with null before being replaced, so
            // every callback receives exactly one value.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only if some app can handle image capture and a target
            // file could be prepared.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (Exception ex) {
                    // Error occurred while creating the File
                    Log.e("WebViewSetting", "Unable to create Image File", ex);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The "file:" form is what onActivityResult turns into a Uri when the camera
                    // returns no data.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    System.out.println(mCameraPhotoPath);

                } else {
                    takePictureIntent = null;
                }
            }
            // The chooser's main option picks an existing image; the camera intent, when present,
            // is added as an extra initial choice.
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
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            // Returning true tells the WebView this code handles the chooser and will answer
            // filePathCallback, which onActivityResult does.
            activity.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            return true;
        }

        // Not an override: matches the single-Uri openFileChooser signature that older WebView
        // builds call, and offers only an image picker.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity).setTitle("系统提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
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

    };

    private WebViewClient webViewClient = new WebViewClient() {
        // Every path returns true, so the WebView never navigates on its own. mailto:, geo: and
        // tel: open in another app; with the windows flag "true" every other URL loads here after
        // getCommonURL. Otherwise only URLs containing cw_redirect=true load here, e.g. a page
        // link with that marker stays in place while a plain link goes to IntentToActivity.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            } else {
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
            // HTTP error responses are logged and then passed to the default handling.
            XLog.e("错误信息:" + errorResponse.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Logs whether each history update came from a reload.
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

    /**
     * Receives results from every CwFileUploadUtil started by FileReceiver.
     */
    private CwFileUploadCallBack cwFileUploadCallBack = new CwFileUploadCallBack() {
        @Override
        public void uploadSuccess(String filePath, String json, String Type) {
            // The JSON is inserted as the literal argument of the page function
            // openAppImageCallback, so it has to be a valid JavaScript expression; the same
            // function receives image, video, sound and other uploads.
            ccwb_common_web_view.loadUrl("javascript:openAppImageCallback(" + json + ");");
        }

        @Override
        public void uploadError(String message, String json, String Type) {

        }
    };

    @SuppressLint("SdCardPath")
    private File createImageFile() {
        File photoFile = new File(Environment.getExternalStorageDirectory() + "/", "tmp.png");
        mCameraPhotoPath = photoFile.getAbsolutePath();
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return photoFile;
    }

    public void onStop() {
        // Switches JavaScript off while the activity is stopped; onResume turns it back on.
        ccwb_common_web_view.getSettings().setJavaScriptEnabled(false);
    }

    /**
     * Routes a chooser result to whichever pending callback its request code belongs to, answers
     * it once and clears it, so a later chooser can start; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = null;

            // Only a successful result with data yields a Uri; a cancelled chooser answers with
            // null.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }

            if (null != result) {
                String path = ImageFilePath.getPath(activity, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == INPUT_FILE_REQUEST_CODE) {
            if (null == mFilePathCallback)
                return;
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to the EXTRA_OUTPUT file and returns no data string, so the
                // saved camera path is used; a picked image supplies its own Uri.
                if (intent == null || intent.getDataString() == null) {
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (null != dataString) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // Sent even when null, which also covers a cancelled chooser.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
    }
}
