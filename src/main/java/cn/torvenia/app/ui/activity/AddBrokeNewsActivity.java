/*
 * Collects up to six photos and a description, then uploads them as a supplement to the item whose
 * id arrives in the "brokenews_id" extra. listEntity backs the grid: photo entries sit in front of
 * a trailing "add" placeholder, which is dropped once six photos are held and restored after a
 * deletion. Photos come from the camera (request 1, downscaled by savePhoto) or from
 * ImageSelectActivity (request 2, read from SystemConfig.picArray), and all of them reach the list
 * through addImage. Sending first posts the description with the reduced copies. If the reply
 * carries an info_id, sendImage then posts the originals one request at a time, each success
 * starting the next index.
 */
package cn.torvenia.app.ui.activity;

import android.app.Activity;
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

public class AddBrokeNewsActivity extends CustomActivity {

	/**
	 * Latest camera file path: letCamera sets it to the capture target, and savePhoto replaces it
	 * with the downscaled copy before passing it to addImage.
	 */
	private String path = "";
	/**
	 * Text of the last clicked grid item's type view; addImage inserts a new entry when it is
	 * "add" and otherwise overwrites the entry at count.
	 */
	private String type = "";
	/**
	 * Position used as the new entry's index string and as the target of the overwrite branch in
	 * addImage.
	 */
	private int count = 0;
	private String UID = "";
	/**
	 * Number of photos in listEntity; addImage pins it at 6 when the placeholder is dropped, and
	 * onActivityResult stops adding gallery picks once it equals 6.
	 */
	private int picCount = 0;
	private String BID = "";
	/**
	 * Path of the unreduced original, stored on the entity as first and uploaded by sendImage.
	 */
	private String first = "";

	private Button btnCamera;
	private Button btnSend;
	private EditText edtInfo;
	private GridView gridView;
	private PullToRefreshGridView pullGridView;
	private Intent intent;
	private ProgressDialog progressDialog;
	
	/**
	 * Container whose height addImage raises to 220dp at four or more entries and myDialog lowers
	 * to 120dp at three or fewer.
	 */
	private LinearLayout layout;

	/**
	 * Grid data; the "add" placeholder, when present, is the last element, since additions go in
	 * front of it and deletions re-append it at the end.
	 */
	private List<BrokeNewsEntity> listEntity;
	private HashMap<String, View> map;

