/*
 * Validates the registration form and posts the name, email, password and device id to the
 * registration endpoint. When the response reports success, it opens the login screen and closes
 * itself. A progress dialog is built when the request starts and is cancelled on both the success
 * and failure paths.
 */
package cn.torvenia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.LoginEntity;
import cn.torvenia.app.common.util.CheckString;
import cn.torvenia.app.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/*
 * 用户注册
 */
public class RegisterActivity extends CustomActivity {
	Button btnRegister;
	EditText edtEmail, edtPwd, edtPwd2, edtName;
	/**
	 * Replaced by the parsed response on each successful request; its success flag and message
	 * drive the outcome.
	 */
	LoginEntity entity = new LoginEntity();
	/**
	 * Created anew in each request's onStart by setProgressDialog.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_recommend_app_layout);
		initView();
	}

	private void initView() {
		btnRegister = (Button) findViewById(R.id.live_btn_addsound);
		edtName = (EditText) findViewById(R.id.news_detail_tv_look);
		edtEmail = (EditText) findViewById(R.id.news_detail_layout_vote);
		edtPwd = (EditText) findViewById(R.id.web_detail_layout_more);
		edtPwd2 = (EditText) findViewById(R.id.ccwb_layout_loading_pb);

		btnRegister.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			register();
		}
	};

	/**
	 * Checks run in order and only the first failure is reported, e.g. a filled name with email
	 * "x" shows the format error and sends nothing; the request is made only when every check
	 * passes.
	 */
	private void register() {
		if (edtName.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入帐号", Toast.LENGTH_SHORT).show();
		} else if (edtEmail.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入邮箱", Toast.LENGTH_SHORT).show();
		} else if (!CheckString
				.checkEmail(edtEmail.getText().toString())) {
			Toast.makeText(getApplicationContext(), "邮箱格式有错误", Toast.LENGTH_SHORT).show();
		} else if (edtPwd.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (edtPwd2.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入重复密码", Toast.LENGTH_SHORT).show();
		} else if (!edtPwd.getText().toString()
				.equals(edtPwd2.getText().toString())) {
			Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			// The device id is sent as the "code" body parameter.
			String did = SystemConfig
					.getMobileInfo(SystemConfig.MobileInfo.DeviceId, this);
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("name", edtName.getText()
					.toString());
			requestParams.addBodyParameter("email", edtEmail.getText()
					.toString());
			requestParams.addBodyParameter("password", edtPwd.getText()
					.toString());
			requestParams.addBodyParameter("code", did);
			// String.format with no arguments returns the literal unchanged.
			String url = String.format("http://zawa.portal.example/ios/shoot/register.wb");
			Log.e("url",url);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
					new RequestCallBack<Object>() {

						@Override
						public void onStart() {
							// The dialog is built here, before any result callback, so both
							// callbacks find it ready to cancel.
							setProgressDialog();
							progressDialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							try {

								entity = entity.getEntity(responseInfo.result.toString());
								// Only the exact string "true" counts as success; any other value
								// shows the server message and keeps the form open.
								if (entity.getSuccess().equals("true")) {
									Toast.makeText(
											getApplicationContext(),entity.getMsg() , Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
									startActivity(intent);
									// finish runs after the login screen starts, so Back does not
									// return here; the transition override then applies the
									// push-up animation.
									finish();
									overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
								} else {
									Toast.makeText(
											getApplicationContext(),
											entity.getMsg(), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// Any exception here, such as a parse error or a null success
								// field, ends in the "result unknown" toast.
								Log.e("HTTPERROR", e.toString());
								Toast.makeText(getApplicationContext(),
										"注册结果未知，请稍后重试", Toast.LENGTH_SHORT).show();
							}
							// Runs after the try/catch, so the dialog is dismissed on every
							// success-callback path.
							progressDialog.cancel();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "网络不给力呀",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Builds a spinner-style dialog with a title and message; it is not shown until onStart calls
	 * show.
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}

}
