/*
 * Lets a logged-in user sign up for a news event by sending a name and phone number together with
 * the news ID from the intent and the stored user ID. On creation it fetches the user's profile
 * with a GET request and, on success, prefills both fields; a failed fetch leaves them for manual
 * entry. The submit button checks that neither field is empty, then POSTs the four values and
 * closes the screen when the reply's success field is the string true. Both requests share one
 * progress dialog field, which only getUserInfo's onStart creates, so the submit request reuses
 * the dialog made there.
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
import cn.torvenia.app.common.entity.MyInfoEntity;
import cn.torvenia.app.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * 参加活动
 */
public class JoinActionActivity extends CustomActivity {

	private EditText edtName, edtTel;
	private Button btnSubmit;

	private ProgressDialog progressDialog = null;

	private String UID = "";// 用户UID

	/**
	 * Filled from the "news_id" extra and sent as the newsid body parameter.
	 */
	private String NID = ""; // 新闻ID
	private Intent i;
	/**
	 * Profile parsed from the info response; it is only set once getUserInfo succeeds, and setInfo
	 * reads it.
	 */
	private MyInfoEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_imageselect_list_items);
		initView();
	}

	private void initView() {
		i = getIntent();
		NID = i.getStringExtra("news_id");
		// Read from shared preferences under user_id; it is both the memberid query value and the
		// userid body parameter.
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		btnSubmit = (Button) findViewById(R.id.home_title_tv_title);
		edtName = (EditText) findViewById(R.id.home_right_title5);
		edtTel = (EditText) findViewById(R.id.home_right_title4);
		// Starts the profile request before the click listener is attached; the fields are filled
		// later, in the response callback.
		getUserInfo();
		btnSubmit.setOnClickListener(onClickListener);
	}

	/**
	 * Overwrites whatever the user has typed with the profile's real name and phone, so it runs
	 * only from the successful fetch.
	 */
	private void setInfo() {
		edtName.setText(entity.getRealName());
		edtTel.setText(entity.getTel());
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submitData();
		}
	};

	private void getUserInfo() {
		HttpUtils fh = new HttpUtils();
		// UID is inserted as the memberid query value.
		String url = String.format("http://api1.example/ios/shoot/myinfo.wb?memberid=%s", UID);
		Log.e("URL", url);
		fh.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressDialog.cancel();
				Toast.makeText(JoinActionActivity.this, "网络繁忙获取用户信息失败，请填写用户信息",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onStart() {
				// Creates the dialog here, then replaces its default login message before showing
				// it.
				setProgressDialog();
				progressDialog.setMessage("正在获取用户信息");
				progressDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					Log.e("新闻列表", arg0.result.toString());
					entity = new MyInfoEntity();
					// A parsing exception falls to the catch, which cancels the dialog and shows
					// the same hint as a network failure, so the user can type the details by
					// hand.
					entity = entity.getEntity(arg0.result.toString());
					setInfo();
					progressDialog.cancel();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					progressDialog.cancel();
					Toast.makeText(JoinActionActivity.this, "网络繁忙获取用户信息失败，请填写用户信息",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void submitData() {
		// Checks the name first, then the phone; only one hint is shown per tap, and input made
		// only of spaces counts as filled.
		if (edtName.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入用户姓名",
					Toast.LENGTH_SHORT).show();
		} else if (edtTel.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入联系电话",
					Toast.LENGTH_SHORT).show();
		} else {

			HttpUtils fh = new HttpUtils();
			RequestParams ap = new RequestParams();
			ap.addBodyParameter("name", edtName.getText().toString());
			ap.addBodyParameter("tel", edtTel.getText().toString());
			ap.addBodyParameter("newsid", NID);
			ap.addBodyParameter("userid", UID);

			String url = String.format("http://api2.example/ios/news2_0/joinaction.wb");
			Log.e("url", url);
			fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					progressDialog.cancel();
					Toast.makeText(getApplicationContext(), "网络不给力呀",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					// Relies on the dialog field built in getUserInfo's onStart; this callback
					// only changes its text and shows it.
					progressDialog.setMessage("正在提交数据");
					progressDialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<Object> arg0) {
					try {
						JSONObject js = new JSONObject(arg0.result.toString());
						// optString returns an empty string when success is missing, so only a
						// literal true counts; for example, {"success":"true"} closes the screen,
						// while {"success":false} yields "false" and shows the busy message.
						if (js.optString("success").equals("true")) {
							Toast.makeText(getApplicationContext(), "参加成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "网络正忙，请稍候再试",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						Log.e("HTTPERROR", e.toString());
						Toast.makeText(getApplicationContext(), "网络异常，请稍候再试",
								Toast.LENGTH_SHORT).show();
					}
					// Runs after both the success branch and the catch, so the dialog is dismissed
					// whichever path was taken; calling finish above does not skip this line.
					progressDialog.cancel();
				}
			});
		}
	}

	/**
	 * 自定义ProgressDialog
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 默认设置为圆形
		// The login message is only a default, since both request callbacks set their own text;
		// setCancelable is not called, so this dialog keeps ProgressDialog's default of being
		// cancelable.
		progressDialog.setMessage("正在登陆，请稍候");
	}
}
