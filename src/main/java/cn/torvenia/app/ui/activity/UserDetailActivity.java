/*
 * Loads the signed-in member's profile from the server, fills the form with it and saves edits
 * back with a POST. getUserInfo parses the reply into entity, then initValue fills the views and
 * imgDown fetches the head image, which is shown once the download callback reports success. A new
 * head image comes from the camera (request code 1) or a picked image (request code 2).
 * onActivityResult saves a scaled copy of it into imgPath, and postImg uploads it. imgPath, sexid
 * and progressDialog are fields shared across these asynchronous steps.
 */
package cn.torvenia.app.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.MyInfoEntity;
import cn.torvenia.app.common.util.DownLoadCall;
import cn.torvenia.app.common.util.DownLoadUtil;
import cn.torvenia.app.common.util.FileTools;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.common.util.SystemCall;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.imageview.RoundedImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * User profile screen: shows and edits the member's details and head image.
 */
public class UserDetailActivity extends CustomActivity{

	RoundedImageView imgHead;
	ImageView imgBg;
	Button btnSave;
	EditText edtNickName, edtName, edtTel, edtRemark;
	LinearLayout layoutSex, layoutBirthday, layoutLoad;
	TextView tvNickName, tvSex, tvBirthday;
	DatePickerDialog dpAlert;
	ProgressDialog progressDialog;
	/**
	 * UID is read from preferences once in initView and sent with every request. sexid is the
	 * value posted as sex: a 1-based position in strSex, kept as a string.
	 */
	String UID = "", year = "", month = "", day = "",
			sex = "1", sexid = "1", imgPath = "";
	String[] strSex = { "\u7537", "\u5973", "\u4fdd\u5bc6" };
	MyInfoEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_user_detail_layout);
		// initView must run after setContentView, because it looks up views in that layout and
		// then starts the profile request, whose callback writes into them.
		initView();
	}

	private void initView() {
		entity = new MyInfoEntity();
		UID = SystemConfig.getSharedPreferences(UserDetailActivity.this,
				"user_id");

		imgHead = (RoundedImageView) findViewById(R.id.user_info_img_userhead);
		imgBg = (ImageView) findViewById(R.id.user_info_img_bg);
		btnSave = (Button) findViewById(R.id.home_center_btn_rigth);
		edtNickName = (EditText) findViewById(R.id.user_detail_edt_nickname);
		edtName = (EditText) findViewById(R.id.user_detail_edt_name);
		tvSex = (TextView) findViewById(R.id.user_detail_tv_sex);
		tvNickName = (TextView) findViewById(R.id.user_detail_tv_nickname);
		tvBirthday = (TextView) findViewById(R.id.user_detail_tv_birthday);
		edtTel = (EditText) findViewById(R.id.user_detail_edt_tel);
		edtRemark = (EditText) findViewById(R.id.user_detail_edt_remark);
		layoutSex = (LinearLayout) findViewById(R.id.user_detail_layout_sex);
		layoutBirthday = (LinearLayout) findViewById(R.id.user_detail_layout_birthday);

		layoutBirthday.setOnClickListener(adClickListener1);
		layoutSex.setOnClickListener(adClickListener2);
		btnSave.setOnClickListener(onClickListener);
		imgHead.setOnClickListener(imgClickListener);
		// The request goes last, so every field and listener is set before its callback can call
		// initValue.
		getUserInfo();

	}

	private void initValue() {
		SystemConfig.getSharedPreferences(UserDetailActivity.this,
				"Image_Name");
		edtNickName.setText(entity.getLogin_name());
		edtName.setText(entity.getRealName());
		tvSex.setText(entity.getSex());
		// The stored sex text is mapped back to its 1-based position, so the third entry gives
		// "3". A value not found in strSex gives indexOf -1, and sexid becomes "0".
		sexid = (Arrays.asList(strSex).indexOf(entity.getSex()) + 1) + "";
		tvBirthday.setText(entity.getBrithday());
		edtTel.setText(entity.getTel());
		edtRemark.setText(entity.getSign_word());
		tvNickName.setText(entity.getLogin_name());
		// The head image download starts only after the text fields are filled, and only from a
		// successful profile fetch.
		imgDown();
	}

	private void imgDown() {
		// Keeps only the text after the last slash as the local file name, so "a/b/c.jpg" becomes
		// "c.jpg". Without a slash, lastIndexOf returns -1 and the whole string is kept.
		String img_name = entity.getHead_pic_n();
		img_name = img_name.substring(img_name.lastIndexOf("/") + 1,
				img_name.length());
		DownLoadUtil dlu = new DownLoadUtil(this,
				"/mnt/sdcard/示例新闻/headimg/" + img_name,
				"http://news.example/" + entity.getHead_pic_n(),
				downLoadCallback);
		dlu.downLoad();
	}

	/**
	 * downLoadCall treats only the exact string "true" as success. Any other result shows the
	 * default head drawable.
	 */
	private DownLoadCall downLoadCallback = new DownLoadCall() {

		@Override
		public String downLoadSuccess() {
			return "true";
		}

		@Override
		public String downLoadFailure() {
			return "false";
		}

		@Override
		public void downLoadCall(String rs) {
			if (rs.equals("true")) {
				// Rebuilds the same local file name as imgDown. The two must stay in step, or the
				// bitmap is read from a path that was never written.
				String img_name = entity.getHead_pic_n();
				img_name = img_name.substring(img_name.lastIndexOf("/") + 1,
						img_name.length());
				// Asks ImageUtil for a bitmap scaled to 200 by 200. The same bitmap fills both the
				// background and the round head view.
				Bitmap bp = ImageUtil.getSmallBitmap("/mnt/sdcard/示例新闻/headimg/"
						+ img_name, 200, 200);
				imgBg.setImageBitmap(bp);
				imgHead.setImageBitmap(bp);
				SystemConfig.setSharedPreferences(UserDetailActivity.this, "Image_Name", img_name);
			} else {
				imgBg.setImageResource(R.drawable.icon_userhead);
				imgHead.setImageResource(R.drawable.icon_userhead);
			}
		}
	};

	private void initSexAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Index 0 is always preselected, whatever sex is currently shown.
		dialog.setSingleChoiceItems(strSex, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sex = strSex[which];
						// which is 0-based, so the last of the three choices gives sexid "3". This
						// matches the mapping in initValue.
						sexid = (which + 1) + "";
						tvSex.setText(sex);
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			UserDetailActivity.this.year = year + "";
			// the picker reports months starting at 0
			UserDetailActivity.this.month = (monthOfYear + 1) + "";
			UserDetailActivity.this.day = dayOfMonth + "";
			// Parts are not zero-padded: year 1990, monthOfYear 0, day 5 shows "1990-1-5". save
			// posts this displayed text as the birthday.
			tvBirthday
					.setText(UserDetailActivity.this.year + "-" + UserDetailActivity.this.month + "-"+UserDetailActivity.this.day);
			Log.e("time", UserDetailActivity.this.year + "-" + UserDetailActivity.this.month + "-"
					+ UserDetailActivity.this.day);
		}
	};

	private void initBirthDayAlert() {
		Time time = new Time();
		time.setToNow();
		// The picker opens at today's date, not at the stored birthday. Time.month is 0-based,
		// which matches what DatePickerDialog expects.
		dpAlert = new DatePickerDialog(this, mDateSetListener,
				time.year, time.month, time.monthDay);
		dpAlert.show();
	}

	private View.OnClickListener adClickListener1 = new View.OnClickListener() {
		public void onClick(View v) {
			initBirthDayAlert();
		}
	};

	private View.OnClickListener adClickListener2 = new View.OnClickListener() {
		public void onClick(View v) {
			initSexAlert();
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			save();
		}
	};

	private View.OnClickListener imgClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showSelectCamera();
		}
	};

	private void showSelectCamera() {
		String[] items = { "\u901a\u8fc7\u76f8\u673a", "\u901a\u8fc7\u624b\u673a\u56fe\u5e93" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SystemCall systemCall = new SystemCall(
								UserDetailActivity.this, getApplicationContext());
						// Choice 0 starts the camera with request code 1. The other choice goes
						// through SystemCall, and onActivityResult handles its result as request
						// code 2.
						if (which == 0) {
							// open the camera
							letCamera();
						} else {
							// 	open system img group
							systemCall.getSysImageGroup();
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@SuppressWarnings("deprecation")
	private void getUserInfo() {
		HttpUtils httpUtils = new HttpUtils();
		// memberid is filled from UID. If UID is empty, the request is sent with an empty
		// memberid.
		String url = String.format(
				"http://news.example/ios/shoot/myinfo.wb?memberid=%s", UID);
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserDetailActivity.this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\u554a",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							Log.e("\u65b0\u95fb\u5217\u8868", arg0.result.toString());
							// entity is replaced only when a reply arrives. Because initValue runs
							// inside this try, any failure while parsing or filling views,
							// including the head image name step, shows the same toast as a
							// network failure.
							entity = new MyInfoEntity();
							entity = entity.getEntity(arg0.result.toString());
							initValue();
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
							Toast.makeText(UserDetailActivity.this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\u554a",Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	public String letCamera() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is named from the current time at second resolution. imgPath is set before
		// launching the camera so saveHeadImg can find the file when result code 1 comes back.
		String strImgPath = "/mnt/sdcard/示例新闻/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		File outFile = new File(strImgPath + fileName);
		imgPath = strImgPath + fileName;
		Uri uri = Uri.fromFile(outFile);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 1);
		// Returns only the directory, not the full file path. The full path is kept in imgPath.
		return strImgPath;
	}

	@SuppressWarnings("deprecation")
	private void save() {
		// An empty nickname stops the save with a toast and sends no request. The other fields may
		// be empty.
		if(edtNickName.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u6635\u79f0", Toast.LENGTH_SHORT).show();
		}else{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", UID);
		params.addBodyParameter("loginname", edtNickName.getText().toString());
		params.addBodyParameter("realname", edtName.getText().toString());
		// Sex is posted as sexid, and the birthday as the text currently shown, not as the year,
		// month and day fields.
		params.addBodyParameter("sex", sexid);
		params.addBodyParameter("brithday", tvBirthday.getText().toString());
		params.addBodyParameter("tel", edtTel.getText().toString());
		params.addBodyParameter("signword", edtRemark.getText().toString());
		String url = String.format("http://news.example/ios/shoot/editeMyInfo.wb");
		Log.e("url", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// onFailure and onSuccess cancel the dialog that onStart created, so they
						// depend on onStart having run first for this request.
						progressDialog.cancel();
						Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u4e0d\u7ed9\u529b\u5440",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						setProgressDialog();
						progressDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							Log.e("Json", arg0.result.toString());
							JSONObject json = new JSONObject(arg0.result
									.toString());
							// Only a "success" value of exactly "true" counts. Then result code
							// 204 is returned to the caller and the screen closes. Otherwise the
							// server's "msg" text is shown and the form stays open.
							if (json.optString("success").equals("true")) {
								Toast.makeText(getApplicationContext(), "\u4fee\u6539\u6210\u529f",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(UserDetailActivity.this,
										HomeActivity.class);
								setResult(204,intent);
								finish();
							}else{
								Toast.makeText(getApplicationContext(), json.optString("msg"),
										Toast.LENGTH_SHORT).show();
								}
							
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
						}

						// Runs after the try as well, so the dialog is cancelled even after finish
						// or a parse error.
						progressDialog.cancel();
					}
				});
		}
	}

	@SuppressWarnings("deprecation")
	private void postImg() {
		File file = new File(imgPath);
		// Uploads only when the file at imgPath exists. Otherwise a toast asks the user to choose
		// the image again.
		if (FileTools.isExists(file)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberid", UID);
			try {
				// If adding the file fails, a toast is shown, but the request below is still sent
				// with memberid alone.
				params.addBodyParameter("file", file);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "\u6587\u4ef6\u6ca1\u6709\u627e\u5230", Toast.LENGTH_SHORT)
						.show();
			}
			String url = String.format("http://news.example/ios/shoot/SetHeadPic.wb");
			Log.e("url", url);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<Object>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u4e0d\u7ed9\u529b\u5440",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onStart() {
							setProgressDialog();
							progressDialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<Object> arg0) {
							try {
								JSONObject json = new JSONObject(arg0.result
										.toString());
								// Both branches reload the profile. That runs initValue and
								// imgDown again, so the head image shown comes from the server's
								// new value.
								if (json.optString("success").equals("true")) {
									Toast.makeText(getApplicationContext(),
											json.optString("msg"),
											Toast.LENGTH_SHORT).show();
									getUserInfo();
								} else {
									Toast.makeText(getApplicationContext(),
											json.optString("msg"),
											Toast.LENGTH_SHORT).show();
									getUserInfo();
								}

							} catch (Exception e) {
								Log.e("HTTPERROR", e.toString());
							}

							progressDialog.cancel();
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), "\u56fe\u7247\u6ca1\u6709\u4fdd\u5b58\u6216\u627e\u4e0d\u5230\uff0c\u8bf7\u91cd\u65b0\u9009\u53d6",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setProgressDialog() {
		// A new dialog replaces the field on each call. save and postImg share the field, so only
		// the latest dialog is reachable for cancel.
		progressDialog = new ProgressDialog(UserDetailActivity.this);
		progressDialog.setTitle("\u7cfb\u7edf\u63d0\u793a");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("\u6b63\u5728\u63d0\u4ea4\u6570\u636e\uff0c\u8bf7\u7a0d\u5019");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the camera and 2 is the picked image. Any result other than RESULT_OK,
		// such as a cancel, is ignored.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				saveHeadImg();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				saveImageGroup(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveImageGroup(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			String path = "";
			// Resolves the picked content Uri to a file path through its "_data" column. A null
			// cursor, an empty result or a missing column leaves path empty.
			Cursor cursor = this.getContentResolver().query(uri, null, null,
					null, null);
			if (cursor != null) {
				try {
					int dataIndex = cursor.getColumnIndex("_data");
					if (dataIndex != -1 && cursor.moveToFirst()) {
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							// Reads the same column of the first row on each pass, so path ends up
							// holding that row's value.
							path = cursor.getString(dataIndex);
						}
					}
				} finally {
					cursor.close();
				}
			}
			// An empty path makes the whole pick end silently, with no toast and no upload.
			if (!path.equals("")) {
				String strImgPath = "/mnt/sdcard/示例新闻/resources/";
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()) + ".jpg";
				// The picked image is scaled to 240 by 240 and then compressed. The copy is saved
				// under a new timestamp name, and imgPath is pointed at that copy before postImg
				// uploads it.
				Bitmap bitmap = ImageUtil.getSmallBitmap(path, 240, 240);
				bitmap = ImageUtil.compressImage(bitmap);
				ImageUtil.savaImage(this, bitmap, strImgPath + fileName);
				imgPath = strImgPath + fileName;
				postImg();
			}
		}
	}

	/**
	 * Checks that the captured photo exists, saves a copy of it and uploads it.
	 */
	private void saveHeadImg() {
		// Needs imgPath to have been set by letCamera and the photo to exist at that path. If
		// either check fails, a toast appears and no upload happens.
		if (imgPath != "") {
			if (FileTools.isExists(new File(imgPath))) {
				String strImgPath = "/mnt/sdcard/示例新闻/resources/";
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()) + ".jpg";
				// Unlike the picked-image path, the camera photo is only scaled to 240 by 240 and
				// is not compressed before saving. imgPath is then switched to the saved copy, so
				// postImg sends the copy and not the original photo.
				Bitmap bitmap = ImageUtil.getSmallBitmap(imgPath, 240, 240);
				ImageUtil.savaImage(this, bitmap, strImgPath + fileName);
				imgPath = strImgPath + fileName;
				postImg();
			} else {
				Toast.makeText(this, "\u672a\u62cd\u6444\u7167\u7247", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "\u672a\u62cd\u6444\u7167\u7247", Toast.LENGTH_LONG).show();
		}
	}

}
