/*
 * Asks the server to start a password reset for an entered email address. The button calls
 * forgetPwd, which rejects empty input and otherwise posts the address. When the success flag is
 * "true", createAlert shows the server's message and a returned url, and its confirm button opens
 * that url in a browser through SystemCall. Other replies show the server's msg and unparsable
 * ones a generic prompt; the progress dialog made in onStart is cancelled on failure and after
 * every reply.
 */
package cn.torvenia.app.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.torvenia.app.common.util.SystemCall;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class ForgetPwdActivity extends CustomActivity {
	EditText edtEmail;
	Button btnForgetPwd;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_forgetpwd_layout);

		init();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			forgetPwd();
		}
	};

	private void init() {
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that later getIntent calls see the newest one when the
		// existing instance is reused.
		setIntent(intent);
	}

	private void initView() {
		btnForgetPwd = (Button) findViewById(R.id.forget_btn_getpwd);
		edtEmail = (EditText) findViewById(R.id.forget_edt_email);
		btnForgetPwd.setOnClickListener(onClickListener);
	}

	private void setProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}
	
	private void forgetPwd(){
		if(edtEmail.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请输入邮箱",Toast.LENGTH_SHORT).show();
		}else{
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("email", edtEmail.getText().toString());
			
			String url = String.format("http://member.example/ios/shoot/ForgotPassword.wb");
			Log.e("url", url);
			
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

				@Override
				public void onFailure(HttpException exception, String message) {
					progressDialog.cancel();
					Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					setProgressDialog();
					progressDialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result.toString());					
						// success is compared as a string. If the reply has no url, optString
						// yields an empty string and the alert still appears.
						if (obj.optString("success").equals("true")) {
							createAlert(obj.optString("msg"),obj.optString("url"));
						}else{
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("HTTPERROR", e.toString());
						Toast.makeText(getApplicationContext(), "服务器返回数据异常", Toast.LENGTH_SHORT).show();
					}
					// Sits after the try/catch so every reply, parsed or not, closes the dialog.
					progressDialog.cancel();
				}
			});
			
		}
	}
	
	private void createAlert(String msg,final String url){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		// Shows the message and the link on separate lines so the user sees where the confirm
		// button leads.
		dialog.setMessage(msg + "\n" + url);
		dialog.setPositiveButton("前往", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SystemCall call = new SystemCall(ForgetPwdActivity.this,ForgetPwdActivity.this.getApplicationContext());
				call.letBrowser(url);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// AlertDialog buttons already dismiss the dialog; this only closes the options
				// menu.
				ForgetPwdActivity.this.closeOptionsMenu();
			}
		});
		dialog.show();
	}
}
