/*
 * Shows and edits the signed-in member's profile. On creation it reads the member id from shared
 * preferences, fetches the profile JSON with an HTTP GET, parses it into MyInfoEntity, fills the
 * fields and downloads the head picture to local storage for display. Sex and birthday are picked
 * in dialogs that store their values in fields, and save posts those fields. A new head picture
 * comes from the camera (request code 1) or from a result with request code 2. Either path writes
 * a scaled copy, stores its path in imgPath and uploads it through postImg, which then reloads the
 * profile.
 */
package cn.torvenia.app.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import java.util.Date;

import org.json.JSONObject;

public class UserDetailActivity extends CustomActivity{
	String UID="";
	String year="";
	String month="";
	String day="";
	/**
	 * sex holds the label and sexid holds that label's 1-based position in strSex, which is what
	 * save sends; for example "保密" at index 2 gives "3".
	 */
	String sex="1";
	String sexid="1";
	/**
	 * Set by letCamera before the capture starts, then replaced with the path of the scaled copy
	 * before postImg reads it.
	 */
	String imgPath="";
	String[] strSex={"男","女","保密"};
	/**
	 * Replaced with a freshly parsed entity on every successful profile fetch.
	 */
	MyInfoEntity entity;
	Button btnSave;//保存按钮
	EditText edtNickName;//昵称
	EditText edtName;//姓名
	TextView tvNickName;//昵称
	TextView tvSex;//性别
	TextView tvBirthday;//生日
	EditText edtTel;//电话
	EditText edtRemark;//备注
	ImageView imgBg;//背景图片
	RoundedImageView imgHead;//头像
	LinearLayout layoutSex;
	LinearLayout layoutBirthday;
	LinearLayout layoutLoad;
	/**
	 * Created anew by setProgressDialog in each request's onStart, then cancelled by that
	 * request's callbacks.
	 */
	ProgressDialog progressDialog;
	DatePickerDialog dpAlert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_topic_picarray_layout);
		initView();
	}

	/**
	 * UID must be read before getUserInfo, because getUserInfo builds the request URL from it.
	 */
	private void initView(){
		entity=new MyInfoEntity();
		UID = SystemConfig.getSharedPreferences(this,"user_id");
		imgHead=(RoundedImageView)findViewById(R.id.setting_layout_layout8);
		imgBg=(ImageView)findViewById(R.id.setting_layout_layout6);
		btnSave=(Button)findViewById(R.id.btn_back);
		edtNickName=(EditText)findViewById(R.id.setting_tv_version);
		edtName=(EditText)findViewById(R.id.setting_layout_layout7);
		tvSex=(TextView)findViewById(R.id.topic_column_tv_more);
		tvNickName=(TextView)findViewById(R.id.icon_new);
		tvBirthday=(TextView)findViewById(R.id.topic_head_tv_summary);
		edtTel=(EditText)findViewById(R.id.topic_sv_layout_content);
		edtRemark=(EditText)findViewById(R.id.topic_layout_content);
		layoutSex=(LinearLayout)findViewById(R.id.topic_column_tv_title);
		layoutBirthday=(LinearLayout)findViewById(R.id.topic_head_img_pic);
		layoutBirthday.setOnClickListener(adClickListener1);
		layoutSex.setOnClickListener(adClickListener2);
		btnSave.setOnClickListener(onClickListener);
		imgHead.setOnClickListener(imgClickListener);
		getUserInfo();
	}

	/**
	 * Runs only after a profile fetch succeeds, so every view shows the server's values.
	 */
	private void initValue(){
		SystemConfig.getSharedPreferences(this, "Image_Name");
		edtNickName.setText(entity.getLogin_name());
		edtName.setText(entity.getRealName());
		tvSex.setText(entity.getSex());
		// Restores sexid from the label the server returned, so a save made without opening the
		// sex dialog posts the stored sex; for example "女" at index 1 gives sexid "2". If no label
		// matches, the previous values stay.
		for (int i = 0; i < strSex.length; i++) {
			if (strSex[i].equals(entity.getSex())) {
				sex = strSex[i];
				sexid = "" + (i + 1);
			}
		}
		tvBirthday.setText(entity.getBrithday());
		edtTel.setText(entity.getTel());
		edtRemark.setText(entity.getSign_word());
		tvNickName.setText(entity.getLogin_name());
		imgDown();
	}
	/**
	 * The local file name is the part after the last slash, so "a/b/123.jpg" is saved as
	 * headimg/123.jpg, while the remote URL is the host plus the full relative path.
	 */
	private void imgDown(){
		String strHead = entity.getHead_pic_n();
		strHead = strHead.substring(strHead.lastIndexOf("/") + 1,
				strHead.length());
		DownLoadUtil downLoadUtil = new DownLoadUtil(this,
				"/mnt/sdcard/newsapp/headimg/" + strHead, "http://news.example/"
				+ entity.getHead_pic_n(), dlc);
		downLoadUtil.downLoad();
	}
	/**
	 * DownLoadUtil reports through this callback. Only the exact string "true" counts as a
	 * finished download.
	 */
	private DownLoadCall dlc = new DownLoadCall() {
		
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
			// The callback gets no path, so it rebuilds the same file name as imgDown. The image
			// is decoded at up to 200x200, shown in both image views, and its name is stored under
			// "Image_Name_N".
			if (rs.equals("true")) {
				String strHead = entity.getHead_pic_n();
				strHead = strHead.substring(strHead.lastIndexOf("/") + 1,
						strHead.length());
				Bitmap bitmap = ImageUtil.getSmallBitmap(
						"/mnt/sdcard/newsapp/headimg/" + strHead, 200, 200);
				imgBg.setImageBitmap(bitmap);
				imgHead.setImageBitmap(bitmap);
				SystemConfig.setSharedPreferences(UserDetailActivity.this, "Image_Name_N", strHead);
				
			} else {
				// Fallback image when the download does not report "true".
				imgBg.setImageResource(R.drawable.icon_localtion);
				imgHead.setImageResource(R.drawable.icon_localtion);
			}
		}
	};
	
	private View.OnClickListener adClickListener1=new View.OnClickListener(){
		public void onClick(View v) {
			initBirthDayAlert();
		}
	};
	private View.OnClickListener adClickListener2=new View.OnClickListener(){
		public void onClick(View v) {
			initSexAlert();
		}
	};
	private View.OnClickListener onClickListener=new View.OnClickListener(){
		public void onClick(View v) {
			save();
		}
	};
	private View.OnClickListener imgClickListener=new View.OnClickListener(){
		public void onClick(View v) {
			showSelectCamera();
		}
	};
	private void initSexAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The list always opens with item 0 checked, whatever the current sex is.
		builder.setSingleChoiceItems(strSex, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sex=strSex[which];
				sexid=""+(which+1);
				tvSex.setText(sex);
				dialog.dismiss();
			}
		});
		builder.show();
	}
	private void initBirthDayAlert(){
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		// The picker opens at today's date from Time, not at the stored birthday.
		dpAlert=new DatePickerDialog(this,mDateSetListener,t.year,t.month,t.monthDay);
		dpAlert.show();
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			UserDetailActivity.this.year=""+year;
			// monthOfYear is zero-based
			UserDetailActivity.this.month=""+(monthOfYear+1);
			UserDetailActivity.this.day=""+dayOfMonth;
			// The parts are not zero-padded, so 5 March 1990 shows as "1990-3-5". save posts this
			// text as the birthday.
			tvBirthday.setText(UserDetailActivity.this.year+"-"+UserDetailActivity.this.month+"-"+UserDetailActivity.this.day);
			Log.e("time", UserDetailActivity.this.year+"-"+UserDetailActivity.this.month+"-"+UserDetailActivity.this.day);
		}
	};

	///////////////////////////////Image
	private void showSelectCamera(){
		String[] str=new String[] {  
		        "通过相机","通过手机图库" 
		    };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item 0 starts the camera; any other choice starts the gallery request through
		// SystemCall.
		builder.setSingleChoiceItems(str, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SystemCall systemCall=new SystemCall(UserDetailActivity.this,getApplicationContext());
				if(which==0){
					letCamera();
				}else{
					systemCall.getSysImageGroup();
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}
	private void getUserInfo(){
		HttpUtils httpUtils = new HttpUtils();
		// The member id goes into the query string. On success a new entity replaces the old one
		// and initValue refreshes the views. A parse error or a view error reaches the catch and
		// shows the same toast as a network failure.
		String url = String.format("http://news.example/ios/shoot/myinfo.wb?memberid=%s",UID);
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>(){
			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(UserDetailActivity.this, "网络不给力啊",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try{
					Log.e("新闻列表",responseInfo.result.toString());
					entity=new MyInfoEntity();
					entity=entity.getEntity(responseInfo.result.toString());
					initValue();
				}catch(Exception e){
					Log.e("HTTPERROR",e.toString());
					Toast.makeText(UserDetailActivity.this, "网络不给力啊",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * The photo is named by the current time to the second ("yyyyMMddHHmmss" plus ".jpg"). Request
	 * code 1 sends the result to saveHeadImg. The method returns the folder, not the file path.
	 */
	public String letCamera() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String strImgPath = "/mnt/sdcard/newsapp/resources/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		fileName += ".jpg";// 照片命名
		File out = new File(strImgPath + fileName);
		imgPath = strImgPath + fileName;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 1);
		return strImgPath;
	}

	/**
	 * Only the nickname is checked for emptiness. The other fields are sent as typed, sex is sent
	 * as sexid, and the birthday is sent as its displayed text.
	 */
	private void save(){
		if (edtNickName.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT)
					.show();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberid", UID);
			params.addBodyParameter("loginname", edtNickName.getText().toString());
			params.addBodyParameter("realname", edtName.getText().toString());
			params.addBodyParameter("sex", sexid);
			params.addBodyParameter("brithday", tvBirthday.getText().toString());
			params.addBodyParameter("tel", edtTel.getText().toString());
			params.addBodyParameter("signword", edtRemark.getText().toString());
			String url = String.format("http://news.example/ios/shoot/editeMyInfo.wb");
			Log.e("url", url);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<Object>() {
						@Override
						public void onFailure(HttpException exception,String message) {
							// Cancels the dialog that onStart created for this request.
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "网络不给力呀",Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onStart() {
							setProgressDialog();
							progressDialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							try {
								Log.e("Json", responseInfo.result.toString());
								JSONObject obj = new JSONObject(
										responseInfo.result.toString());
								if (obj.optString("success").equals("true")) {
									Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
									Intent i = new Intent(UserDetailActivity.this,
											HomeActivity.class);
									// Result code 204 tells the calling screen that the profile
									// changed, and finish closes this screen.
									setResult(204, i);
									finish();
								} else {
									Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Log.e("HTTPERROR", e.toString());
							}
							// Placed outside the try, so the dialog closes after a success, a
							// server-reported failure, or a parse exception.
							progressDialog.cancel();
						}
					});
		}
	}
	/**
	 * Uploads the file at imgPath as a multipart body with the member id. Whether the server
	 * reports success or not, the callback shows the server message and calls getUserInfo, which
	 * fetches the profile again and downloads the head picture again.
	 */
	private void postImg(){
		File f = new File(imgPath);
		if (!FileTools.isExists(f)) {
			Toast.makeText(getApplicationContext(),
					"图片没有保存或找不到，请重新选取", Toast.LENGTH_SHORT).show();
		}else{
			HttpUtils httpUtils=new HttpUtils();
			RequestParams params=new RequestParams();
			params.addBodyParameter("memberid", UID);
			try {
				params.addBodyParameter("file", f);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "文件没有找到",Toast.LENGTH_SHORT).show();
			}
			String url=String.format("http://news.example/ios/shoot/SetHeadPic.wb");
			Log.e("url", url);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>(){
				@Override
				public void onFailure(HttpException exception, String message) {
					progressDialog.cancel();
					Toast.makeText(getApplicationContext(),"网络不给力呀",Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onStart() {
					setProgressDialog();
					progressDialog.show();
				}
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try {
						JSONObject obj = new JSONObject(
								responseInfo.result.toString());
						if (obj.optString("success").equals("true")) {
							Toast.makeText(getApplicationContext(),obj.optString("msg"), Toast.LENGTH_SHORT).show();
							getUserInfo();
						} else {
							Toast.makeText(getApplicationContext(),obj.optString("msg"), Toast.LENGTH_SHORT)
									.show();
							getUserInfo();
						}
					} catch (Exception e) {
						Log.e("HTTPERROR", e.toString());
					}
					progressDialog.cancel();
				}
			});
		}
	}
	////////////////////////////////Progress
	private void setProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交数据，请稍候");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the camera and 2 is the gallery. Any other code, or a result other
		// than RESULT_OK, goes straight to super.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				saveHeadImg();
			}
		}else if(requestCode == 2){
			if (resultCode == RESULT_OK) {
				saveImageGroup(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Resolves the returned content URI to a file path through the MediaStore DATA column. The
	 * image is decoded at up to 240x240, compressed, saved under a new time-stamped name in the
	 * resources folder, and then uploaded.
	 */
	private void saveImageGroup(Intent data){
		if (data != null) {
			Uri uri = data.getData();
			String s = "";
			ContentResolver conResolver = getContentResolver();
			Cursor cursor = conResolver.query(uri, null, null, null, null);// 查询类似sql语句
			if (cursor != null) {
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// Needs the DATA column and at least one row; the loop reads that first row's
				// path.
				if (dataIndex != -1 && cursor.moveToFirst()) {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						s = cursor.getString(dataIndex);
					}
				}
				cursor.close();
			}
			// s is still empty when the cursor is null, the column is missing, or there are no
			// rows, and in that case nothing is uploaded.
			if(!s.equals("")){
				String strImgPath = "/mnt/sdcard/newsapp/resources/";
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				fileName += ".jpg";// 照片命名
				Bitmap photo = ImageUtil.getSmallBitmap(s, 240, 240);
				photo = ImageUtil.compressImage(photo);
				ImageUtil.savaImage(this, photo, strImgPath + fileName);
				imgPath=strImgPath + fileName;
				postImg();
			}
		}
	}
	/**
	 * Reads the photo the camera wrote at imgPath and writes a copy scaled to at most 240x240
	 * under a new name. imgPath then points at the copy, so postImg uploads the smaller file.
	 * Unlike the gallery path, this path does not call compressImage.
	 */
	private void saveHeadImg(){
		if (imgPath != "") {
			File file = new File(imgPath);
			if (FileTools.isExists(file)) {
				String strImgPath = "/mnt/sdcard/newsapp/resources/";
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				fileName += ".jpg";// 照片命名
				Bitmap photo = ImageUtil.getSmallBitmap(imgPath, 240, 240);
				ImageUtil.savaImage(this, photo, strImgPath + fileName);
				imgPath=strImgPath + fileName;
				postImg();
			} else {
				// Shown when the capture file does not exist, for example when the camera wrote
				// nothing.
				Toast.makeText(this, "未拍摄照片", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "未拍摄照片", Toast.LENGTH_LONG).show();
		}
	}
}
