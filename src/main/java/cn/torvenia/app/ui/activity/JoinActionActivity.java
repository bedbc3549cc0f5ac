/*
 * Signs the current user up for a news item's event. It reads the news id from the intent and the
 * user id from shared preferences, then fills in name and phone from a member-info request. On
 * submit it posts name, phone and both ids. The shared progressDialog is created only in
 * getUserInfo's onStart, and the submit callbacks reuse it, so the info request must have started
 * before any submit. A submit counts as accepted only when the JSON reply's "success" reads
 * "true", which closes the screen.
 */
package cn.torvenia.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.MyInfoEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * 进入参加活动页面
 * 
 */
public class JoinActionActivity extends CustomActivity {
	private Button btnSubmit;
	private EditText edtName, edtTel;
	private ProgressDialog progressDialog;
	/**
	 * NID comes from the "news_id" extra and UID from the "user_id" preference; both are sent with
	 * the submit.
	 */
	private String UID = "", NID = "";
	private MyInfoEntity entity;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_joinaction_layout);
		initView();
	}

	private void initView() {
		intent = getIntent();
		NID = intent.getStringExtra("news_id");
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		btnSubmit = (Button) findViewById(R.id.joinaction_btn_submit);
		edtName = (EditText) findViewById(R.id.joinaction_edt_name);
		edtTel = (EditText) findViewById(R.id.joinaction_edt_tel);
		// The request is asynchronous, so the fields may be filled after the user has started
		// typing, and this overwrites what they typed.
		getUserInfo();
		btnSubmit.setOnClickListener(onClickListener);
	}

	/**
	 * 填充用户信息
	 */
	private void setInfo() {
		// Needs entity already parsed; it is called only from the info request's success path.
		edtName.setText(entity.getRealName());
		edtTel.setText(entity.getTel());
	}

	/**
	 * 提交数据 监听
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			submitData();
		}
	};

	/**
	 * 获取个人信息
	 */
	private void getUserInfo() {
		HttpUtils httpUtils = new HttpUtils();
		String url = String
				.format("http://member.example/ios/shoot/myinfo.wb?memberid=%s", UID);
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<Object>() {

					// 请求失败
					@Override
					public void onFailure(HttpException error, String msg) {
						// Cancels the dialog that onStart created, so onStart must run first.
						progressDialog.cancel();
						Toast.makeText(JoinActionActivity.this,
								"网络繁忙获取用户信息失败，请填写用户信息", Toast.LENGTH_SHORT)
								.show();
					}

					// 请求开始
					@Override
					public void onStart() {
						setProgressDialog();
						progressDialog.setMessage("正在获取用户信息");
						progressDialog.show();
					}

					// 请求成功
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {

							Log.e("新闻列表", responseInfo.result.toString());
							entity = new MyInfoEntity();
							// getEntity returns the parsed object; the empty instance only serves
							// to call it. Any parse or fill error falls into the catch and asks
							// the user to type their details.
							entity = entity.getEntity(responseInfo.result
									.toString());
							setInfo();
							progressDialog.cancel();
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
							progressDialog.cancel();
							Toast.makeText(JoinActionActivity.this,
									"网络繁忙获取用户信息失败，请填写用户信息", Toast.LENGTH_SHORT)
									.show();
						}

					}
				});
	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		// Checks name first, then phone; the request is sent only when both are non-empty, and
		// whitespace counts as non-empty.
		if (edtName.getText().toString().equals(""))
			Toast.makeText(getApplicationContext(), "请输入用户姓名",
					Toast.LENGTH_SHORT).show();
		else if (edtTel.getText().toString().equals(""))
			Toast.makeText(getApplicationContext(), "请输入联系电话",
					Toast.LENGTH_SHORT).show();
		else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", edtName.getText().toString());
			params.addBodyParameter("tel", edtTel.getText().toString());
			params.addBodyParameter("newsid", NID);
			params.addBodyParameter("userid", UID);
			// With no arguments, format returns the URL unchanged.
			String url = String.format("http://portal.example/ios/news2_0/joinaction.wb");
			Log.e("url", url);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<Object>() {

						// 请求失败
						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "网络不给力呀",
									Toast.LENGTH_SHORT).show();
						}

						// 请求开始
						@Override
						public void onStart() {
							// Reuses the dialog built in getUserInfo and swaps its message.
							progressDialog.setMessage("正在提交数据");
							progressDialog.show();
						}

						// 请求成功
						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							try {
								JSONObject json = new JSONObject(responseInfo.result
										.toString());
								// optString gives "" when the key is missing, so that case lands
								// in the else branch; a JSON boolean true also reads as "true".
								String status = json.optString("success");
								if (status.equals("true")) {
									Toast.makeText(getApplicationContext(), "参加成功", Toast.LENGTH_SHORT).show();
									// Finishes before the dialog is cancelled below; the cancel
									// still runs after this call.
									JoinActionActivity.this.finish();
								} else
									Toast.makeText(getApplicationContext(),
											"网络正忙，请稍候再试", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Log.e("HTTPERROR", e.toString());
								Toast.makeText(getApplicationContext(),
										"网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
							}

							// Runs after success, refusal and parse errors alike, so the dialog
							// never stays open.
							progressDialog.cancel();
						}
					});
		}
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// This message is a default; both callers replace it before showing the dialog.
		progressDialog.setMessage("正在登陆，请稍候");
	}
}
