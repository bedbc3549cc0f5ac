/*
 * Collects a news tip (description, contact fields, up to six photos, an optional voice clip and
 * an optional location) and uploads it as one multipart POST. Photos come from the camera (request
 * 1, which savePhoto downscales and re-saves) or from an image picker (request 2, read from
 * SystemConfig.picArray). Both routes go through addImage, which keeps an "add" placeholder as the
 * last grid entry. A press on the record button starts an MP3Recorder and a one-second progress
 * thread (setPb). Release, or the 59-second limit via soundTimeUp, stops it, and addSoundView then
 * shows a playable bar. A switch starts the location client, whose listener fills the position
 * fields that send posts.
 */
package cn.torvenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.BrokeNewsEntity;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.ui.adapter.BrokeNewsAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshGridView;
import cn.torvenia.app.ui.custom.roundpb.CircleProgressBar;
import cn.torvenia.app.ui.custom.sound.MP3Recorder;
import cn.torvenia.app.ui.custom.sound.PlayerSound;
import cn.torvenia.app.ui.custom.switchbtn.SwitchButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
 * 爆料
 */
public class BrokeNewsActivity extends CustomActivity{
	
	private GridView gridView;
	private Button btnSend;  //发送按钮
	private EditText edtInfo;//描述信息 
	private EditText edtName,edtTel,edtEmail,edtQQ,edtAddress;//姓名、手机、邮箱、QQ、地址
	private ImageView imgPhone;
	private PullToRefreshGridView pullGridView;
	private SensorManager sensorManager;
	private Sensor sensor;
	
	private BrokeNewsAdapter adapter;
	private List<BrokeNewsEntity> listEntity;
	
	/**
	 * Before capture this holds the camera's target file so savePhoto can read it back; afterwards
	 * it holds the re-saved, downscaled copy.
	 */
	private String path = "";//照片路径
	/**
	 * Text of the last tapped grid cell; addImage appends a new entry when it is "add" and
	 * otherwise replaces the entry at count.
	 */
	private String type = "";//图片的类型
	private String soundPath = "";//音频路径
	/**
	 * Whole seconds recorded so far, written as a string by the progress thread and parsed on
	 * release to reject short clips.
	 */
	private String soundSecond = "0";//音频、秒
	private String voiceName = "";
	
	/**
	 * addImage stores this as a new entry's index and, in its replace branch, uses it as the list
	 * position.
	 */
	private int count = 0;//选择图片计数
	/**
	 * Number of images in the grid; the picker loop in onActivityResult stops adding at 6.
	 */
	private int picCount = 0;//选取图片个数
	
	private LocationClient locationClient;//定位服务
	private MyLocationListener locationListener;//定位监听
	private LinearLayout layout;//gridview的父组件
	
	private LinearLayout showsound;/**录音显示*/
	private FrameLayout layoutAddSound;/**添加录音布局*/
	private String UID = "";
	private SwitchButton sbLocation,sbAddSound;
	/**
	 * The position fields stay "0", "0" and empty, and are posted that way, unless a location
	 * callback has arrived.
	 */
	private String positionX = "0";
	private String positionY = "0";
	private String position = "";
	
	/**
	 * 1 means idle and 2 means recording; a press starts recording only when idle, and a release
	 * stops it only while recording.
	 */
	private int soundFlag = 1;//录音标记
	private View microView;
	private CircleProgressBar cpb;
	private Button btnAddSound;
	private ProgressDialog progressDialog;
	
	/**
	 * 0 keeps the progress loop running, and 1 makes it exit on its next check (it resets the flag
	 * to 0 as it leaves); volatile so the worker sees writes from the UI thread.
	 */
	private volatile int voiceOK = 0;// 控制进度线程跳出循环
	/**
	 * The progress loop runs only while this still points at itself, so a newer setPb call makes
	 * an older thread fall out of its loop.
	 */
	private volatile Thread pbThread;// 当前进度线程
	private Handler mHandler = new Handler();
	private PlayerSound play = null;
	private MP3Recorder mp3recorder;
	private int mp3Rate = 8000;          // 录音采样率
	/**
	 * Computed once in initView, so every recording made by this activity instance is written to
	 * the same file name.
	 */
	private String soundTime= "";       // 录音文件名称
	private AudioManager audioManager;   //音频管理器
	private MediaPlayer mp ;
	
