/*
 * Shows a news page in a WebView, taking the url, id, reply count and title from intent extras.
 * Links stay inside the view, and a loading overlay follows each page start and finish. The reply
 * button opens the reply list for the news id. The share button first checks the network, then
 * hands title and url to UmShareTools. The back key steps through WebView history before leaving
 * the screen.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.util.UmShareTools;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

/**
 * 以网页显示的新闻(列表项带链接时打开): 网页内跳转, 返回键后退, 评论和分享
 */
public class NewWebDetailActivity extends CustomActivity {
	private WebView webView;
	private LinearLayout layoutLoad;
	private TextView tvReply;
	private Button btnReply, btnSharp;
	/**
	 * Filled from intent extras in initView; any of them becomes null when its extra is absent.
	 */
	private String URL = "", NID = "", RCOUNT = "", TITLE = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_new_web_detail_layout);
		initView();
	}

	private void initView() {
		Intent i = getIntent();
		URL = i.getStringExtra("news_url");
		NID = i.getStringExtra("news_id");
		RCOUNT = i.getStringExtra("reply_count");
		TITLE = i.getStringExtra("news_title");
		webView = (WebView) findViewById(R.id.web_detail_content);
		layoutLoad = (LinearLayout) findViewById(R.id.page_loading);
		tvReply = (TextView) findViewById(R.id.user_detail_tv_reply);
		btnReply = (Button) findViewById(R.id.user_detail_btn_reply);
		btnSharp = (Button) findViewById(R.id.user_detail_btn_sharp);
		// The reply count badge shows only for a non-empty count other than "0"; otherwise it is
		// removed from layout.
		if (RCOUNT != null && RCOUNT.length() > 0 && !RCOUNT.equals("0")) {
			tvReply.setText(RCOUNT);
		} else {
			tvReply.setVisibility(View.GONE);
		}
		btnReply.setOnClickListener(onClickListener);
		btnSharp.setOnClickListener(onClickListener);
		// Settings and the client are set before loadUrl, so the first page already uses them.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(webViewClient);
		webView.loadUrl(URL);
	}

	public void back(View view) {
		finish();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_detail_btn_reply:
				Intent i = new Intent(NewWebDetailActivity.this, NewsReplyListActivity.class);
				i.putExtra("news_id", NID);
				startActivity(i);
				break;
			case R.id.user_detail_btn_sharp:
				if (SystemConfig.checkNet(NewWebDetailActivity.this, NewWebDetailActivity.this)) {
					// Falls back to the title the WebView reports for the current page when no
					// title extra was passed.
					String title = TITLE != null ? TITLE : webView.getTitle();
					new UmShareTools(NewWebDetailActivity.this).configPlatforms(title, "「" + title + "」", URL, "");
				}
				break;
			}
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this same WebView, and returning true stops the system from
			// handing it elsewhere; this also builds the history that onKeyDown walks back
			// through.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The overlay shows on every page start, including link navigation inside the page,
			// and hides again in onPageFinished.
			layoutLoad.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			layoutLoad.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first consumes WebView history; only when there is nothing to go back to does
		// default handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
