/*
 * Reads a JSON list of apps from the bundled asset recommend_app.json, builds one row view per app
 * inside a LinearLayout, and lets the user download and install any app that is not yet installed.
 * getListData runs once from init, after both layouts have been looked up. createView stores the
 * AppEntity on the hidden id TextView and the whole row on the download icon, so the click handler
 * can recover both from the tapped icon alone. The download callbacks drive that row's progress
 * bar, percent text and icon, and on success pass the saved file to installAPK, which opens the
 * system package installer.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.AppEntity;
import cn.torvenia.app.common.util.FileTools;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.AppListAdapter;
import cn.torvenia.app.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Function 推荐应用
 */
public class RecommendAppActivity extends CustomActivity {
	LinearLayout layout1, layoutLoad;
	List<AppEntity> listEntity;
	AppListAdapter listAdapter;
    String UID = "";
	private int pageSiez = 5; // 显示的数据条数
	private int pageIndex = 1; // 当前第几页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_recommend_app_layout);
		init();
	}

	/**
	 * Both layouts must be found before getListData runs, because it hides layoutLoad and adds
	 * rows to layout1.
	 */
	private void init() {
		layout1 = (LinearLayout) findViewById(R.id.recommend_app_listview);
		layoutLoad = (LinearLayout) findViewById(R.id.page_loading);
	    getListData();
	}

	@SuppressWarnings("deprecation")
	private View createView(AppEntity app) {
		View view = getLayoutInflater()
				.inflate(R.layout.light_recommend_app_items, null);
		ImageView imgPic = (ImageView) view
				.findViewById(R.id.recommend_app_zawa);
		ImageView imgType = (ImageView) view
				.findViewById(R.id.recommend_app_img_type);
		TextView tvContent = (TextView) view.findViewById(R.id.recommend_app_tv_info);
		TextView tvTitle = (TextView) view.findViewById(R.id.recommend_app_tv_title);
		TextView tvPb = (TextView) view.findViewById(R.id.recommend_app_tv_pb);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.recommend_app_pb_down);
		// 隐藏属性
		TextView tvId = (TextView) view.findViewById(R.id.recommend_app_tv_id);

		tvTitle.setText(app.getAppName());
		tvContent.setText(app.getAppInfo());
		tvId.setText(app.getId());
		imgPic.setImageResource(R.drawable.icon_app_zawa);

		// An installed app gets the downloaded icon and no click listener, so tapping it does
		// nothing. Any other app gets the listener that starts a download. The progress bar and
		// percent text start hidden in both cases and only appear once a download begins.
		if (SystemConfig.checkApkExist(this, app.getPackageName())) {
			progressBar.setVisibility(View.GONE);
			tvPb.setVisibility(View.GONE);
			imgType.setImageResource(R.drawable.icon_app_isdown);
		} else {
			progressBar.setVisibility(View.GONE);
			tvPb.setVisibility(View.GONE);
			imgType.setImageResource(R.drawable.icon_app_down);
			imgType.setOnClickListener(onClickListener);
		}

		// These two tags are the only link between a tapped icon and its data: the icon leads to
		// the row, and the row's hidden id view leads to the AppEntity.
		tvId.setTag(app);
		imgType.setTag(view);
		return view;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			downFilew((ImageView) v);
		}
	};

	/**
	 * Finds the row from the icon's tag, then the AppEntity from the hidden id view's tag, then
	 * the row's own progress bar, percent text and icon. Each callback below therefore updates
	 * only the row that was tapped.
	 */
	private void downFilew(ImageView view) {
		final View v = (View) view.getTag();
		TextView tv = (TextView) v.findViewById(R.id.recommend_app_tv_id);
		final AppEntity app = (AppEntity) tv.getTag();
		final ProgressBar progressDialog = (ProgressBar) v
				.findViewById(R.id.recommend_app_pb_down);
		final TextView tvpb = (TextView) v.findViewById(R.id.recommend_app_tv_pb);
		final ImageView imgType = (ImageView) v
				.findViewById(R.id.recommend_app_img_type);
		HttpUtils httpUtils = new HttpUtils();
		// The target is the fixed sdcard folder plus the app name and ".apk". installAPK rebuilds
		// this path from the same parts, so the two must be changed together.
		httpUtils.download(app.getPath(),
				"/mnt/sdcard/" + "示例新闻" + "/headimg/" + app.getAppName()
						+ ".apk", false, new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The percent is computed in long arithmetic before the cast. For example,
						// 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
						progressDialog
								.setProgress((int) (current * 100 / total));
						tvpb.setText((int) (current * 100 / total) +"");
					}

					@Override
					public void onStart() {
						// Hiding the icon while the download runs keeps it from being tapped again
						// and starting a second download of the same row.
						progressDialog.setVisibility(View.VISIBLE);
						tvpb.setVisibility(View.VISIBLE);
						imgType.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Toast.makeText(getApplicationContext(), "文件下载成功",
								Toast.LENGTH_SHORT).show();
						progressDialog.setVisibility(View.GONE);
						tvpb.setVisibility(View.GONE);
						imgType.setVisibility(View.VISIBLE);
						imgType.setImageResource(R.drawable.icon_app_isdown);
						// Passes the same folder and name used as the download target, so
						// installAPK opens the file that was just written.
						installAPK("/mnt/sdcard/" + "示例新闻" + "/headimg/",
								app.getAppName());
					}

					// Restoring the download icon brings back the listener set in createView, so
					// the user can retry.
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "文件下载失败",
								Toast.LENGTH_SHORT).show();
						progressDialog.setVisibility(View.GONE);
						tvpb.setVisibility(View.GONE);
						imgType.setVisibility(View.VISIBLE);
						imgType.setImageResource(R.drawable.icon_app_down);
					}
				});
	}

	private void installAPK(String filepath, String appname) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 7.0起不能把file://地址交给安装程序, 经FileProvider授权读取
		File apk = new File(filepath, appname + ".apk");
		// The authority string must match the one the FileProvider is registered under, or
		// getUriForFile throws.
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "cn.torvenia.app.ui.fileprovider", apk) : Uri.fromFile(apk);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// The installer gets read access to the content URI only through this grant. For file URIs
		// it has no effect.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	/**
	 * If the asset cannot be read, json stays empty. If parsing throws, listEntity keeps the empty
	 * list created just before. In both cases no rows are added. The loading view is hidden
	 * whether or not the list is empty.
	 */
	public void getListData() {
		String json = "";
		try {
			json = FileTools.readTxtFile(getAssets().open("recommend_app.json"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		listEntity = new ArrayList<AppEntity>();
		AppEntity entity = new AppEntity();
		try {
			Log.e("新闻列表",json.toString());
			listEntity = entity.getListEntity(json.toString());
		} catch (Exception e) {
			Log.e("HTTPERROR", e.toString());
		}
		if (listEntity.size() == 0) {
			layoutLoad.setVisibility(View.GONE);
		} else {
			layoutLoad.setVisibility(View.GONE);
			for (int i = 0; i < listEntity.size(); i++) {
				layout1.addView(createView(listEntity.get(i)));
			}
		}
	}

}
