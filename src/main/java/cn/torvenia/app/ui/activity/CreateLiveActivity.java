/*
 * Builds a form for creating a live item from a title, a summary and one picture, and posts them
 * as a multipart request to the server. The picture grid is backed by listEntity, which starts as
 * a single "add" placeholder. Tapping the placeholder offers camera or gallery, and the result
 * returns through onActivityResult into savePhoto or the gallery loop; both end in addImage.
 * Tapping a picture asks to delete it, which restores the placeholder. The send button validates
 * the fields and calls sendLive, whose callbacks drive a progress dialog and close the screen on
 * success.
 */
package cn.torvenia.app.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.BrokeNewsEntity;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.AddBrokeNewsAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshGridView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建直播
 */
public class CreateLiveActivity extends CustomActivity {
	private PullToRefreshGridView pullGridView;
	private GridView gridView;
	/**
	 * Grid model shared with the adapter: entries of type "add" are the placeholder cell, and
	 * entries of type "image" hold a picture path. Every change must be followed by
	 * adapter.notifyDataSetChanged() so the grid redraws.
	 */
	private List<BrokeNewsEntity> listEntity;

	private AddBrokeNewsAdapter adapter;

	private EditText edtTitle,edtInfo;
	private Button btnCamera,btnSend;
	private ProgressDialog progressDialog;

	private LinearLayout layout;

	/**
	 * Views keyed by a tag string; removeClickListener drops entries from it.
	 */
	private HashMap<String,View> map;

	private Intent i;
	/**
	 * first holds the path of the source image (camera output or gallery file), which is recorded
	 * on each image entity.
	 */
	private String first = "",UID="",UNAME="";
	/**
	 * path is first the camera's output file and then the reduced copy. type is the text of the
	 * last tapped grid cell and decides whether addImage inserts a new entry or replaces one.
	 */
	private String path="",type="";

	/**
	 * picCount tracks pictures in the grid and caps the gallery loop at 6. count is only read in
	 * this class, so it stays 0: new entries get index "0" and a replacement targets the first
	 * entry.
	 */
	private int picCount = 0,count = 0;

	/**
	 * 重写生命周期
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_create_live_layout);
		// initView calls findViewById, so it must run after setContentView.
		initView();

	}

	private void initView(){
		i = getIntent();
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		UNAME = SystemConfig.getSharedPreferences(this, "user_loginname");

		// Seeds the grid with one "add" placeholder so the first cell opens the picture chooser.
		listEntity = new ArrayList<BrokeNewsEntity>();
		BrokeNewsEntity entity = new BrokeNewsEntity();
		entity.setType("add");
		listEntity.add(entity);
		map = new HashMap<String, View>();

		btnSend = (Button) findViewById(R.id.home_center_btn_rigth);

		edtTitle = (EditText) findViewById(R.id.live_edt_title);
		edtInfo = (EditText) findViewById(R.id.live_edt_info);
		layout = (LinearLayout) findViewById(R.id.live_layout_layout);

		pullGridView = (PullToRefreshGridView) findViewById(R.id.live_gv_grid);
		gridView = pullGridView.getRefreshableView();

		// Pulling is disabled, so the widget serves only as a plain grid.
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new AddBrokeNewsAdapter(this, this, listEntity);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(onItemClickListener);
		btnSend.setOnClickListener(sendOnClickListener);

	}

	/**
	 * 事件绑定
	 */
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order (title, summary, picture) and prompt for the first one missing.
			// A picture counts as chosen once entry 0 is no longer the placeholder.
			if(edtTitle.getText().toString().length() == 0){
				Toast.makeText(CreateLiveActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
			}else if(edtInfo.getText().toString().length() == 0){
				Toast.makeText(CreateLiveActivity.this, "请填写摘要", Toast.LENGTH_SHORT).show();
			}else if(listEntity.get(0).getType().equals("add")){
				Toast.makeText(CreateLiveActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
			}else{
				sendLive();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tvTag = (TextView) view.findViewById(R.id.brokenews_tv_type);
			// Each cell carries its list position as the tag of its type TextView and its type as
			// that view's text. The text, not the position, decides between adding and deleting.
			int index = Integer.parseInt(tvTag.getTag().toString());

			type = tvTag.getText().toString();
			if(type.equals("add")){
				showSelectCamera();	
			}else{
				myDialog(index);				
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag is the key of the map entry to drop.
			String key = v.getTag().toString();
			map.remove(key);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera started in letCamera; request 2 is the gallery picker started
		// from showSelectCamera.
		if(requestCode == 1){
			if (resultCode == RESULT_OK) {

				savePhoto();

			}
		}else if(requestCode == 2){
			// Gallery results are read from the static SystemConfig.picArray, not the Intent. Each
			// path is added while picCount is not 6, with the current value of first as its source
			// path.
			if(SystemConfig.picArray.length > 0){
				for(int i=0;i<SystemConfig.picArray.length;i++){
					if(picCount != 6)
						addImage(SystemConfig.picArray[i],first);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void myDialog(final int index){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要删除此图片？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Worked case: with [image] and index 0, removal leaves an empty list, so a new
				// placeholder is appended and the grid shows [add] again.
				listEntity.remove(index);

				if(index == 0){
					BrokeNewsEntity entity = new BrokeNewsEntity();
					entity.setType("add");
					listEntity.add(entity);
				}

				picCount--;

				adapter.notifyDataSetChanged();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeOptionsMenu();
			}
		});
		dialog.show();
	}

	/**
	 * Ignores empty paths. When the tapped cell was the placeholder, the last entry is removed,
	 * the image appended and the old last entry re-appended, so the image lands just before it.
	 * Otherwise the entry at count gets the new path in place.
	 */
	private void addImage(String path ,String file) {
		if(path.length() != 0){
			if(type.equals("add")){
				BrokeNewsEntity entity = new BrokeNewsEntity();
				entity.setIndex(count + "");
				entity.setPath(path);
				entity.setType("image");
				entity.setFirst(first);
				BrokeNewsEntity entity2 = listEntity.get(listEntity.size() - 1);
				listEntity.remove(listEntity.size() - 1);
				listEntity.add(entity);
				listEntity.add(entity2);
				picCount++;

				adapter.notifyDataSetChanged();
			}else{
				BrokeNewsEntity entity = listEntity.get(count);
				entity.setPath(path);
				listEntity.set(count, entity);

				adapter.notifyDataSetChanged();
			}

			// Trace: from [add], one insert gives [image, add], size 2. The trailing placeholder
			// is then removed, leaving [image] with picCount set to 2, so no add cell remains for
			// a second picture.
			if(listEntity.size() == 2){
				listEntity.remove(listEntity.size() - 1);
				adapter.notifyDataSetChanged();
				picCount = 2;
			}
		}
	}

	private void showSelectCamera(){
		String[] items = {"通过相机","通过手机图库"};

		AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
		dialog2.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 opens the camera. Any other choice starts ImageSelectActivity, limited
				// to one picture by the "maxpic" extra.
				if(which == 0){
					letCamera();
				}else{
					Intent i = new Intent(CreateLiveActivity.this,ImageSelectActivity.class);
					i.putExtra("maxpic", 1);
					startActivityForResult(i, 2);
				}
				dialog.dismiss();
			}
		});
		dialog2.show();
	}

	/**
	 * 启动相机
	 * @return 图片保存目录
	 */
	public String letCamera(){
		// 创建拍照Intent  
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture target is a timestamped .jpg in a fixed external-storage folder. Its full
		// path is kept in path so savePhoto can find the file after the camera returns.
		String strImgPath = "/mnt/sdcard/示例新闻/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".jpg";// 照片命名
		File out = new File(strImgPath + fileName);

		path = strImgPath + fileName;
		Uri uri = Uri.fromFile(out);
		// 这样就将文件的存储方式和uri指定到了Camera应用中  
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 1);
		return strImgPath;
	}