	/**
	 * Path-to-thumbnail map filled by addPicView and trimmed by removeClickListener; it is
	 * separate from listEntity, which drives the grid.
	 */
	private HashMap<String, View> map;
	
	PopupWindow popPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_brokenews_detail_layout);
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
	
		mp = new MediaPlayer();
		// Playback may switch the audio mode to in-call (earpiece), so the mode goes back to
		// normal when a clip finishes.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				if(audioManager!=null)audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		});
		play = new PlayerSound();
		soundTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".mp3";
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		listEntity = new ArrayList<BrokeNewsEntity>();
		// The list starts with a single "add" placeholder cell; addImage and the delete dialog
		// keep it as the last entry while fewer than six images exist.
		BrokeNewsEntity entity = new BrokeNewsEntity();
		entity.setType("add");
		listEntity.add(entity);
		map = new HashMap<String, View>();
		btnSend = (Button) findViewById(R.id.btn_back);
		edtInfo = (EditText) findViewById(R.id.home_center_img_title);
		edtName = (EditText) findViewById(R.id.zxing_tv_title);
		edtTel = (EditText) findViewById(R.id.zxing_tv_url);
		edtEmail= (EditText) findViewById(R.id.zxing_btn_cancel);
		edtQQ = (EditText) findViewById(R.id.login_tv_forgetpwd);
		edtAddress = (EditText) findViewById(R.id.register_btn_code);
		layout = (LinearLayout) findViewById(R.id.home_center_listitem_tv_reply);
		sbLocation = (SwitchButton) findViewById(R.id.brokenews_add_tv_info);
		sbAddSound = (SwitchButton) findViewById(R.id.brokewnews_info_tv_title1);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.news_listitem_img_newstype);
		imgPhone = (ImageView) findViewById(R.id.brokewnews_info_tv_title2);
		showsound = (LinearLayout) findViewById(R.id.register_edt_code);
		layoutAddSound = (FrameLayout) findViewById(R.id.brokenews_add_pic_gv);
		cpb = (CircleProgressBar) findViewById(R.id.brokenews_listitem_tv_brokenewsid);
		microView = findViewById(R.id.brokenews_listitem_layout_time);
		btnAddSound = (Button) findViewById(R.id.brokenews_detail_scrollview_layout);
		gridView = pullGridView.getRefreshableView();
		// Pull-to-refresh is turned off; the wrapper only hosts the grid.
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new BrokeNewsAdapter(this, this, listEntity);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);
		btnSend.setOnClickListener(sendOnClickListener);
		imgPhone.setOnClickListener(telonClickListener);
		btnAddSound.setOnTouchListener(onTouch);
		
		//实例化定位服务
		locationClient = new LocationClient(getApplicationContext());
		//调用定位方法
		initLocation();
		//定位地址
		sbLocation.setOnCheckedChangeListener(onCheckedChangeListener);
		
		//录音设置
		sbAddSound.setOnCheckedChangeListener(onSoundCheckedChangeListener);
		
	}
	
	private OnCheckedChangeListener onSoundCheckedChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// This only shows or hides the recording area; send separately checks the switch, so a
			// recorded clip is uploaded only while the switch is on.
			if(isChecked){
				layoutAddSound.setVisibility(View.VISIBLE);
			}else{
				layoutAddSound.setVisibility(View.GONE);
			}
		}
		
	};
	
	/**
	 * 开关事件
	 */
	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Starting the client begins periodic requests at the 5000 ms span set in
			// initLocation; turning it off stops updates, but values already received stay in the
			// fields.
			if(isChecked){
				//启动定位服务
				locationClient.start();
				
			}else{
				locationClient.stop();
			}
		}
	};
	
	/**
	 * 拨打手机号
	 */
	private OnClickListener telonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+"55501234"));
			startActivity(intent);
		}
	};
	
	/**
	 * 提交显示爆料
	 */
	private OnClickListener sendOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// At least one of email, phone, name or QQ must be filled (address does not count),
			// then the description is required; send also requires at least one image.
			int num = 0;
			if(edtEmail.getText().toString().length()>0)num++;
			if(edtTel.getText().toString().length()>0)num++;
			if(edtName.getText().toString().length()>0)num++;
			if(edtQQ.getText().toString().length()>0)num++;
			if(num>0){
				if(edtInfo.getText().toString().length()>0){
					send();
				}else{
					Toast.makeText(BrokeNewsActivity.this, "请填写描述信息", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(BrokeNewsActivity.this, "请填写联系方式", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 选择照片点击事件
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position , long id) {
			// The cell's box_count view carries the list index in its tag and the entry type in
			// its text.
			TextView tvTag = (TextView) view.findViewById(R.id.box_count);
			int index = Integer.parseInt(tvTag.getTag().toString());
			type = tvTag.getText().toString();
			// The "add" cell opens the camera-or-gallery choice; any image cell asks whether to
			// delete that index.
			if(type.equals("add")){//相机或者图库
				showSelectCamera();
			}else{
				myDialog(index);
			}
		}
	};
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	
	private OnClickListener removeClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The remove button's tag is the image path, which is the map key set by addPicView;
			// listEntity is not touched here.
			String key = v.getTag().toString();
			map.remove(key);
		}
	};
	
	private OnTouchListener onTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only one clip can exist at a time; the user must delete the current one through the
			// long-press popup before recording again.
			if(soundPath.length()>0){//已经录制过了
				Toast.makeText(BrokeNewsActivity.this, "语音已经录制过了,请先删除之前语音", Toast.LENGTH_LONG).show();
			}else{
				int[] location = new int[2];
				btnAddSound.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				int y = location[1];
				int x = location[0];
				
				// On press while idle, show the mic and progress ring, build the recorder for the
				// soundTime file, and start the progress thread just before the recorder.
				if(event.getAction()==MotionEvent.ACTION_DOWN && soundFlag==1){
					Log.e("录音", "录音开始");
					microView.setVisibility(View.VISIBLE);
					cpb.setVisibility(View.VISIBLE);
					mp3recorder = new MP3Recorder("/mnt/sdcard/ExampleNews/sound/"+soundTime,mp3Rate);   //构造录音首组件
					setPb();
					start();
					soundFlag=2;
				}else if((event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) && soundFlag==2){
					stop();
					soundFlag = 1;
					// The thread writes k before each one-second sleep ("0" at 0 s, "1" at 1 s,
					// "2" at 2 s), so a release before about 2 s reads under 2 and the clip is
					// discarded.
					if(Integer.parseInt(soundSecond)<2){
						Toast.makeText(BrokeNewsActivity.this, "时间太短，请重新录制", Toast.LENGTH_LONG).show();
						// Setting 1 tells the progress thread to exit on its next loop check.
						voiceOK = 1;
						soundPath = "";
						soundSecond = "0";
						microView.setVisibility(View.GONE);
						cpb.setVisibility(View.GONE);
					}else{
						voiceOK = 1;
						soundPath = "/mnt/sdcard/ExampleNews/sound/"+soundTime;
						Toast.makeText(BrokeNewsActivity.this, "录制成功", Toast.LENGTH_LONG).show();
						microView.setVisibility(View.GONE);
						cpb.setVisibility(View.GONE);
						Log.e("录音", "录音成功");
						addSoundView();
					}
				}
			}
			// Returning false leaves the event unconsumed, so the button still gets its normal
			// touch handling.
			return false;
		}
	};
	
	
	private void myDialog(final int index){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要删除此图片？");
		dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the tapped image; index is the value read from the cell tag in
				// onItemClick.
				listEntity.remove(index);
				// If six images had filled the grid, addImage dropped the placeholder, so it is
				// restored here to allow adding again.
				if(listEntity.isEmpty() || !"add".equals(listEntity.get(listEntity.size()-1).getType())){
					BrokeNewsEntity entity = new BrokeNewsEntity();
					entity.setType("add");
					listEntity.add(entity);
				}
				// With three or fewer entries the grid fits one row, so its container shrinks back
				// to 120dp, the counterpart of the 220dp height set in addImage.
				if(listEntity.size()<=3){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemConfig.dip2px(BrokeNewsActivity.this, 120));
					layout.setLayoutParams(lp);
				}
				picCount--;
				adapter.notifyDataSetChanged();
			}
		});
		dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeOptionsMenu();
			}
		});
		dialog.show();
	}
	
	/**
	 * 添加图片到列表中
	 */
	private void addImage(String path){
		// An empty path is ignored, which leaves the list and counters unchanged.
		if(path.length()==0)return;
		if(type.equals("add")){
			BrokeNewsEntity entity = new BrokeNewsEntity();
			entity.setIndex(""+count);
			entity.setPath(path);
			entity.setType("image");
			
			// A new image goes just before the placeholder: the placeholder is taken off, the
			// image appended, then the placeholder re-appended; e.g. [add] becomes [image, add].
			BrokeNewsEntity lastEntity = listEntity.get(listEntity.size()-1);
			listEntity.remove(listEntity.size()-1);
			
			listEntity.add(entity);
			listEntity.add(lastEntity);
			adapter.notifyDataSetChanged();
			picCount++;
		}else{
			BrokeNewsEntity entity = listEntity.get(count);
			entity.setPath(path);
			listEntity.set(count, entity);
			adapter.notifyDataSetChanged();
		}
		
		// Six images plus the placeholder make seven entries, so the placeholder is dropped to
		// stop further adds and picCount is pinned at 6.
		if(listEntity.size()==7){
			listEntity.remove(listEntity.size()-1);
			adapter.notifyDataSetChanged();
			picCount = 6;
		}
		
		// Four or more entries need a second grid row, so the container grows to 220dp with 20dp
		// top and bottom margins.
		if(listEntity.size()>=4){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemConfig.dip2px(this, 220));
			lp.setMargins(0, SystemConfig.dip2px(this, 20), 0, SystemConfig.dip2px(this, 20));
			layout.setLayoutParams(lp);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera capture and is processed only on RESULT_OK.
		if(requestCode==1){
			if(resultCode==Activity.RESULT_OK){
				savePhoto();
			}
		}else if(requestCode==2){
			// Request 2 reads the shared SystemConfig.picArray. With 4 images and 3 picked, two
			// are added: the second brings picCount to 6, and the loop breaks before the third.
			if(SystemConfig.picArray.length>0){
				for (int i = 0; i < SystemConfig.picArray.length; i++) {
					if(picCount==6)break;
					addImage(SystemConfig.picArray[i]);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 选择相机或者相册
	 */
	private void showSelectCamera(){
		final String[] items = {"通过相机", "通过手机图库"};//创建item
		AlertDialog.Builder cameraDialog = new AlertDialog.Builder(this);
		// Choice 0 launches the camera; the other choice opens ImageSelectActivity as request 2.
		// The dialog closes after either.
		cameraDialog.setSingleChoiceItems(items, 0, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which==0){
					letCamera();
				}else{
					Intent intent = new Intent(BrokeNewsActivity.this,ImageSelectActivity.class);
					startActivityForResult(intent, 2);
				}
				dialog.dismiss();
			}
		});
		cameraDialog.show();
	}
	
	/**
	 * 添加图片
	 */
	private View addPicView(String path){
		// Builds a 70dp square thumbnail with 5dp side margins from the full decoded file, and
		// registers it in map under its path.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SystemConfig.dip2px(this, 70),SystemConfig.dip2px(this, 70));
		lp.setMargins(SystemConfig.dip2px(this, 5), 0, SystemConfig.dip2px(this, 5), 0);
		View view = getLayoutInflater().inflate(R.layout.brokenews_pic_items, null);
		ImageView img = (ImageView) view.findViewById(R.id.open_graph);
		Button btnRemove = (Button) view.findViewById(R.id.unknown);
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		img.setImageBitmap(bitmap);
		btnRemove.setTag(path);
		btnRemove.setOnClickListener(removeClickListener);
		view.setLayoutParams(lp);
		map.put(path, view);
		return view;
	}
	
	
	/**
	 * 拍照
	 */
	public String letCamera(){
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture target is a timestamped jpg; its path is kept in the field so savePhoto can
		// find the picture after onActivityResult. The method returns the directory, not the file.
		String strImgPath = "/mnt/sdcard/ExampleNews/resources/";//用来存照相后的图片的地址
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg";    //名字
        File imageFile = new File(strImgPath + fileName);
        path = strImgPath + fileName;
        Uri uri = Uri.fromFile(imageFile);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(imageCaptureIntent, 1);
		return strImgPath;
	}
	
	/**
	 * 照相
	 */
	private void savePhoto(){
		String strImgPath = "/mnt/sdcard/ExampleNews/resources/";//用来存照相后的图片的地址
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg";    //名字
		// The capture is downscaled with the 480 by 800 bounds through ImageUtil.getSmallBitmap,
		// saved under a new timestamped name, and that copy is what enters the grid and the
		// upload.
		int width = 480, height = 800;
		Bitmap photo = ImageUtil.getSmallBitmap(path, width, height);
		ImageUtil.savaImage(this, photo, strImgPath + fileName);
		path = strImgPath + fileName;
		addImage(path);
	}
	
	/**
	 * 选择一张图片
	 */
	private void saveImageGroup(Intent data){
		// Takes the file path from the MediaStore DATA column of the first result row; when it
		// stays empty nothing is added.
		Uri uri = data.getData();
		String imagePath = "";
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		for(int i=0; i<cursor.getColumnCount(); i++){
			imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		if(!imagePath.equals("")){
			String strImgPath = "/mnt/sdcard/ExampleNews/resources/";//用来存照相后的图片的地址
	        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg";    //名字
			int width = 480, height = 800;
			Bitmap photo = ImageUtil.getSmallBitmap(imagePath, width, height);
			ImageUtil.savaImage(this, photo, strImgPath + fileName);
			path = strImgPath + fileName;
			addImage(path);
		}
	}
	
	/**
	 * 提交数据
	 */
	private void send(){
		// A size of 1 or less means only the placeholder is present, i.e. no image was chosen.
		if(listEntity.size()<=1){
			Toast.makeText(this, "请选择爆料图片", Toast.LENGTH_SHORT).show();
		}else{
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberid",UID);
			params.addBodyParameter("depict_info",edtInfo.getText().toString());
			params.addBodyParameter("user_qq",edtQQ.getText().toString());
			params.addBodyParameter("user_tel",edtTel.getText().toString());
			params.addBodyParameter("user_name",edtName.getText().toString());
			params.addBodyParameter("user_email",edtEmail.getText().toString());
			params.addBodyParameter("positionX",positionX);
			params.addBodyParameter("positionY",positionY);
			params.addBodyParameter("position",position);
			
			// Part names use the list position, so images are posted as file0, file1 and so on,
			// and the placeholder is skipped by its type.
			for (int i = 0; i < listEntity.size(); i++) {
				if(!listEntity.get(i).getType().equals("add")){
					params.addBodyParameter("file"+i, new File(listEntity.get(i).getPath()), "multipart/form-data");
				}
			}
			
			// The clip is attached only when the sound switch is on and a recording exists.
			if(sbAddSound.isChecked()){
				if(soundPath.length()>0){
					params.addBodyParameter("soundfile", new File(soundPath), "multipart/form-data");
				}
			}
			
			String url = String.format("http://news.example/ios/news2_0/addBrokeNews.wb");
			Log.e("URL", url);
			// onStart builds and shows the non-cancelable dialog; onSuccess closes the activity
			// only when the JSON "success" field is the string "true", shows the server's msg
			// either way, and shows a generic message on any parse error before closing the
			// dialog.
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					progressDialog.cancel();
					Toast.makeText(BrokeNewsActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					setProgressDialog();
					progressDialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<Object> arg0) {
					try {
						JSONObject obj = new JSONObject(arg0.result.toString());
						if(obj.optString("success").equals("true")){
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("HTTPERROR",e.toString());
						Toast.makeText(getApplicationContext(), "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					progressDialog.cancel();
				}
			});

		}
	}
	
	/**
	 * 位置监听
	 */
	public class MyLocationListener implements BDLocationListener{
		 @Override
        public void onReceiveLocation(BDLocation location) {
			// Longitude goes to positionX and latitude to positionY as strings; position is posted
			// from the SDK address, not from whatever the user types into the address field.
			positionX = ""+location.getLongitude();
			positionY = ""+location.getLatitude();
			position = location.getAddrStr();
			// With the 5-second scan span this callback repeats while the switch is on and
			// overwrites the address field each time.
			edtAddress.setText(location.getAddrStr());
        }
	}
	
	/**
	 * 初始化地址信息
	 */
	private void initLocation(){
		locationListener = new MyLocationListener();
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
		// Coordinates are requested in the bd09ll system, and the address string is requested as
		// well.
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		option.setScanSpan(5000);//设置发起定位请求的间隔(ms)
		option.setIsNeedAddress(true);//需要地址信息
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
	}
	
	/**
	 * 设置提醒
	 */
	private void setProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
		// Not cancelable, so the dialog stays up until a callback of the request closes it.
		progressDialog.setCancelable(false);
	}
	
	/**
	 * 添加录音视图
	 */
	private void addSoundView(){
		// The audio manager is fetched only here, so it is null until the first clip is recorded,
		// which is why other code checks it before use.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		final View v = getLayoutInflater().inflate(R.layout.light_add_live_layout, null);
		RelativeLayout live_sound_layout_layout = (RelativeLayout) v.findViewById(R.id.news_detail_pic_title);
		TextView live_sound_tv_secound = (TextView) v.findViewById(R.id.news_detail_pic_index);
		// Clips of up to 10 seconds get a fixed 50dp bar; longer clips get second/60 of the screen
		// width minus 100dp, e.g. 30 s on a 620 px span gives 310 px.
		int width = getWidth()-SystemConfig.dip2px(this, 100);
		int second = Integer.parseInt(soundSecond);
		LinearLayout.LayoutParams lp;
		if(second<=10){
			lp = new LinearLayout.LayoutParams(SystemConfig.dip2px(this, 50), -1);
		}else{
			float newwidth = width*((float)second/60.0f);
			lp = new LinearLayout.LayoutParams((int)newwidth, -1);
		}
		live_sound_layout_layout.setLayoutParams(lp);
		live_sound_tv_secound.setText(soundSecond+"''");
		live_sound_layout_layout.setOnClickListener(layoutSoundClickListener);
		live_sound_layout_layout.setOnLongClickListener(layoutSoundLongClickListener);
		// Removing the old views first means only one clip bar is ever shown.
		showsound.removeAllViews();
		showsound.addView(v);
	}
	
	/**
	 * 绘制popwindow
	 */
	private void createPopWin(View v){
		View view = LayoutInflater.from(this).inflate(R.layout.tools_popupwindow, null);
		ImageView imgDel = (ImageView) view.findViewById(R.id.notification_text_title);
		imgDel.setTag(v);
		imgDel.setOnClickListener(delClickListener);
		popPage = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
		popPage.setBackgroundDrawable(new BitmapDrawable());
		popPage.setOutsideTouchable(true);
		popPage.setFocusable(true);
		
		// Offsets the popup by half the bar's width to the right and raises it by the bar's height
		// plus 60dp, so it appears above the bar rather than below.
		int viewWidth = (v.getRight()-v.getLeft())/2;
		int viewHeight = (v.getBottom()-v.getTop())+SystemConfig.dip2px(this, 60);
		
		popPage.showAsDropDown(v,viewWidth,-viewHeight);
	}
	
	private OnClickListener delClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A 50dp empty spacer replaces the bar to keep the layout height. Clearing soundPath
			// and soundSecond re-enables recording and drops the clip from the next upload; the
			// next recording reuses the same soundTime file name.
			showsound.removeAllViews();
			
			showsound.addView(new View(BrokeNewsActivity.this),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemConfig.dip2px(BrokeNewsActivity.this, 50)));
			soundPath = "";
			soundSecond = "0";
			popPage.dismiss();
		}
	};
	
	
	private OnLongClickListener layoutSoundLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			createPopWin(v);
			return false;
		}
	};
	
	/**
	 * 播放录音
	 */
	private OnClickListener layoutSoundClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showPlayType();
		}
	};
	
	/**
	 * 声音播放方式选择
	 */
	private void showPlayType(){
		final String[] items = {"扬声器模式播放", "听筒模式播放"};//创建item
		AlertDialog.Builder playTypeDialog = new AlertDialog.Builder(this);
		playTypeDialog.setSingleChoiceItems(items, 0, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 plays through the speaker (normal mode), the other through the earpiece
				// (in-call mode); the mode is restored on completion, on failure and in onDestroy.
				if(which==0){
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}else{
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
				playSound();
				dialog.dismiss();
			}
		});
		playTypeDialog.show();
	}
	
	/**
	 * 播放音频
	 */
	private void playSound(){
		try {
			// reset returns the shared player to its idle state so the same clip can be set and
			// played again on each tap.
			mp.reset();
			mp.setDataSource(soundPath);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			Toast.makeText(BrokeNewsActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	

	
	// 录音时间到达上限
	private Handler soundTimeUp=new Handler(){
		// This handler is created on the UI thread, so the progress thread can ask through it for
		// the recording to stop and the views to change. It repeats the success branch of onTouch.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				stop();
				soundFlag = 1;
				voiceOK = 1;
				soundPath = "/mnt/sdcard/ExampleNews/sound/"+soundTime;
				Toast.makeText(BrokeNewsActivity.this, "录制成功", Toast.LENGTH_LONG).show();
				microView.setVisibility(View.GONE);
				cpb.setVisibility(View.GONE);
				addSoundView();
			}
		};
	};
	
	/**
	 * 设置进度条
	 */
	private void setPb() {
		// Cleared first so that an exit request left over from an earlier recording does not end
		// the new loop at once.
		voiceOK = 0;
		Thread thread = new Thread() {
			public void run() {
				int k = 0;
				// k runs at most 0 to 60, one step per second, but the 59-second check below stops
				// the recording before the limit is reached.
				while (k <= 60 && pbThread == this) {
					if (voiceOK == 1) {
						voiceOK = 0;
						break;
					} else if (voiceOK != 0) {
						cpb.setProgressNotInUiThread(0);
						break;
					} else {
						cpb.setProgressNotInUiThread(k);
						soundSecond = k+"";
						k++;
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// soundSecond was set to 59 just before the sleep, so the time-up message
						// goes out about 60 seconds after the start.
						if(Integer.parseInt(soundSecond)==59){
							soundTimeUp.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		// Assigned before start so the loop's pbThread == this check already holds on its first
		// pass.
		pbThread = thread;
		thread.start();
	}
	
	private void start() {
		mp3recorder.start();
	}

	private void stop() {
		// A failing recorder stop is only logged, so callers still reset their state and views.
		try {
			mp3recorder.stop();     //录音完毕
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// A recording still running at destruction is stopped, and its progress thread is told to
		// exit.
		if(soundFlag==2){
			stop();
			soundFlag = 1;
			voiceOK = 1;
		}
		// The player is stopped and released, location updates end, and the audio mode is restored
		// if playback changed it.
		mp.stop();
		mp.release();
		locationClient.stop();
		if(audioManager!=null)audioManager.setMode(AudioManager.MODE_NORMAL);
		super.onDestroy();
	}
	
}
