/*
 * Collects a submission made of up to three photos, one theme chosen from a server list, a contact
 * phone and a description, then uploads it as one multipart POST. On creation it starts two
 * requests: one fills the phone field from the member's profile, and the other loads the theme
 * list, whose arrival wires up the theme picker and the send button. Photos come from the camera,
 * as a downscaled copy of the shot, or from an image picker activity that leaves its paths in
 * SystemConfig.picArray. listEntity feeds the grid adapter, and a trailing "add" placeholder entry
 * in it acts as the button for adding more photos.
 */
package cn.torvenia.app.ui;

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
import cn.torvenia.app.common.entity.MyInfoEntity;
import cn.torvenia.app.common.entity.NianYefanEntity;
import cn.torvenia.app.common.util.ImageUtil;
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

public class AddNianYeFanActivity extends CustomActivity {
	/**
	 * layout is the photo strip container whose height is switched between 120dp and 220dp as
	 * photos are added or removed.
	 */
	private LinearLayout layout,nianyefan_layout_info;
	private GridView gridView;
	private PullToRefreshGridView pullGridView;
	private AddBrokeNewsAdapter adapter;
	private List<BrokeNewsEntity> listEntity;
	private EditText edtInfo,edtTel;
	private Button btnSend;
	/**
	 * first holds the full-size source path of the last photo taken, and path holds the path of
	 * the last file written or requested.
	 */
	private String first = "";
	private String UID = "";
	private String path = "";
	/**
	 * Holds the text of the last tapped grid cell; addImage reads it to decide between inserting a
	 * new photo and replacing the one at position count.
	 */
	private String type = "";
	/**
	 * Counts the selected photos, except that 5 is used as a marker for the full state, in which
	 * the "add" placeholder has been removed.
	 */
	private int picCount = 0;
	private Intent i;
	private int count = 0;
	private TextView tvZT;
	private String[] arrayID;
	private String[] arrayName;
	private List<NianYefanEntity> listZT;
	private String NID = "",NIDS = "";
	/**
	 * Index into listZT of the chosen theme; -1 means no theme has been picked yet, and sending is
	 * refused while it stays -1.
	 */
	private int ztID = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_add_live_sound_items_layout);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**主体框架初始化
	 */
	private void initView(){
		i = getIntent();
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		NID = i.getStringExtra("news_id");
		NIDS = i.getStringExtra("news_ids");
		// The list starts with only the "add" placeholder, so its size is always the number of
		// photos plus one until the full state removes the placeholder.
		listEntity = new ArrayList<BrokeNewsEntity>();
		
		BrokeNewsEntity entity = new BrokeNewsEntity();
		entity.setType("add");
		listEntity.add(entity);
		
		map = new HashMap<String, View>();
		edtInfo = (EditText)findViewById(R.id.ccwb_home_left_layout);
		edtTel = (EditText)findViewById(R.id.ccwb_home_center_layout);
		layout = (LinearLayout)findViewById(R.id.ccwb_home_right_layout);
		nianyefan_layout_info = (LinearLayout)findViewById(R.id.news_detail_pic_page);
		
		
		
		tvZT = (TextView)findViewById(R.id.ccwb_home_drawerLayout);
		
		pullGridView = (PullToRefreshGridView)findViewById(R.id.brokenews_layout_layout);
		gridView = pullGridView.getRefreshableView();
		
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		adapter = new AddBrokeNewsAdapter(AddNianYeFanActivity.this, this, listEntity);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(onItemClickListener);
		
		
		btnSend = (Button)findViewById(R.id.btn_back);
		
		// Both requests run asynchronously; the theme picker and send button stay without
		// listeners until getNianYeFanInfo's success path calls initData.
		getUserInfo();
		getNianYeFanInfo();
	}
	
	
	/**
	 * Builds the dialog labels from the theme titles in listZT order, so a dialog index equals an
	 * index into listZT; sendLive relies on this when it reads listZT.get(ztID).
	 */
	private void initData(){
		arrayName = new String[listZT.size()];
		if(listZT.size() > 0){
			arrayName[0] = "";
		}
		for(int i = 0;i < listZT.size();i++){
			arrayName[i] = listZT.get(i).getZtTitle();
		}
		
		
		nianyefan_layout_info.setOnClickListener(ztClickListener);
		btnSend.setOnClickListener(sendOnClickListener);
	}
	
	
	private View.OnClickListener ztClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			initZt();
		}
	};
	
	private void initZt(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Item 0 only appears preselected; ztID and the label change only when the user actually
		// taps an item.
		dialog.setSingleChoiceItems(arrayName, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ztID = which;
				tvZT.setText(arrayName[which]);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A size below 2 means the list holds nothing but the placeholder. Checks run in a
			// fixed order and only the first failing one is reported.
			if(listEntity.size() < 2){
				Toast.makeText(AddNianYeFanActivity.this, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
			}else if(ztID == -1){
				Toast.makeText(AddNianYeFanActivity.this, "请选择一个主题", Toast.LENGTH_SHORT).show();
			}else if(edtTel.getText().toString().length() == 0){
				Toast.makeText(AddNianYeFanActivity.this, "请填写联系电话", Toast.LENGTH_SHORT).show();
			}else if(edtInfo.getText().toString().length() == 0){
				Toast.makeText(AddNianYeFanActivity.this, "请填写描述内容", Toast.LENGTH_SHORT).show();
			}else{
				
				sendLive();
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter stores each cell's list index in the box_count view's tag and its entry
			// type in that view's text; tapping the placeholder opens the source chooser, and
			// tapping any other cell offers to delete it.
			TextView tvTag = (TextView) view.findViewById(R.id.box_count);
			int index = Integer.parseInt(tvTag.getTag().toString());
			type = tvTag.getText().toString();
			if(type.equals("add")){
				showSelectCamera();
			}else{
				myDialog(index);
			}
		}
	};


	private void myDialog(final int index){
		final AlertDialog.Builder dialog = new AlertDialog.Builder(AddNianYeFanActivity.this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要删除此图片？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// If the list was full (picCount 5), the placeholder is appended again and
				// picCount becomes 3 before the decrement below. Example: deleting one of three
				// photos leaves two photos plus the placeholder, and picCount is 2.
				listEntity.remove(index);
				
				if(picCount == 5){
					BrokeNewsEntity entity = new BrokeNewsEntity();
					entity.setType("add");
					listEntity.add(entity);
					picCount = 3;
				}
				
				// Three or fewer entries fit the short 120dp strip.
				if(listEntity.size() <= 3){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,SystemConfig.dip2px(AddNianYeFanActivity.this, 120));
					layout.setLayoutParams(lp);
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
	 * Uses the first field, not the firstPath argument, as the entity's original path.
	 */
	private void addImage(String path,String firstPath){
		if(path.length() != 0){
			if(type.equals("add")){
				BrokeNewsEntity entity = new BrokeNewsEntity();
				entity.setIndex("" + count);
				entity.setPath(path);
				entity.setType("image");
				entity.setFirst(first);
				
				// Removes the trailing placeholder, appends the new photo, and puts the
				// placeholder back, so the "add" cell stays last.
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
			// Size 4 means three photos plus the placeholder. The placeholder is removed so no
			// fourth photo can be added, and picCount is set to the full marker 5.
			if(listEntity.size() == 4){
				listEntity.remove(listEntity.size() - 1);
				adapter.notifyDataSetChanged();
				
				picCount = 5;
			}
			if(listEntity.size() >= 4){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,SystemConfig.dip2px(AddNianYeFanActivity.this, 220));
				lp.setMargins(0, SystemConfig.dip2px(AddNianYeFanActivity.this, 20), 0, SystemConfig.dip2px(AddNianYeFanActivity.this, 20));
				layout.setLayoutParams(lp);
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera started by letCamera, and only RESULT_OK keeps the shot. Request
		// 2 is the picker, whose chosen paths are read from SystemConfig.picArray whatever
		// resultCode is.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				savePhoto();
			}
		} else if (requestCode == 2) {
			if (SystemConfig.picArray.length > 0){
				
				for(int i = 0;i < SystemConfig.picArray.length;i++){
					// Stops adding once addImage reports the full state. Example: with one photo
					// already present and three picked, the second pick makes the list full and
					// the third is dropped.
					if(picCount != 5){
						addImage(SystemConfig.picArray[i], first);
					}else{
						break;
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showSelectCamera() {
		String[] items = new String[] { "通过相机", "通过手机图库" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							letCamera();
						} else {
							Intent i = new Intent(AddNianYeFanActivity.this,ImageSelectActivity.class);
							// Caps the picker at three images, matching the three-photo limit of
							// the list.
							i.putExtra("maxpic", 3);
							startActivityForResult(i, 2);
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	public String letCamera() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Names the capture file after the current time to the second, and stores the path in the
		// path field so savePhoto can find the shot after the camera returns.
		String strImgPath = "/mnt/sdcard/SampleNews/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		File out = new File(strImgPath + fileName);
		path = strImgPath + fileName;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 1);
		return strImgPath;
	}
	/**
	 * Keeps the full-size shot path in first, writes a copy scaled to fit 480x800 under a fresh
	 * timestamped name, and adds that copy to the list. The upload therefore sends the smaller
	 * file.
	 */
	private void savePhoto(){
		first = path;
		String strImgPath = "/mnt/sdcard/SampleNews/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		int width = 480;
		int height = 800;
		Bitmap photo = ImageUtil.getSmallBitmap(path, width, height);
		ImageUtil.savaImage(AddNianYeFanActivity.this, photo, strImgPath
				+ fileName);
		path = strImgPath + fileName;
		addImage(path, first);
	}
	
	private void saveImageGroup(Intent data){
		Uri uri = data.getData();
		String s = "";
		// Reads the file path of the returned content URI from the MediaStore DATA column of its
		// first row; an empty path adds nothing.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			s = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		if (!s.equals("")) {
			first = s;
			String strImgPath = "/mnt/sdcard/SampleNews/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";
			int width = 480;
			int height = 800;
			Bitmap photo = ImageUtil.getSmallBitmap(s, width, height);
			ImageUtil.savaImage(AddNianYeFanActivity.this, photo, strImgPath
					+ fileName);
			path = strImgPath + fileName;
			addImage(path, first);
		}
	}
	
	private ProgressDialog progressDialog;
	
	private void getUserInfo(){
		HttpUtils httpUtils = new HttpUtils();
		// Fetches the member profile for the stored user id and copies its phone into edtTel. A
		// parse error is only logged, and a network failure asks the user to type the number.
		String url = String.format("http://member.paper.example/ios/shoot/myinfo.wb?memberid=%s", UID);
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					Log.e("新闻列表", responseInfo.result.toString());
					entity = new MyInfoEntity();
					entity = entity.getEntity(responseInfo.result.toString());
					edtTel.setText(entity.getTel());
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddNianYeFanActivity.this, "网络繁忙获取用户信息失败，请填写联系号码", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private MyInfoEntity entity;
	
	
	private void getNianYeFanInfo(){
		HttpUtils httpUtils = new HttpUtils();
		String url = String.format("http://news.paper.example/ios/news2_0/getNyfList.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					Log.e("新闻列表", responseInfo.result.toString());
					NianYefanEntity nyf = new NianYefanEntity();
					// Replaces any previous theme list before initData rebuilds the dialog labels
					// from it.
					listZT = new ArrayList<NianYefanEntity>();
					listZT = nyf.getEntity(responseInfo.result.toString());
					
					initData();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddNianYeFanActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void sendLive()
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", UID);
		// The theme id and title are both taken from the entry the user picked, by its index ztID.
		params.addBodyParameter("newyearid", listZT.get(ztID).getZtId());
		params.addBodyParameter("content", edtInfo.getText().toString());
		params.addBodyParameter("title", listZT.get(ztID).getZtTitle());
		params.addBodyParameter("tel", edtTel.getText().toString());
		// Each photo becomes a part named "file" plus its list index, and the placeholder is
		// skipped. Example: three photos in the full state go as file0, file1 and file2.
		if (listEntity.size() >= 2) {
			for (int i = 0; i < listEntity.size(); i++) {
				if(!listEntity.get(i).getType().equals("add")){
					params.addBodyParameter("file" + i,new File(listEntity.get(i).getPath()), "multipart/form-data");
				}
			}
		}
		
		String url = String.format("http://news.paper.example/ios/news2_0/receiveNyfitem.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						// A new progress dialog is created for every send, and the callbacks below
						// close it on success, on a server refusal, on a parse error and on
						// failure.
						setProgressDialog();
						progressDialog.setMessage("正在发送,请稍候....");
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						progressDialog.setMessage("正在上传数据,请稍候....\n"
								+ (int) ((current * 100) / total) + "%");
						progressDialog.setProgress((int) ((current * 100) / total));
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result.toString());
							// The server reports success as the string "true" in the "success"
							// field; any other value shows the server's "msg" text instead.
							if (obj.optString("success").equals("true")) {
								progressDialog.cancel();
								Toast.makeText(getApplicationContext(),"添加成功,审核通过后将显示在页面上",Toast.LENGTH_SHORT).show();
							} else {
								progressDialog.cancel();
								Toast.makeText(getApplicationContext(),obj.optString("msg"),Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							progressDialog.cancel();
							Log.e("HTTPERROR", e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddNianYeFanActivity.this, "网络链接中断，请重试", Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}
				});
	}
	
	/**
	 * Maps a view's tag string to a view; removeClickListener deletes the entry whose key is the
	 * clicked view's tag.
	 */
	private HashMap<String, View> map;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * Uses the horizontal style so the upload percentage from onLoading can show as a bar.
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在提交数据，请稍候");
	}
	private View.OnClickListener removeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String key = v.getTag().toString();
			map.remove(key);
		}
	};
}
