/*
 * Shows a live detail page in a WebView, seeded by intent extras and the stored user id. initView
 * configures the WebView, then getLiveInfo posts newsid and userid to the server. A parsed
 * LiveDetailEntity supplies the URL to load, and its user type decides whether the add button
 * appears. On a failed request the intent's URL and user type are used instead. WebViewClient
 * callbacks send codes 0, 1 and 2 to handler, which swaps the loading panel and the web view; the
 * share button reads the entity's title, summary, URL and picture path.
 */
package cn.torvenia.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.LiveDetailEntity;
import cn.torvenia.app.common.util.SystemCall;
import cn.torvenia.app.common.util.UmShareTools;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class LiveDetailActivity extends CustomActivity {
	private WebView webView;
	private Button btnAddLive,live_btn_sharp;
	private Intent i;
	private LiveDetailEntity entity;
	/**
	 * UTYPE starts as "0" but initView overwrites it with the user_type extra, which can be null;
	 * "0" keeps the add button hidden.
	 */
	private String NID="",NEWSID="",URL="",UID = "",UTYPE="0";
	private LinearLayout layoutLoad;
	
	/**
	 * Shares from entity, which stays an empty LiveDetailEntity until a server response has been
	 * parsed.
	 */
	private View.OnClickListener sharpClickListener = new View.OnClickListener() {
	@Override
		public void onClick(View v) {
				sharkNews();
		}
	};
	/**
	 * Forwards the ids the page was opened with and the current UTYPE, which a server response may
	 * have replaced.
	 */
	private View.OnClickListener addLiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(LiveDetailActivity.this, AddLiveActivity.class);
			i.putExtra("news_id", NID);
			i.putExtra("news_ids", NEWSID);
			i.putExtra("user_type", UTYPE);
			startActivity(i);
		}
	};
	private WebChromeClient webChromeClient = new WebChromeClient() {
		// result.confirm() is only called from the dialog button, and the dialog cannot be
		// cancelled, so the page's script waits until the user taps it; returning true marks the
		// alert as handled.
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					LiveDetailActivity.this).setTitle("系统提示")
					.setMessage(message)
					.setPositiveButton("确定", new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			alert.setCancelable(false);
			alert.create();
			alert.show();
			return true;
		}
	};
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SystemCall sc = new SystemCall(LiveDetailActivity.this,
					LiveDetailActivity.this);
			sc.letBrowser(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Code 2 leaves the loading panel showing, the same visible state as code 0.
			view.stopLoading();
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			handler.sendEmptyMessage(0);
		}
	};
	// 0: page loading, 1: page finished, 2: load error
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is created as a field on the main thread, so these view changes run on
			// the UI thread whichever thread sends the message.
			switch (msg.what) {
			case 0:
				layoutLoad.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				break;
			case 1:
				layoutLoad.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				break;
			case 2:
				layoutLoad.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_live_detail_layout);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView(){
		// The extras are read first because getLiveInfo sends NID and UID, and initWebView relies
		// on URL and UTYPE.
		i = getIntent();
		entity = new LiveDetailEntity();
		NID = i.getStringExtra("news_id");
		NEWSID = i.getStringExtra("news_ids");
		URL = i.getStringExtra("news_url");
		UTYPE = i.getStringExtra("user_type");
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		webView = (WebView) findViewById(R.id.live_detail_wv_webview);		
		btnAddLive = (Button) findViewById(R.id.home_center_btn_rigth);
		live_btn_sharp = (Button) findViewById(R.id.live_btn_sharp);
		layoutLoad = (LinearLayout) findViewById(R.id.page_loading);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		// Stays hidden until a user type is known, from the server response or from the
		// initWebView fallback.
		btnAddLive.setVisibility(View.GONE);
		getLiveInfo();
	}
	/**
	 * Used only when the request fails: loads the intent URL and shows the add button for any user
	 * type other than "0".
	 */
	private  void initWebView(){
		webView.loadUrl(URL);
		// UTYPE.equals would throw on null, which is why the caller checks URL and UTYPE first.
		if(!UTYPE.equals("0")){
			btnAddLive.setVisibility(View.VISIBLE);
		}
		btnAddLive.setOnClickListener(addLiveClickListener);
		live_btn_sharp.setOnClickListener(sharpClickListener);
	}
	private void getLiveInfo(){
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("newsid", NID);
			params.addBodyParameter("userid", UID);
			String url = String.format("http://news.example/ios/news2_0/getzhibourl.wb");
			Log.e("URL", url);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<Object>() {
						@Override
						public void onSuccess(ResponseInfo<Object> arg0) {
							Log.e("zb", arg0.result.toString());
							try {
								// If parsing or any later call throws, the exception is only
								// logged; the page is not loaded and neither button gets its
								// listener.
								entity = entity.getEntity(arg0.result.toString());
								UTYPE = entity.getUser_type();
									// An empty URL loads nothing, and the intent's news_url is not
									// used on this path.
									if(!entity.getUrl().equals("")){
										webView.loadUrl(entity.getUrl());
									}
									if(!entity.getUser_type().equals("0")){
										btnAddLive.setVisibility(View.VISIBLE);
									}
									btnAddLive.setOnClickListener(addLiveClickListener);
									live_btn_sharp.setOnClickListener(sharpClickListener);
							} catch (Exception e) {
								Log.e("HTTPERROR", e.toString());
							}
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.e("HTTPERROR", arg1 == null ? "" : arg1);
							Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
							// The fallback runs only when both the intent URL and the type exist;
							// otherwise the page stays unloaded.
							if (URL != null && UTYPE != null) {
								initWebView();
							}
						}

					});
	}
	/**
	 * Wraps the summary in corner brackets and passes title, text, URL and picture path to
	 * UmShareTools; any exception is printed and nothing is shared.
	 */
	private void sharkNews(){
		try{
			String content = entity.getSummary();
			String url = entity.getUrl();
			content = "「"+content+"」";
			UmShareTools ust = new UmShareTools(this);
			ust.configPlatforms(entity.getTitle(),content,url,entity.getPicPath());			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
