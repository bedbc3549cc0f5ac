/*
 * Collects a tip report (up to six photos, a description, contact details, an optional device
 * location and an optional voice clip) and posts it as one multipart form. Photos live in
 * listEntity, which feeds the grid adapter and keeps a trailing "add" placeholder while fewer than
 * six photos are held. Holding the record button starts an MP3Recorder plus a one-second progress
 * thread. Releasing the button, or the thread reaching 59 seconds, stops recording and shows a
 * clip view that can be played or deleted. The location switch starts the location client, whose
 * listener fills the position fields sent with the form.
 */
package cn.torvenia.app.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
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
import cn.torvenia.app.ui.R;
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
public class BrokeNewsActivity extends CustomActivity {
	// 点击选中的项
	private String path = "";
	/**
	 * Set from the tapped cell's type label; addImage appends a new photo only when it equals
	 * "add", otherwise it overwrites the entry at position count.
	 */
	private String type = "";

	/**
	 * Empty means no clip: send attaches the sound only when this is non-empty, and onTouch
	 * refuses a new recording while it is set.
	 */
	private String soundPath = "";
	/**
	 * Written by the progress thread and read on the UI thread, hence volatile; kept as text and
	 * parsed with Integer.parseInt wherever it is compared.
	 */
	private volatile String soundSecond = "0";
	private String voiceName = "";
	// 点击项的标识
	private int count = 0;
	// 获取到照片的数量
	private int picCount = 0;
	// 用于提交数据的ID
	private String UID = "";
	private Button btnSend;
	private EditText edtInfo;
	private GridView gridView;
	private PullToRefreshGridView pullGridView;
	private LinearLayout layout;
	/**
	 * Backing list shared with the grid adapter, so each change here is followed by
	 * notifyDataSetChanged.
	 */
	private List<BrokeNewsEntity> listEntity;
	/**
	 * Filled by addPicView with one view per file path and emptied per key by removeClickListener.
	 */
	private HashMap<String, View> map;
	private BrokeNewsAdapter adapter;
	private ImageView imgPhone;
	private EditText edtName;
	private EditText edtTel;
	private EditText edtEmail;
	private EditText edtQQ;
	private EditText edtAddress;
	private SwitchButton sbLocation, sbAddSound;
	private LocationClient locationClient;
	private MyLocationListener locationListener;
	/**
	 * Coordinates stay "0" and the address stays empty until the first location fix, and are sent
	 * as they are.
	 */
	private String positionX = "0";
	private String positionY = "0";
	private String position = "";
	private ProgressDialog progressDialog;
	// 显示录制后的语音
	private LinearLayout showsound;
	private FrameLayout layoutAddSound;
	/**
	 * 1 while idle and 2 while recording; onTouch uses it so an UP or CANCEL without an earlier
	 * DOWN is ignored.
	 */
	private int soundFlag = 1;
	/**
	 * Stop signal for the progress thread: the UI thread sets 1, and the thread clears it back to
	 * 0 when it sees it and exits.
	 */
	private volatile int voiceOK = 0;
	/**
	 * Each progress thread compares itself with this field, so a thread replaced by a newer setPb
	 * call stops looping and never posts the time-up message.
	 */
	private volatile Thread pbThread; // 当前进度线程
	private CircleProgressBar cpb;
	private View microView;
	private Button btnAddSound;
	private Handler mHandler = new Handler();
	private Sensor sensor;
	private MP3Recorder mp3recorder;
	private int mp3Rate = 8000;
	/**
	 * Built once per activity, so every recording made in this screen is written to the same file
	 * name.
	 */
	private String soundTime = "";
	private SensorManager sensorManager;
	private AudioManager audioManager; // 音频管理器
	/**
	 * Created by createPopWin; delClickListener dismisses it, so deletion is only reachable
	 * through that popup.
	 */
	PopupWindow popPage;
	private MediaPlayer mp;
	private PlayerSound play = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_brokenews_layout);
		initView();
	}

	private void initView() {
		// Restores normal audio mode after playback, undoing the earpiece mode that showPlayType
		// may have set.
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		});
		play = new PlayerSound();
		// yyyyMMddHHmmss yields 14 digits, which become the clip's file name with ".mp3" added.
		soundTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".mp3";

		// Read from shared preferences under "user_id" and sent as memberid.
		UID = SystemConfig.getSharedPreferences(this, "user_id");

		// Starts with a single "add" placeholder, so the grid first shows just the add cell.
		listEntity = new ArrayList<BrokeNewsEntity>();
		BrokeNewsEntity entity = new BrokeNewsEntity();
		entity.setType("add");
		listEntity.add(entity);
		map = new HashMap<String, View>();

		btnSend = (Button) findViewById(R.id.home_center_btn_rigth);
		edtInfo = (EditText) findViewById(R.id.brokenews_edt_info);
		edtName = (EditText) findViewById(R.id.brokenews_edt_name);
		edtTel = (EditText) findViewById(R.id.brokenews_edt_tel);
		edtEmail = (EditText) findViewById(R.id.brokenews_edt_email);
		edtQQ = (EditText) findViewById(R.id.brokenews_edt_qq);
		edtAddress = (EditText) findViewById(R.id.brokenews_edt_address);
		layout = (LinearLayout) findViewById(R.id.brokenews_layout_layout);
		sbLocation = (SwitchButton) findViewById(R.id.brokenews_sb_address);
		sbAddSound = (SwitchButton) findViewById(R.id.brokenews_sb_sound);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.brokenews_gv_grid);
		imgPhone = (ImageView) findViewById(R.id.brokenews_phone_tel);
		showsound = (LinearLayout) findViewById(R.id.brokenews_layout_showsound);
		layoutAddSound = (FrameLayout) findViewById(R.id.brokenews_layout_addsound);
		cpb = (CircleProgressBar) findViewById(R.id.brokenews_cp_time);
		microView = findViewById(R.id.brokenews_view_micro);
		btnAddSound = (Button) findViewById(R.id.brokenews_btn_addsound);

		// The pull-to-refresh wrapper is used only as a grid here, so pulling is turned off.
		gridView = pullGridView.getRefreshableView();
		// 添加模式屏蔽刷新
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);

		adapter = new BrokeNewsAdapter(this, this, listEntity);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);
		btnSend.setOnClickListener(sendOnClickListener);
		imgPhone.setOnClickListener(telonClickListener);
		btnAddSound.setOnTouchListener(onTouch);

		// Created but not started; the location switch's listener starts and stops it.
		locationClient = new LocationClient(getApplicationContext());
		initLocation();
		sbLocation.setOnCheckedChangeListener(onCheckedChangeListener);
		sbAddSound.setOnCheckedChangeListener(onSoundCheckedChangeListener);

	}

	/**
	 * On confirm, removes the entry at index. If the list was full (six photos, no placeholder),
	 * the last entry is then a photo, so a placeholder is appended. Example: removing one of six
	 * photos leaves five plus "add", six entries. At three or fewer entries the container shrinks
	 * back to 120dp, and picCount drops by one to match.
	 */
	private void myDialog(final int index) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要删除此图片？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listEntity.remove(index);

				if (!listEntity.get(listEntity.size() - 1).getType().equals("add")) {
					BrokeNewsEntity entity = new BrokeNewsEntity();
					entity.setType("add");
					listEntity.add(entity);
				}
				if (listEntity.size() <= 3) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							SystemConfig.dip2px(BrokeNewsActivity.this, 120));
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

	// 将图片加载到布局
	private void addImage(String path) {

		// An empty path is ignored, so no entry is added and picCount is unchanged.
		if (path.length() != 0) {

			if (type.equals("add")) {
				BrokeNewsEntity entity = new BrokeNewsEntity();
				entity.setIndex(count + "");
				entity.setPath(path);
				entity.setType("image");
				// 这个地址不要删除
				BrokeNewsEntity entity2 = listEntity.get(listEntity.size() - 1);

				// The placeholder is taken off the end, the photo appended and the placeholder put
				// back, so the add cell stays last.
				listEntity.remove(listEntity.size() - 1);
				listEntity.add(entity);
				listEntity.add(entity2);
				adapter.notifyDataSetChanged();
				picCount++;
			}else {
				// Replace branch: keeps the entry at position count and swaps only its file path.
				BrokeNewsEntity entity = listEntity.get(count);
				entity.setPath(path);
				
				listEntity.set(count, entity);
				adapter.notifyDataSetChanged();
			}

			// Five photos plus placeholder is six entries; adding a sixth makes seven, so the
			// placeholder is dropped and picCount is pinned at 6, which hides the add cell.
			if (listEntity.size() == 7) {
				listEntity.remove(listEntity.size() - 1);
				adapter.notifyDataSetChanged();
				picCount = 6;
			}

			// From four entries the container grows to 220dp with 20dp top and bottom margins;
			// myDialog shrinks it back to 120dp at three or fewer.
			if (listEntity.size() >= 4) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						SystemConfig.dip2px(BrokeNewsActivity.this, 220));
				lp.setMargins(0, SystemConfig.dip2px(this, 20), 0,
						SystemConfig.dip2px(this, 20));
				layout.setLayoutParams(lp);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0x1 is started by letCamera, which stored the target file in path for savePhoto
		// to read.
		if (requestCode == 0x1) {// 表示拍照返回
			if (resultCode == RESULT_OK) {
				// 压缩并保存照片
				savePhoto();
			}
		} else if (requestCode == 0x2) // 返回的图片选择
		{
			// Each entry of SystemConfig.picArray goes to addImage as a file path, and the loop
			// stops once picCount reaches six, so any further selections are dropped.
			if (SystemConfig.picArray.length > 0) {
				for (int i = 0; i < SystemConfig.picArray.length; i++) {
					if (picCount == 6) {
						break;
					} else {
						addImage(SystemConfig.picArray[i]);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择从哪里添加照片
	 */
	private void showSelectCamera() {
		// Choice 0 opens the camera; any other choice opens ImageSelectActivity with request 0x2.
		String str[] = { "通过相机", "通过手机图库" };
		AlertDialog.Builder dialog2 = new AlertDialog.Builder(
				BrokeNewsActivity.this);
		dialog2.setSingleChoiceItems(str, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) { // 调用相机拍照
							letCamera();
						} else {// 从图库中选择图片添加
							Intent i = new Intent(BrokeNewsActivity.this,
									ImageSelectActivity.class);
							startActivityForResult(i, 0x2);
						}
						dialog.dismiss();
					}
				});
		dialog2.show();
	}

	/**
	 * Builds a 70dp square thumbnail decoded from the file. The remove button is tagged with the
	 * file path so removeClickListener can find the map key, and the view is recorded in map under
	 * that path.
	 */
	private View addPicView(String file) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				SystemConfig.dip2px(this, 70), SystemConfig.dip2px(this, 70));
		lp.setMargins(SystemConfig.dip2px(this, 5), 0,
				SystemConfig.dip2px(this, 5), 0);
		// 加载视图
		View view = getLayoutInflater()
				.inflate(R.layout.brokenews_pic_items, null);
		// 获取控件
		ImageView img = (ImageView) view.findViewById(R.id.brokenews_img_pic);
		Button btnRemove = (Button) view.findViewById(R.id.brokenews_btn_remove);
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		img.setImageBitmap(bitmap);
		btnRemove.setTag(file);
		btnRemove.setOnClickListener(removeClickListener);
		view.setLayoutParams(lp);
		map.put(file, view);
		return view;
	}

	// 调用摄像头拍照
	public String letCamera() {
		// 通过Intent调用照相机
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 获取图片保存路径
		String strImgPath = "/mnt/sdcard/示例新闻/resources/";
		// The camera is told to write to a timestamped .jpg in the resources folder; path keeps
		// the full file name for savePhoto, while the method returns only the folder.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";

		File out = new File(strImgPath + fileName);
		path = strImgPath + fileName;
		Uri uri = Uri.fromFile(out);
		// 将拍照结果保存至该Uri
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// 显示摄像头拍照
		startActivityForResult(imageCaptureIntent, 0x1);
		return strImgPath;
	}

	/**
	 * Loads the camera file named by path through ImageUtil.getSmallBitmap with 480 and 800, saves
	 * the result under a fresh timestamped name and repoints path at it. The photo list therefore
	 * references the saved copy rather than the camera file.
	 */
	private void savePhoto() {
		String strImgPath = "/mnt/sdcard/示例新闻/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		// 图片压缩
		Bitmap photo = ImageUtil.getSmallBitmap(path, 480,
				800);
		// 压缩后的地址保存
		ImageUtil.savaImage(this, photo, strImgPath + fileName);
		path = strImgPath + fileName;
		addImage(path);
	}

	/**
	 * Resolves a gallery Uri to a file path through the MediaStore DATA column, then compresses
	 * and saves the image the same way savePhoto does.
	 */
	private void saveImageGroup(Intent data) {
		Uri uri = data.getData();
		String s = "";
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		// Each pass reads the same DATA column of the first row, so s ends up as that single
		// value.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			s = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		if (!s.equals("")) {
			String strImgPath = "/mnt/sdcard/示例新闻/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";
			// 图片压缩
			Bitmap photo = ImageUtil.getSmallBitmap(s, 480,
					800);
			// 压缩后的地址保存
			ImageUtil.savaImage(this, photo, strImgPath + fileName);
			path = strImgPath + fileName;
			addImage(path);
		}
	}

	/**
	 * Needs at least one photo: a list of size one holds only the placeholder. Text fields,
	 * coordinates and photo files go out as body parameters of a POST, and the callback drives the
	 * progress dialog and the result toast.
	 */
	private void send() {
		if (listEntity.size() <= 1) {
			Toast.makeText(BrokeNewsActivity.this, "请选择爆料图片", Toast.LENGTH_SHORT)
					.show();
		} else {
			HttpUtils fh = new HttpUtils();
			RequestParams ap = new RequestParams();
			ap.addBodyParameter("memberid", UID);
			ap.addBodyParameter("depict_info", edtInfo.getText().toString());
			ap.addBodyParameter("user_qq", edtQQ.getText().toString());
			ap.addBodyParameter("user_tel", edtTel.getText().toString());
			ap.addBodyParameter("user_name", edtName.getText().toString());
			ap.addBodyParameter("user_email", edtEmail.getText().toString());
			ap.addBodyParameter("positionX", positionX);
			ap.addBodyParameter("positionY", positionY);
			ap.addBodyParameter("position", position);
			// Files are named by list position, skipping the placeholder: photos at positions 0
			// and 1 go out as file0 and file1.
			for (int i = 0; i < listEntity.size(); i++) {
				if (!listEntity.get(i).getType().equals("add")) {
					ap.addBodyParameter("file" + i, new File(listEntity.get(i)
							.getPath()), "multipart/form-data");
				}
			}

			// The clip is attached only when the sound switch is on and a recording exists, so
			// turning the switch off drops it from the upload without deleting it.
			if (sbAddSound.isChecked() && soundPath.length() > 0) {
				ap.addBodyParameter("soundfile", new File(soundPath),
						"multipart/form-data");
			}

			// String.format without arguments returns the string unchanged.
			String url = String.format("http://news.example/ios/news2_0/addBrokeNews.wb");
			Log.e("URL", url);
			// onStart builds the dialog before showing it, so progressDialog exists by the time
			// onFailure or onSuccess cancels it.
			fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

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
						// The server reply is parsed as JSON; the activity closes only when
						// "success" is the text "true", and "msg" is shown either way.
						JSONObject obj = new JSONObject(arg0.result.toString());
						if (obj.optString("success").equals("true")) {
							Toast.makeText(getApplicationContext(),
									obj.optString("msg"), Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						Log.e("HTTPERROR", ex.toString());
						Toast.makeText(getApplicationContext(), "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					// Reached after success, a server-side failure and a parse error alike, so the
					// dialog is dismissed in every onSuccess path.
					progressDialog.cancel();
				}
			});
		}
	}

	/**
	 * Registers the listener and sets the options before any start. A 5000 ms scan span means a
	 * new fix about every five seconds while started, and the address request is what fills
	 * getAddrStr.
	 */
	private void initLocation() {
		locationListener = new MyLocationListener();
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(BrokeNewsActivity.this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
		// Not cancelable, so the user cannot dismiss it while the upload runs; a new dialog is
		// built for each send.
		progressDialog.setCancelable(false);
	}

	/**
	 * Shows the recorded clip as a bar whose width grows with its length and wires click to
	 * playback and long click to the delete popup.
	 */
	private void addSoundView() {
		// audioManager is first obtained here, so playback mode changes only work once a clip view
		// has been shown.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		View v = getLayoutInflater().inflate(R.layout.light_add_live_sound_items_layout, null);
		RelativeLayout live_sound_layout_layout = (RelativeLayout) v.findViewById(R.id.live_sound_layout_layout);
		TextView live_sound_tv_secound = (TextView) v.findViewById(R.id.live_sound_tv_secound);

		// 设置不同长短长度的布局大小
		int width = getWidth() - SystemConfig.dip2px(this, 100);
		// Up to 10 seconds the bar is a fixed 50dp. Beyond that it is a share of (getWidth() minus
		// 100dp) proportional to seconds out of 60. Example: 780px available and 30 seconds gives
		// 780 × 30/60 = 390px.
		int second = Integer.parseInt(soundSecond);
		LinearLayout.LayoutParams lp;
		if (second <= 10) {
			lp = new LinearLayout.LayoutParams(SystemConfig.dip2px(this, 50),
					LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			float newwidth = width * ((float) second / (float) 60);
			lp = new LinearLayout.LayoutParams((int) newwidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}

		live_sound_layout_layout.setLayoutParams(lp);
		live_sound_tv_secound.setText(soundSecond + "''");
		live_sound_layout_layout.setOnClickListener(layoutSoundClickListener);
		live_sound_layout_layout
				.setOnLongClickListener(layoutSoundLongClickListener);
		// Clearing first keeps a single clip view on screen.
		showsound.removeAllViews();
		showsound.addView(v);
	}

	/**
	 * Index 0 plays through the speaker in normal mode, anything else in call mode through the
	 * earpiece. The mode is set back to normal on completion or on a playback error.
	 */
	private void showPlayType() {
		String str[] = { "扬声器模式播放", "听筒模式播放" };
		AlertDialog.Builder dialog3 = new AlertDialog.Builder(
				BrokeNewsActivity.this);
		dialog3.setSingleChoiceItems(str, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) { // 扬声器模式
							audioManager.setMode(AudioManager.MODE_NORMAL);
						} else {// 听筒模式
							audioManager.setMode(AudioManager.MODE_IN_CALL);
						}
						playSound();
						dialog.dismiss();
					}
				});
		dialog3.show();
	}

	/**
	 * Only shows or hides the recording panel; an existing clip is kept, and send checks the
	 * switch again.
	 */
	private CompoundButton.OnCheckedChangeListener onSoundCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				layoutAddSound.setVisibility(View.VISIBLE);
			} else {
				layoutAddSound.setVisibility(View.GONE);
			}

		}
	};
	/**
	 * The client reports fixes only while this switch is on.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (isChecked) {
				locationClient.start();
			} else {
				locationClient.stop();
			}

		}
	};

	private View.OnClickListener telonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:55501234"));
			startActivity(intent);
		}
	};

	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Counts filled contact fields among email, phone, name and QQ (address is not
			// counted). One is enough, and a description is also required; the photo check happens
			// in send.
			int flag = 0;
			if (edtEmail.getText().toString().length() > 0) {
				flag++;
			}
			if (edtTel.getText().toString().length() > 0) {
				flag++;
			}
			if (edtName.getText().toString().length() > 0) {
				flag++;
			}
			if (edtQQ.getText().toString().length() > 0) {
				flag++;
			}

			if (flag > 0) {
				if (edtInfo.getText().toString().length() > 0) {
					send();
				} else {
					Toast.makeText(BrokeNewsActivity.this, "请填写描述信息", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BrokeNewsActivity.this, "请填写联系方式", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The tapped cell's type label decides the action, and its tag holds the index that myDialog
	 * removes.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			TextView tvTag = (TextView) arg1.findViewById(R.id.brokenews_tv_type);
			final int index = Integer.parseInt(tvTag.getTag().toString());
			type = tvTag.getText().toString();
			if (type.equals("add")) {
				showSelectCamera();
			} else {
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
			// Only the map entry for the tagged path is removed; listEntity and the grid are
			// untouched.
			String key = v.getTag().toString();
			map.remove(key);
		}
	};

	/**
	 * Each fix overwrites the coordinates, the address sent with the form and the address field,
	 * replacing any text typed there.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			positionX = location.getLongitude() + "";
			positionY = location.getLatitude() + "";
			position = location.getAddrStr();
			edtAddress.setText(location.getAddrStr());
		}

	}

	// 长按按钮
	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		// Drives recording from the raw touch stream. It returns false, so the button still gets
		// its normal touch handling.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Once a clip exists, every touch only shows this toast until the clip is deleted
			// through the popup.
			if (soundPath.length() > 0) {
				Toast.makeText(BrokeNewsActivity.this, "语音已经录制过了,请先删除之前语音",
						Toast.LENGTH_LONG).show();
			} else {
				// 获取位置
				int[] location = new int[2];
				btnAddSound.getLocationInWindow(location);
				int y = location[1];
				int x = location[0];

				// DOWN while idle shows the microphone and ring, creates a recorder for the fixed
				// clip path, starts the progress thread and then the recorder.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& soundFlag == 1) {
					// 开始录音
					Log.e("录音", "录音开始");
					microView.setVisibility(View.VISIBLE);
					cpb.setVisibility(View.VISIBLE);

					mp3recorder = new MP3Recorder("/mnt/sdcard/示例新闻/sound/"
							+ soundTime, mp3Rate);

					// 设置进度条
					setPb();
					start();

					soundFlag = 2;
				} else if ((event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
						&& soundFlag == 2) {
					// 结束录音
					stop();
					soundFlag = 1;
					// soundSecond is the last second the progress thread wrote: releasing at about
					// 1.5s leaves "1", which is rejected, while releasing at about 2.2s leaves
					// "2", which is kept.
					if (Integer.parseInt(soundSecond) < 2) {
						Toast.makeText(BrokeNewsActivity.this, "时间太短，请重新录制",
								Toast.LENGTH_LONG).show();

						// In both branches this tells the progress thread to stop counting.
						voiceOK = 1;
						soundPath = "";
						soundSecond = "0";

						microView.setVisibility(View.GONE);
						cpb.setVisibility(View.GONE);
					} else {
						voiceOK = 1;
						soundPath = "/mnt/sdcard/示例新闻/sound/"
								+ soundTime;
						Toast.makeText(BrokeNewsActivity.this, "录制成功",
								Toast.LENGTH_LONG).show();

						// 隐藏
						microView.setVisibility(View.GONE);
						cpb.setVisibility(View.GONE);

						Log.e("录音", "录音成功");
						// Builds the clip view from the soundSecond value checked above.
						addSoundView();
					}
				}
			}
			return false;
		}

	};

	private View.OnClickListener layoutSoundClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			showPlayType();
		}
	};

	private View.OnClickListener delClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			showsound.removeAllViews();
			// A blank 50dp spacer replaces the clip view, and clearing soundPath lets a new
			// recording start and keeps the clip out of the upload.
			showsound.addView(new View(BrokeNewsActivity.this),
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							SystemConfig.dip2px(BrokeNewsActivity.this, 50)));
			soundPath = "";
			soundSecond = "0";
			popPage.dismiss();
		}
	};

	private View.OnLongClickListener layoutSoundLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			createPopWin(view);
			return false;
		}
	};

	/**
	 * Anchors the delete popup to the clip view, shifted right by half its width and up by its
	 * height plus 60dp. Example: a 200×100px view with 60dp at 180px gives offsets 100 and −280.
	 * The sizes −2 mean wrap content, and the background drawable together with outside touch lets
	 * taps outside close it.
	 */
	private void createPopWin(View view) {
		// 创建view
		View contentView = LayoutInflater.from(BrokeNewsActivity.this)
				.inflate(R.layout.tools_popupwindow_2, null);

		ImageView imgDel = (ImageView) contentView
				.findViewById(R.id.tools_del);
		imgDel.setTag(view);
		imgDel.setOnClickListener(delClickListener);
		// 创建一个PopupWindow对象
		popPage = new PopupWindow(contentView, -2, -2, false);
		popPage.setBackgroundDrawable(new BitmapDrawable());
		popPage.setOutsideTouchable(true);
		popPage.setFocusable(true);
		int viewWidth = (view.getRight() - view.getLeft()) / 2;
		int viewHeight = view.getBottom() - view.getTop();

		viewHeight = viewHeight + SystemConfig.dip2px(this, 60);
		popPage.showAsDropDown(view, viewWidth, -viewHeight);
	}

	/**
	 * Runs on the UI thread when the progress thread reports 59 seconds. It mirrors the successful
	 * release path, and setting soundFlag to 1 makes the later UP event a no-op.
	 */
	private Handler soundTimeUp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				stop();
				soundFlag = 1;
				voiceOK = 1;
				soundPath = "/mnt/sdcard/示例新闻/sound/" + soundTime;
				Toast.makeText(BrokeNewsActivity.this, "录制成功",
						Toast.LENGTH_LONG).show();

				// 隐藏
				microView.setVisibility(View.GONE);
				cpb.setVisibility(View.GONE);

				addSoundView();
			}
		}
	};

	/**
	 * Starts a thread that counts seconds 0 to 60, updating the ring and soundSecond each second.
	 * It exits when voiceOK turns 1 (clearing it) or any other non-zero value (resetting the
	 * ring), or when a newer thread has replaced it.
	 */
	private void setPb() {
		voiceOK = 0;
		pbThread = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i <= 60 && pbThread == this; i++) {
					if (voiceOK == 1) {
						voiceOK = 0;
						break;
					}
					if (voiceOK != 0) {
						cpb.setProgressNotInUiThread(0);
						break;
					}
					cpb.setProgressNotInUiThread(i);
					soundSecond = i + "";
					// An interrupt only cuts the current second short; the loop goes on.
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 时间到，发送消息
					if (pbThread == this && Integer.parseInt(soundSecond) == 59) {
						// The check runs after the sleep, so the message is posted about 60
						// seconds after the start, once 59 has been written and a further second
						// has passed.
						soundTimeUp.sendEmptyMessage(1);
					}
				}
			};
		};
		pbThread.start();
	}

	private void start() {
		mp3recorder.start();
	}

	private void stop() {
		// Failures from the recorder are logged and swallowed, so callers go on to reset their
		// state.
		try {
			mp3recorder.stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 播放录音
	 */
	private void playSound() {
		try {
			// reset returns the shared player to its idle state, which lets setDataSource be
			// called again for a repeat playback.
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

	@Override
	protected void onDestroy() {
		// A recording still running is stopped and its progress thread signalled, so no time-up
		// message arrives after the activity is gone.
		if (soundFlag == 2) {
			stop();
			soundFlag = 1;
			voiceOK = 1;
		}
		locationClient.stop();
		mp.stop();
		mp.release();
		// audioManager is null when no clip view was ever shown, and in that case there is no mode
		// to restore.
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		super.onDestroy();
	}

}
