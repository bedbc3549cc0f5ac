/*
 * Lets a user put together a submission of up to three pictures, a chosen topic, a description and
 * a phone number, then posts it as a multipart request. On creation it runs two requests: one
 * fetches the user's profile to fill in the phone field, the other fetches the topic list. The
 * topic picker and the send button get their listeners only when the topic list arrives. Pictures
 * come from the camera (request code 1, downscaled and saved again before use) or from an image
 * picker (request code 2, paths read from SystemConfig.picArray). Each picture is inserted into
 * listEntity ahead of a trailing "add" tile, and tapping a picture tile offers to delete it.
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
import cn.torvenia.app.common.entity.MyInfoEntity;
import cn.torvenia.app.common.entity.NianYefanEntity;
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

public class AddNianYeFanActivity extends CustomActivity {
	/**
	 * Path of the source picture before downscaling; it is copied into each new image entry
	 * through setFirst.
	 */
	private String first = ""; // 原图URL
	private String UID = "";
	/**
	 * letCamera sets this to the camera's target file before launching it, and savePhoto reads it
	 * when the result returns, then replaces it with the path of the downscaled copy.
	 */
	private String path = "";
	/**
	 * Text of the grid tile last tapped; addImage appends a new entry when it is "add" and
	 * otherwise overwrites an existing entry.
	 */
	private String type = "";
	private String NID = "";
	private String NIDS = "";

	/**
	 * Count of added pictures; the value 5 marks that the grid is full and the "add" tile has been
	 * removed, which stops the gallery loop and tells the delete handler to put the tile back.
	 */
	private int picCount = 0;

	/**
	 * Index of the entry addImage overwrites when the tapped tile was not "add"; no code in this
	 * class assigns it, so it stays 0.
	 */
	private int count = 0;
	/**
	 * Position in listZT of the chosen topic; it is -1 until the user clicks one, and the send
	 * handler refuses to upload while it is -1.
	 */
	private int ztID = -1;

	private Button btnSend;
	private EditText edtInfo;
	private EditText edtTel;
	private LinearLayout layout;
	private Intent i;
	/**
	 * Grid model: image entries followed by at most one trailing entry of type "add". It starts
	 * with only that entry, so a size below 2 means no picture has been added yet.
	 */
	private List<BrokeNewsEntity> listEntity;
	private HashMap<String, View> map;
	private AddBrokeNewsAdapter adapter;
	private GridView gridView;
	private PullToRefreshGridView pullGridView;
	private ProgressDialog progressDialog;
	private MyInfoEntity entity;
	private TextView tvZT;
	private List<NianYefanEntity> listZT;
	private String[] arrayName;
	private LinearLayout nianyefan_layout_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_add_nianyefan_layout);
		initView();

	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		i = getIntent();
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		NID = i.getStringExtra("news_id");
		NIDS = i.getStringExtra("news_ids");
		listEntity = new ArrayList<BrokeNewsEntity>();
		BrokeNewsEntity entity = new BrokeNewsEntity();
		entity.setType("add");
		listEntity.add(entity);

		map = new HashMap<String, View>();
		edtInfo = (EditText) findViewById(R.id.nianyefan_edt_info);
		edtTel = (EditText) findViewById(R.id.nianyefan_edt_tel);
		layout = (LinearLayout) findViewById(R.id.nianyefan_layout_layout);
		nianyefan_layout_info = (LinearLayout) findViewById(R.id.nianyefan_layout_info);

		tvZT = (TextView) findViewById(R.id.nianyefan_tv_zt);

		pullGridView = (PullToRefreshGridView) findViewById(R.id.nianyefan_gv_grid);
		gridView = pullGridView.getRefreshableView();
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);

		adapter = new AddBrokeNewsAdapter(this, this, listEntity);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);

		btnSend = (Button) findViewById(R.id.home_center_btn_rigth);

		// Both requests are asynchronous, so the send button has no listener until
		// getNianYeFanInfo succeeds and calls initData.
		getUserInfo();
		getNianYeFanInfo();
	}

	private void initData() {
		// Title array for the single-choice dialog, in the same order as listZT, so the clicked
		// index addresses both.
		arrayName = new String[listZT.size()];
		if (arrayName.length > 0) {
			arrayName[0] = "";
		}
		for (int i = 0; i < listZT.size(); i++) {
			arrayName[i] = listZT.get(i).getZtTitle();
		}
		nianyefan_layout_info.setOnClickListener(ztClickListener);
		btnSend.setOnClickListener(sendOnClickListener);
	}

	private void initZt() {
		AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
		// The dialog highlights the first topic, but ztID changes only when an item is actually
		// clicked, so dismissing the dialog without a click leaves it at -1.
		dialog2.setSingleChoiceItems(arrayName, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ztID = which;
						tvZT.setText(arrayName[which]);
						dialog.dismiss();
					}
				});
		dialog2.show();
	}

	private void getUserInfo() {
		HttpUtils httpUtils = new HttpUtils();
		String url = String.format("http://member.example/ios/shoot/myinfo.wb?memberid=%s", UID);
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(AddNianYeFanActivity.this,
						"网络繁忙获取用户信息失败，请填写联系号码", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				// On success the phone field is filled from the parsed profile; a parse error is
				// only logged, and the field keeps whatever was typed.
				try {
					Log.e("新闻列表", arg0.result.toString());
					entity = new MyInfoEntity();
					entity = entity.getEntity(arg0.result.toString());
					edtTel.setText(entity.getTel());
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}

		});
	}

	/**
	 * Confirms and removes the entry at index. If the grid was full (picCount 5), the "add" tile
	 * is appended again, so [img, img, img] becomes [img, img, add] and picCount drops to 4.
	 */
	private void myDialog(final int index) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要删除此图片？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				listEntity.remove(index);
				if (picCount == 5) {
					BrokeNewsEntity entity = new BrokeNewsEntity();
					entity.setType("add");
					listEntity.add(entity);
				}
				// Three tiles or fewer go back to the shorter 120dp layout height.
				if (listEntity.size() <= 3) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							SystemConfig.dip2px(AddNianYeFanActivity.this, 120));
					layout.setLayoutParams(lp);
				}
				picCount--;
				adapter.notifyDataSetChanged();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves the list untouched.
				AddNianYeFanActivity.this.closeOptionsMenu();
			}
		});
		dialog.show();
	}

	/**
	 * An empty path does nothing. For an "add" tap, the trailing tile is taken off, the new image
	 * entry is appended and the tile is put back, so the tile stays last. For example, [add]
	 * becomes [img, add], and [img, img, add] becomes [img, img, img, add].
	 */
	private void addImage(String path, String f) {

		if (path.length() != 0) {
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
				BrokeNewsEntity entity = listEntity.get(count);
				entity.setPath(path);
				listEntity.set(count, entity);
				adapter.notifyDataSetChanged();
			}

			// Four tiles means three pictures plus the "add" tile, so the tile is dropped and
			// picCount is set to the full marker 5.
			if (listEntity.size() == 4) {
				listEntity.remove(listEntity.size() - 1);
				adapter.notifyDataSetChanged();
				picCount = 5;
			}
			if (listEntity.size() >= 4) {

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, SystemConfig.dip2px(this, 220));
				lp.setMargins(0, SystemConfig.dip2px(this, 20), 0,
						SystemConfig.dip2px(this, 20));
				layout.setLayoutParams(lp);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: handled only on RESULT_OK, and the path field still holds the target file
		// set by letCamera.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				savePhoto();
			}
		} else if (requestCode == 2) {
			// Gallery result: each returned path is added in turn until picCount reaches 5. For
			// example, with two pictures already present and three chosen, only the first is added
			// before the grid fills and the loop breaks.
			if (SystemConfig.picArray.length > 0) {
				for (int i = 0; i < SystemConfig.picArray.length; i++) {
					if (picCount == 5) {
						break;
					}
					addImage(SystemConfig.picArray[i], first);
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showSelectCamera() {
		// Index 0 opens the camera; any other choice opens the picker, limited to 3 images through
		// "maxpic".
		final String[] items = { "通过相机", "通过手机图库" };
		AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
		dialog2.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							letCamera();
						} else {
							Intent i = new Intent(AddNianYeFanActivity.this,
									ImageSelectActivity.class);
							i.putExtra("maxpic", 3);
							startActivityForResult(i, 2);
						}
						dialog.dismiss();
					}
				});
		dialog2.show();
	}

	/**
	 * Builds a .jpg name from a timestamp with second resolution under a fixed directory and
	 * records it in path. It asks the camera app to write there through EXTRA_OUTPUT and returns
	 * the directory, not the file.
	 */
	public String letCamera() {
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
	 * Keeps the original path in first, decodes a smaller bitmap using the 480 and 800 bounds
	 * passed to ImageUtil, and writes it as a new timestamped file in the same directory. That
	 * copy is what gets added to the grid.
	 */
	private void savePhoto() {
		first = path; // 原图URL
		String strImgPath = "/mnt/sdcard/示例新闻/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		int width = 480;
		int height = 800;
		Bitmap photo = ImageUtil.getSmallBitmap(path, width, height);
		ImageUtil.savaImage(this, photo, strImgPath + fileName);
		path = strImgPath + fileName;
		addImage(path, first);
	}

	/**
	 * Resolves a content URI to a file path through the "_data" column, then follows the same
	 * downscale, save and add steps as savePhoto; an empty path skips them all.
	 */
	private void saveImageGroup(Intent data) {

		Uri uri = data.getData();
		String s = "";
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		// Every pass reads the same column, so s ends up as the "_data" value of the first row.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			s = cursor.getString(cursor.getColumnIndex("_data"));
		}
		if (!s.equals("")) {
			first = s; // 原图URL
			String strImgPath = "/mnt/sdcard/示例新闻/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";
			int width = 480;
			int height = 800;
			Bitmap photo = ImageUtil.getSmallBitmap(s, width, height);
			ImageUtil.savaImage(this, photo, strImgPath + fileName);
			path = strImgPath + fileName;
			addImage(path, first);
		}
	}

	/**
	 * Posts without parameters for the topic list. On success it parses the list into listZT and
	 * calls initData; on failure it only shows a toast, so the picker and send button stay without
	 * listeners.
	 */
	private void getNianYeFanInfo() {
		HttpUtils httpUtils = new HttpUtils();
		String url = String.format("http://portal.example/ios/news2_0/getNyfList.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(AddNianYeFanActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					Log.e("新闻列表", arg0.result.toString());
					NianYefanEntity nyf = new NianYefanEntity();
					listZT = new ArrayList<NianYefanEntity>();
					listZT = nyf.getEntity(arg0.result.toString());
					initData();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	/**
	 * Sends the user id, the topic's id and title taken from listZT at ztID, the description and
	 * the phone number as body fields, plus the pictures.
	 */
	private void sendLive() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", UID);
		params.addBodyParameter("newyearid", listZT.get(ztID).getZtId());
		params.addBodyParameter("content", edtInfo.getText().toString());
		params.addBodyParameter("title", listZT.get(ztID).getZtTitle());
		params.addBodyParameter("tel", edtTel.getText().toString());
		if (listEntity.size() >= 2) {
			// Each picture goes out as part "file" plus its list position, and the "add" tile is
			// skipped; [img, img, add] yields file0 and file1.
			for (int i = 0; i < listEntity.size(); i++) {
				if (!listEntity.get(i).getType().equals("add")) {
					params.addBodyParameter("file" + i, new File(listEntity
							.get(i).getPath()), "multipart/form-data");
				}
			}
		}

		String url = String.format("http://portal.example/ios/news2_0/receiveNyfitem.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddNianYeFanActivity.this, "网络链接中断，请重试",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}

					@Override
					public void onStart() {
						// A new progress dialog is created on each send attempt, before the upload
						// begins.
						setProgressDialog();
						progressDialog.setMessage("正在发送,请稍候....");
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The percentage is current*100/total; for example, 512 of 2048 bytes
						// gives 25.
						progressDialog.setMessage("正在上传数据,请稍候....\n"
								+ (int) (current * 100 / total) + "%");
						progressDialog.setProgress((int) (current * 100 / total));
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result
									.toString());
							// The reply is accepted when its "success" field is the string "true";
							// otherwise the server's "msg" is shown. The progress dialog is
							// cancelled on every outcome.
							if (obj.optString("success").equals("true")) {
								progressDialog.cancel();
								Toast.makeText(getApplicationContext(),
										"添加成功,审核通过后将显示在页面上",
										Toast.LENGTH_SHORT).show();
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

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在提交数据，请稍候");
	}

	// 主题点击监听
	private View.OnClickListener ztClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			initZt();
		}
	};
	// 发送点击监听
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in this order (picture, topic, phone, description), and only the first
			// failing one is reported.
			if (listEntity.size() < 2) {
				Toast.makeText(AddNianYeFanActivity.this, "请选择至少一张图片",
						Toast.LENGTH_SHORT).show();
			} else if (ztID == -1) {
				Toast.makeText(AddNianYeFanActivity.this, "请选择一个主题",
						Toast.LENGTH_SHORT).show();
			} else if (edtTel.getText().toString().length() == 0) {
				Toast.makeText(AddNianYeFanActivity.this, "请填写联系电话",
						Toast.LENGTH_SHORT).show();
			} else if (edtInfo.getText().toString().length() == 0) {
				Toast.makeText(AddNianYeFanActivity.this, "请填写描述内容",
						Toast.LENGTH_SHORT).show();
			} else {
				sendLive();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Each tile's type TextView carries the entry index as its tag and the entry type as
			// its text. The type is stored in the field so addImage can tell an append from a
			// replacement.
			TextView tvTag = (TextView) arg1
					.findViewById(R.id.brokenews_tv_type);
			int index = Integer.parseInt(tvTag.getTag().toString());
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
		public void onClick(View arg0) {
		}
	};
	private View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Removes the map entry keyed by the clicked view's tag.
			String key = arg0.getTag().toString();
			map.remove(key);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
