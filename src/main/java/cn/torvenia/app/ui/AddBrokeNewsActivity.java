/*
 * Lets the user attach photos from the camera or an image picker to an existing news item, add a
 * description, and upload them in a chain of POST requests. listEntity drives the grid through the
 * adapter: image entries come first, followed by one "add" placeholder tile that is dropped once
 * six images are present. Sending first posts the description with each image's compressed copy.
 * If that succeeds and returns an info_id, sendImage posts one request per later entry from index
 * 1, each carrying that entry's original file. The progress dialog is created in the first
 * request's onStart, so sendImage and tryAgain rely on sendBrokeNews having started it.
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

public class AddBrokeNewsActivity extends CustomActivity {

	private Button btnSend, btnCamera;
	private GridView gridView;
	/**
	 * Image entries in insertion order, then at most one "add" placeholder, which is always last
	 * while present.
	 */
	private List<BrokeNewsEntity> listEntity;
	private AddBrokeNewsAdapter adapter;
	/**
	 * path holds the camera target file, then the compressed copy's path once savePhoto runs; type
	 * is the text of the last tapped tile, and addImage appends only when it is "add".
	 */
	private String path = "", type = "";
	/**
	 * Index addImage stores on new entries and, when type is not "add", uses to pick the entry
	 * whose path is replaced.
	 */
	private int count = 0;
	private EditText edtInfo;
	/**
	 * Read from shared preferences and sent as memberid with every request.
	 */
	private String UID = "";
	/**
	 * Number of images in the grid, kept between 0 and 6; the picker result loop stops adding once
	 * it reaches 6.
	 */
	private int picCount = 0;
	/**
	 * Taken from the "brokenews_id" intent extra and sent with both kinds of upload request.
	 */
	private String BID = "";
	private Intent intent;
	/**
	 * Original path of the latest camera or picked photo, passed to addImage and uploaded by
	 * sendImage.
	 */
	private String first = "";
	/**
	 * Container around the grid, resized to 120dp or 220dp as images are removed or added.
	 */
	private LinearLayout layout;

	private PullToRefreshGridView pullGridView;
	private ProgressDialog progressDialog;

	private HashMap<String, View> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_activity_main);
		initView();
	}

	private void initView() {
		intent = getIntent();
		BID = intent.getStringExtra("brokenews_id");
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		// The list starts with only the placeholder, so a tap on position 0 opens the source
		// chooser.
		listEntity = new ArrayList<BrokeNewsEntity>();
		BrokeNewsEntity entity = new BrokeNewsEntity();
		entity.setType("add");
		listEntity.add(entity);
		map = new HashMap<String, View>();

		btnSend = (Button) findViewById(R.id.btn_back);
		edtInfo = (EditText) findViewById(R.id.home_center_img_title);
		layout = (LinearLayout) findViewById(R.id.home_center_listitem_tv_reply);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.news_listitem_img_newstype);
		gridView = pullGridView.getRefreshableView();
		// Pull-to-refresh is turned off, so the view acts as a plain grid.
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new AddBrokeNewsAdapter(this, this, listEntity);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);
		btnSend.setOnClickListener(sendOnClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each tile's TextView carries the list index as its tag and the entry type as its
			// text; parseInt throws if the tag is not numeric.
			TextView tvTag = ((TextView) view.findViewById(R.id.box_count));
			int index = Integer.parseInt(tvTag.getTag().toString());
			type = tvTag.getText().toString();
			if (type.equals("add")) {
				showSelectCamera();
			} else {
				myDialog(index);
			}
		}
	};

	private View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String key = v.getTag().toString();
			map.remove(key);
		}
	};
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both a non-empty description and at least one image are required. Images are
			// inserted before the placeholder, so position 0 is "add" only when there are no
			// images.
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

	private void myDialog(final int index) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要删除此图片？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listEntity.remove(index);
				// When the list was full with no placeholder, removing any image brings the "add"
				// tile back. For example, six images minus one gives five images plus the
				// placeholder.
				if (!listEntity.get(listEntity.size() - 1).getType().equals("add")) {
					BrokeNewsEntity entity = new BrokeNewsEntity();
					entity.setType("add");
					listEntity.add(entity);
				}
				// At three entries or fewer, the container returns to 120dp with no margins,
				// undoing the 220dp height addImage sets at four or more.
				if (listEntity.size() <= 3) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							SystemConfig.dip2px(AddBrokeNewsActivity.this, 120f));
					layout.setLayoutParams(lp);
				}
				// Keeps the count in step so the picker loop can add images again after a
				// deletion.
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
	 * 添加图片
	 * 
	 * @param path
	 * @param firstImage
	 */
	private void addImage(String path, String firstImage) {
		// An empty path means no image was produced, so nothing changes.
		if (path.length() != 0) {
			if (type.equals("add")) {
				BrokeNewsEntity entity = new BrokeNewsEntity();
				entity.setIndex("" + count);
				entity.setPath(path);
				entity.setType("image");
				entity.setFirst(firstImage);
				// Takes the last entry (the placeholder) off and puts it back after the new image,
				// so the image lands before it. For example, [img, add] becomes [img, new, add].
				BrokeNewsEntity entity2 = listEntity.get(listEntity.size() - 1);
				listEntity.remove(listEntity.size() - 1);
				listEntity.add(entity);
				listEntity.add(entity2);
				picCount++;
				adapter.notifyDataSetChanged();
			} else {
				// Replaces only the path of the existing entry at count, keeping its type and
				// original path.
				BrokeNewsEntity entity = listEntity.get(count);
				entity.setPath(path);
				listEntity.set(count, entity);
				adapter.notifyDataSetChanged();
			}
			// Seven entries means six images plus the placeholder. Dropping the placeholder
			// removes the add tile, and picCount is forced to 6.
			if (listEntity.size() == 7) {
				listEntity.remove(listEntity.size() - 1);
				adapter.notifyDataSetChanged();
				picCount = 6;
			}
			// Four or more entries get a taller 220dp container with 20dp top and bottom margins.
			if (listEntity.size() >= 4) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						SystemConfig.dip2px(AddBrokeNewsActivity.this, 220f));
				lp.setMargins(0, SystemConfig.dip2px(AddBrokeNewsActivity.this,
						20), 0,
						SystemConfig.dip2px(AddBrokeNewsActivity.this, 20));
				layout.setLayoutParams(lp);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera launched by letCamera, and request 2 is ImageSelectActivity.
		if (requestCode == 1) {
			// RESULT_OK means the camera wrote the photo to path.
			if (resultCode == RESULT_OK) {
				savePhoto();
			}
		} else if (requestCode == 2) {
			// The picker's result code is not checked. The static picArray is read directly, and
			// each path is used as both the displayed and the original file, without compression.
			// Once picCount hits 6, the remaining paths are skipped.
			if (SystemConfig.picArray.length > 0) {
				for (int i = 0; i < SystemConfig.picArray.length; i++) {
					if (picCount != 6) {
						addImage(SystemConfig.picArray[i], SystemConfig.picArray[i]);
					}
				}
			}
		}
		// Forwards every result to the base class after handling it here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showSelectCamera() {
		// 存入List列表
		String[] items = new String[] { "通过相机", "通过手机图库" };
		// 创建属于主窗口的对话框
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Option 0 is preselected, but nothing happens until a tap; any tap acts at once, with 0
		// opening the camera and anything else opening the picker.
		dialog.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							letCamera();
						} else {
							Intent i = new Intent(AddBrokeNewsActivity.this,
									ImageSelectActivity.class);
							startActivityForResult(i, 2);
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Builds a file name from the current time to the second (14 digits plus ".jpg") in a fixed
	 * directory. It stores the full path in path so savePhoto can find the capture, then returns
	 * only the directory.
	 */
	public String letCamera() { // 启动Camera拍照程序
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String strImgPath = "/mnt/sdcard/示例应用/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		File out = new File(strImgPath + fileName);
		path = strImgPath + fileName;// 该照片的绝对路径
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 1);
		return strImgPath;
	}

	/**
	 * Keeps the camera file in first for the later original upload. It downsamples the capture
	 * with a 480 by 800 bound, saves it under a new timestamped name, and points path at that
	 * copy.
	 */
	private void savePhoto() {
		first = path;
		String strImgPath = "/mnt/sdcard/示例应用/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";

		int width = 480, height = 800;
		Bitmap photo = ImageUtil.getSmallBitmap(path, width, height);
		ImageUtil.savaImage(this, photo, strImgPath + fileName);
		path = strImgPath + fileName;

		addImage(path, first);
	}

	/**
	 * 获取图库图片
	 * 
	 * @param data
	 */
	private void saveImageGroup(Intent data) {
		Uri uri = data.getData();
		String imagePath = "";
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			imagePath = cursor
					.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		if (!imagePath.equals("")) {
			first = imagePath;
			String strImgPath = "/mnt/sdcard/示例应用/resources/";
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";

			int width = 480, height = 800;
			Bitmap photo = ImageUtil
					.getSmallBitmap(imagePath, width, height);
			ImageUtil.savaImage(this, photo, strImgPath + fileName);
			path = strImgPath + fileName;

			addImage(path, first);
		}
	}

	/**
	 * First request: add_index "1" with an empty info_id. Every image entry is attached under
	 * "file" plus its position. Because the placeholder is last, the keys run file0 to file(n-1)
	 * over the compressed copies.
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
				params.addBodyParameter("file" + i,
						new File(listEntity.get(i).getPath()),
						"multipart/form-data");

			}
		}
		String url = String
				.format("http://news.example/ios/news2_0/addToBrokeNews.wb");
		Log.e("URL", url);
		// onStart builds and shows the progress dialog that every later callback and sendImage
		// cancel or update.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddBrokeNewsActivity.this, "网络链接中断，请重试",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}

					@Override
					public void onStart() {
						setProgressDialog();
						progressDialog.setMessage("正在上传第1张补充图片,请稍候....");
						progressDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Upload percentage from bytes sent. For example, 512 of 2048 gives
						// (512*100)/2048 = 25.
						progressDialog.setMessage("正在上传第1张补充图片,请稍候....\n"
								+ (int) ((current * 100) / total) + "%");
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result
									.toString());
							// Success requires the string "true". Entry 0 is then flagged as sent,
							// and the info_id from the reply ties the following per-image requests
							// to this submission.
							if (obj.optString("success").equals("true")) {
								BrokeNewsEntity be = listEntity.get(0);
								be.setDowntype("true");
								listEntity.set(0, be);
								adapter.notifyDataSetChanged();
								if (obj.optString("info_id").length() > 0) {
									// Entry 1 exists whenever there are at least two entries; if
									// it is the placeholder, sendImage only closes the dialog.
									if (listEntity.size() >= 2) {
										sendImage(1, obj.optString("info_id"));
									} else {
										progressDialog.cancel();
									}
								} else {
									progressDialog.cancel();
									Toast.makeText(getApplicationContext(),
											"上传失败，请重试", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								progressDialog.cancel();
								Toast.makeText(getApplicationContext(),
										obj.optString("msg"),
										Toast.LENGTH_SHORT).show();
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
	 * Second-stage request for one entry: add_index "2", the id sent as "brokenewsid", and the
	 * info_id from the first reply. It uploads that entry's original file. On success it recurses
	 * to the next index until the last entry is done.
	 */
	private void sendImage(final int index, final String info) {
		if (listEntity.get(index).getType().equals("add")) {
			progressDialog.cancel();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberid", UID);
			params.addBodyParameter("brokenewsid", BID);
			params.addBodyParameter("add_index", "2");
			params.addBodyParameter("info_id", info);
			params.addBodyParameter("add_depict", edtInfo.getText().toString());
			if (!listEntity.get(index).getType().equals("add")) {
				params.addBodyParameter("file" + index, new File(listEntity
						.get(index).getFirst()), "multipart/form-data");
			}

			String url = String
					.format("http://news.example/ios/news2_0/addToBrokeNews.wb");
			Log.e("URL", url);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<Object>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// The dialog is closed before the retry prompt, and tryAgain reopens
							// it if the user retries.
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
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							try {
								JSONObject obj = new JSONObject(
										responseInfo.result.toString());
								if (obj.optString("success").equals("true")) {
									// Every uploaded image is flagged as sent. The chain advances
									// only while this entry is not the last one. With six images
									// and no placeholder, index 5 ends it.
									if (!listEntity.get(index).getType()
											.equals("add")) {
										BrokeNewsEntity be = listEntity
												.get(index);
										be.setDowntype("true");
										listEntity.set(index, be);
										adapter.notifyDataSetChanged();
									}
									// Recursion stops at the last entry, including when that entry
									// is the placeholder, whose call only closes the dialog.
									if (index != listEntity.size() - 1) {
										sendImage(index + 1, info);
										return;
									}
								} else {
									Toast.makeText(getApplicationContext(),
											obj.optString("msg"),
											Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								Log.e("HTTPERROR", e.toString());
							}
							// Reached when the chain ends, the server reports a failure, or
							// parsing throws; all three close the dialog.
							progressDialog.cancel();
						}
					});
		}
	}

	/**
	 * A retry resends the same index with the same info_id and continues the chain from there.
	 * Cancelling closes the activity, leaving earlier uploads in place.
	 */
	private void tryAgain(final int index, final String info) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要重试？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
	 * Builds a fresh spinner dialog each time the first request starts; the caller sets its
	 * message and shows it.
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
	}

}
