/*
 * Shows the link passed in the "zxing_url" extra and offers to open it or close the screen. init
 * reads the extra once and puts it in the label. The visit button hands the link to
 * SystemCall.letBrowser, and any exception from that shows a toast instead. The cancel button
 * simply finishes the activity.
 */
package cn.torvenia.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.util.SystemCall;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

public class ZxingActivity extends CustomActivity{
	Button btnVisit,btnClose;
	TextView tvUrl;
	String url ="";
	Intent i;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc1w_zxing_layout);
		init();
	}

	private void init(){
		i = getIntent();
		url = i.getStringExtra("zxing_url");
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only changes what getIntent returns. url and the label keep the value read in onCreate,
		// because init does not run again.
		setIntent(intent);//must store the new intent unless getIntent() will return the old one  
	}
	private void initView(){
		btnVisit = (Button) findViewById(R.id.zxing_btn_ok);
		btnClose = (Button) findViewById(R.id.zxing_btn_cancel);
		tvUrl = (TextView) findViewById(R.id.zxing_tv_url);
		tvUrl.setText(url);
		btnVisit.setOnClickListener(onClickListener);
		btnClose.setOnClickListener(onClickListener);
	}
	ProgressDialog progressDialog;
	
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons share this listener, and the view id picks the action; any other id
			// does nothing.
			switch (v.getId()) {
			case R.id.zxing_btn_ok://访问
				goVisit();
				break;
			case R.id.zxing_btn_cancel://取消
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void goVisit(){
		try{
			// Every exception from building the call or opening the link is turned into the same
			// toast, and the screen stays open.
			SystemCall call = new SystemCall(this,getApplicationContext());
			call.letBrowser(url);
		}catch(Exception e){
			Toast.makeText(this, "这不是一个标准的网页链接", Toast.LENGTH_SHORT).show();
		}
	   
	}

	
}
