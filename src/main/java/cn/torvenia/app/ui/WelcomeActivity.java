/*
 * Start-up screen that records device and app details, refreshes cached column data and then
 * forwards to HomeActivity. onCreate reads the "function_push_msg" extra and calls checkSystem,
 * which compares the running version with the stored one, binds views and starts HomeService. It
 * then writes device details to shared preferences and calls init. init creates the storage
 * directories, posts the column request and, through setImageBG, starts runForwardTo. That worker
 * thread sleeps and posts message 1 to mHandler, whose handler calls intentActivity on the main
 * thread; intentActivity stores the version and launches HomeActivity with the action and push
 * extras. The column response is handled asynchronously by initColumnDB, and nothing waits for it
 * before forwarding.
 */
package cn.torvenia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.dao.ColumnAllServicesDao;
import cn.torvenia.app.common.dao.ColumnCustomDao;
import cn.torvenia.app.common.dao.ColumnLocServicesDao;
import cn.torvenia.app.common.entity.TitleEntity;
import cn.torvenia.app.common.entity.WelcomeEntity;
import cn.torvenia.app.common.util.FileTools;
import cn.torvenia.app.common.util.FileUtils;
import cn.torvenia.app.common.util.TimeTools;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.service.HomeService;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class WelcomeActivity extends CustomActivity {

	private TextView welcome_version;
	private ImageView bg1, bg2;

	/**
	 * Holds the welcome image path.
	 */
	String imgpath = "";

	private Intent intent;
	/**
	 * Created in checkSystem; runForwardTo reads its sleep value, and a null value means the 2000
	 * ms default.
	 */
	private WelcomeEntity we;
	/**
	 * Empty unless a view handled by onClickListener supplies its tag; forwarded as the
	 * "welcomeAction" extra.
	 */
	private String actionJson = "";

	/**
	 * Defaults for the display window; initColumnDB overwrites all three from the column response,
	 * and intoWhere reads them.
	 */
	private String exeTime = "24";
	private String endTime = "2015-03-05";
	private String startTime = "2015-02-17";

	/**
	 * Push payload from the launch intent, passed on unchanged by intentActivity.
	 */
	private String push = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_popupwindow_2);
		intent = getIntent();
		push = intent.getStringExtra("function_push_msg");
		checkSystem();

	}

	private void startService() {
		Intent intent = new Intent(getApplicationContext(), HomeService.class);
		startService(intent);
	}

	@Deprecated
	private void delColumn() {
		// Treats a missing, empty or "true" flag as a first run and deletes both column config
		// files.
		String isFirst = SystemConfig.getSharedPreferences(this, "isFirst");
		if (isFirst == null || isFirst.equals("true") || isFirst.equals("")) {
			FileUtils.delFile("/mnt/sdcard/DailyNews/config/news_service_column.json");
			FileUtils.delFile("/mnt/sdcard/DailyNews/config/news_column.json");
		}
	}

	@Deprecated
	private void initColumnFile(String json) throws Exception {
		File f = new File("/mnt/sdcard/DailyNews/config/news_column.json");
		// Writes the file only when it does not exist yet, so an existing file is kept as is.
		if (!FileTools.isExists(f)) {
			TitleEntity entity = new TitleEntity();
			String s = entity.getFirstCustomListEntity(json);
			FileUtils.writeText("/mnt/sdcard/DailyNews/config/news_column.json", s);
		}
	}

	@Deprecated
	private void initServiceColumnFile(String json) throws Exception {
		File f = new File("/mnt/sdcard/DailyNews/config/news_service_column.json");
		if (!FileTools.isExists(f)) {
			TitleEntity entity = new TitleEntity();
			String s = entity.getColumnStrEntity(json);
			FileUtils.writeText("/mnt/sdcard/DailyNews/config/news_service_column.json", s);
		}
	}

	@Deprecated
	private void initColumnServicesDB(String json) throws Exception {
		ColumnAllServicesDao sdao = new ColumnAllServicesDao();
		sdao.saveJson(json);

		ColumnLocServicesDao dao = new ColumnLocServicesDao();
		dao.syncServicesColumn(dao.getJsonToColumnDao(json));
	}

	@Deprecated
	private void initColumnCustomDB(String json) throws Exception {
		ColumnCustomDao dao = new ColumnCustomDao();
		dao.syncCustomColumn(dao.getJsonToColumnDao(json));
	}

	/**
	 * Each DAO receives the whole response: one caches it raw, the other two convert it with
	 * getJsonToColumnDao and sync their own tables. An exception from a DAO propagates before the
	 * time fields below are read, leaving them unchanged.
	 */
	private void initColumnDB(String json) throws Exception {
		/** 缓存所有服务列表 */
		ColumnAllServicesDao sdao = new ColumnAllServicesDao();
		sdao.saveJson(json);
		/** 缓存本地我的订阅列表 */
		ColumnCustomDao dao = new ColumnCustomDao();
		dao.syncCustomColumn(dao.getJsonToColumnDao(json));

		
		/** 缓存本地 服务列表 */
		ColumnLocServicesDao dao2 = new ColumnLocServicesDao();
		dao2.syncServicesColumn(dao2.getJsonToColumnDao(json));
		try {
			// optString returns an empty string for a missing key instead of throwing, so the
			// defaults are restored only when the JSON itself fails to parse.
			JSONObject obj = new JSONObject(json);
			endTime = obj.optString("endtime");
			exeTime = obj.optString("exedata");
			startTime = obj.optString("starttime");
		} catch (Exception e) {
			e.printStackTrace();
			endTime = "2015-03-05";
			exeTime = "24";
			startTime = "2015-02-17";
		}
	}

	private void checkSystem() {
		String version = getVersionName(WelcomeActivity.this);
		String tversion = SystemConfig.getSharedPreferences(this, "version");
		// Any mismatch, including no stored version, marks the launch as first; intentActivity
		// clears the flag and stores the current version.
		if (!version.equals(tversion)) {
			SystemConfig.setSharedPreferences(this, "isFirst", "true");
		}
		we = new WelcomeEntity();
		bg1 = (ImageView) findViewById(R.id.notification_img_icon);
		bg2 = (ImageView) findViewById(R.id.notification_text_message);
		welcome_version = (TextView) findViewById(R.id.fl_inner);
		welcome_version.setText("v" + version);
		// Forwarding is triggered only at the end of init, so the service start and all preference
		// writes happen before the timer begins.
		startService();
		saveUserInfo();
		init();
	}

	private void init() {
		createFiles();

		// initColumn only posts the request; exceptions caught here come from setting it up, while
		// response errors are handled in its callbacks.
		try {
			initColumn();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		createDB();
		setImageBG();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces what getIntent returns, but intent and push keep the values read in onCreate.
		setIntent(intent);
	}

	private void initView() {

	}

	private void createDB() {

	}

	private void downWelcomeBG(String pic) {
		HttpUtils fh = new HttpUtils();
		String url = "http://www.dailynews.example" + "/" + pic;
		// Saves to a fixed path; on success setImageBG runs again, which also starts another
		// forwarding timer.
		fh.download(url, "/mnt/sdcard/DailyNews/图片下载/bg.png", false,
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						setImageBG();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						bg1.setImageResource(R.drawable.shake_umeng_socialize_close_button_style);
					}
				});
	}

	private void setImageBG() {
		// Hides the second image, sets a fixed drawable on the first and starts the forwarding
		// timer.
		bg2.setVisibility(View.GONE);
		bg1.setImageResource(R.drawable.shake_umeng_socialize_close_button_style);
		runForwardTo();
	}

	private void intentActivity() {
		String isFirst = SystemConfig.getSharedPreferences(WelcomeActivity.this,
				"isFirst");
		Intent i;

		// Both branches open HomeActivity; the else branch records "false", so the next launch
		// takes the first branch.
		if (!isFirst.equals("") && isFirst != null && !isFirst.equals("true")) {
			i = new Intent(getApplicationContext(), HomeActivity.class);
		} else {
			SystemConfig.setSharedPreferences(WelcomeActivity.this, "isFirst",
					"false");
			i = new Intent(getApplicationContext(), HomeActivity.class);
		}

		// Storing the version here makes the mismatch check in checkSystem fire only until one
		// forward has completed.
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "version",
				getVersionName(getApplicationContext()));
		i.putExtra("welcomeAction", actionJson);
		i.putExtra("function_push_msg", push);
		startActivity(i);
		finish();
	}

	/**
	 * Created on the main thread with no Looper argument, so it binds to the main looper and runs
	 * intentActivity on the UI thread; only what == 1 is acted on.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				intentActivity();
			}
		}
	};

	private void runForwardTo() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// The sleep value is parsed as milliseconds from its string form; a
					// non-numeric value throws, and the catch then calls intentActivity directly
					// on this worker thread.
					if (we.getSleep() == null) {
						Thread.sleep(2000);
					} else {
						Thread.sleep(Integer
								.parseInt(we.getSleep().toString()));
					}
					// Posts only when welComeType is "1"; onClickListener sets it to "0" and posts
					// the message itself, so the timer then ends without navigating.
					if (SystemConfig.welComeType.equals("1")) {
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					intentActivity();
				}
			}
		};
		new Thread(r).start();
	}

	private Intent intoWhere() {
		Intent i;
		String locTime = SystemConfig.getSharedPreferences(
				WelcomeActivity.this, "locTime");
		String nowTime = TimeTools.parseDateToString(new Date(), "yyyy-MM-dd");
		try {
			int day = TimeTools.getWelcomDate(Integer.parseInt(exeTime));
			
			int startDayCount = TimeTools.getDayCount(nowTime, startTime);
			int endDayCount = TimeTools.getDayCount(nowTime, endTime);
			// Requires startDayCount - 1 <= 0 and endDayCount > 0; then, for example, if the day
			// count from locTime is 3 and day is 2, 3 - 1 >= 2 chooses WelcomPicActivity.
			if (startDayCount - 1 <= 0 && endDayCount > 0) {
				// With no stored date, today is used, so the first check compares today with
				// itself.
				if(locTime.length() == 0){
					locTime = nowTime;
				}
				int dayCount = TimeTools.getDayCount(locTime, nowTime);
				if (dayCount - 1 >= day) {
					i = new Intent(getApplicationContext(),
							WelcomPicActivity.class);
				} else {
					i = new Intent(getApplicationContext(), HomeActivity.class);
				}
			} else {
				i = new Intent(getApplicationContext(), HomeActivity.class);
			}
		} catch (Exception e) {
			// Any parse or date failure falls back to HomeActivity.
			i = new Intent(getApplicationContext(), HomeActivity.class);
		}
		// Always overwrites locTime with today, so the next call measures from this call.
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "locTime",
				nowTime);
		return i;
	}

	private boolean checkIsLogin() {
		boolean b = false;
		String userid = SystemConfig.getSharedPreferences(WelcomeActivity.this,
				"user_id");
		// Any non-empty stored user_id counts as logged in.
		if (!userid.equals("")) {
			b = true;
		}
		return b;
	}

	private void createFiles() {
		String[] s = { "/mnt/sdcard/DailyNews/resources/",
				"/mnt/sdcard/DailyNews/config/",
				"/mnt/sdcard/DailyNews/图片下载/",
				"/mnt/sdcard/DailyNews/headimg/",
				"/mnt/sdcard/DailyNews/DB/",
				"/mnt/sdcard/DailyNews/sound/", };
		for (int i = 0; i < s.length; i++) {
			File file = new File(s[i]);
			// mkdirs also creates missing parents and leaves existing directories alone; its
			// result is not checked.
			file.mkdirs();
		}
	}

	/**
	 * 初始化 用户信息
	 */
	private void saveUserInfo() {
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "macaddress",
				SystemConfig.getMobileInfo(SystemConfig.MobileInfo.MAC,
						WelcomeActivity.this));
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "appid",
				"YOUR_APP_ID");
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "appname",
				"DailyNews");
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "devicetype",
				"Android");
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "appversion",
				getVersionName(WelcomeActivity.this));

		/** APP 宽 */

		SystemConfig.setSharedPreferences(WelcomeActivity.this, "devicewidth",
				getWidth() + "");

		/** APP 高 */
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "deviceheight",
				getHeight() + "");

		/** APP 密度 */

		SystemConfig.setSharedPreferences(WelcomeActivity.this, "deviceheight",
				getHeight() + "");
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "density",
				getDensity() + "");

		SystemConfig.setSharedPreferences(WelcomeActivity.this, "devicename",
				SystemConfig.getMobileInfo(SystemConfig.MobileInfo.BuildName,
						WelcomeActivity.this));
		SystemConfig
				.setSharedPreferences(WelcomeActivity.this, "deviceversion",
						SystemConfig.getMoblieSDK());
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "network", "3G");
		SystemConfig.setSharedPreferences(WelcomeActivity.this, "tags",
				"android");
		Log.e("sdk", SystemConfig.getMoblieSDK());
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SystemConfig.welComeType = "0";
			// The clicked view must carry a non-null tag, since toString is called on it.
			actionJson = v.getTag().toString();
			mHandler.sendEmptyMessage(1);

		}
	};

	private void initColumn() {
		HttpUtils fh = new HttpUtils();
		RequestParams ap = new RequestParams();
		String url = String.format("http://news.dailynews.example/ios/news2_0/getColumn.wb");
		Log.e("URL", url);
		// Posts with empty parameters; failure only shows a short toast, and success hands the raw
		// result text to initColumnDB.
		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(WelcomeActivity.this, "网络不给力", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					initColumnDB(responseInfo.result.toString());
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private void updateAppColumn(String newColumn) {
		try {
			String oldColumn = "";
			String customColumn = "";
			File f1 = new File("/mnt/sdcard/DailyNews/config/news_service_column.json");
			File f3 = new File("/mnt/sdcard/DailyNews/config/news_column.json");

			/** 读取本地的旧栏目文件以及订阅文件 */
			oldColumn = FileTools.readTxtFile(f1);
			customColumn = FileTools.readTxtFile(f3);

			TitleEntity entity = new TitleEntity();
			entity.compareColumn(customColumn, oldColumn, newColumn);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateColumn(String json) {
		// Deletes before writing, so the file holds only the new JSON.
		FileUtils.delFile("/mnt/sdcard/DailyNews/config/news_service_column.json");
		FileUtils.writeText("/mnt/sdcard/DailyNews/config/news_service_column.json", json);
	}

	private void initBG() {
		downWelcomeBG("");
	}
}
