/*
 * Lets the user compose a live update from required text plus up to five images or one
 * press-and-hold voice recording, then posts it as a multipart HTTP request. Images live in
 * listEntity, always ordered with a trailing "add" placeholder entry until the fifth image
 * arrives. The grid adapter draws that list, and taps route either to the camera/gallery chooser
 * or to a delete dialog. Recording runs a background timer thread alongside MP3Recorder; the
 * thread, the touch listener and the soundTimeUp handler coordinate through soundFlag, voiceOK and
 * soundSecond. A non-empty soundPath means a voice note exists, and it blocks both image picking
 * and further recording.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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

public class AddLiveActivity extends CustomActivity {

	/**
	 * @Description:辅助声明
	 */
	private Intent i;
	/**
	 * Draws listEntity; each cell's type TextView carries the entry's type as text and its list
	 * position as tag, which onItemClickListener reads back.
	 */
	private AddBrokeNewsAdapter adapter;
	private ProgressDialog progressDialog; // 进度条
	private FrameLayout layoutAddSound; // 录音的布局
	/**
	 * Holds the images in insertion order followed by at most one "add" placeholder; the
	 * placeholder is dropped once five images are present.
	 */
	private List<BrokeNewsEntity> listEntity; // 实例类
	private PullToRefreshGridView pullGridView; // 图片布局
	private GridView gridView; // 图片布局
	private MP3Recorder mp3recorder; // 录音组件
	private PlayerSound play = null; // 播放组件
	/**
	 * One player reused for every playback; playSound resets it each time and onDestroy releases
	 * it.
	 */
	private MediaPlayer mp = null; // 播放组件
	/**
	 * Stays null until addSoundView runs after the first successful recording, which is why
	 * onDestroy checks it before use.
	 */
	private AudioManager audioManager; // 音频控制器
	private CircleProgressBar cpb; // 进度条
	private View microView; // 麦克风
	private boolean press_btn = false; // 按住录音
	private HashMap<String, View> map; // 存储图片路径的视图
	private LinearLayout layout; // 动态布局
	/**
	 * Holds either a blank 50dp placeholder view or the single recorded-voice item, never both.
	 */
	private LinearLayout showsound; // 动态布局
	private Button btnSend; // 发送按钮
	private Button btnCamera; // 相机按钮
	private Button btnAddSound; // 语音按钮
	private EditText edtInfo; // 正文文本框
	private SensorManager sensorManager;
	private Sensor sensor;
	private Handler mHandler = new Handler();
	/**
	 * Volatile so a running timer thread sees when it has been replaced; each thread keeps looping
	 * only while this field still points to itself.
	 */
	private volatile Thread pbThread; // 计时线程
	/**
	 * The most recent delete popup, kept so delClickListener can dismiss it.
	 */
	PopupWindow popPage;
	/**
	 * @Description:记录数据
	 */
	private String first = "", UID = "", UTYPE = "", NID = "", NIDS = "",
			path = "", type = "", soundPath = "", soundSecond = "0",
			voiceName = "";
	/**
	 * soundFlag is 1 while idle and 2 while recording; picCount counts image entries; count is the
	 * position addImage overwrites when type is not "add".
	 */
	private int soundFlag = 1, picCount = 0, count = 0;
	/**
	 * Set to 1 by the UI thread to ask the timer thread to stop; the timer sets it back to 0 once
	 * it notices.
	 */
	private volatile int voiceOK = 0;
	/**
	 * Passed to MP3Recorder together with the output path.
	 */
	private int mp3Rate = 8000;
	/**
	 * Computed once in initView, so every recording made on this screen writes to the same file
	 * name.
	 */
	private String soundTime = ""; // 语音文件命名
	private long startVoiceT = 0, endVoiceT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_add_live_layout);
		initView();
	}

	/**
	 * @Title: initView
	 * @Description:初始化页面
	 */
	private void initView() {
		i = getIntent();
		play = new PlayerSound();
		mp = new MediaPlayer();
		// Earpiece playback switches the audio mode to MODE_IN_CALL; this restores normal mode
		// when playback finishes.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		});
		// A yyyyMMddHHmmss timestamp plus ".mp3"; it becomes the file name under the sound
		// directory.
		soundTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".mp3";

		UID = SystemConfig.getSharedPreferences(AddLiveActivity.this, "user_id");
		UTYPE = i.getStringExtra("user_type");
		NID = i.getStringExtra("news_id");
		// NIDS is what sendLive posts as liveid.
		NIDS = i.getStringExtra("news_ids");
		listEntity = new ArrayList<BrokeNewsEntity>();
		// The grid starts with only the placeholder, so the first tap always opens the image
		// chooser.
		BrokeNewsEntity entity = new BrokeNewsEntity();
		entity.setType("add");
		listEntity.add(entity);
		map = new HashMap<String, View>();

		btnSend = (Button) findViewById(R.id.home_center_btn_rigth);
		edtInfo = (EditText) findViewById(R.id.live_edt_info);
		layout = (LinearLayout) findViewById(R.id.live_layout_layout);
		showsound = (LinearLayout) findViewById(R.id.live_layout_showsound);
		layoutAddSound = (FrameLayout) findViewById(R.id.live_layout_addsound);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.live_gv_grid);
		cpb = (CircleProgressBar) findViewById(R.id.live_cp_time);
		microView = findViewById(R.id.live_view_micro);
		btnAddSound = (Button) findViewById(R.id.live_btn_addsound);

		gridView = pullGridView.getRefreshableView();
		// Pull-to-refresh is switched off; the view only serves as the grid's container.
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new AddBrokeNewsAdapter(AddLiveActivity.this,
				AddLiveActivity.this, listEntity);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);

		// Reserves 50dp where the voice item will appear; delClickListener restores the same
		// placeholder after a deletion.
		showsound.addView(new View(AddLiveActivity.this),
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						SystemConfig.dip2px(AddLiveActivity.this, 50)));

		// A touch listener rather than a click listener, because recording needs the separate down
		// and up events.
		btnAddSound.setOnTouchListener(onTouch);
		btnSend.setOnClickListener(sendOnClickListener);
	}

	/**
	 * @Description:提示是否删除
	 */
	private void myDialog(final int index) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				AddLiveActivity.this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要删除此图片？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// index is the tapped cell's position, taken from the tag of its type TextView.
				listEntity.remove(index);
				// With five images the placeholder is gone. Deleting any of them appends a new
				// placeholder so adding is possible again.
				if (picCount == 5) {
					BrokeNewsEntity entity = new BrokeNewsEntity();
					entity.setType("add");
					listEntity.add(entity);
				}
				// Undoes the 220dp expansion applied by addImage. Example: three images plus the
				// placeholder make four entries; deleting one leaves three, so the area shrinks
				// back to 120dp.
				if (listEntity.size() <= 3) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, SystemConfig.dip2px(
									AddLiveActivity.this, 120));
					layout.setLayoutParams(lp);
				}
				picCount--;
				adapter.notifyDataSetChanged();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AddLiveActivity.this.closeOptionsMenu();
			}
		});
		dialog.show();
	}

	/**
	 * @Description:添加或替换图片视图
	 */
	private void addImage(String path, String f) {
		// An empty path is ignored. The entity's first is taken from the field, not from the f
		// argument.
		if (path.length() != 0) {
			// A tap on the placeholder sets type to "add"; the new image goes in just before the
			// placeholder so the placeholder stays last. Example: [img, add] becomes [img, new,
			// add].
			if (type.equals("add")) {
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
			} else {
				// Any other type keeps the entry and only swaps its path at position count.
				BrokeNewsEntity entity = listEntity.get(count);
				entity.setPath(path);
				listEntity.set(count, entity);
				adapter.notifyDataSetChanged();
			}

			// Six entries means five images plus the placeholder. Dropping the placeholder and
			// pinning picCount at 5 stops further appends in onActivityResult and makes myDialog
			// restore the placeholder on the next delete.
			if (listEntity.size() == 6) {
				listEntity.remove(listEntity.size() - 1);
				adapter.notifyDataSetChanged();
				// 不需要添加
				picCount = 5;
			}
			// From four entries upward the container grows to 220dp with 20dp margins above and
			// below.
			if (listEntity.size() >= 4) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, SystemConfig.dip2px(
								AddLiveActivity.this, 220));
				lp.setMargins(0, SystemConfig.dip2px(AddLiveActivity.this, 20),
						0, SystemConfig.dip2px(AddLiveActivity.this, 20));
				layout.setLayoutParams(lp);
			}
		}
	}

	/**
	 * @Description:设置图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera; savePhoto runs only on RESULT_OK and reads the target path
		// stored by letCamera.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				savePhoto();
			}
		} else if (requestCode == 2) {
			// Request 2 is the gallery picker; its selection is read from the shared
			// SystemConfig.picArray, not from data, and resultCode is not checked.
			if (SystemConfig.picArray.length > 0) {
				for (int i = 0; i < SystemConfig.picArray.length; i++) {
					// type is still "add" from the tap, so each path is appended. Example: with
					// four images, the first selected path fills slot five and sets picCount to 5,
					// so the remaining selections are skipped.
					if (picCount != 5) {
						addImage(SystemConfig.picArray[i], first);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @Description:选择通过相机还是手机图库
	 */
	private void showSelectCamera() {
		String[] str = { "通过相机", "通过手机图库" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddLiveActivity.this);
		// Choice 0 starts the camera; any other choice opens the gallery picker with a fixed
		// maxpic of 5, regardless of how many slots remain.
		builder.setSingleChoiceItems(str, 0,
				new android.content.DialogInterface.OnClickListener() {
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
		builder.show();
	}

	/**
	 * @Description:调用相机
	 */
	public String letCamera() {
		// The full target path is stored in the path field so savePhoto can find the capture after
		// the result returns; the method itself returns only the directory.
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String strImgPath = "/mnt/sdcard/示例新闻/resources/";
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
	 * @Description:保存图片
	 */
	private void savePhoto() {
		// Keeps the original capture path in first, then writes a copy scaled through
		// ImageUtil.getSmallBitmap with 480 and 800 under a new timestamp name. path ends up
		// pointing at that copy, which is the file sendLive uploads.
		first = path;
		String strImgPath = "/mnt/sdcard/示例新闻/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		int width = 480, height = 800;
		Bitmap photo = ImageUtil.getSmallBitmap(path, width, height);

		ImageUtil
				.savaImage(AddLiveActivity.this, photo, strImgPath + fileName);
		path = strImgPath + fileName;
		addImage(path, first);
	}

	/**
	 * @Description:保存图片
	 */
	private void saveImageGroup(Intent data) {
		Uri uri = data.getData();
		String s = "";
		// The path comes from the _data column of the first row; an empty result skips the copy
		// entirely.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			s = cursor.getString(cursor.getColumnIndex("_data"));
		}
		if (!s.equals("")) {
			first = s;
			String strImgPath = "/mnt/sdcard/示例新闻/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";
			int width = 480, height = 800;
			Bitmap photo = ImageUtil.getSmallBitmap(s, width, height);

			ImageUtil.savaImage(AddLiveActivity.this, photo, strImgPath
					+ fileName);
			path = strImgPath + fileName;
			addImage(path, first);
		}
	}

	/**
	 * @Description:发送直播
	 */
	private void sendLive() {
		boolean hasFile = false;
		HttpUtils fh = new HttpUtils();
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("user_id", UID);
		ap.addBodyParameter("user_type", UTYPE);
		ap.addBodyParameter("liveid", NIDS);
		ap.addBodyParameter("content", edtInfo.getText().toString());
		ap.addBodyParameter("title", "");

		// Two or more entries means at least one image. Each non-placeholder entry becomes fileN
		// by its list index; for example, [img, img, add] yields file0 and file1. When images are
		// present the voice note is not attached.
		if (listEntity.size() >= 2) {
			for (int i = 0; i < listEntity.size(); i++) {
				if (!listEntity.get(i).getType().equals("add")) {
					ap.addBodyParameter("file" + i, new File(listEntity.get(i)
							.getPath()), "multipart/form-data");
					hasFile = true;
				}
			}
		} else {
			// Only the placeholder is left, so a recorded voice note, if any, is sent as file0.
			if (soundPath.length() > 0) {
				ap.addBodyParameter("file0", new File(soundPath),
						"multipart/form-data");
				hasFile = true;
			}
		}

		String url;
		// hasFile selects between the attachment endpoint and the text-only endpoint.
		if (hasFile) {
			url = String
					.format("http://api.example/ios/news2_0/receiveLiveitem.wb");
		} else {
			url = String
					.format("http://api.example/ios/news2_0/receiveLiveitem_nopic.wb");
		}
		Log.e("URL", url);
		// The progress dialog is created in onStart; onFailure and onSuccess cancel it and rely on
		// onStart having run first.
		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(AddLiveActivity.this, "网络链接中断，请重试",
						Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}

			@Override
			public void onStart() {
				// 初始化进度条
				setProgressDialog();
				progressDialog.setMessage("正在发送直播,请稍候....");
				progressDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Percentage is current*100/total; for example, 512 of 2048 bytes gives 25.
				progressDialog.setMessage("正在上传数据,请稍候....\n"
						+ (int) (current * 100 / total) + "%");
				progressDialog.setProgress((int) (current * 100 / total));
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					// Success means the response's "success" field is the string "true"; otherwise
					// the server's msg is shown. Parse errors are only logged and the dialog is
					// closed.
					JSONObject obj = new JSONObject(arg0.result.toString());
					if (obj.optString("success").equals("true")) {
						progressDialog.cancel();
						Toast.makeText(getApplicationContext(), "添加成功",
								Toast.LENGTH_SHORT).show();
					} else {
						progressDialog.cancel();
						Toast.makeText(getApplicationContext(),
								obj.optString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					progressDialog.cancel();
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	/**
	 * @Description:监听发送按钮
	 */
	private android.view.View.OnClickListener sendOnClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty text blocks sending even when images or a voice note are attached.
			if (edtInfo.getText().toString().length() == 0) {
				Toast.makeText(AddLiveActivity.this, "请填写直播内容", Toast.LENGTH_SHORT)
						.show();
			} else {
				sendLive();
			}
		}
	};

	/**
	 * @Description:进行初始化
	 */
	private void setProgressDialog() {
		// A fresh dialog is built for each send.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在提交数据，请稍候");
	}

	/**
	 * @Description:生成动态视图
	 */
	private void addSoundView() {
		// The audio manager is first obtained here, so playback and mode switching work only after
		// a recording exists.
		audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		View v = getLayoutInflater().inflate(
				R.layout.light_add_live_sound_items_layout, null);
		RelativeLayout live_sound_layout_layout = (RelativeLayout) v
				.findViewById(R.id.live_sound_layout_layout);
		TextView live_sound_tv_secound = (TextView) v
				.findViewById(R.id.live_sound_tv_secound);
		// Bubbles of ten seconds or less get a fixed 50dp width; longer ones scale against a full
		// 60-second width. Example: with getWidth() minus 60dp equal to 600px, a 30-second note
		// gets 300px.
		int width = getWidth() - SystemConfig.dip2px(AddLiveActivity.this, 60);
		int second = Integer.parseInt(soundSecond);
		LinearLayout.LayoutParams lp;
		if (second <= 10) {
			lp = new LinearLayout.LayoutParams(SystemConfig.dip2px(
					AddLiveActivity.this, 50), LayoutParams.MATCH_PARENT);
		} else {
			float newwidth = width * (second / 60f);
			lp = new LinearLayout.LayoutParams((int) newwidth, LayoutParams.MATCH_PARENT);
		}
		live_sound_layout_layout.setLayoutParams(lp);
		// The seconds label is soundSecond followed by two apostrophes.
		live_sound_tv_secound.setText(soundSecond + "''");
		live_sound_layout_layout.setOnClickListener(layoutSoundClickListener);
		live_sound_layout_layout
				.setOnLongClickListener(layoutSoundLongClickListener);
		// Replaces the placeholder, or any earlier voice item, with this single item.
		showsound.removeAllViews();
		showsound.addView(v);
	}

	/**
	 * @Description:监听触摸事件
	 */
	private OnTouchListener onTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch event shows the toast while a voice note exists, so recording is blocked
			// until it is deleted.
			if (soundPath.length() > 0) {
				Toast.makeText(AddLiveActivity.this, "语音已经录制过了,请先删除之前语音",
						Toast.LENGTH_LONG).show();
			} else {
				// 获取语音按钮位置
				int[] location = new int[2];
				btnAddSound.getLocationInWindow(location);// 获取在当前窗口内的绝对坐标
				int top = location[1];// 控件Y轴坐标
				int left = location[0];// 控件X轴坐标

				// 开始录音
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& soundFlag == 1) {
					Log.e("录音", "录音开始");
					microView.setVisibility(View.VISIBLE);
					cpb.setVisibility(View.VISIBLE);
					mp3recorder = new MP3Recorder(
							"/mnt/sdcard/示例新闻/sound/" + soundTime, mp3Rate);
					// 初始化进度条
					setPb();
					// 开始录制
					start();
					// 标记录制状态为开始录制
					soundFlag = 2;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& soundFlag == 2) {
					// 停止录制
					stop();
					// 标记为录制结束
					soundFlag = 1;
					// soundSecond is the last value the timer wrote: 0 during the first second,
					// then 1. Example: releasing after 1.5s leaves "1", which is below 2, so the
					// note is discarded.
					if (Integer.parseInt(soundSecond) < 2) {
						Toast.makeText(AddLiveActivity.this, "时间太短，请重新录制",
								Toast.LENGTH_LONG).show();
						// Tells the timer thread to exit. The file stays on disk, but an empty
						// soundPath marks the note as absent.
						voiceOK = 1;
						soundPath = "";
						soundSecond = "0";
						// 隐藏进度条
						microView.setVisibility(View.GONE);
						cpb.setVisibility(View.GONE);
					} else {
						// 通知线程停止录制
						voiceOK = 1;
						soundPath = "/mnt/sdcard/示例新闻/sound/" + soundTime;
						Toast.makeText(AddLiveActivity.this, "录制成功",
								Toast.LENGTH_LONG).show();
						// 隐藏进度条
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

	// 判断播放
	private boolean isPlay = false;

	/**
	 * @Description:监听语音本身
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * @Description:监听删除图片
	 */
	private OnClickListener removeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String key = v.getTag().toString();
			map.remove(key);
		}
	};

	/**
	 * @Description:监听图片
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Only one kind of attachment is allowed, so an existing voice note disables the image
			// grid.
			if (soundPath.length() > 0) {
				Toast.makeText(AddLiveActivity.this, "语音附件已存在,只能上传一种附件",
						Toast.LENGTH_SHORT).show();
			} else {
				TextView tvTag = (TextView) arg1
						.findViewById(R.id.brokenews_tv_type);
				// The tag holds the cell's list position and the text holds its type; the type is
				// saved in the field that addImage later reads.
				final int index = Integer.parseInt(tvTag.getTag().toString());
				type = tvTag.getText().toString();
				if (type.equals("add")) {
					showSelectCamera();
				} else {
					myDialog(index);
				}
			}
		}
	};

	/**
	 * @Description:监听语音布局
	 */
	private OnClickListener layoutSoundClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showPlayType();
		}
	};

	/**
	 * @Description:删除视图监听事件
	 */
	private OnLongClickListener layoutSoundLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The popup's delete button clears the voice note through delClickListener.
			createPopWin(v);
			return false;
		}
	};

	/**
	 * @Description:删除语音
	 */
	private OnClickListener delClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 移除所有的视图
			showsound.removeAllViews();
			// 添加一个占位符视图
			showsound.addView(new View(AddLiveActivity.this),
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							SystemConfig.dip2px(AddLiveActivity.this, 50)));
			// Clearing soundPath lets the user record again and pick images again; the next
			// recording reuses the soundTime file name.
			soundPath = "";
			soundSecond = "0";
			popPage.dismiss();
		}
	};

	/**
	 * @Description:播放类型
	 */
	private void showPlayType() {
		String[] str = { "扬声器模式播放", "听筒模式播放" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddLiveActivity.this);
		builder.setSingleChoiceItems(str, 0,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Choice 0 plays through the speaker in normal mode; choice 1 uses
						// MODE_IN_CALL for earpiece playback, and the completion listener switches
						// back afterwards.
						if (which == 0) {
							audioManager.setMode(AudioManager.MODE_NORMAL);
						} else {
							audioManager
									.setMode(AudioManager.MODE_IN_CALL);
						}
						playSound();
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * @Description:播放方法
	 */
	private void playSound() {
		try {
			// Resetting first lets the same player take a new data source after earlier playback.
			// Failures are only printed.
			mp.reset();
			mp.setDataSource(AddLiveActivity.this, Uri.parse(soundPath));
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description:停止播放
	 */
	@Override
	protected void onDestroy() {
		// If the screen closes mid-recording, this stops the recorder and signals the timer thread
		// so it stops updating the progress ring.
		if (soundFlag == 2) {
			stop();
			soundFlag = 1;
			voiceOK = 1;
		}
		// After release the player cannot be used again, so this must stay the last use of mp.
		mp.stop();
		mp.release();
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		super.onDestroy();
	}

	/**
	 * @Description:删除气泡
	 */
	@SuppressWarnings("deprecation")
	private void createPopWin(View v) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.tools_popupwindow_2, null);

		// 点击删除事件
		ImageView imgDel = (ImageView) view.findViewById(R.id.tools_del);
		imgDel.setTag(v);
		imgDel.setOnClickListener(delClickListener);

		// 一些关于PopupWindow的设置
		popPage = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// 设置背景并允许点击外部关闭
		popPage.setBackgroundDrawable(new BitmapDrawable());
		popPage.setOutsideTouchable(true);
		popPage.setFocusable(true);
		// Offsets the popup by half the bubble's width and lifts it above the bubble. Example: a
		// 200×100px bubble with 60dp equal to 120px gives x=100 and y=-220.
		int viewWidth = (v.getRight() - v.getLeft()) / 2;
		int viewHeight = v.getBottom()
				- v.getTop()
				+ SystemConfig.dip2px(AddLiveActivity.this, 60);
		popPage.showAsDropDown(v, viewWidth, -viewHeight);
	}

	/**
	 * @Description:录音达到时长上限
	 */
	private Handler soundTimeUp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Posted by the timer thread and handled on the main thread, so the views can be
			// updated here. It finishes the recording the same way a long enough release does;
			// with soundFlag back at 1, a later ACTION_UP does nothing.
			if (msg.what == 1) {
				// 通知线程停止录制
				voiceOK = 1;
				stop();
				soundFlag = 1;
				soundPath = "/mnt/sdcard/示例新闻/sound/" + soundTime;
				Toast.makeText(AddLiveActivity.this, "录制成功", Toast.LENGTH_LONG)
						.show();
				// 隐藏进度条
				microView.setVisibility(View.GONE);
				cpb.setVisibility(View.GONE);
				addSoundView();
			}
		};
	};

	/**
	 * @Description:更新录音进度
	 */
	private void setPb() {
		// Clears any leftover stop signal before the new thread starts; otherwise an earlier 1
		// would end the timer immediately.
		voiceOK = 0;
		pbThread = new Thread() {
			public void run() {
				int i = 0;
				// Runs at most 61 ticks, from i=0 to 60, and exits early if another setPb call has
				// replaced this thread.
				while (i <= 60 && pbThread == this) {
					// Consumes the stop signal by resetting it, so the next recording starts
					// clean.
					if (voiceOK == 1) {
						voiceOK = 0;
						break;
					} else {
						if (voiceOK != 0) {
							cpb.setProgressNotInUiThread(0);
							break;
						}
						// The ring shows the elapsed seconds, and soundSecond is published for the
						// touch listener and addSoundView.
						cpb.setProgressNotInUiThread(i);
						soundSecond = "" + i;
						i++;
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Checked after the sleep. Example: 59 is written at about 59s and the
						// sleep ends at about 60s, so the time-up message posts roughly sixty
						// seconds after recording began.
						if (pbThread == this && Integer.parseInt(soundSecond) == 59) {
							soundTimeUp.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		pbThread.start();
	}

	/**
	 * @Description:开始录音
	 */
	private void start() {
		mp3recorder.start();
	}

	/**
	 * @Description:停止录音
	 */
	private void stop() {
		try {
			// Exceptions are swallowed so that onDestroy and the time-up handler continue their
			// cleanup.
			mp3recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
