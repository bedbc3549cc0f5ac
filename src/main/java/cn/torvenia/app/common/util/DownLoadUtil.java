/*
 * Downloads a URL into a local file with xUtils HttpUtils and reports the outcome through a
 * DownLoadCall. The constructor only stores the arguments; nothing starts until downLoad is
 * called.
 */
package cn.torvenia.app.common.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 下载文件到本地 完成后在主线程回调
 */
public class DownLoadUtil {

	private String localFile;
	private String url;
	private DownLoadCall call;

	public DownLoadUtil(Context context, String localFile, String url, DownLoadCall call) {
		this.localFile = localFile;
		this.url = url;
		this.call = call;
	}

	public void downLoad() {
		// Each call creates a new HttpUtils and starts a fresh request; the downloaded File itself
		// is not passed on, only the chosen result string.
		new HttpUtils().download(url, localFile, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				call.downLoadCall(call.downLoadSuccess());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				call.downLoadCall(call.downLoadFailure());
			}
		});
	}
}
