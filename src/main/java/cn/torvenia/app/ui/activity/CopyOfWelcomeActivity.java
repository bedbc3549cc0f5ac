/*
 * Splash screen that prepares local state, then hands over to HomeActivity. When the installed
 * version name differs from the stored one, the next launch counts as a first run. It starts
 * HomeService, stores device and app details in shared preferences, and creates the app's storage
 * folders. On a first run it deletes the column JSON files, then requests the column list
 * asynchronously; on success it writes any missing files and compares the custom, local and new
 * column sets. Meanwhile a worker thread waits and signals the main-thread handler to open
 * HomeActivity, so navigation does not wait for the column request.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.TitleEntity;
import cn.torvenia.app.common.entity.WelcomeEntity;
import cn.torvenia.app.common.util.FileTools;
import cn.torvenia.app.common.util.FileUtils;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.service.HomeService;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class CopyOfWelcomeActivity extends CustomActivity {
	private ImageView bg1, bg2;
	// 欢迎
	private WelcomeEntity we;
	String imgpath = "";

	private String actionJson = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		checkSystem();
	}
	
	/**
	 * 启动后台Service
	 */
	private void startService(){
		// This calls Activity.startService(Intent), the one-argument overload, not this method
		// again.
		Intent intent = new Intent(this,HomeService.class);
		startService(intent);
	}

	private void delColumn() {
		String isFirst = SystemConfig.getSharedPreferences(this, "isFirst");

		// A missing, empty or "true" flag all count as a first run. Deleting both files makes the
		// next successful column response rewrite them.
		if (isFirst == null || isFirst.equals("true") || isFirst.equals("")) {
			FileUtils.delFile("/mnt/sdcard/DemoDaily/config/demo_service_column.json");
			FileUtils.delFile("/mnt/sdcard/DemoDaily/config/demo_column.json");
		}
	}

	private void initColumnFile(String json) throws Exception {
		File f = new File("/mnt/sdcard/DemoDaily/config/demo_column.json");
		// The file is written only when absent, so an existing custom column file is kept.
		if (!FileTools.isExists(f)) {
			TitleEntity entity = new TitleEntity();
			String s = entity.getFirstCustomListEntity(json);
			FileUtils.writeText("/mnt/sdcard/DemoDaily/config/demo_column.json", s);
		}
	}

	private void initServiceColumnFile(String json) throws Exception {
		File f = new File("/mnt/sdcard/DemoDaily/config/demo_service_column.json");

		if (!FileTools.isExists(f)) {
			TitleEntity entity = new TitleEntity();
			String s = entity.getColumnStrEntity(json);
			FileUtils.writeText("/mnt/sdcard/DemoDaily/config/demo_service_column.json", s);
		}
	}

	@SuppressWarnings("static-access")
	private void checkSystem() {
		String version = getVersionName(this);
		String tversion = SystemConfig.getSharedPreferences(this, "version");
		// On a first install the stored version is likely null, so equals returns false and
		// isFirst is set to "true".
		if (!version.equals(tversion)) {
			SystemConfig.setSharedPreferences(this, "isFirst", "true");
		}
		we = new WelcomeEntity();
		bg1 = (ImageView) findViewById(R.id.welcome_bg_1);
		bg2 = (ImageView) findViewById(R.id.welcome_bg_2);
		//启动后台service
		startService();
		// 保存用户基本信息
		saveUserInfo();
		// 初始化
		init();
	}

	private void init() {
		// Folders are created first so that later writes under config have a parent directory.
		createFiles();
		try {
			delColumn();
			// 初始化栏目
			initColumn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		createDB();
		// 初始化背景图片
		setImageBG();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so later getIntent calls return it rather than the launching one.
		setIntent(intent);

	}

	private void initView() {
	}

	// 下载图片
	private void downWelcomeBG(String pic) {
		HttpUtils fh = new HttpUtils();
		final String url = "http://www.paper.example/" + pic;
		fh.download(url, "/mnt/sdcard/DemoDaily/\u56fe\u7247\u4e0b\u8f7d/bg.png", false,
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						// 设置图片
						setImageBG();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On download failure, falls back to the bundled welcome drawable.
						bg1.setImageResource(R.drawable.welcome_bg);
					}
				});

	}

	@SuppressWarnings("deprecation")
	private void setImageBG() {

		// Shows the bundled background, then starts the timed hand-off.
		bg2.setVisibility(View.GONE);
		bg1.setImageResource(R.drawable.welcome_bg);
		runForwardTo();

	}

	/**
	 * 页面跳转
	 */
	private void runForwardTo() {
		final Runnable r = new Runnable() {
			public void run() {
				try {
					// Waits 2000 ms by default; otherwise the sleep value is read as milliseconds,
					// so "3000" waits 3 s. A non-numeric value throws, and the catch calls
					// intentActivity directly on this worker thread.
					if (we.getSleep() == null) {
						Thread.sleep(2000);
					} else {
						Thread.sleep(Integer.parseInt(we.getSleep().toString()));
					}
					// Posts only when welComeType is "1"; otherwise the click listener below must
					// send message 1.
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

	/**
	 * Created while the activity is constructed, so message 1 is handled on the main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message m) {
			if (m.what == 1) {
				intentActivity();
			}
		}
	};

	/**
	 * 欢迎界面点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			SystemConfig.welComeType = "0";
			// The tapped view's tag is forwarded to HomeActivity as the "welcomeAction" extra.
			actionJson = arg0.getTag().toString();
			mHandler.sendEmptyMessage(1);

		}
	};

	@SuppressWarnings("static-access")
	private void intentActivity() {
		String isFirst = SystemConfig.getSharedPreferences(this,
				"isFirst");

		// Storing the current version means the next launch's checkSystem sees no change and
		// leaves isFirst alone.
		SystemConfig.setSharedPreferences(this, "version",
				getVersionName(getApplicationContext()));

		Intent i;
		// Both branches open HomeActivity; the first-run branch also sets isFirst to "false".
		if (isFirst.equals("") || isFirst == null || isFirst.equals("true")) {
			SystemConfig.setSharedPreferences(this, "isFirst", "false");
			i = new Intent(CopyOfWelcomeActivity.this, HomeActivity.class);
		} else {
			i = new Intent(CopyOfWelcomeActivity.this, HomeActivity.class);
		}
		i.putExtra("welcomeAction", actionJson);
		startActivity(i);
		finish();

	}

	private boolean checkIsLogin() {
		boolean b = false;
		// Counts as logged in whenever the stored user_id is non-empty.
		if (!SystemConfig.getSharedPreferences(this, "user_id").equals("")) {
			b = true;
		}
		return b;
	}

	// 初始化文件夹
	private void createFiles() {
		String s[] = { "/mnt/sdcard/DemoDaily/resources/",
				"/mnt/sdcard/DemoDaily/config/", "/mnt/sdcard/DemoDaily/\u56fe\u7247\u4e0b\u8f7d/",
				"/mnt/sdcard/DemoDaily/headimg/", "/mnt/sdcard/DemoDaily/DB/",
				"/mnt/sdcard/DemoDaily/sound/" };
		// mkdirs is called for each path and its result is ignored, so folders that already exist
		// cause no error.
		for (int i = 0; i < s.length; i++) {
			// 获取文件
			File file = new File(s[i]);
			// 创建文件夹
			file.mkdirs();
		}

	}

	private void createDB() {
	}

	// 保存用户信息
	private void saveUserInfo() {
		
		// mac地址
		SystemConfig.setSharedPreferences(this, "macaddress",
				SystemConfig.getMobileInfo(SystemConfig.MobileInfo.MAC, this));
		// 应用ID
		SystemConfig.setSharedPreferences(this, "appid",
				"YOUR_APP_ID");
		// 应用名称
		SystemConfig.setSharedPreferences(this, "appname",
				"DemoDaily");
		// 设备型号
		SystemConfig.setSharedPreferences(this, "devicetype",
				"Android");
		// 应用版本
		SystemConfig.setSharedPreferences(this, "appversion",
				getVersionName(this));
		// 屏幕宽度
		SystemConfig.setSharedPreferences(this, "devicewidth", ""
				+ getWidth());
		// 屏幕高度
		SystemConfig.setSharedPreferences(this, "deviceheight", ""
				+ getHeight());
		// 屏幕高度
		SystemConfig.setSharedPreferences(this, "deviceheight", ""
				+ getHeight());
		// 屏幕密度
		SystemConfig.setSharedPreferences(this, "density", ""
				+ getDensity());
		// 手机品牌
		SystemConfig.setSharedPreferences(this, "devicename",
				SystemConfig.getMobileInfo(SystemConfig.MobileInfo.BuildName, this));
		
		// 系统版本号
		SystemConfig.setSharedPreferences(this,
				"deviceversion",
				SystemConfig.getMoblieSDK());
		// 网络类型
		SystemConfig.setSharedPreferences(this,
				"network",
				"3G");
		
		// 标签定制
		SystemConfig.setSharedPreferences(this, "tags",
				"android");
		Log.e("sdk", SystemConfig.getMoblieSDK());

	}

	// 获取栏目并更新本地栏目文件
	@SuppressWarnings("rawtypes")
	private void initColumn() {
		HttpUtils fh = new HttpUtils();
		RequestParams ap = new RequestParams();
		// String.format without arguments returns the text unchanged.
		final String url = String.format("http://news.paper.example/ios/news2_0/getColumn.wb");

		Log.e("URL", url);
		// POST with no parameters; failures are ignored, so the existing column files stay as they
		// are.
		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					// Missing files are written first, so on a first run updateAppColumn reads
					// files built from this same response.
					initColumnFile(arg0.result.toString());
					initServiceColumnFile(arg0.result.toString());
					updateAppColumn(arg0.result.toString());
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}

			}
		});

	}

	// 更新栏目
	private void updateAppColumn(String newColumn) {
		// Reads the local service column file and the custom column file, then hands both with the
		// new JSON to compareColumn. Any read or compare error is only printed.
		try {
			// 本地栏目文件
			File f1 = new File("/mnt/sdcard/DemoDaily/config/demo_service_column.json");
			// 自定义栏目文件
			File f3 = new File("/mnt/sdcard/DemoDaily/config/demo_column.json");
			// 获取本地栏目
			String oldColumn = FileTools.readTxtFile(f1);
			// 获取自定义栏目
			String customColumn = FileTools.readTxtFile(f3);

			TitleEntity entity = new TitleEntity();
			entity.compareColumn(customColumn, oldColumn, newColumn);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 更新本地栏目
	private void updateColumn(String json) {
		// Deleting and then writing replaces the service column file outright.
		FileUtils.delFile("/mnt/sdcard/DemoDaily/config/demo_service_column.json");
		FileUtils.writeText("/mnt/sdcard/DemoDaily/config/demo_service_column.json", json);
	}
	
	//初始化背景图
	private void initBG(){
		downWelcomeBG("");
	}

}