	/**
	 * 保存图片
	 * 
	 */
	private void savePhoto(){
		// Keeps the camera's file as first, then writes a copy produced by
		// ImageUtil.getSmallBitmap with bounds 480 and 800 under a new timestamped name. Both path
		// and the new grid entry point at that copy.
		first = path;

		String strImgPath = "/mnt/sdcard/示例新闻/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".jpg";// 照片命名
		int width=480;
		int height=800;

		Bitmap photo = ImageUtil.getSmallBitmap(path, width, height);
		ImageUtil.savaImage(this, photo, strImgPath + fileName);

		path = strImgPath + fileName;

		addImage(path,first);
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column. When a path is
	 * found, it stores a reduced copy and adds it to the grid the same way savePhoto does.
	 */
	private void saveImageGroup(Intent data) {
		Uri uri = data.getData();

		String s = "";
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		for (int k = 0; k < cursor.getColumnCount(); k++) {
			s = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));// get the sdcard path
		}
		if (!s.equals("")) {
			first = s;
			String strImgPath = "/mnt/sdcard/示例新闻/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ ".jpg";// 照片命名
			int width=480;
			int height=800;

			Bitmap photo = ImageUtil.getSmallBitmap(s, width, height);
			ImageUtil.savaImage(this, photo, strImgPath + fileName);

			path = strImgPath + fileName;
			addImage(path,first);
		}
	}

	private void sendLive(){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", UID);
		params.addBodyParameter("realname", UNAME);
		params.addBodyParameter("title", edtTitle.getText().toString());
		params.addBodyParameter("summary", edtInfo.getText().toString());

		// Each picture is sent as fileN, where N is its list position, and placeholder entries are
		// skipped. With [image], the request carries file0.
		for(int i = 0;i < listEntity.size(); i++){
			if(!listEntity.get(i).getType().equals("add"))
				params.addBodyParameter("file" + i, new File(listEntity.get(i).getPath()), "multipart/form-data");
		}

		String url = String.format("http://live.example/ios/news2_0/receiveLiveList.wb");
		Log.e("URL", url);

		// progressDialog is created in onStart; the other callbacks cancel that instance.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(CreateLiveActivity.this, "网络链接中断，请重试", Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}

			@Override
			public void onStart() {
				setProgressDialog();
				progressDialog.setMessage("正在创建直播,请稍候");
				progressDialog.show();
			}

			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				// Upload percentage from bytes sent: current 512 of total 2048 gives 512*100/2048
				// = 25%.
				progressDialog.setMessage("正在创建直播,请稍候" + "\n" + (int)(current * 100 / total) + "%");
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result.toString());
					
					// The server's success flag is compared as a string. Only "true" closes the
					// screen; anything else shows the server's msg and keeps the form open.
					if(obj.optString("success").equals("true")){
						progressDialog.cancel();
						
						Toast.makeText(getApplicationContext(), "创建成功", Toast.LENGTH_SHORT).show();
						CreateLiveActivity.this.finish();
					}else{
						progressDialog.cancel();
						
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					
					progressDialog.cancel();
				}
			}
		});
	}

	/**
	 * Creates a new spinner dialog on each call; callers replace its message as needed.
	 */
	private void setProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
	}
}
