/*
 * Checks a server endpoint for a newer app version and, if one is found, takes the user through
 * downloading and installing it. update() posts the version request, and onSuccess parses the
 * reply into model and compares it with the version passed in. isUpdate then asks the user;
 * confirming runs downFilew, which saves the package to a fixed path. installAPK checks the
 * package name and signatures against the running app before passing the file to the system
 * installer. The model field and the save path are shared by every step of this chain, so the
 * steps must run in that order.
 */
package cn.torvenia.app.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.UpdateAPKEntity;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressWarnings("deprecation")
public class UpdateApk {
	Activity ac;
	String version;

	/**
	 * Download directory; downFilew saves to this path plus temp.apk and installAPK reads the same
	 * name back, so both must change together.
	 */
	String FilePath = "/mnt/sdcard/ccwb/resources/";
	ProgressDialog progressDialog;

	/**
	 * Filled by the version response in checkVersion; isUpdate and downFilew read its level,
	 * message and download URL from here, so they can only run after a successful check.
	 */
	UpdateAPKEntity model;

	/**
	 * Any nonzero value also hides the "latest version" toasts, so a background check stays silent
	 * unless an update is found.
	 */
	private int fromAction = 0;// 为0时显示检测状态的提示

	public UpdateApk(Activity ac, String version, int fromAction) {
		this.ac = ac;
		this.version = version;
		this.fromAction = fromAction;
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(ac);
		progressDialog.setTitle("系统提示");
		progressDialog.setMessage("正在检测是否有新版本.");
		progressDialog.setCancelable(false);
	}

	public void update() {
		checkVersion();
	}

	/**
	 * Maps the server's update level codes "0" to "2" to display labels; any other code yields
	 * null from get.
	 */
	private Map<String, String> updateLeave() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("0", "普通");
		map.put("1", "中等");
		map.put("2", "重要");
		return map;
	}

	/**
	 * 检查是否有新版本
	 */
	private void checkVersion() {
		if (fromAction == 0) {
			Toast.makeText(ac.getApplicationContext(), "正在检测更新中", Toast.LENGTH_SHORT).show();
		}
		setProgressDialog();
		String url = "http://news.example/api/AppApi/getAndroidVersionInfo.html";
		// Built through XutilsManage so the request carries the shared token, user, device and
		// version fields; no extra body parameters are passed.
		RequestParams params = XutilsManage.configRequestParams(url, null, ac);
		LogUtil.e("url", url);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {


			}

			@Override
			public void onSuccess(String result) {
				XLog.e(result);
				model = new UpdateAPKEntity();
				try {
					model = model.getModel(result);
					String getVersion = model.getVersion();
					// Both versions are compared as decimal numbers, e.g. server "2.1" against
					// local "2.0" gives 2.1 > 2.0 and opens the prompt; an equal or lower value
					// goes to the else branch.
					if (Double.parseDouble(getVersion) > Double.parseDouble(version)) {
						isUpdate();
					} else {
						if (fromAction == 0) {
							Toast.makeText(ac.getApplicationContext(), "程序已经是最新版本了", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					// A missing or non-numeric version lands here and is reported the same way as
					// no update.
					ex.printStackTrace();
					if (fromAction == 0) {
						Toast.makeText(ac.getApplicationContext(), "程序已经是最新版本了", Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
	}

	/**
	 * 提示有新版本并询问是否下载
	 */
	private void isUpdate() {
		// The level code from the response picks the label, and the label for level "2" is tested
		// below to decide whether the user may decline.
		String leave = this.updateLeave().get(model.getLeave());
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ac);
		alertDialog.setTitle("系统提示");
		alertDialog.setMessage("检测到新版本，是否下载更新?" + "\n更新等级:" + leave + "\n新版本更新描述:\n" + model.getMsg());
		alertDialog.setPositiveButton("确定", okOnClickListener);
		// For level "2" no cancel button is added, so the dialog offers just the confirm action.
		if (!leave.equals("重要")) {
			alertDialog.setNegativeButton("取消", canelOnClickListener);
		}
		alertDialog.show();
	}

	private DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			downFilew();
		}
	};
	private DialogInterface.OnClickListener canelOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:ss");
			String d1 = sdf.format(d);
			// Declining stores the current time, formatted as text, under update_apk_time in
			// shared preferences.
			SystemUtils.setSharedPreferences(ac, "update_apk_time", d1);
			ac.closeOptionsMenu();
		}
	};

	private void downFilew() {
		// A new horizontal dialog replaces the one made in checkVersion, because the progress bar
		// needs STYLE_HORIZONTAL set before it is shown.
		progressDialog = null;
		progressDialog = new ProgressDialog(ac);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("系统提示");
		progressDialog.setMessage("正在下载请稍候.....");
		// The download URL comes from model, filled by the earlier version check.
		RequestParams params = new RequestParams(model.getFilepath());
		params.setSaveFilePath(FilePath + "temp.apk");
		x.http().get(params, new Callback.ProgressCallback<File>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(ac.getApplicationContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
				XLog.e(ex.toString());
				XLog.e(ex.getMessage());
				ex.printStackTrace();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(File result) {
				progressDialog.cancel();
				installAPK();
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// Turns bytes into a percentage, e.g. 512 of 2048 bytes gives 512*100/2048 = 25;
				// multiplying before dividing keeps integer division from rounding each partial
				// value down to 0.
				progressDialog.setProgress((int) (current * 100 / total));
			}

			@Override
			public void onStarted() {
				// The dialog appears once the transfer starts; onSuccess and onError each cancel
				// it.
				progressDialog.show();
			}

			@Override
			public void onWaiting() {

			}
		});
	}

	/**
	 * 安装Apk
	 */
	private void installAPK() {
		File apk = new File(FilePath, "temp.apk");
		// A package that fails the check is deleted rather than left at the save path, and the
		// user sees the same message as for a failed download.
		if (!hasSameSigner(apk)) {
			apk.delete();
			Toast.makeText(ac.getApplicationContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(ac, "cn.torvenia.app.ui.fileprovider", new File(FilePath, "temp.apk"));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(new File(FilePath, "temp.apk"));
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		ac.startActivity(intent);
	}

	/**
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean hasSameSigner(File apk) {
		try {
			PackageManager pm = ac.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects archives that cannot be parsed, that carry no signatures, or whose package
			// name differs from this app.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !ac.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(ac.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Sets make the comparison ignore order, so the archive must carry exactly the same
			// distinct signatures as the installed app; Signature.equals compares the raw
			// signature bytes.
			return new HashSet<Object>(Arrays.asList((Object[]) installed.signatures))
					.equals(new HashSet<Object>(Arrays.asList((Object[]) archive.signatures)));
		} catch (Exception e) {
			// Any lookup or parsing failure counts as a mismatch.
			e.printStackTrace();
			return false;
		}
	}

}
