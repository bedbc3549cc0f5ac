/*
 * Shows one reported news item, including its text, pictures, a voice clip, follow-up entries, the
 * reporter's contact details and the handling result. It also lets the user update those contact
 * details or add a follow-up entry. getData posts the member id (from shared preferences) and the
 * item id (from the launching intent), parses the reply into a BrokeNewsDetailEntity and calls
 * initData to fill the views. Saving contact details and returning from the add-follow-up screen
 * (request code 400) both end in getData, so the page rebuilds from fresh server data. The voice
 * clip plays through a single MediaPlayer held in a field, and releasePlayer frees it and restores
 * normal audio routing on completion, on error and in onDestroy.
 */
package cn.torvenia.app.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.BrokeNewsDetailEntity;
import cn.torvenia.app.common.entity.BrokeNewsInfoEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.BrokeNewsDetailAdapter;
import cn.torvenia.app.ui.base.CustomActivity;

import com.baidu.location.LocationClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 曝光台详细页面&添加曝光页面
 * 
 * @ClassName: BrokeNewsDetailActivity.java
 */
public class BrokeNewsDetailActivity extends CustomActivity {
	private EditText edtInfo, edtName, edtTel, edtEmail, edtAddress, edtQQ;
	private GridView gridpic;
	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	private Button btnAdd, btnSend;
	private LinearLayout layout, layoutResult, layoutAddInfo, showsound;
	private LocationClient locationClient;
	private Intent intent;
	private TextView tvBrokeid, tvTime, tvResult;
	private String path = "", type = "";
	private int count = 0;
	/**
	 * UID and BID are sent with every request. The position fields are overwritten from the entity
	 * in initData.
	 */
	private String UID = "", BID = "", positionX = "0", positionY = "0", position = "";
	private ImageView imgType;
	private ProgressDialog progressDialog;
	private HashMap<String, View> map;
	private BrokeNewsDetailEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_brokenews_detail_layout);
		initView();
	}

	/**
	 * 初始化页面控件和方法
	 */
	private void initView() {
		// BID comes from the "brokenews_id" extra, so the launching intent must supply it for the
		// detail request to name an item.
		intent = getIntent();
		locationClient = new LocationClient(getApplicationContext());
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		BID = intent.getStringExtra("brokenews_id");
		entity = new BrokeNewsDetailEntity();
		edtInfo = (EditText) findViewById(R.id.brokenews_edt_info);
		edtName = (EditText) findViewById(R.id.brokenews_edt_name);
		edtTel = (EditText) findViewById(R.id.brokenews_edt_tel);
		edtEmail = (EditText) findViewById(R.id.brokenews_edt_email);
		edtQQ = (EditText) findViewById(R.id.brokenews_edt_qq);
		edtAddress = (EditText) findViewById(R.id.brokenews_edt_address);
		tvBrokeid = (TextView) findViewById(R.id.brokenews_listitem_tv_brokenewsid);
		tvResult = (TextView) findViewById(R.id.brokenews_edt_result);
		tvTime = (TextView) findViewById(R.id.brokenews_listitem_tv_time);
		imgType = (ImageView) findViewById(R.id.brokenews_listitem_img_type);
		layout = (LinearLayout) findViewById(R.id.brokenews_layout_layout);
		gridpic = (GridView) findViewById(R.id.brokenews_add_gridview_gv);
		btnAdd = (Button) findViewById(R.id.brokenews_btn_add_info);
		layoutResult = (LinearLayout) findViewById(R.id.brokenews_layout_result);
		layoutAddInfo = (LinearLayout) findViewById(R.id.brokenews_layout_add_info);
		btnSend = (Button) findViewById(R.id.home_center_btn_rigth);
		showsound = (LinearLayout) findViewById(R.id.brokenews_layout_showsound);
		btnAdd.setOnClickListener(onClickListener);
		btnSend.setOnClickListener(onClickListener);
		// Called last, after all views are found and listeners are set, because its callback fills
		// those views.
		getData();
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// Requires a parsed entity with a non-null first entry; a null would throw inside
		// getData's try and show the load-failure toast.
		edtInfo.setText(entity.getFirst().getInfo());
		edtName.setText(entity.getUser_name());
		edtTel.setText(entity.getUser_tel());
		edtEmail.setText(entity.getUser_email());
		edtQQ.setText(entity.getUser_qq());
		tvBrokeid.setText(entity.getId());
		tvTime.setText(entity.getAdd_time());
		edtAddress.setText(entity.getPosition());
		position = entity.getPosition();
		positionX = entity.getPositionx();
		positionY = entity.getPositiony();
		// The result panel is shown only when the result text is non-empty, and hidden again if a
		// reload brings empty text.
		if (entity.getResults().length() > 0) {
			layoutResult.setVisibility(View.VISIBLE);
		} else {
			layoutResult.setVisibility(View.GONE);
		}
		// The type is compared with a drawable resource id; only the bn_type3 type shows the
		// add-follow-up button.
		if (entity.getBroke_type() == R.drawable.bn_type3) {
			btnAdd.setVisibility(View.VISIBLE);
		}
		tvResult.setText(entity.getResults());
		imgType.setImageResource(entity.getBroke_type());
		BrokeNewsDetailAdapter adapter = new BrokeNewsDetailAdapter(BrokeNewsDetailActivity.this, this, entity.getFirst().getList());
		gridpic.setAdapter(adapter);
		// With four or more pictures the grid gets a fixed 220 dp height plus 20 dp top and bottom
		// margins; with fewer it keeps its layout height.
		if (entity.getFirst().getList().size() >= 4) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, SystemConfig.dip2px(this, 220));
			lp.setMargins(0, SystemConfig.dip2px(this, 20), 0, SystemConfig.dip2px(this, 20));
			layout.setLayoutParams(lp);
		}
		// Only the first entry's sound list is checked, and only a non-empty list builds the play
		// row.
		if (entity.getFirst().getSound().size() > 0) {
			addSoundView();
		}
		// 重新加载时清除之前追加的内容，避免重复显示
		layoutAddInfo.removeAllViews();
		for (int i = 0; i < entity.getList().size(); i++) {
			layoutAddInfo.addView(addPicView(entity.getList().get(i)));
		}
	}

	/**
	 * 追加爆料
	 */
	private void addInfo() {
		// Request code 400 must match the check in onActivityResult, which reloads the page.
		Intent intent = new Intent(this, AddBrokeNewsActivity.class);
		intent.putExtra("brokenews_id", BID);
		startActivityForResult(intent, 400);
	}

	/**
	 * Builds one follow-up block holding its text and its own picture grid; initData adds one
	 * block for each follow-up entry.
	 */
	private View addPicView(BrokeNewsInfoEntity info) {
		View view = getLayoutInflater().inflate(R.layout.light_brokenews_add_info_layout, null);
		GridView gv = (GridView) view.findViewById(R.id.brokenews_add_pic_gv);
		TextView tvinfo = (TextView) view.findViewById(R.id.brokenews_add_tv_info);
		LinearLayout layoutGrid = (LinearLayout) view.findViewById(R.id.brokenews_layout_layout);
		tvinfo.setText(info.getInfo());
		BrokeNewsDetailAdapter adapter = new BrokeNewsDetailAdapter(BrokeNewsDetailActivity.this, this, info.getList());
		gv.setAdapter(adapter);
		// Same rule as the main grid, but the fixed height here is 210 dp.
		if (info.getList().size() >= 4) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, SystemConfig.dip2px(this, 210));
			lp.setMargins(0, SystemConfig.dip2px(this, 20), 0, SystemConfig.dip2px(this, 20));
			layoutGrid.setLayoutParams(lp);
		}
		return view;
	}

	/**
	 * 提交爆料人信息
	 */
	private void updata() {
		// Sends the four contact fields as typed, along with the member and item ids; nothing here
		// checks them before sending.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", UID);
		params.addBodyParameter("broke_id", BID);
		params.addBodyParameter("user_name", edtName.getText().toString());
		params.addBodyParameter("user_tel", edtTel.getText().toString());
		params.addBodyParameter("user_qq", edtQQ.getText().toString());
		params.addBodyParameter("user_email", edtEmail.getText().toString());
		String url = String.format("http://news.app.example/ios/news2_0/updateBrokeNews.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}

			@Override
			public void onStart() {
				// progressDialog is null until this runs; the failure and success callbacks cancel
				// the dialog built here.
				setProgressDialog();
				progressDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> result) {
				try {
					Log.e("新闻列表", result.result.toString());
					JSONObject obj = new JSONObject(result.result.toString());
					if (obj.optString("success").equals("true")) {
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						// On success the whole page reloads from the server, so the shown fields
						// reflect what was saved.
						getData();
					} else {
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				progressDialog.cancel();
			}
		});
	}

	/**
	 * Has no progress dialog; a failed request or failed parse shows only a toast and leaves the
	 * current views unchanged.
	 */
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", UID);
		params.addBodyParameter("brokenewsid", BID);
		String url = String.format("http://news.app.example/ios/news2_0/getBrokeNewsDetail.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> result) {
				try {
					Log.e("新闻列表", result.result.toString());
					// A parse failure throws before initData, so the views keep their previous
					// content.
					entity = entity.getEntity(result.result.toString());
					initData();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 点击事件处理
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both buttons and dispatches by view id; other ids do nothing.
			switch (v.getId()) {
			case R.id.home_center_btn_rigth:
				updata();
				break;
			case R.id.brokenews_btn_add_info:
				addInfo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 可能会从其他的界面返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return on request code 400 reloads the page, whatever the result code.
		if (requestCode == 400) {
			getData();
		}
	}

	/**
	 * 语音播放功能
	 */
	private void addSoundView() {
		// The audio manager is fetched here, so showPlayType and releasePlayer depend on this
		// having run once.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		View v = getLayoutInflater().inflate(R.layout.light_add_live_sound_items_layout, null);
		RelativeLayout live_sound_layout_layout = (RelativeLayout) v.findViewById(R.id.live_sound_layout_layout);
		TextView live_sound_tv_secound = (TextView) v.findViewById(R.id.live_sound_tv_secound);
		// Example: if getWidth() returns 1080 and 60 dp is 180 px, width is 900. With second fixed
		// at 30 the else branch runs, giving 900 × 0.5 = 450 px.
		int width = getWidth() - SystemConfig.dip2px(this, 60);
		int second = 30;
		LinearLayout.LayoutParams lp;
		if (second <= 10) {
			lp = new LinearLayout.LayoutParams(SystemConfig.dip2px(this, 50), LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			float newwidth = width * (second / 60.0f);
			lp = new LinearLayout.LayoutParams((int) newwidth, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		live_sound_layout_layout.setLayoutParams(lp);
		live_sound_tv_secound.setVisibility(View.GONE);
		live_sound_layout_layout.setOnClickListener(layoutSoundClickListener);
		// Clearing first means a reload replaces the play row instead of adding a second one.
		showsound.removeAllViews();
		showsound.addView(v);
	}

	/**
	 * 点击播放语音
	 */
	private View.OnClickListener layoutSoundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPlayType();
		}
	};

	/**
	 * 是否扬声器播放
	 */
	private void showPlayType() {
		final String items[] = { "扬声器模式播放", "听筒模式播放", };
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 plays in normal mode through the speaker; the other choice uses in-call
				// mode, which routes sound to the earpiece.
				if (which == 0) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				} else {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
				// Always plays the first clip of the first entry, with its file path appended to a
				// fixed host prefix.
				playSound("http://www.app.example" + entity.getFirst().getSound().get(0).getFile_path());
				dialog.dismiss();
			}
		});
		dialogBuilder.show();
	}

	/**
	 * 开始播放语音
	 * 
	 * @param path
	 */
	private void playSound(String path) {
		// Releasing the old player first keeps at most one MediaPlayer alive, so tapping again
		// restarts playback instead of overlapping it.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		MediaPlayer mp = new MediaPlayer();
		mediaPlayer = mp;
		try {
			mp.reset();
			mp.setDataSource(path);
			// prepareAsync returns at once, and playback starts only when this listener reports
			// the player is ready.
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer player) {
					player.start();
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					releasePlayer();
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer player, int what, int extra) {
					Toast.makeText(getApplicationContext(), "语音播放失败", Toast.LENGTH_SHORT).show();
					releasePlayer();
					// Returning true marks the error as handled, so Android does not also call the
					// completion listener.
					return true;
				}
			});
			// Exceptions from setDataSource or prepareAsync go to the catch, which releases the
			// player and resets the audio mode.
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "语音播放失败", Toast.LENGTH_SHORT).show();
			releasePlayer();
		}
	}

	/**
	 * Null checks make repeated calls harmless. Resetting the mode to normal undoes the earpiece
	 * routing chosen in showPlayType.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases any playing clip so the player and the changed audio mode do not outlive the
		// activity.
		releasePlayer();
		super.onDestroy();
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(BrokeNewsDetailActivity.this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
		// The dialog cannot be dismissed by the user; only the request callbacks close it.
		progressDialog.setCancelable(false);
	}

}
