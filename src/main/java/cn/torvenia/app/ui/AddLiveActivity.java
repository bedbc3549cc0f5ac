/*
 * Lets a user compose a live update of text plus images or a voice recording, and posts it as a
 * multipart POST through xUtils HttpUtils. Picked images are kept in listEntity and shown in a
 * grid whose last cell is an "add" placeholder; tapping it opens the camera or a gallery picker,
 * and the results return through onActivityResult into addImage. Holding the record button starts
 * MP3Recorder and a one-second counter thread that fills soundSecond; releasing the button ends
 * the recording in onTouch, and after about 60 seconds the soundTimeUp handler ends it instead. A
 * kept recording sets soundPath and appears as a bar that can be played through the speaker or the
 * earpiece, or deleted from a popup. The send button requires text, then sendLive attaches images
 * or else the recording and picks the with-file or no-file endpoint.
 */
package cn.torvenia.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.BrokeNewsEntity;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.ui.adapter.AddBrokeNewsAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshGridView;
import cn.torvenia.app.ui.custom.roundpb.CircleProgressBar;
import cn.torvenia.app.ui.custom.sound.MP3Recorder;
import cn.torvenia.app.ui.custom.sound.PlayerSound;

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

public class AddLiveActivity extends CustomActivity
{
	private AudioManager audioManager;
	private Button btnCamera, btnSend; // 拍照按钮
	private EditText edtInfo;
	private GridView gridView;
	private PullToRefreshGridView pullGridView;
	private View microView;
	private LinearLayout layout; // 图片区域
	private MP3Recorder mp3recorder;

	private Handler mHandler = new Handler();

	private Sensor sensor;
	private SensorManager sensorManager;

	private boolean press_btn = false;

	PopupWindow popPage;

	private String UID = "", UTYPE = "";

	private String NID = "", NIDS = "";

	/**
	 * Holds the camera output path from letCamera until savePhoto reads it, then the path of the
	 * scaled copy.
	 */
	private String path = "";

	/**
	 * Text of the grid cell last clicked; addImage inserts a new image only when it equals "add",
	 * otherwise it overwrites the entry at count.
	 */
	private String type = "";

	private String voiceName = "";

	private int count = 0;
	private ProgressDialog progressDialog;

	/**
	 * Image entries in grid order, followed by one "add" placeholder while fewer than five images
	 * are held; sendLive skips the placeholder when building upload fields.
	 */
	private List<BrokeNewsEntity> listEntity;
	private AddBrokeNewsAdapter adapter;
	private Button btnAddSound;
	private FrameLayout layoutAddSound;

