/*
 * Registers a new account by phone number and sends the user to the login screen when the server
 * accepts it. The code button checks the number and posts it to request an SMS verification code.
 * When that request succeeds, a background thread starts a 60-second countdown, and a main-thread
 * Handler shows the countdown on the button. The register button checks the inputs and posts the
 * phone number, referral code, verification code and a password taken from the number. Destroying
 * the activity stops the timer thread and clears its pending messages.
 */
package cn.torvenia.app.ui.activity;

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
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;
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

/**
 * 注册页面
 */
public class AppRegisterActivity extends CustomActivity {

	/**
	 * The annotated view fields stay null until ViewUtils.inject runs in initView.
	 */
	@ViewInject(R.id.register_edt_tel)
	EditText register_edt_tel;
	@ViewInject(R.id.register_edt_tjm)
	EditText register_edt_tjm;
	@ViewInject(R.id.register_edt_code)
	EditText register_edt_code;
	@ViewInject(R.id.register_btn_code)
	Button register_btn_code;
	@ViewInject(R.id.registr_btn_regist)
	Button registr_btn_regist;
	ProgressDialog progressDialog;
	/**
	 * Replaced by the object parsed from each registration response.
	 */
	LoginEntity entity = new LoginEntity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_app_registr_layout);
		initView();
	}

	private void initView() {
		// Injection must come before the listener calls below, or they would run on null fields.
		ViewUtils.inject(this);
		// Creates a dialog at once so progressDialog is never null, even though each request
		// builds a new one in onStart.
		setProgressDialog();
		registr_btn_regist.setOnClickListener(onClickListener);
		register_btn_code.setOnClickListener(codeOnClickListener);
	}

	private boolean Tag = true;

	/**
	 * 开启一个计时线程
	 * 
	 */
	private void stringTiming() {
		// A new thread is created for each successful code request; the field keeps only the
		// latest one, for interrupting.
		timeThread = new Thread(timeRunnable);
		timeThread.start();
	}

	/**
	 * 经过1分钟后可再次获取验证码
	 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Trace: after the first 1 s sleep it sends tick 0 (60 left), and after the sixtieth
			// it sends tick 59 (1 left). At i == 60 it sends the reset message with no pause, so
			// the button resets about 60 s after start.
			for (int i = 0; i <= 60; i++) {
				if (i == 60) {
					Message msg = new Message();
					msg.obj = i;
					msg.what = 2;
					timeHandler.sendMessage(msg);
				}
				try {
					// The Handler's interrupt on reset lands during or just before this sleep, so
					// the sleep throws and the thread returns without sending a tick for 60.
					Thread.sleep(1000);
					Message msg = new Message();
					msg.obj = i;
					msg.what = 1;
					timeHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};
	private Thread timeThread;
	/**
	 * Made without an explicit Looper while the activity is being built, so it runs on the main
	 * thread and may touch views that the timer thread cannot.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Remaining seconds are 60 minus the tick index: tick 0 shows 60 and tick 45 shows
				// 15.
				int sec = 60 - Integer.parseInt(msg.obj.toString());
				register_btn_code.setText(sec + "秒后再次获取");
				// Clearing the listener on every tick stops new code requests until the reset
				// message puts it back.
				register_btn_code.setOnClickListener(null);
			} else if (msg.what == 2) {
				register_btn_code.setText("获取验证码");
				register_btn_code.setOnClickListener(codeOnClickListener);
				try {
					// 如果时间到，还没有其他消息发出，关闭线程
					timeThread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			register();
		}
	};
	/**
	 * Checks the number before getCode, so an empty or badly formatted number sends no request.
	 */
	private View.OnClickListener codeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (register_edt_tel.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!CheckString.checkTel(register_edt_tel.getText().toString())) {
				Toast.makeText(getApplicationContext(), "手机号格式有错误", Toast.LENGTH_SHORT).show();
				return;
			}
			getCode();
		}
	};

	/**
	 * 注册函数
	 */
	private void register() {
		if (register_edt_tel.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (register_edt_tjm.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入推荐人ID", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CheckString.checkTel(register_edt_tel.getText().toString())) {
			Toast.makeText(getApplicationContext(), "手机号格式有错误", Toast.LENGTH_SHORT).show();
			return;
		}
		// The password is the last six characters of the phone number: a number ending in 123456
		// gives "123456". A string shorter than six characters would give a negative start index
		// and throw here.
		String password = register_edt_tel.getText().toString().substring(register_edt_tel.length() - 6);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("recommend_code", register_edt_tjm.getText().toString());
		params.addBodyParameter("verifycode", register_edt_code.getText().toString());
		params.addBodyParameter("password", password);
		params.addBodyParameter("mobile", register_edt_tel.getText().toString());
		String url = String.format("http://news.app.example/ios/news2_0/regiestverify.wb");
		Log.e("url", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.cancel();
				Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				// A fresh dialog is built for each request before it is shown; both outcome
				// callbacks cancel it.
				setProgressDialog();
				progressDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> result) {
				try {
					// If getSuccess returns null, the equals call throws and the catch shows the
					// network toast instead.
					entity = entity.getEntity(result.result.toString());
					if (entity.getSuccess().equals("true")) {
						Toast.makeText(getApplicationContext(), entity.getMsg(), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(AppRegisterActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
						// The transition animation is applied after finish so it covers this
						// screen's exit.
						overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					} else {
						Toast.makeText(getApplicationContext(), entity.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
				}
				// Runs after both the success branch and the caught error, so the dialog never
				// stays open after a response.
				progressDialog.cancel();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", register_edt_tel.getText().toString());
		String url = String.format("http://news.app.example/ios/news2_0/getverifycode.wb");
		Log.e("url", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<Object> result) {
				try {
					Log.e("json", result.result.toString());
					JSONObject obj = new JSONObject(result.result.toString());
					if (obj.optString("success").equals("true")) {
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						// The countdown starts only when the server reports success, so a rejected
						// request leaves the button usable at once.
						stringTiming();
					} else {
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					Toast.makeText(getApplicationContext(), "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Interrupting ends the countdown loop, and clearing the queue drops ticks already posted,
		// so no handler touches this activity's views after it is gone.
		if (timeThread != null) {
			timeThread.interrupt();
		}
		timeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Sets up the dialog without showing it; callers show it when needed.
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登陆，请稍候");
	}
}