	private AddBrokeNewsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_add_brokenews_layout);
		initView();
	}

	/**
	 * Seeds the list with a lone "add" placeholder so the grid starts with just that entry, and
	 * reads the member id from shared preferences.
	 */
	private void initView() {
		intent = getIntent();
		BID = intent.getStringExtra("brokenews_id");
		UID = SystemConfig.getSharedPreferences(AddBrokeNewsActivity.this,
				"user_id");
		listEntity = new ArrayList<BrokeNewsEntity>();
		BrokeNewsEntity entity = new BrokeNewsEntity();
		entity.setType("add");
		listEntity.add(entity);

		map = new HashMap<String, View>();

		btnSend = (Button) findViewById(R.id.home_center_btn_rigth);

		edtInfo = (EditText) findViewById(R.id.brokenews_edt_info);
		
		layout = (LinearLayout) findViewById(R.id.brokenews_layout_layout);

		pullGridView = (PullToRefreshGridView) findViewById(R.id.brokenews_gv_grid);
		gridView = pullGridView.getRefreshableView();
		// Pull-to-refresh is disabled, so the wrapper just hosts the grid.
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new AddBrokeNewsAdapter(this, AddBrokeNewsActivity.this,
				listEntity);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(onItemClickListener);

		btnSend.setOnClickListener(sendOnClickListener);
	}

	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// New images are inserted in front of the placeholder, so a non-placeholder first
			// entry means at least one photo is held; both it and a non-empty description are
			// required to send.
			if (edtInfo.getText().toString().length() > 0) {
				if (!listEntity.get(0).getType().equals("add")) {
					sendBrokeNews();
				} else {
					Toast.makeText(AddBrokeNewsActivity.this, "请选择补充图片",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AddBrokeNewsActivity.this, "请填写补充描述信息",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			TextView view = (TextView) arg1
					.findViewById(R.id.brokenews_tv_type);
			// The type view's tag is parsed as the list index handed to myDialog, and its text
			// decides between adding a photo and deleting one.
			int id = Integer.parseInt(view.getTag().toString());
			type = view.getText().toString();
			if (type.equals("add")) {
				showSelectCamera();
			} else {
				myDialog(id);
			}

		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * Drops the map entry keyed by the clicked view's tag.
	 */
	private View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			map.remove(tag);
		}
	};

	/**
	 * Confirms and deletes the entry at index; reached from onItemClick when the clicked item's
	 * type text is not "add".
	 */
	private void myDialog(final int index) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				AddBrokeNewsActivity.this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要删除此图片？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listEntity.remove(index);
				// With six photos held there is no placeholder, so removing any of them appends a
				// fresh "add" placeholder.
				if (!listEntity.get(listEntity.size() - 1).getType().equals("add")) {
					BrokeNewsEntity entity = new BrokeNewsEntity();
					entity.setType("add");
					listEntity.add(entity);
				}
				// Example: deleting one of three photos leaves two photos plus the placeholder,
				// which is three entries, so the container shrinks back to 120dp.
				if (listEntity.size() <= 3) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							SystemConfig.dip2px(
									AddBrokeNewsActivity.this, 120));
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
	 * An empty path adds nothing. In the "add" branch the new image is slotted in front of the
	 * trailing element by taking that element off and re-appending it, e.g. [img, add] becomes
	 * [img, img2, add], and picCount counts the new photo.
	 */
	private void addImage(String path, final String first) {
		if (path.length() != 0) {
			if (type.equals("add")) {
				BrokeNewsEntity entity = new BrokeNewsEntity();
				entity.setIndex(count + "");
				entity.setPath(path);

				entity.setType("image");
				entity.setFirst(first);

				BrokeNewsEntity entity2 = listEntity
						.get(listEntity.size() - 1);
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

			// Six photos plus the placeholder make seven entries; the placeholder is then removed
			// so the grid offers no further additions, and picCount is pinned at 6.
			if (listEntity.size() == 7) {
				listEntity.remove(listEntity.size() - 1);
				adapter.notifyDataSetChanged();
				picCount = 6;
			}
			// Four or more entries, e.g. three photos plus the placeholder, switch the container
			// to the taller 220dp height with 20dp top and bottom margins.
			if (listEntity.size() >= 4) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						SystemConfig.dip2px(this, 220));
				lp.setMargins(0, SystemConfig.dip2px(this,20), 0, SystemConfig.dip2px(this,20));
				layout.setLayoutParams(lp);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 1 is the camera capture and is handled only on RESULT_OK; request 2 reads the
		// chosen paths from the static SystemConfig.picArray.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				savePhoto();
			}
		} else if (requestCode == 2) {
			// Picks are added in order until picCount reaches 6, and the rest are skipped: with
			// two photos held, eight picks add four. Each pick is passed as both the reduced and
			// the original path, so both upload steps send that same file.
			if (SystemConfig.picArray.length > 0) {
				for (int i = 0; i < SystemConfig.picArray.length; i++) {
					if (picCount != 6) {
						addImage(SystemConfig.picArray[i], SystemConfig.picArray[i]);
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Choice 0 opens the camera through letCamera, and the other choice starts ImageSelectActivity
	 * with request 2; the dialog is dismissed either way.
	 */
	private void showSelectCamera() {

		String[] items = { "通过相机", "通过手机图库" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				AddBrokeNewsActivity.this);
		dialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					letCamera();
				} else {
					Intent intent = new Intent(AddBrokeNewsActivity.this,
							ImageSelectActivity.class);
					startActivityForResult(intent, 2);
				}
					
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 拍照
	public String letCamera() {
		// 指定调用相机拍照后的照片存储的路径
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Names the capture file from the current time to the second and records its full path in
		// the path field before launching the camera with request 1, so savePhoto can find the
		// file after onActivityResult. Returns the directory rather than the file path.
		String strImgPath = "/mnt/sdcard/示例新闻/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())  + ".jpg";
		File out = new File(strImgPath + fileName);
		path = strImgPath + fileName;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 1);
		return strImgPath;
	}

	// 重绘图片
	private void savePhoto() {

		// Keeps the camera original in first, decodes it at a 480x800 target through
		// ImageUtil.getSmallBitmap, saves the result under a fresh timestamped name, and passes
		// both paths to addImage.
		first = path;
		String strImgPath = "/mnt/sdcard/示例新闻/resources/";

		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";

		int width = 480; // 重绘的图片宽度

		int height = 800; // 重绘的图片高度

		Bitmap photo = ImageUtil.getSmallBitmap(path, width, height);

		ImageUtil.savaImage(AddBrokeNewsActivity.this, photo, strImgPath + fileName); // 保存重绘后的图片

		path = strImgPath + fileName;
		addImage(path, first);
	}

	/**
	 * Resolves a content URI to a file path through the DATA column of the first cursor row, then
	 * downscales and adds it as savePhoto does; an empty path adds nothing.
	 */
	private void saveImageGroup(Intent data) {

		Uri uri = data.getData();
		String s = "";

		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			s = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
		}

		if (!s.equals("")) {

			first = s;
			String strImgPath = "/mnt/sdcard/示例新闻/resources/";

			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";

			int width = 480; // 重绘的图片宽度

			int height = 800; // 重绘的图片高度

			Bitmap photo = ImageUtil.getSmallBitmap(s, width, height);

			ImageUtil.savaImage(AddBrokeNewsActivity.this, photo, strImgPath + fileName); // 保存重绘后的图片

			path = strImgPath + fileName;
			addImage(path, first);
		}
	}

	/**
	 * First upload step (add_index "1", empty info_id): posts the description plus every
	 * non-placeholder entry's reduced file, each under the field "file" followed by its list
	 * index.
	 */
	private void sendBrokeNews() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", UID);
		params.addBodyParameter("broke_id", BID);
		params.addBodyParameter("add_index", "1");
		params.addBodyParameter("info_id", "");
		params.addBodyParameter("add_depict", edtInfo.getText().toString());

		for (int i = 0; i < listEntity.size(); i++) {
			if (!listEntity.get(i).getType().equals("add")) {
				params.addBodyParameter("file" + i, new File(listEntity.get(i)
						.getPath()), "multipart/form-data");
			}
		}

		String url = String.format("http://api.example/ios/news2_0/addToBrokeNews.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddBrokeNewsActivity.this, "网络链接中断，请重试",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}

					@Override
					public void onStart() {
						// The progress dialog is created here, and the later callbacks and
						// sendImage reuse this instance.
						setProgressDialog();
						progressDialog
								.setMessage("正在上传第" + 1 + "张补充图片,请稍候....");
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The percentage uses integer division of current*100 by total, e.g. 300
						// of 1200 bytes shows 25%.
						progressDialog.setMessage("正在上传第" + 1
								+ "张补充图片,请稍候....\n" + (int) ((current * 100) / total)
								+ "%");
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result
									.toString());

							if (obj.optString("success").equals("true")) {
								// Sets downtype to "true" on the first entry and refreshes the
								// grid.
								BrokeNewsEntity entity = listEntity.get(0);
								entity.setDowntype("true");
								listEntity.set(0, entity);
								adapter.notifyDataSetChanged();

								// Without an info_id nothing further is sent. With one, the chain
								// continues at position 0, the first photo's original.
								if (obj.optString("info_id").length() > 0) {
									if (listEntity.size() >= 2) {
										sendImage(0, obj.optString("info_id"));
									} else {
										progressDialog.cancel();
									}
								} else {
									progressDialog.cancel();
									Toast.makeText(getApplicationContext(),
											"上传失败，请重试", Toast.LENGTH_SHORT).show();
								}
							} else {
								progressDialog.cancel();
								Toast.makeText(getApplicationContext(),
										obj.optString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(),
									"上传失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Second step (add_index "2", info_id from step one): uploads the original file (getFirst) of
	 * the entry at index, one request per photo. Reaching the placeholder cancels the dialog and
	 * ends the chain. Trace: with [a, b, add] it runs index 0, then 1, then stops at index 2, the
	 * placeholder. With six photos and no placeholder, it stops after index 5, the last index.
	 */
	private void sendImage(final int index, final String info) {
		if (listEntity.get(index).getType().equals("add")) {
			progressDialog.cancel();
			return;
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", UID);
		params.addBodyParameter("broke_id", BID);
		params.addBodyParameter("add_index", "2");
		params.addBodyParameter("info_id", info);
		params.addBodyParameter("add_depict", edtInfo.getText().toString());

		if (!listEntity.get(index).getType().equals("add")) {
			params.addBodyParameter("file" + index, new File(listEntity.get(
					index).getFirst()), "multipart/form-data");
		}

		String url = String.format("http://api.example/ios/news2_0/addToBrokeNews.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On network failure the chain pauses at this index; tryAgain lets the
						// user resend it or leave the screen.
						progressDialog.cancel();
						tryAgain(index, info);
						Toast.makeText(AddBrokeNewsActivity.this, "网络不给力啊",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						progressDialog.setMessage("正在上传第" + (index + 1)
								+ "张补充图片,请稍候....");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						progressDialog.setMessage("正在上传第" + (index + 1)
								+ "张补充图片,请稍候....\n"
								+ (int) ((current * 100) / total) + "%");
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result
									.toString());

							// A reply without success "true" shows the server's msg and ends the
							// chain without trying later photos.
							if (obj.optString("success").equals("true")) {
								if (!listEntity.get(index).getType()
										.equals("add")) {
									BrokeNewsEntity entity = listEntity
											.get(index);
									entity.setDowntype("true");
									listEntity.set(index, entity);
									adapter.notifyDataSetChanged();
								}
								// Returning after the recursive call keeps the dialog open for the
								// next upload; at the last index control falls through and cancels
								// it.
								if (index != (listEntity.size() - 1)) {
									sendImage(index + 1, info);
									return;
								}
							} else {
								Toast.makeText(getApplicationContext(),
										obj.optString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
						}

						progressDialog.cancel();
					}
				});
	}

	// 发送失败
	private void tryAgain(final int index, final String info) {
		// Confirming re-shows the dialog cancelled in onFailure and resends the same index with
		// the same info_id. Declining closes the activity, leaving later photos unsent.
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				AddBrokeNewsActivity.this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要重试？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.show();
				sendImage(index, info);
			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeOptionsMenu();
				finish();
			}
		});

		dialog.show();
	}
	
	/**
	 * Builds a fresh spinner dialog; sendBrokeNews calls it in onStart before showing it.
	 */
	private void setProgressDialog(){
		progressDialog = new ProgressDialog(AddBrokeNewsActivity.this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
	}
}
