/*
 * Sends a user's feedback text, together with the stored user id, as a POST form to the server and
 * reports the outcome in toasts. send rejects empty input and otherwise issues the request. Its
 * callbacks build and show a progress dialog on start, and cancel it on failure or after the reply
 * is handled.
 */
package cn.torvenia.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class FeedBackActivity extends CustomActivity {
	private EditText edtContent;
	private ProgressDialog progressDialog;

	/**
	 * Read once in onCreate from shared preferences under "user_id", then sent as memberid.
	 */
	private String UID = "";
	
	private Intent i;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_feedback_layout);
		i = getIntent();
		
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		
		edtContent = (EditText) findViewById(R.id.feedback_edt_content);
	}

	private void setProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
	}
	
	/**
	 * Takes the clicked View, which it does not use, and reads the text straight from edtContent.
	 */
	public void send(View view){
		if (edtContent.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入内容",Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberid", UID);
			params.addBodyParameter("info", edtContent.getText().toString());

			String url = String.format("http://member.example/ios/shoot/addSug.wb");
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
						Log.e("Json",responseInfo.result.toString());
						
						JSONObject obj = new JSONObject(responseInfo.result.toString());
						// Both branches show the server's msg. A reply that is not JSON falls to
						// the catch, which shows a generic failure prompt instead.
						if (obj.optString("success").equals("true")) {
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("HTTPERROR", e.toString());
						Toast.makeText(getApplicationContext(), "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					// Sits after the try/catch so the dialog is cancelled whether or not the reply
					// parses.
					progressDialog.cancel();
				}
			});

		}
	}
}