	private String soundTime = "";
	private long startVoiceT = 0L;
	private long endVoiceT = 0L;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_add_brokenews_layout);

		initView();
	}

	private void initView() {

		i = getIntent();
		play = new PlayerSound();
		mp = new MediaPlayer();
		// Finished playback restores MODE_NORMAL, undoing the earpiece mode showPlayType may set;
		// audioManager is assigned in addSoundView, which runs before any playback can be started.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		});

		// Computed once, so every recording made in one instance of this activity writes to the
		// same file name under /mnt/sdcard/NewsApp/sound/.
		soundTime=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".mp3" ;

		UID = SystemConfig.getSharedPreferences(this, "user_id");
		UTYPE = i.getStringExtra("user_type");
		NID = i.getStringExtra("news_id");
		// NIDS is the value sendLive posts as liveid.
		NIDS = i.getStringExtra("news_ids");

		// The list starts with only the placeholder, so the grid first shows a single "add" cell.
		listEntity = new ArrayList<BrokeNewsEntity>();
		BrokeNewsEntity entity = new BrokeNewsEntity();
		entity.setType("add");
		listEntity.add(entity);
		map = new HashMap<String, View>();

		btnSend = (Button) findViewById(R.id.btn_back);
		edtInfo = (EditText) findViewById(R.id.home_center_gallery_tv_title);
		layout = (LinearLayout) findViewById(R.id.home_center_gallery_layout_point);
		showsound  = (LinearLayout) findViewById(R.id.showpic_indicator);
		layoutAddSound = (FrameLayout) findViewById(R.id.user_detail_btn_download);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.showpic_pager);
		cpb = (CircleProgressBar) findViewById(R.id.page_loading);
		microView = findViewById(R.id.news_detail_pic_info);
		btnAddSound = (Button) findViewById(R.id.page_image);
		
		gridView = pullGridView.getRefreshableView();
		// Pulling is disabled; the wrapper is used only for its grid.
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new AddBrokeNewsAdapter(this, this, listEntity);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);
		
	    // A 50dp empty view holds the voice area open until a recording exists; delClickListener
	    // puts the same spacer back.
	    showsound.addView(new View(this),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, SystemConfig.dip2px(this, 50)));

		
		// 设置录音按钮与发送按钮事件
		btnAddSound.setOnTouchListener(onTouch);
		btnSend.setOnClickListener(sendOnClickListener);
	}

	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only emptiness is checked, so whitespace-only text is still sent.
			if (edtInfo.getText().toString().length() == 0) {
				Toast.makeText(AddLiveActivity.this, "请填写直播内容",
						Toast.LENGTH_SHORT).show();
			} else {
				sendLive();
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// An existing recording blocks both picking and deleting images.
			if(soundPath.length()>0){
				Toast.makeText(AddLiveActivity.this, "语音附件已存在,只能上传一种附件", Toast.LENGTH_SHORT).show();
			}else{
			View view = arg1;
			TextView tvTag = (TextView) view.findViewById(R.id.box_count);
			// The clicked cell's box_count TextView supplies the list index through its tag and
			// the entry type through its text; a missing or non-numeric tag makes parseInt throw.
			int index = Integer.parseInt(tvTag.getTag().toString());
			type = tvTag.getText().toString();
			
			if (type.equals("add")) {
				showSelectCamera();
			} else {
				myDialog(index);
			}
			}
		}
	};

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

    private  PlayerSound play =null;
    private MediaPlayer mp = null;
	private OnClickListener removeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String key = v.getTag().toString();
			map.remove(key);
		}
	};
	/**
	 * soundFlag gates the gesture: DOWN starts recording only from 1 (idle) and UP stops only from
	 * 2 (recording), so an UP after the 60-second handler has already stopped recording does
	 * nothing here.
	 */
	private OnTouchListener onTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(soundPath.length()>0){
				Toast.makeText(AddLiveActivity.this, "语音已经录制过了,请先删除之前语音", Toast.LENGTH_LONG).show();
			}else{
			int[] location = new int[2];

			btnAddSound.getLocationInWindow(location);

			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];

			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& soundFlag == 1) {
				Log.e("录音", "录音开始");
				microView.setVisibility(View.VISIBLE);
				cpb.setVisibility(View.VISIBLE);
				//显示进度条变化
				mp3recorder   =new MP3Recorder("/mnt/sdcard/NewsApp/sound/"+soundTime,mp3Rate);
				setPb();
				start();
				soundFlag=2;
			} else if (event.getAction() == MotionEvent.ACTION_UP
					&& soundFlag == 2) {
				stop();
				soundFlag=1;
				// The counter thread writes "0" at once and one more second each tick, so a value
				// below 2 means the button was held for roughly under two seconds. Example:
				// released after 1.5 s, soundSecond is "1" and the recording is rejected.
				if(Integer.parseInt(soundSecond)<2){
                   Toast.makeText(AddLiveActivity.this, "时间太短，请重新录制", Toast.LENGTH_LONG).show();
                   // voiceOK = 1 tells the counter thread to exit at its next check.
                   voiceOK =1;
                   soundPath = "";
                   soundSecond = "0";
					microView.setVisibility(View.GONE);
			    	cpb.setVisibility(View.GONE);
				}else{
				voiceOK =1;
				soundPath =  "/mnt/sdcard/NewsApp/sound/"+soundTime;
				Toast.makeText(AddLiveActivity.this, "录制成功",
				Toast.LENGTH_LONG).show();
				microView.setVisibility(View.GONE);
				cpb.setVisibility(View.GONE);
				Log.e("录音", "录音成功");
				addSoundView();
				}
			}
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;

		}
	};
	/**
	 * Runs on the UI thread when the counter thread posts what = 1, repeating the success steps of
	 * a normal release; soundFlag goes back to 1 so the later finger release is ignored.
	 */
	private Handler soundTimeUp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				//60s时间到了
				stop();
				soundFlag=1;
				voiceOK =1;
				soundPath =  "/mnt/sdcard/NewsApp/sound/"+soundTime;
				Toast.makeText(AddLiveActivity.this, "录制成功",
				Toast.LENGTH_LONG).show();
				microView.setVisibility(View.GONE);
				cpb.setVisibility(View.GONE);
				addSoundView();
			}
		}
	};


	/**
	 * Confirms and deletes the image at index, the position taken from the clicked cell's tag.
	 */
	private void myDialog(final int index) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle("系统提示");

		dialog.setMessage("是否要删除此图片？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listEntity.remove(index);

				// When no "add" placeholder remains, a fresh one is appended, so the user can pick
				// again after the placeholder was dropped at 5 images.
				if (!listEntity.get(listEntity.size() - 1).getType().equals("add")) {
					BrokeNewsEntity entity = new BrokeNewsEntity();
					entity.setType("add");
					listEntity.add(entity);
				}

				// With at most two images plus placeholder, the image area shrinks back to 120dp,
				// undoing the 220dp that addImage sets.
				if (listEntity.size() <= 3) {
					LayoutParams lp = new LayoutParams(
							LayoutParams.FILL_PARENT,
							SystemConfig.dip2px(AddLiveActivity.this, 120));
					layout.setLayoutParams(lp);
				}
				// picCount counts images only; onActivityResult relies on it to stop adding at 5.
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

	private HashMap<String, View> map;




	/**
	 * Appends path as a new image or overwrites an existing entry, depending on type; an empty
	 * path is ignored.
	 */
	private void addImage(String path, String f) {
		if (path.length() != 0) {

			if (type.equals("add")) {
				BrokeNewsEntity entity = new BrokeNewsEntity();
				entity.setIndex("" + count);
				entity.setPath(path);
				entity.setType("image");
				entity.setFirst(first);

				// The placeholder is removed and re-added after the new entry so it stays the last
				// cell.
				BrokeNewsEntity entity2 = listEntity.get(listEntity.size() - 1);
				listEntity.remove(listEntity.size() - 1);
				listEntity.add(entity);
				listEntity.add(entity2);
				picCount++;
				adapter.notifyDataSetChanged();
			} else {
				// Any type other than "add" replaces the path of the entry at count.
				BrokeNewsEntity entity = listEntity.get(count);
				entity.setPath(path);
				listEntity.set(count, entity);
				adapter.notifyDataSetChanged();
			}
			// Six entries means five images plus the placeholder, so the placeholder is dropped
			// and picCount is pinned to 5. Example: four images plus placeholder is 5 entries; a
			// fifth image makes 6 and the "add" cell disappears.
			if (listEntity.size() == 6) {
				listEntity.remove(listEntity.size() - 1);
				adapter.notifyDataSetChanged();
				picCount = 5;
			}

			// Four or more entries grow the image area to 220dp with 20dp top and bottom margins.
			if (listEntity.size() >= 4) {
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
						SystemConfig.dip2px(this, 220));
				lp.setMargins(0, SystemConfig.dip2px(this, 20), 0,
						SystemConfig.dip2px(this, 20));
				layout.setLayoutParams(lp);
			}
		}
	}
	

	/**
	 * Path of the full-size original of the most recent photo; each new entry stores it through
	 * setFirst.
	 */
	private String first = "";
	private String soundPath="";
	private String soundSecond ="0";
	/**
	 * 1 while idle, 2 while recording; onTouch, soundTimeUp and onDestroy move it between these.
	 */
	private int soundFlag =1;
	/**
	 * Stop signal for the counter thread: setPb sets it to 0, and a value of 1 makes the thread
	 * exit and reset it to 0.
	 */
	private int voiceOK = 0;
	/**
	 * Generation number of the counter thread: each setPb increments it, so an older thread still
	 * sleeping sees a different value and exits. Volatile so the background thread sees writes
	 * from the UI thread.
	 */
	private volatile int pbRun = 0;
	private int picCount = 0;
	private Intent i;
    /**
     * Passed to MP3Recorder together with the output path.
     */
    private int mp3Rate = 8000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request 1 is the camera capture from letCamera, request 2 the gallery picker from
			// showSelectCamera.
			if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				savePhoto();
			}
		} else if (requestCode == 2) {
			// The picked paths are read from SystemConfig.picArray, not from the result intent.
			// Adding stops once picCount reaches 5: with 3 images held and 4 picked, the first two
			// are added and the other two skipped.
			if (SystemConfig.picArray.length > 0) {
				for (int i = 0; i < SystemConfig.picArray.length; i++) {
					if (picCount != 5) {
						addImage(SystemConfig.picArray[i], first);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 用户选择摄像机
	private void showSelectCamera() {
		// Index 0 goes to the camera, any other to ImageSelectActivity with a limit of 5; the
		// dialog is dismissed either way.
		final String[] str = { "通过相机", "通过手机图库" };
		final AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
		dialog2.setSingleChoiceItems(str, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							letCamera();
						} else {
							Intent i = new Intent(AddLiveActivity.this,
									ImageSelectActivity.class);
							i.putExtra("maxpic", 5);
							startActivityForResult(i, 2);
						}
						dialog.dismiss();
					}
				});
		// 显示对话框
		dialog2.show();
	}

	// 启动拍照
	public String letCamera() {
		// 启动系统的拍照功能，并取得照片到用户指定目录
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// The capture is written to a timestamped file passed through EXTRA_OUTPUT; the full path
		// is kept in path for savePhoto, and only the directory is returned.
		String strImgPath = "/mnt/sdcard/NewsApp/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		File out = new File(strImgPath + fileName);
		path = strImgPath + fileName;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 1);
		return strImgPath;
	}

	// 获得照片
	private void savePhoto() {
		// Keeps the camera file as first, then saves a copy made with ImageUtil.getSmallBitmap at
		// 480x800 under a new timestamped name and lists that copy.
		first = path;
		String strImgPath = "/mnt/sdcard/NewsApp/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";

		int width = 480, height = 800;
		Bitmap photo = ImageUtil.getSmallBitmap(path, width, height);
		ImageUtil.savaImage(this, photo, strImgPath + fileName);

		path = strImgPath + fileName;
			addImage(path, first);

	}

	/**
	 * 保存图片组
	 * 
	 * @param data
	 */
	private void saveImageGroup(Intent data) {
		Uri uri = data.getData();
		String s = "";
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getColumnCount(); i++) {
			s = cursor.getString(cursor.getColumnIndex("_data"));
		}

		if (!s.equals("")) {
			first = s;
			String strImgPath = "/mnt/sdcard/NewsApp/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";

			int width = 480, height = 800;
			Bitmap photo = ImageUtil.getSmallBitmap(s, width, height);
			ImageUtil.savaImage(this, photo, strImgPath + fileName);

			path = strImgPath + fileName;
			addImage(path, first);

		}
	}

	/**
	 * 发送直播
	 */
	private void sendLive() {
		boolean hasFile = false;
		HttpUtils fh = new HttpUtils();
		// 上传的参数
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("user_id", UID);
		ap.addBodyParameter("user_type", UTYPE);
		ap.addBodyParameter("liveid", NIDS);
		ap.addBodyParameter("content", edtInfo.getText().toString());
		ap.addBodyParameter("title", "");

		// Two or more entries means at least one image, since the placeholder is the only
		// non-image entry; each image goes out as file plus its list position and the recording is
		// not attached. Example: two images plus placeholder give file0 and file1.
		if (listEntity.size() >= 2) {
			for (int i = 0; i < listEntity.size(); i++) {
				if (!listEntity.get(i).getType().equals("add")) {
					ap.addBodyParameter("file" + i,
							new File(listEntity.get(i).getPath()),
							"multipart/form-data");
					hasFile = true;
				}
			}
		}else{
			// The voice file goes out as file0 only when no image is listed.
			if(soundPath.length()>0){
				ap.addBodyParameter("file0",
						new File(soundPath),
						"multipart/form-data");
				hasFile = true;
			}
		}

		String url;
		
		// The endpoint depends only on whether any file field was added.
		if(hasFile){
			url = String.format("http://news.app.example/ios/news2_0/receiveLiveitem.wb");
		}else{
			url = String.format("http://news.app.example/ios/news2_0/receiveLiveitem_nopic.wb");
		}
		
		Log.e("URL",url);
		fh.send(HttpRequest.HttpMethod.POST, url, ap,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddLiveActivity.this, "网络链接中断，请重试",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}

					@Override
					public void onStart() {
						// The dialog is created here, so onLoading, onFailure and onSuccess rely
						// on onStart having run first.
						setProgressDialog();
						progressDialog.setMessage("正在发送直播,请稍候....");
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Percent is current*100/total in long arithmetic: 512 of 2048 bytes gives
						// 25.
						progressDialog.setMessage("正在上传数据,请稍候....\n"
								+ (int) (current * 100 / total) + "%");
						progressDialog.setProgress((int) (current * 100 / total));
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result
									.toString());
							// The reply is parsed as JSON; only a success value of exactly "true"
							// counts, otherwise its msg is shown. Parse errors just close the
							// dialog and are logged.
							if (obj.optString("success").equals("true")) {
								progressDialog.cancel();
								Toast.makeText(getApplicationContext(),
										"添加成功", Toast.LENGTH_SHORT).show();
							} else {
								progressDialog.cancel();
								Toast.makeText(getApplicationContext(),
										obj.optString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							progressDialog.cancel();
							Log.e("HTTPERROR", e.toString());
						}
					}
				});
	}

	// 设置上传提示框
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);

		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在提交数据，请稍候");
	}

	private CircleProgressBar cpb;
	private LinearLayout showsound;

	
	private void addSoundView(){
		  // audioManager is first obtained here; showPlayType and the completion listener use it.
		  audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		View v=this.getLayoutInflater().inflate(R.layout.light_add_live_layout,null);
		
	    RelativeLayout live_sound_layout_layout = (RelativeLayout) v.findViewById(R.id.news_detail_pic_title);
		TextView live_sound_tv_secound = (TextView) v.findViewById(R.id.news_detail_pic_index);
		
		
		// getWidth() minus 60dp is the bar length for a full 60-second recording.
		int width = getWidth()-SystemConfig.dip2px(AddLiveActivity.this, 60);

		int second = Integer.parseInt(soundSecond);
		LayoutParams lp;
		// Up to 10 seconds the bar is a fixed 50dp; longer recordings scale linearly. Example:
		// width 900 px and 30 seconds give 900 * (30 / 60f) = 450 px.
		if(second<=10){
    		lp = new LayoutParams(SystemConfig.dip2px(this, 50),
   				 LayoutParams.FILL_PARENT);
		}else{
			float newwidth = width*(second/60f);
			lp = new LayoutParams((int)newwidth,
	   				 LayoutParams.FILL_PARENT);
		}
		
		
		
		
		live_sound_layout_layout.setLayoutParams(lp);
		live_sound_tv_secound.setText( soundSecond+"''");
		live_sound_layout_layout.setOnClickListener(layoutSoundClickListener);
		live_sound_layout_layout.setOnLongClickListener(layoutSoundLongClickListener);
		// Replaces the spacer or any earlier bar, so only one recording view is shown.
		showsound.removeAllViews();
		showsound.addView(v);
	}
	
	
	private boolean isPlay =false;
	private OnClickListener layoutSoundClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showPlayType();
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
	 * The speaker choice sets MODE_NORMAL and the earpiece choice MODE_IN_CALL before playing; the
	 * completion listener restores MODE_NORMAL.
	 */
	private void showPlayType(){
		final String[] str = { "扬声器模式播放", "听筒模式播放" };
		final AlertDialog.Builder dialog3 = new AlertDialog.Builder(this);
		dialog3.setSingleChoiceItems(str, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							audioManager.setMode(AudioManager.MODE_NORMAL);
						} else {
							audioManager.setMode(AudioManager.MODE_IN_CALL);
						}
						playSound();
						dialog.dismiss();
					}
				});
		// 显示对话框
		dialog3.show();
	}
	/**
	 * The shared MediaPlayer is reset before each play so it can be reused; any failure is only
	 * printed.
	 */
	private void playSound(){
		try {
			mp.reset();
		    mp.setDataSource(AddLiveActivity.this,Uri.parse(soundPath));
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    protected void onDestroy(){
    	// Leaving mid-recording stops the recorder, and voiceOK = 1 makes the counter thread exit.
    	if (soundFlag == 2) {
    		stop();
    		soundFlag = 1;
    		voiceOK = 1;
    	}
    	mp.release();
    	if (audioManager != null) {
    		audioManager.setMode(AudioManager.MODE_NORMAL);
    	}
    	super.onDestroy();
    }
	// 删除语音
	private OnClickListener delClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		 // Deleting the voice restores the 50dp spacer and clears soundPath and soundSecond, which
		 // allows recording and image picking again.
		 showsound.removeAllViews();
		 showsound.addView(new View(AddLiveActivity.this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, SystemConfig.dip2px(AddLiveActivity.this, 50)));
		 soundPath =  "";
		 soundSecond = "0";
		 popPage.dismiss();
		}
	};
	private void createPopWin(View v) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.tools_popupwindow, null);
		ImageView imgDel = (ImageView) view
				.findViewById(R.id.notification_text_title);
		imgDel.setTag(v);
		imgDel.setOnClickListener(delClickListener);

		popPage = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// 设置好参数之后再show

		popPage.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效

		popPage.setOutsideTouchable(true); // 设置可以点击
		popPage.setFocusable(true); // 获取焦点
		// The x offset is half the anchor's width and the y offset is minus its height plus 60dp,
		// lifting the popup above the anchor. Example: a 300x150 px bar with 60dp = 180 px gives
		// offsets 150 and -330.
		int viewWidth = (v.getRight() - v.getLeft())/2;
		int viewHeight = v.getBottom() - v.getTop()+SystemConfig.dip2px(AddLiveActivity.this, 60);

		// 参数依次是参照View，x轴的偏移量，y轴的偏移量
		popPage.showAsDropDown(v, viewWidth, -viewHeight);
	}

	/**
	 * Starts a background counter that ticks once per second from 0 to 60, drawing the circle
	 * through setProgressNotInUiThread and publishing the elapsed seconds in soundSecond for
	 * onTouch and addSoundView.
	 */
	private void setPb() {
		voiceOK = 0;
		final int runId = ++pbRun;
		new Thread() {
			public void run() {
				for (int i = 0; i <= 60;) {
					if(runId != pbRun){
						break;
					}
					if(voiceOK==1){
						voiceOK = 0;
						break;
					}
					if(voiceOK!=0){
						cpb.setProgressNotInUiThread(0);
						break;
					}
					cpb.setProgressNotInUiThread(i);// 循环更新圆形进度条，数字在0到60之间，每秒一次
					soundSecond = ""+i;
					i++;
					try {
						sleep(1 * 1000); // 睡眠1秒中
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// soundSecond is "59" after one more second of sleep, so the stop message goes
					// out about 60 seconds after the press; the handler then sets voiceOK and the
					// loop ends at its next check.
					if(Integer.parseInt(soundSecond)==59){
						 soundTimeUp.sendEmptyMessage(1);
					}
				}
			}

		}.start();

	}
	
    private void start() {
        mp3recorder.start();
    }

    /**
     * Exceptions from the recorder's stop are printed and swallowed, so callers go on with their
     * state resets.
     */
    private void stop() {
    	try{
           mp3recorder.stop();
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    }
	
	

}
