/*
 * Registers a phone number using a verification code and a recommender code. Tapping the code
 * button checks the number and posts it to the verify-code endpoint. When the server reports
 * success, a background thread counts down sixty seconds and posts messages to timeHandler, which
 * updates the button text and withholds the button's listener until the count ends. Tapping the
 * confirm button checks every field and posts them to the register endpoint while progressDialog
 * is shown. On success it opens LoginActivity and closes this screen.
 */
package cn.torvenia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.torvenia.app.common.entity.LoginEntity;
import cn.torvenia.app.common.util.CheckString;
import cn.torvenia.app.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class AppRegisterActivity extends CustomActivity {

	/**
	 * During a countdown this button has no click listener and shows the seconds left; timeHandler
	 * restores the listener and the original label at the end.
	 */
	@ViewInject(R.id.live_layout_layout)
	Button register_btn_code;// 获取验证码

	@ViewInject(R.id.live_edt_info)
	EditText register_edt_code;// 验证码框

	@ViewInject(R.id.brokenews_gv_grid)
	EditText register_edt_tel;// 注册用电话框

	@ViewInject(R.id.live_gv_grid)
	EditText register_edt_tjm;// 推荐码

	@ViewInject(R.id.live_btn_addsound)
	Button registr_btn_regist;// 确认加入

	/**
	 * Replaced by the object that getEntity parses from each register response.
	 */
	LoginEntity entity = new LoginEntity();
	ProgressDialog progressDialog;
	/**
	 * Holds the most recent countdown thread so onDestroy and timeHandler can interrupt it.
	 */
	private Thread timeThread;
	private boolean Tag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_add_nianyefan_layout);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Interrupting wakes the countdown thread from its sleep so it returns, and clearing the
		// handler's queue drops any pending updates so none reach the button after the screen is
		// gone.
		if (timeThread != null) {
			timeThread.interrupt();
		}
		timeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ViewUtils.inject(this);
		// Built here so the field is non-null early; each register request builds a new one in
		// onStart.
		setProgressDialog();
		register_btn_code.setOnClickListener(codeOnClickListener);
		registr_btn_regist.setOnClickListener(onClickListener);
	}

	/**
	 * Called only from getCode once the server accepts a code request; each call starts a new
	 * thread.
	 */
	private void stringTiming() {
		timeThread = new Thread(timeRunnable);
		timeThread.start();
	}

	private void register() {
		// The checks run in this order, and the first one that fails shows its toast and sends
		// nothing.
		if (register_edt_tel.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码",
					Toast.LENGTH_SHORT).show();
		} else if (register_edt_code.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入验证码",
					Toast.LENGTH_SHORT).show();
		} else if (register_edt_tjm.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入推荐人ID",
					Toast.LENGTH_SHORT).show();
		} else if (!CheckString.checkTel(register_edt_tel.getText().toString())) {
			Toast.makeText(getApplicationContext(), "手机号格式有错误",
					Toast.LENGTH_SHORT).show();
		} else {
			String password = register_edt_tel.getText().toString()
					.substring(register_edt_tel.length() - 6);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("recommend_code", register_edt_tjm.getText()
					.toString());
			params.addBodyParameter("verifycode", register_edt_code.getText()
					.toString());
			params.addBodyParameter("password", password);
			params.addBodyParameter("mobile", register_edt_tel.getText()
					.toString());
			String url = String
					.format("http://api.example/ios/news2_0/regiestverify.wb");
			Log.e("url", url);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<Object>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "网络不给力呀",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onStart() {
							// Rebuilding the dialog before showing it means the cancel calls in
							// onFailure and onSuccess act on the dialog that is currently shown.
							setProgressDialog();
							progressDialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							try {
								// Any exception from parsing or from the success comparison below
								// is caught and ends in the generic failure toast.
								entity = entity
										.getEntity(responseInfo.result
												.toString());
								// Success is the literal string "true". On success the server
								// message is shown, LoginActivity is opened and this activity
								// finishes with a slide animation; on any other value only the
								// server message is shown.
								if (entity.getSuccess().equals("true")) {
									Toast.makeText(getApplicationContext(),
											entity.getMsg(),Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											AppRegisterActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
									overridePendingTransition(
											R.anim.push_up_in,
											R.anim.push_up_out);
								} else {

									Toast.makeText(getApplicationContext(),
											entity.getMsg(),
											Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								Log.e("HTTPERROR", e.toString());
								Toast.makeText(getApplicationContext(), "注册失败，请稍后重试",
										Toast.LENGTH_SHORT).show();
							}
							// Runs after both branches and after the catch, so the dialog never
							// stays up after a reply.
							progressDialog.cancel();
						}

					});
		}
	}

	/**
	 * Posts only the mobile number and shows no dialog; the caller has already checked the
	 * number's format.
	 */
	private void getCode() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", register_edt_tel.getText().toString());
		String url = String
				.format("http://api.example/ios/news2_0/getverifycode.wb");
		Log.e("url", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "网络不给力呀",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							Log.e("json", responseInfo.result.toString());
							JSONObject obj = new JSONObject(responseInfo.result
									.toString());
							// The countdown starts only when the server answers "true", so a
							// refused request leaves the button clickable.
							if (obj.optString("success").equals("true")) {
								Toast.makeText(getApplicationContext(),
										obj.optString("msg"), Toast.LENGTH_SHORT)
										.show();
								stringTiming();
							} else {
								Toast.makeText(getApplicationContext(),
										obj.optString("msg"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
							Toast.makeText(getApplicationContext(), "获取验证码失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					}

				});

	}

	/**
	 * 获取验证码倒计时
	 * 
	 */
	private Runnable timeRunnable = new Runnable() {
		public void run() {
			// Each pass sleeps one second and then posts what=1 with the pass index. On the last
			// pass (i = 60) it first posts what=2, and the handler then interrupts this thread
			// during that final sleep.
			for (int i = 0; i <= 60; i++) {
				if (i == 60) {
					Message msg = new Message();
					msg.obj = i;
					msg.what = 2;
					timeHandler.sendMessage(msg);
				}
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.obj = i;
					msg.what = 1;
					timeHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the countdown at once, from onDestroy or from the what=2
					// handling.
					return;
				}
			}
		}
	};

	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// msg.obj carries the elapsed count, so obj 5 gives 60 - 5 = 55 and the label
				// reads "55秒后再次获取".
				int sec = 60 - Integer.parseInt(msg.obj.toString());
				register_btn_code.setText(sec + "秒后再次获取");
				register_btn_code.setOnClickListener(null);
			} else if (msg.what == 2) {
				register_btn_code.setText("获取验证码");
				register_btn_code.setOnClickListener(codeOnClickListener);
				try {
					// Interrupting here wakes the thread from the sleep after its what=2 post, so
					// it returns without sending a what=1 for 60, which would show zero seconds
					// and remove the listener again.
					timeThread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			register();
		}
	};

	private View.OnClickListener codeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Same empty and format checks as register, limited to the phone field, before any
			// request is sent.
			if (register_edt_tel.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入电话号码",
						Toast.LENGTH_SHORT).show();
			} else if (!CheckString.checkTel(register_edt_tel.getText()
					.toString())) {
				Toast.makeText(getApplicationContext(), "手机号格式有错误",
						Toast.LENGTH_SHORT).show();
			} else {

				getCode();
			}

		}
	};

	/**
	 * Creates a new dialog each time and overwrites the field; the previous instance is simply
	 * dropped.
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}
}
