/*
 * Reads a JSON list of recommended apps from the bundled asset, adds one row per app to a vertical
 * container, and lets the user download and install any app that is not yet installed. createView
 * stores the app entity as a tag on the row's id text view and the whole row as a tag on its
 * action icon. downFilew follows those two tags back from the clicked icon to find the entity and
 * the row's progress widgets. The download callbacks update that row, and on success installAPK
 * hands the saved file to the system installer.
 */
package cn.torvenia.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
 * 推荐应用列表
 */
public class RecommendAppActivity extends CustomActivity {
	/**
	 * layoutList receives the generated rows; layoutLoad is hidden once loading finishes, whether
	 * or not any rows were found.
	 */
	LinearLayout layoutList, layoutLoad;
	AppListAdapter listAdapter;
	List<AppEntity> listEntity;
	
	String UID="";
	private int pageSiez = 5;
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_recommend_app_items);
		init();
	}
	
	private void init(){
		layoutList = (LinearLayout) findViewById(R.id.news_detail_img_look);
		layoutLoad = (LinearLayout) findViewById(R.id.user_detail_tv_time);
		getListData();
	}
	/**
	 * Only attached to action icons of apps that are not installed, so the click target is always
	 * an ImageView whose tag is its row.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			downFilew((ImageView) v);
		}
	};
	/**
	 * Builds one row: fills the name, description and id, then picks the action icon by whether
	 * the package is already installed.
	 */
	private View createView(AppEntity data){
		View view=getLayoutInflater().inflate(R.layout.light_pic_topic_list_item, null);
		ImageView imgPic=(ImageView)view.findViewById(R.id.news_listitem_tv_imgtitle);
		ImageView imgType=(ImageView)view.findViewById(R.id.page_reply_null);
		TextView tvContent=(TextView)view.findViewById(R.id.news_listitem_layout_news);
		TextView tvTitle=(TextView)view.findViewById(R.id.news_listitem_layout_arrayimg);
		TextView tvPb=(TextView)view.findViewById(R.id.write_reply_img_writeReply);
		ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.write_reply_layout_layout);
		TextView tvId=(TextView)view.findViewById(R.id.news_reply_lv_listview);
		tvTitle.setText(data.getAppName());
		tvContent.setText(data.getAppInfo());
		tvId.setText(data.getId());
		imgPic.setImageResource(R.drawable.gd_quick_action_bar);
		// Installed apps get the up-arrow icon and no click listener, so their row cannot start a
		// download.
		if(SystemConfig.checkApkExist(this, data.getPackageName())){
			progressBar.setVisibility(View.GONE);
			tvPb.setVisibility(View.GONE);
			imgType.setImageResource(R.drawable.gd_quick_action_arrow_up);
		}else{
			progressBar.setVisibility(View.GONE);
			tvPb.setVisibility(View.GONE);
			imgType.setImageResource(R.drawable.foot_bg);
			imgType.setOnClickListener(onClickListener);
		}
		// These two tags let downFilew get from the clicked icon to the row, and from the row to
		// the entity.
		tvId.setTag(data);
		imgType.setTag(view);
		return view;
	}
	
	//下载应用安装包
	private void downFilew(ImageView view) {
		// The tag is the row view set in createView; the entity and the progress widgets are
		// looked up inside that row.
		View v=(View)view.getTag();
		TextView tv=(TextView)v.findViewById(R.id.news_reply_lv_listview);
		final AppEntity app=(AppEntity)tv.getTag();
		final ProgressBar progressDialog=(ProgressBar)v.findViewById(R.id.write_reply_layout_layout);
		final TextView tvpb=(TextView)v.findViewById(R.id.write_reply_img_writeReply);
		final ImageView imgType=(ImageView)v.findViewById(R.id.page_reply_null);
		// 下载文件
		HttpUtils httpUtils = new HttpUtils();
		// The target directory and the "<appName>.apk" file name must match what installAPK is
		// given in onSuccess, or the installer opens a different path.
		httpUtils.download(app.getPath(), "/mnt/sdcard/NewsAppData/headimg/"+app.getAppName()+".apk",false, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// The percentage is computed in long arithmetic before the cast, e.g. 500000 of
				// 2000000 bytes gives 50000000 / 2000000 = 25.
				progressDialog.setProgress((int) (current * 100 / total));
				tvpb.setText(""+(int) (current * 100 / total));
			}

			@Override
			public void onStart() {
				// The action icon is hidden while downloading, so the row cannot be tapped again
				// until a success or failure callback shows it.
				progressDialog.setVisibility(View.VISIBLE);
				tvpb.setVisibility(View.VISIBLE);
				imgType.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Toast.makeText(getApplicationContext(), "文件下载成功", Toast.LENGTH_SHORT).show();
				progressDialog.setVisibility(View.GONE);
				tvpb.setVisibility(View.GONE);
				// On success the icon switches to the installed image, but its click listener
				// stays attached.
				imgType.setVisibility(View.VISIBLE);
				imgType.setImageResource(R.drawable.gd_quick_action_arrow_up);
				installAPK("/mnt/sdcard/NewsAppData/headimg/",app.getAppName());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
				progressDialog.setVisibility(View.GONE);
				tvpb.setVisibility(View.GONE);
				// On failure the download icon returns with its listener still set, so tapping it
				// retries.
				imgType.setVisibility(View.VISIBLE);
				imgType.setImageResource(R.drawable.foot_bg);
			}
		});
	}
	/**
	 * Opens the downloaded file with ACTION_VIEW and the package-archive MIME type, which lets the
	 * system installer take over.
	 */
	private void installAPK(String filepath,String appname){
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filepath,appname+".apk")),"application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * 读取推荐应用列表并添加到界面
	 */
	public void getListData() {
		// If the asset cannot be read, the exception is only printed and parsing goes on with the
		// empty string.
		String json = "";
		try {
			json = FileTools.readTxtFile(getAssets().open("recommend_app.json"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Starting from an empty list means a parse exception leaves the list empty instead of
		// null, so the size check below still works.
		listEntity = new ArrayList<AppEntity>();

		AppEntity entity = new AppEntity();
		try {
			Log.e("新闻列表", json.toString());
			listEntity = entity.getListEntity(json.toString());
		} catch (Exception e) {
			Log.e("HTTPERROR", e.toString());
		}

		if (listEntity.size() == 0) {
			layoutLoad.setVisibility(View.GONE);
		} else {
			layoutLoad.setVisibility(View.GONE);
			// Rows are added in list order, one createView call per entity.
			for(int i=0;i<listEntity.size();i++){
				layoutList.addView(createView(listEntity.get(i)));
			}
		}

	}

}
