/*
 * Shows one broke-news report for the current user, fetched with the user id stored in shared
 * preferences and the report id passed in the launching intent. getData posts both ids, parses the
 * reply into entity and hands it to initData. initData fills the editable contact fields and the
 * picture grid, adds one block per appended entry, and adds a playable sound bar when the first
 * entry has audio. The send button posts the edited contact fields through updata and reloads on
 * success. The add button opens AddBrokeNewsActivity with request code 400, and returning from it
 * reloads as well. Sound plays through a single MediaPlayer that stopSound releases.
 */
package cn.torvenia.app.ui;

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
import cn.torvenia.app.common.entity.BrokeNewsSoundEntity;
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

public class BrokeNewsDetailActivity extends CustomActivity {

	/**
	 * UID comes from the "user_id" preference and BID from the "brokenews_id" intent extra; both
	 * are sent with every request and stay empty strings until initView runs.
	 */
	private String UID = "", BID = "";// 用户ID,爆料ID
	/**
	 * Replaced by the object that getEntity parses from each successful getData reply.
	 */
	private BrokeNewsDetailEntity entity;
	private EditText edtInfo, edtName, edtTel, edtEmail, edtQQ, edtAddress;
	private TextView tvBrokeid, tvResult, tvTime;
	private ImageView imgType;
	private LinearLayout layout, layoutResult, layoutAddInfo, showsound;
	private GridView gridpic;
	private Button btnAdd;
	private ProgressDialog progressDialog;
	private Button btnSend;
	private Intent i;
	private String path = "";
	private String type = "";
	private int count = 0;
	private LocationClient locationClient;
	private AudioManager audioManager;
	private HashMap<String, View> map;
	/**
	 * At most one player is held: playSound releases the previous one before creating another, and
	 * stopSound releases it and clears the field.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Copied from the loaded entity by initData; they keep these defaults until the first reply
	 * arrives.
	 */
	private String positionX = "0", positionY = "0", position = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_brokenews_add_info_layout);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		i = getIntent();
		locationClient = new LocationClient(getApplicationContext());
		UID = SystemConfig.getSharedPreferences(BrokeNewsDetailActivity.this,
				"user_id");
		BID = i.getStringExtra("brokenews_id");
		entity = new BrokeNewsDetailEntity();
		edtInfo = (EditText) findViewById(R.id.home_center_img_title);
		edtName = (EditText) findViewById(R.id.zxing_tv_title);
		edtTel = (EditText) findViewById(R.id.zxing_tv_url);
		edtEmail = (EditText) findViewById(R.id.zxing_btn_cancel);
		edtQQ = (EditText) findViewById(R.id.login_tv_forgetpwd);
		edtAddress = (EditText) findViewById(R.id.register_btn_code);
		tvBrokeid = (TextView) findViewById(R.id.nianyefan_tv_zt);
		tvResult = (TextView) findViewById(R.id.register_edt_tel);
		tvTime = (TextView) findViewById(R.id.nianyefan_edt_info);
		imgType = (ImageView) findViewById(R.id.nianyefan_layout_layout);
		layout = (LinearLayout) findViewById(R.id.home_center_listitem_tv_reply);
		gridpic = (GridView) findViewById(R.id.register_edt_tjm);
		btnAdd = (Button) findViewById(R.id.registr_btn_regist);
		layoutResult = (LinearLayout) findViewById(R.id.nianyefan_gv_grid);
		layoutAddInfo = (LinearLayout) findViewById(R.id.login_tv_register);
		btnSend = (Button) findViewById(R.id.btn_back);
		showsound = (LinearLayout) findViewById(R.id.register_edt_code);
		btnAdd.setOnClickListener(onClickListener);
		btnSend.setOnClickListener(onClickListener);
		// The request is asynchronous, so the views stay empty until the reply reaches initData.
		getData();
	}

	/**
	 * 初始化数据
	 */

	private void initData() {
		// Runs inside getData's try block, so any exception here, including one from missing
		// nested data, ends in the catch toast instead of escaping the callback.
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
		// The result area is shown only when the results text is non-empty.
		if (entity.getResults().length() > 0) {
			layoutResult.setVisibility(View.VISIBLE);
		} else {
			layoutResult.setVisibility(View.GONE);
		}
		// getBroke_type returns a drawable resource id that also serves as the type image below;
		// only the bn_type3 type reveals the add button, and nothing here hides it again.
		if (entity.getBroke_type() == R.drawable.bn_type3) {
			btnAdd.setVisibility(View.VISIBLE);
		}
		tvResult.setText(entity.getResults());
		imgType.setImageResource(entity.getBroke_type());
		BrokeNewsDetailAdapter adapter = new BrokeNewsDetailAdapter(
				BrokeNewsDetailActivity.this, BrokeNewsDetailActivity.this,
				entity.getFirst().getList());
		gridpic.setAdapter(adapter);
		// With four or more pictures the grid's container gets a fixed 220 dp height and 20 dp top
		// and bottom margins; smaller lists keep the sizes from the layout file.
		if (entity.getFirst().getList().size() >= 4) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					SystemConfig.dip2px(BrokeNewsDetailActivity.this, 220));
			lp.setMargins(0,
					SystemConfig.dip2px(BrokeNewsDetailActivity.this, 20), 0,
					SystemConfig.dip2px(BrokeNewsDetailActivity.this, 20));
			layout.setLayoutParams(lp);
		}
		if (entity.getFirst().getSound().size() > 0) {
			addSoundView();
		}
		// Cleared before adding so a reload after an update or after adding an entry does not
		// stack duplicate blocks. The loop's i shadows the intent field of the same name.
		layoutAddInfo.removeAllViews();
		for (int i = 0; i < entity.getList().size(); i++) {
			layoutAddInfo.addView(addPicView(entity.getList().get(i)));
		}
	}

	/**
	 * 添加爆料
	 */

	private void addInfo() {
		// Request code 400 is the one onActivityResult matches to trigger a reload.
		Intent i = new Intent(BrokeNewsDetailActivity.this,
				AddBrokeNewsActivity.class);
		i.putExtra("brokenews_id", BID);
		startActivityForResult(i, 400);
	}

	/**
	 * 追加爆料
	 */
	private View addPicView(BrokeNewsInfoEntity info) {
		// Inflated without a parent; initData attaches the returned view to layoutAddInfo. The
		// same four-picture rule applies here with a 210 dp height.
		View view = getLayoutInflater().inflate(
				R.layout.light_app_registr_layout, null);
		GridView gv = (GridView) view.findViewById(R.id.live_sound_tv_secound);
		TextView tvinfo = (TextView) view.findViewById(R.id.live_view_micro);
		LinearLayout layoutGrid = (LinearLayout) view
				.findViewById(R.id.home_center_listitem_tv_reply);
		tvinfo.setText(info.getInfo());
		BrokeNewsDetailAdapter adapter = new BrokeNewsDetailAdapter(
				BrokeNewsDetailActivity.this, BrokeNewsDetailActivity.this,
				info.getList());
		gv.setAdapter(adapter);
		if (info.getList().size() >= 4) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					SystemConfig.dip2px(BrokeNewsDetailActivity.this, 210));
			lp.setMargins(0,
					SystemConfig.dip2px(BrokeNewsDetailActivity.this, 20), 0,
					SystemConfig.dip2px(BrokeNewsDetailActivity.this, 20));
			layoutGrid.setLayoutParams(lp);
		}
		return view;
	}

	/**
	 * 修改新闻信息
	 */

	private void updata() {
		// Sends both ids and the four contact fields edited on screen.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", UID);
		params.addBodyParameter("broke_id", BID);
		params.addBodyParameter("user_name", edtName.getText().toString());
		params.addBodyParameter("user_tel", edtTel.getText().toString());
		params.addBodyParameter("user_qq", edtQQ.getText().toString());
		params.addBodyParameter("user_email", edtEmail.getText().toString());
		String url = String
				.format("http://api.example/ios/news2_0/updateBrokeNews.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "网络不给力",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}

					@Override
					public void onStart() {
						// A new non-cancelable dialog is shown for each send.
						setProgressDialog();
						progressDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							Log.e("新闻列表", responseInfo.result.toString());
							JSONObject obj = new JSONObject(responseInfo.result
									.toString());
							if (obj.optString("success").equals("true")) {
								Toast.makeText(getApplicationContext(),
										obj.optString("msg"), Toast.LENGTH_SHORT)
										.show();
								// A successful update reloads the report, which rebuilds the
								// screen through initData.
								getData();
							} else {
								Toast.makeText(getApplicationContext(),
										obj.optString("msg"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
						}
						// Cancelled after every reply, including after a parse exception.
						progressDialog.cancel();
					}

				});
	}

	/**
	 * 获取爆料详情
	 */
	private void getData() {
		// Has no onStart callback, so loading shows no dialog; the only feedback is a toast on
		// failure.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", UID);
		params.addBodyParameter("brokenewsid", BID);
		String url = String
				.format("http://api.example/ios/news2_0/getBrokeNewsDetail.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "网络不给力",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							Log.e("新闻列表", responseInfo.result.toString());
							entity = entity.getEntity(responseInfo.result
									.toString());
							initData();
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
							Toast.makeText(getApplicationContext(), "网络不给力",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// btnAdd and btnSend share this listener and are told apart by view id; any other id
			// does nothing.
			switch (view.getId()) {
			case R.id.registr_btn_regist:
				addInfo();
				break;
			case R.id.btn_back:
				updata();
				break;

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any result code, including a cancelled return from the add screen.
		if (requestCode == 400) {
			getData();
		}
	}

	/**
	 * 音频
	 * 
	 */

	private void addSoundView() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		View v = getLayoutInflater()
				.inflate(R.layout.light_add_live_layout, null);
		RelativeLayout live_sound_layout_layout = (RelativeLayout) v
				.findViewById(R.id.news_detail_pic_title);
		TextView live_sound_tv_secound = (TextView) v
				.findViewById(R.id.news_detail_pic_index);
		// The bar's width is the available width minus 60 dp, scaled by second/60. With second
		// fixed at 30 it is half: if getWidth() gives 1080 px and 60 dp converts to 180 px, the
		// width is 900 × 0.5 = 450 px. The height -1 is MATCH_PARENT.
		int width = getWidth() - SystemConfig.dip2px(this, 60);
		int second = 30;
		LinearLayout.LayoutParams lp;
		if (second <= 10) {
			lp = new LinearLayout.LayoutParams(
					SystemConfig.dip2px(this, 50), -1);
		} else {
			float newwidth = width * (second / 60f);
			lp = new LinearLayout.LayoutParams((int) newwidth, -1);
		}
		live_sound_layout_layout.setLayoutParams(lp);
		// The seconds label in the inflated bar is hidden.
		live_sound_tv_secound.setVisibility(View.GONE);
		live_sound_layout_layout.setOnClickListener(layoutSoundClickListener);
		// Cleared first so a reload keeps a single sound bar.
		showsound.removeAllViews();
		showsound.addView(v);
	}

	/**
	 * 声音模式点击事件
	 */
	private View.OnClickListener layoutSoundClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			showPlayType();
		}
	};

	/**
	 * 显示播放模式对话框
	 */
	private void showPlayType() {
		// Item 0 plays through the speaker (MODE_NORMAL) and item 1 through the earpiece
		// (MODE_IN_CALL). Choosing an item starts playback at once and closes the dialog.
		String[] playTypes = { "扬声器模式播放", "听筒模式播放" };
		AlertDialog.Builder dialog3 = new AlertDialog.Builder(this);
		dialog3.setSingleChoiceItems(playTypes, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							audioManager.setMode(AudioManager.MODE_NORMAL);
						} else {
							audioManager
									.setMode(AudioManager.MODE_IN_CALL);
						}
						// Always plays the first sound of the first entry, with its file path
						// appended directly to the media host prefix.
						playSound("http://media.example"
								+ entity.getFirst().getSound().get(0)
										.getFile_path());
						dialog.dismiss();
					}
				});
		dialog3.show();
	}

	/**
	 * 播放语音
	 */

	private void playSound(String path) {
		// Releasing the old player first keeps only one player alive when the sound is tapped
		// again.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		MediaPlayer mp = new MediaPlayer();
		mediaPlayer = mp;
		try {
			// Playback is asynchronous: start happens only in onPrepared, after prepareAsync
			// finishes without blocking the UI thread.
			mp.reset();
			mp.setDataSource(path);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					player.start();
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					stopSound();
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					Toast.makeText(getApplicationContext(), "语音播放失败",
							Toast.LENGTH_SHORT).show();
					stopSound();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "语音播放失败",
					Toast.LENGTH_SHORT).show();
			stopSound();
		}
	}

	private void stopSound() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Restores normal mode so an earpiece choice does not persist after playback ends or
		// fails.
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases any playing sound before the activity goes away.
		stopSound();
		super.onDestroy();
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
		// Not cancelable, so the back key cannot dismiss it while an update is pending.
		progressDialog.setCancelable(false);
	}
}
