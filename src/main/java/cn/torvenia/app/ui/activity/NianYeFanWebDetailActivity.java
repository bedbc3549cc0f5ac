/*
 * Shows one news item's web page in a WebView, exposes a JavaScript bridge to the page as
 * "Android", and offers pull-down reload and a button that opens a posting screen or the login
 * screen. The URL comes from the "news_url" extra, with every "_000" replaced by "_" plus the
 * stored user id when one exists. The WebViewClient keeps same-host links inside the view and
 * hands the rest to the browser. It hides and shows the WebView and the pull indicator around each
 * page load. The back key steps back through WebView history before the activity handles it.
 */
package cn.torvenia.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.javascript.JavaScriptCallBackBase;
import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.common.util.SystemCall;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.newpullrefresh.PullRefreshLayout;
import cn.torvenia.app.ui.custom.pinprogress.ProgressWheel;

import java.util.Random;

public class NianYeFanWebDetailActivity extends CustomActivity {

    /**
     * URL holds the rewritten address. Example: ".../list_000.html" with UID "42" becomes
     * ".../list_42.html"; once rewritten, later replacements find no "_000" and change nothing.
     */
    private String URL = "", NID = "", UID = ""; // 详情页链接地址
    private JavaScriptManage js;
    private WebView webView;
    private Intent intent;
    private LinearLayout layoutMore;
    private ProgressWheel pb;
    // 下拉刷新控件
    private PullRefreshLayout pullLayout;
    /**
     * A refresh style is picked at random from pstyle each time the activity starts.
     */
    private int pullStyle = 0;
    // 加载动画样式
    private int[] pstyle = new int[]{0, 2, 3, 1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_nianyefan_web_detail_layout);
        initView();
    }

    @SuppressLint("NewApi")
    private void initView() {
        // nextInt(4) returns an index from 0 to 3, so the style is 0, 2, 3 or 1 with equal chance.
        pullStyle = pstyle[new Random().nextInt(pstyle.length)];

        intent = this.getIntent();
        UID = SystemConfig.getSharedPreferences(this, "user_id");
        NID = intent.getStringExtra("news_id");
        URL = intent.getStringExtra("news_url");
        if (UID.length() > 0) {
            URL = URL.replace("_000",
                    "_" + UID);
        }
        pullLayout = (PullRefreshLayout) findViewById(R.id.ccwb_plugin_home_default_swp);

        // When the page calls the bridge's commonBack, this goes back in WebView history if
        // possible and otherwise closes the activity.
        js = new JavaScriptManage(this, getApplicationContext(), 0, new JavaScriptCallBackBase() {
            @Override
            public void commonBack(Activity activity) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView = (WebView) findViewById(R.id.web_detail_content);
        layoutMore = (LinearLayout) findViewById(R.id.web_detail_layout_more);
        pb = (ProgressWheel) findViewById(R.id.ccwb_layout_loading_pb);

        // The WebView and the progress wheel both start hidden; only onPageFinished makes the
        // WebView visible.
        pb.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Together with setJavaScriptEnabled above, this makes js reachable from page scripts as
        // window.Android.
        webView.addJavascriptInterface(js, "Android");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false); // 取消水平滚动条
        webView.setVerticalScrollBarEnabled(false); // 取消垂直滚动条
        // Wide viewport plus overview mode scale the page to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setSupportZoom(false); // 不支持缩放
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        /**
         * 设置返回键控制事件
         */
        webView.setOnKeyListener(onKeyListener);
        webView.loadUrl(URL);
        // 设置刷新样式
        pullLayout.setRefreshStyle(pullStyle);
        pullLayout.setOnRefreshListener(swpRefreshListener);
        layoutMore.setOnClickListener(onClickListener);
    }

    /**
     * 下拉刷新监听事件
     */
    private PullRefreshLayout.OnRefreshListener swpRefreshListener = new PullRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            pullLayout.setRefreshing(true);
            // Applying the UID again matters only if the URL still has "_000", as when no user was
            // stored at start and onActivityResult has since read one.
            if (UID.length() > 0) {
                URL = URL.replace("_000",
                        "_" + UID);
            }
            webView.loadUrl(URL);
            webView.reload();
        }
    };
    /**
     * 监听点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            writeContent();
        }
    };

    /**
     * 发布评论事件
     */
    public void scClick(View v) {
        writeContent();
    }

    /**
     * 发布评论
     */
    private void writeContent() {
        // Users with a stored id go to AddNianYeFanActivity with the news id (request 100). Others
        // get a toast and LoginActivity (request 3).
        if (!UID.equals("") && UID != null) {
            Intent intent = new Intent(NianYeFanWebDetailActivity.this,
                    AddNianYeFanActivity.class);
            intent.putExtra("news_id", NID);
            startActivityForResult(intent, 100);
        } else {
            login();
        }
    }

    /**
     * 登陆
     */
    private void login() {
        Toast.makeText(this, "请登陆.", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 3);
    }

    /**
     * 监听回调事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only UID is refreshed, for any request or result code. The page is not reloaded, so a
        // new id reaches the URL on the next pull-down.
        UID = SystemConfig.getSharedPreferences(this, "user_id");
    }

    /**
     * 设置返回键事件监听
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean flag = false;
            // Consumes back key-down only when the WebView can go back. Otherwise it returns false
            // and the activity's default back handling runs.
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_BACK)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    flag = true;
                }
            }
            return flag;
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 只有本页所在站点的链接留在带 Android 接口的页面里, 其他交给浏览器
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(URL).getHost())) {
                view.loadUrl(url);
            } else {
                new SystemCall(NianYeFanWebDetailActivity.this, NianYeFanWebDetailActivity.this).letBrowser(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the pull indicator and shows the page once loading completes.
            super.onPageFinished(view, url);
            pullLayout.setRefreshing(false);
            pb.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hides the WebView and shows the pull indicator at the start of each load, including
            // in-page navigation.
            super.onPageStarted(view, url, favicon);
            pullLayout.setRefreshing(true);
            pb.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }
    };

    /**
     * 以对话框显示网页的 alert
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        // The dialog cannot be cancelled, so the page's script resumes only when OK calls
        // result.confirm(); returning true stops the WebView from showing its own alert.
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(NianYeFanWebDetailActivity.this)
                    .setTitle("系统提示").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            dlg.setCancelable(false);
            dlg.create();
            dlg.show();
            return true;
        }
    };
}
