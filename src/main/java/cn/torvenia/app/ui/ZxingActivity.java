/*
 * Shows a URL received in the "zxing_url" extra with two buttons: one hands it to
 * SystemCall.letBrowser, and the other finishes the activity. onNewIntent refreshes both the url
 * field and the displayed text when the activity is reused.
 */
package cn.torvenia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.util.SystemCall;
import cn.torvenia.app.ui.base.CustomActivity;

public class ZxingActivity extends CustomActivity {

	Button btnVisit, btnClose;

	TextView tvUrl;
	/**
	 * 扫描二维码得到的地址
	 */
	String url = "";

	ProgressDialog progressDialog;

	Intent i;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on view id; clicks from any other id are ignored.
			switch (v.getId()) {
			case R.id.brokenews_img_downtype:
				goVisit();
				break;
			case R.id.brokenews_img_pic:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc1w_zxing_layout);
		init();
	}

	private void init() {
		i = getIntent();
		url = i.getStringExtra("zxing_url");
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces getIntent() and takes url and the shown text from the new intent.
		setIntent(intent);
		i = intent;
		url = i.getStringExtra("zxing_url");
		tvUrl.setText(url);
	}

	private void initView() {
		btnVisit = (Button) findViewById(R.id.brokenews_img_downtype);
		btnClose = (Button) findViewById(R.id.brokenews_img_pic);

		tvUrl = (TextView) findViewById(R.id.small);
		tvUrl.setText(url);

		btnVisit.setOnClickListener(onClickListener);
		btnClose.setOnClickListener(onClickListener);
	}

	/**
	 * Builds and configures the dialog but does not show it.
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}

	private void goVisit() {
		// Any exception, whether from constructing SystemCall or from letBrowser, produces the
		// same toast and leaves the activity open.
		try {
			SystemCall call = new SystemCall(this, getApplicationContext());
			call.letBrowser(url);
		} catch (Exception e) {
			Toast.makeText(ZxingActivity.this, "这不是一个标准的网页链接",
					Toast.LENGTH_SHORT).show();
		}
	}
}
