/*
 * Loads a news page into a WebView and exposes a JavaScriptManage object to the page under the
 * name Android. When a user id is stored, the "_000" in the page URL is replaced with "_" plus
 * that id, both on first load and on pull-to-refresh. Links to the page's own host load in place,
 * and links to any other host are handed to SystemCall.letBrowser. JavaScript alerts appear as
 * native dialogs. The write button opens AddNianYeFanActivity if the user is logged in, or
 * LoginActivity if not.
 */
package cn.torvenia.app.ui;

import android.annotation.SuppressLint;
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
import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.common.util.SystemCall;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.newpullrefresh.PullRefreshLayout;
import cn.torvenia.app.ui.custom.pinprogress.ProgressWheel;

import java.util.Random;

public class NianYeFanWebDetailActivity extends CustomActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_news_web_detail_layout);
		initView();
	}

	private LinearLayout layoutMore;
	private ProgressWheel pb;

	private WebView webView;

	private Intent intent;
	private JavaScriptManage js;
	private String NID = "", UID = "",URL = "";

	private PullRefreshLayout pullLayout;
	private int pullStyle = 0;
	/**
	 * Candidate pull-refresh styles; initView picks one at random each time the screen is created.
	 */
	private int pstyle[] = new int[] { 0, 2, 3, 1 };

	@SuppressLint("NewApi")
	private void initView() {
		Random rand = new Random();
		pullStyle = pstyle[rand.nextInt(pstyle.length)];
		intent = getIntent();
		this.UID = SystemConfig.getSharedPreferences(
				NianYeFanWebDetailActivity.this, "user_id");
		this.NID = intent.getStringExtra("news_id");
		this.URL = intent.getStringExtra("news_url");
		// Example: with UID "42", a URL ending "_000.html" becomes one ending "_42.html";
		// String.replace changes every "_000" in the URL, not just the first.
		if(this.UID.length()>0){
			this.URL = this.URL.replace("_000", "_"+this.UID);
		}
	
		pullLayout = (PullRefreshLayout) findViewById(R.id.home_center_page);
		js = new JavaScriptManage(this, this.getApplicationContext());
		webView = (WebView) findViewById(R.id.news_detail_layout_reply);
		layoutMore = (LinearLayout) findViewById(R.id.news_detail_tv_content);
		pb = (ProgressWheel) findViewById(R.id.news_listitem_layout_items);
		// The WebView and progress wheel start hidden; onPageFinished makes the WebView visible,
		// while the wheel stays hidden throughout.
		pb.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// Page scripts reach js as window.Android, and only same-host pages are kept inside this
		// WebView by shouldOverrideUrlLoading.
		webView.addJavascriptInterface(js, "Android");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setOnKeyListener(onKeyListener);
		webView.loadUrl(URL);
		pullLayout.setRefreshStyle(pullStyle);
		pullLayout.setOnRefreshListener(swpRefreshListener);
		layoutMore.setOnClickListener(onClickListener);
	}

	private PullRefreshLayout.OnRefreshListener swpRefreshListener = new PullRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			pullLayout.setRefreshing(true);
			if(UID.length()>0){
				// Uses the UID read again in onActivityResult, so a login made after the first
				// load is applied on the next pull. Once "_000" has been replaced, further pulls
				// leave the URL unchanged.
				URL = URL.replace("_000", "_"+UID);
			}
			webView.loadUrl(URL);
			webView.reload();
		}
	};

	/**
	 * Takes a View so that it fits the android:onClick handler signature; it behaves the same as
	 * the layoutMore click.
	 */
	public void scClick(View view) {
		writeContent();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			writeContent();
		}
	};

	private void writeContent() {
		// An empty UID counts as logged out and sends the user to login instead.
		if (!UID.equals("") && UID != null) {
			Intent i = new Intent(NianYeFanWebDetailActivity.this,
					AddNianYeFanActivity.class);
			i.putExtra("news_id", NID);
			startActivityForResult(i, 100);
		} else {
			login();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every returning request, including login (3) and AddNianYeFanActivity (100), so
		// the next write or refresh sees a fresh login.
		UID = SystemConfig.getSharedPreferences(
				NianYeFanWebDetailActivity.this, "user_id");
	}

	private void login() {
		Toast.makeText(this, "\u8bf7\u767b\u9646.", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(NianYeFanWebDetailActivity.this,
				LoginActivity.class);
		startActivityForResult(i, 3);
	}

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Back steps through the WebView's history first; returning false when there is no
			// history lets the activity handle back.
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_BACK)) {
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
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
			// Returning true on both branches stops the WebView from loading the link itself.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Each finished load stops the refresh spinner and reveals the page; onPageStarted
			// hides it again, so the view stays blank during each navigation.
			pullLayout.setRefreshing(false);
			pb.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pullLayout.setRefreshing(true);
			pb.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		}
	};

	// 处理javascript中的alert
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					NianYeFanWebDetailActivity.this)
					.setTitle("\u7cfb\u7edf\u63d0\u793a")
					.setMessage(message)
					.setPositiveButton("\u786e\u5b9a",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							});
			// The dialog cannot be cancelled, so its only exit is the button that calls
			// result.confirm(), which releases the script waiting on the alert; returning true
			// tells the WebView the alert is handled.
			alert.setCancelable(false);
			alert.create();
			alert.show();
			return true;
		}
	};
}
