/*
 * Receives broadcasts and, on each one, reloads the stored "user_id" preference and logs the
 * intent. A separate addDevice method builds a form of device details, each read from shared
 * preferences, and POSTs it to a device-registration endpoint with the xUtils HTTP client.
 * onReceive does not call addDevice.
 */
package cn.torvenia.app.ui.baidupush;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.torvenia.app.common.constant.SystemConfig;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class CopyOfPushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = CopyOfPushMessageReceiver.class
			.getSimpleName();

	// 判断还有没有登录，如果是登录了，那么就是user_id有值
	AlertDialog.Builder builder;
	/**
	 * Overwritten from preferences at the start of every onReceive.
	 */
	String UID = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		UID = SystemConfig.getSharedPreferences(context, "user_id");
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);

	}

	// 添加设备
	private void addDevice(Context context) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "android");
		params.addBodyParameter("channelid",
				SystemConfig.getSharedPreferences(context, "channelid"));
		// "userid" and "memberid" come from different preference keys, "userid" and "user_id", so
		// they can hold different values.
		params.addBodyParameter("userid",
				SystemConfig.getSharedPreferences(context, "userid"));
		params.addBodyParameter("macaddress",
				SystemConfig.getSharedPreferences(context, "macaddress"));
		params.addBodyParameter("appname",
				SystemConfig.getSharedPreferences(context, "appname"));
		params.addBodyParameter("appversion",
				SystemConfig.getSharedPreferences(context, "appversion"));
		params.addBodyParameter("devicewidth",
				SystemConfig.getSharedPreferences(context, "devicewidth"));
		params.addBodyParameter("deviceheight",
				SystemConfig.getSharedPreferences(context, "deviceheight"));
		params.addBodyParameter("devicename",
				SystemConfig.getSharedPreferences(context, "devicename"));
		params.addBodyParameter("deviceversion",
				SystemConfig.getSharedPreferences(context, "deviceversion"));
		params.addBodyParameter("network",
				SystemConfig.getSharedPreferences(context, "network"));
		params.addBodyParameter("tags",
				SystemConfig.getSharedPreferences(context, "tags"));
		params.addBodyParameter("memberid",
				SystemConfig.getSharedPreferences(context, "user_id"));
		String url = String
				.format("http://news.site.example/ios/news2_0/android/addAndroidDevice.wb");
		Log.e("url", url);
		// The request is asynchronous; a failed request runs the empty onFailure, so nothing is
		// logged or retried.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						Log.e("JSON", arg0.result.toString());
					}
				});
	}

}
