/*
 * Startup splash that prepares local state and then forwards to the next screen. onCreate keeps
 * the push extra and calls checkSystem, which flags isFirst when the stored version differs, shows
 * the version, starts HomeService, stores device details and calls init. init creates the sdcard
 * folders and fires an asynchronous column request; on success it stores the columns and may
 * replace exeTime, startTime and endTime. init then starts a timer thread, and when that thread
 * posts message 1, mHandler runs intentActivity on the main thread. intoWhere picks the guide or
 * HomeActivity from those three fields, which keep their defaults if the response has not arrived
 * yet.
 */
package cn.torvenia.app.ui.activity;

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
import java.util.Date;

import org.json.JSONObject;

/**
 * 欢迎页
 */
public class WelcomeActivity extends CustomActivity {
	/**
	 * The launching intent, read once in onCreate for the push extra.
	 */
	private Intent intent;
	private ImageView bg1, bg2;
	private WelcomeEntity we;
	String imgpath = "";
	/**
	 * Forwarded to the next screen as the welcomeAction extra.
	 */
	private String actionJson = "";
	private TextView welcome_version;
	/**
	 * Parsed as an int in intoWhere and passed to TimeTools.getWelcomDate. It is replaced by the
	 * response's "exedata" key when present.
	 */
	private String exeTime = "24";
	/**
	 * Upper bound of the period in which the guide can open, compared with today through
	 * TimeTools.getDayCount. It is replaced by "endtime" from the response.
	 */
	private String endTime = "2015-03-05";
	/**
	 * Lower bound of that period, replaced by "starttime" from the response.
	 */
	private String startTime = "2015-02-17";
	/**
	 * Null when the extra is missing; it is passed on unchanged either way.
	 */
	private String push = "";
	//手动跳转
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemConfig.welComeType = "0";
			actionJson = v.getTag().toString();
			mHandler.sendEmptyMessage(1);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		intent = getIntent();
		// Read before checkSystem, because checkSystem runs the whole startup chain that ends in
		// intentActivity.
		push = intent.getStringExtra("function_push_msg");
		checkSystem();
	}
		/**
		 * The Intent argument selects the framework's startService(Intent), not this no-argument
		 * method, so the call does not recurse.
		 */
		private void startService(){
					Intent intent = new Intent(this,HomeService.class);
					startService(intent);
		}
	@Deprecated
	private void delColumn(){
		  String isFirst = SystemConfig.getSharedPreferences(this,"isFirst");
		  if(isFirst==null||isFirst.equals("true")||isFirst.equals("")){
			  FileUtils.delFile("/mnt/sdcard/示例新闻/config/ccwb_service_column.json");
			  FileUtils.delFile("/mnt/sdcard/示例新闻/config/ccwb_column.json");
		  }
	  }
	@Deprecated
	private void initColumnFile(String json)throws Exception{ 
		  File f = new File("/mnt/sdcard/示例新闻/config/ccwb_column.json");
		 if(!FileTools.isExists(f)){ 
		 TitleEntity entity  =new TitleEntity();
		 String s = entity.getFirstCustomListEntity(json);
		 FileUtils.writeText("/mnt/sdcard/示例新闻/config/ccwb_column.json", s);
		 }
	  }
	@Deprecated
	//第一次保存到文件中
	  private void initServiceColumnFile(String json)throws Exception{   
		  File f = new File("/mnt/sdcard/示例新闻/config/ccwb_service_column.json");
		 if(!FileTools.isExists(f)){ 
		 TitleEntity entity  =new TitleEntity();
		 String s = entity.getColumnStrEntity(json);
		 FileUtils.writeText("/mnt/sdcard/示例新闻/config/ccwb_service_column.json", s);
		 }
	  }
	@Deprecated
	 //第一次保存到数据库
	  private void initColumnServicesDB(String json)throws Exception{
		  
					ColumnAllServicesDao sdao = new ColumnAllServicesDao();
					sdao.saveJson(json);
					ColumnLocServicesDao dao = new ColumnLocServicesDao();
					dao.syncServicesColumn(dao.getJsonToColumnDao(json));
				
	}
	  
	  @Deprecated
	  //第一次保存到自保存数据库
	  private void initColumnCustomDB(String json)throws Exception{
		  ColumnCustomDao dao =new ColumnCustomDao();
		  dao.syncCustomColumn(dao.getJsonToColumnDao(json));
	  }
	  /**
	   * Called with the response body. It saves the raw JSON first, then each DAO parses the same
	   * text and syncs its own table. The date fields are read last, so an exception from a DAO
	   * reaches the caller's catch and leaves exeTime, startTime and endTime at their current
	   * values.
	   */
	  private void initColumnDB(String json)throws Exception{
		  ColumnAllServicesDao sdao = new ColumnAllServicesDao();
		  sdao.saveJson(json);
		  ColumnCustomDao dao =new ColumnCustomDao();
		  dao.syncCustomColumn(dao.getJsonToColumnDao(json));
		  ColumnLocServicesDao dao2 = new ColumnLocServicesDao();
		  dao2.syncServicesColumn(dao2.getJsonToColumnDao(json));
		 
		  try{
			  JSONObject obj = new JSONObject(json);
			  // A missing key keeps the default. The catch only runs when the text is not a JSON
			  // object.
			  endTime = obj.optString("endtime", endTime);
			  exeTime = obj.optString("exedata", exeTime);
			  startTime = obj.optString("starttime", startTime);

		  }catch(Exception e){
			  e.printStackTrace();
			  endTime = "2015-03-05";
			  exeTime = "24";
			  startTime="2015-02-17";
		  }
	  }
	  /**
	   * Any difference between the running version and the stored "version" sets isFirst to
	   * "true". The stored version is only rewritten in intentActivity, so a launch that never
	   * leaves the splash sees the same mismatch next time.
	   */
	  private void checkSystem(){
		  String version =  getVersionName(this);
		  final String tversion = SystemConfig.getSharedPreferences(this,"version");
		  if(!version.equals(tversion)){
			  //版本不一致 需要重新更新栏目
			
			
			  SystemConfig.setSharedPreferences(this,"isFirst","true");
		   
		  }
			
		    
			  // The views are bound before init, because setImageBG uses bg1 and bg2 straight
			  // away.
			  we = new WelcomeEntity();
			  bg1 = (ImageView) findViewById(R.id.welcome_bg_1);
			  bg2 = (ImageView) findViewById(R.id.welcome_bg_2);
			  welcome_version = (TextView) findViewById(R.id.welcome_version);
			  welcome_version.setText("v"+version);
			  startService();//启动服务
			  // Device details are stored on every launch, before any network work begins.
			  saveUserInfo();
			  init();
	  }
	  /**
	   * Folders are created first. initColumn only starts the request, so its catch covers setup
	   * errors, not the response. setImageBG then starts the countdown at once, so the timer and
	   * the request run in parallel.
	   */
	  private void init(){
		  createFiles();
		  try {
			initColumn();
		} catch (Exception e) {
			e.printStackTrace();
		}//初始化自定义栏目数据库以及服务数据库
		  createDB();
		  setImageBG();
	  }
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);//must store the new intent unless getIntent() will return the old one  
}
	private void initView(){
		
	}
	
	/**
	 * 下载欢迎页大图
	 * @param pic
	 */
	private void downWelcomeBG(String pic){
		HttpUtils fh = new HttpUtils();
		String url =  "http://www.news-site.example/"+pic;
		fh.download(url, "/mnt/sdcard/示例新闻/图片下载/bg.png", false, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				 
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
				bg1.setImageResource(R.drawable.welcome_bg);//加载不成功，也应该给他加载默认大图
			}
		});
	}
	/**
	 * Hides the second image, shows the bundled default on the first, and starts a new timer
	 * thread on each call.
	 */
	private void setImageBG(){
		bg2.setVisibility(View.GONE);
			 bg1.setImageResource(R.drawable.welcome_bg);
		  runForwardTo();	
	}
	
	/**
	 * A worker thread waits, then navigates through mHandler only when SystemConfig.welComeType is
	 * "1". Any other value leaves navigation to the code that changed it. An exception in the wait
	 * or the parse calls intentActivity directly.
	 */
	private void runForwardTo() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					if(we.getSleep()==null){
						Thread.sleep(2000);
					}else{
						// The sleep value is read as milliseconds: "3000" waits three seconds, and
						// text that is not a number throws NumberFormatException, which leads to
						// immediate navigation below.
						Thread.sleep(Integer.parseInt(we.getSleep().toString()));
					}
					if(SystemConfig.welComeType.equals("1")){//不是手动跳转
					 
								mHandler.sendEmptyMessage(1);
						  
					}
				} catch (Exception e) {
					intentActivity();
				}
			}
		};

		Thread beginThread = new Thread(r);
		beginThread.start();
	}
	
	
	/**
	 * Both branches open what intoWhere picks (the new-year guide inside the period the column
	 * response gives, else HomeActivity), and the first-run branch only clears isFirst. Saving the
	 * version here makes checkSystem's comparison match on the next launch. actionJson stays ""
	 * unless a manual jump set it.
	 */
	private void intentActivity(){
		Intent i = null;
		 String isFirst = SystemConfig.getSharedPreferences(this,"isFirst");
		if(isFirst.equals("")||isFirst==null||isFirst.equals("true")){
			SystemConfig.setSharedPreferences(this,"isFirst","false");
		    i = intoWhere();
		}else{
			  i = intoWhere();
		}
		
		SystemConfig.setSharedPreferences(this,"version",getVersionName(getApplicationContext()));
		i.putExtra("welcomeAction",actionJson);
		i.putExtra("function_push_msg",push);
		startActivity(i);
		// Finishing here keeps the splash off the back stack.
		finish();
	}
	/**
	 * Message 1 is the only one handled; it means "leave the splash now". Both the timer and the
	 * manual jump send it.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				intentActivity();
			}
		};
	};
	 /**
	  * The guide is considered only when getDayCount(now, startTime) - 1 is at most 0 and
	  * getDayCount(now, endTime) is positive. It then opens only when getDayCount(locTime, now) -
	  * 1 reaches day; with day 2, the count must be 3 or more. Every other outcome goes to
	  * HomeActivity.
	  */
	 private Intent intoWhere(){
		    Intent i =null;
			String locTime =SystemConfig.getSharedPreferences(this,"locTime");
			String nowTime = TimeTools.parseDateToString(new Date(), "yyyy-MM-dd");
			try{
				  int day = TimeTools.getWelcomDate(Integer.parseInt(exeTime));
				  int startDayCount = TimeTools.getDayCount(nowTime, startTime);
				  int endDayCount = TimeTools.getDayCount(nowTime, endTime);
				  if(startDayCount-1<=0&&endDayCount>0){
					  // With no stored date, the gap is measured from today.
					  if(locTime.length()==0){//第一次安装未记录时间
						  locTime = nowTime;
					  }
					  int dayCount = TimeTools.getDayCount(locTime, nowTime);
					  if(dayCount-1>=day){
							i = new Intent(this,WelcomPicActivity.class);
						}else{
							i = new Intent(this,HomeActivity.class);
						}
				  }else{
					  i = new Intent(this,HomeActivity.class);
				  }
					
			}catch(Exception e){
					 i = new Intent(this,HomeActivity.class);
			}
			
			 
			// Written on every call, whichever branch ran, so the next launch measures its gap
			// from this launch.
			SystemConfig.setSharedPreferences(this,"locTime",nowTime);
			return i;
		}
	private boolean checkIsLogin(){
		boolean b = false;
		if(!SystemConfig.getSharedPreferences(this,"user_id").equals("")){
			b = true;
		} 
		return b;
	}
	 /**
	  * mkdirs creates any missing parents and leaves existing folders alone; its result is not
	  * checked.
	  */
	 private void createFiles(){
		  String[] s = {"/mnt/sdcard/示例新闻/resources/","/mnt/sdcard/示例新闻/config/"
				  ,"/mnt/sdcard/示例新闻/图片下载/"
				  ,"/mnt/sdcard/示例新闻/headimg/","/mnt/sdcard/示例新闻/DB/","/mnt/sdcard/示例新闻/sound/"};
		  for(int i=0;i<s.length;i++){
			  File file = new File(s[i]);
			  file.mkdirs();
		  }
	  }
	  
	  private void createDB(){
		  
		   
	  }
	  /**
	   * Overwrites fixed shared-preference keys on every launch. The numbers from getWidth,
	   * getHeight and getDensity are stored as strings by appending "".
	   */
	  private void saveUserInfo(){
		  SystemConfig.setSharedPreferences(this,"macaddress",SystemConfig.getMobileInfo(SystemConfig.MobileInfo.MAC,this));//保存mac地址
		  SystemConfig.setSharedPreferences(this,"appid","YOUR_APP_ID");//appid
		  SystemConfig.setSharedPreferences(this,"appname","示例新闻");//appname
		  SystemConfig.setSharedPreferences(this,"devicetype","Android");			  //终端类型 ios  android etc
		   
		  SystemConfig.setSharedPreferences(this,"appversion",getVersionName(this));	//app版本号
		  SystemConfig.setSharedPreferences(this,"devicewidth",getWidth()+"");                    //设备宽度 pop
		  SystemConfig.setSharedPreferences(this,"deviceheight",getHeight()+"");                   //设备高度 pop
		  SystemConfig.setSharedPreferences(this,"deviceheight",getHeight()+"");                   //设备高度 pop
		  SystemConfig.setSharedPreferences(this,"density",getDensity()+"");                     //像素密度  pop
		  SystemConfig.setSharedPreferences(this,"devicename",SystemConfig.getMobileInfo(SystemConfig.MobileInfo.BuildName,this));                  //设备型号（如 iPhone 5c.HUAWEI G520-0000）  pop
		  SystemConfig.setSharedPreferences(this,"deviceversion",SystemConfig.getMoblieSDK());             //系统版本         pop
		  SystemConfig.setSharedPreferences(this,"network","3G");                     //网络状况   pop
		  SystemConfig.setSharedPreferences(this,"tags","android");                         //标签
		  Log.e("sdk",SystemConfig.getMoblieSDK());
	  }
	  
	  
	  /**
	   * POSTs with no parameters. A failure only shows a toast and navigation still follows the
	   * timer with the default dates. On success, the body text goes to initColumnDB, and any
	   * exception from it is logged.
	   */
	  private void initColumn(){//初次服务分类
		  HttpUtils fh = new HttpUtils();
		  RequestParams ap = new RequestParams();
		  //获取栏目
		  String url = String.format("http://news.news-site.example/ios/news2_0/getColumn.wb") ; 
		  Log.e("URL",url);
		  fh.send(HttpRequest.HttpMethod.POST,url, ap ,new RequestCallBack<Object>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(WelcomeActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try{
					initColumnDB(arg0.result.toString());
				}catch(Exception e){
					Log.e("HTTPERROR",e.toString());
				}
				 
				  
			}
			 
		  });
			
		  
	  }
	  private void updateAppColumn(String newColumn){
			
			  try{
				  //读取服务系统文件
				  File f1 = new File("/mnt/sdcard/示例新闻/config/ccwb_service_column.json"); 
				  //读取本地保存的文件
				  File f3 = new File("/mnt/sdcard/示例新闻/config/ccwb_column.json"); 
				  
				 
				  String oldColumn = FileTools.readTxtFile(f1);
				  String customColumn = FileTools.readTxtFile(f3);
				  TitleEntity entity  =new TitleEntity();
				  entity.compareColumn(customColumn,oldColumn, newColumn);
			}catch(Exception e){
				e.printStackTrace();
			}
			 
			 
	  }
	  //将最新的服务系统列表更新到服务系统文件列表
	  
	  private void updateColumn(String json){
		   FileUtils.delFile("/mnt/sdcard/示例新闻/config/ccwb_service_column.json"); 
		   FileUtils.writeText("/mnt/sdcard/示例新闻/config/ccwb_service_column.json", json);
			 
	  }
	  
	  /**
	   * 下载欢迎页大图
	   */
	  private void initBG(){
			downWelcomeBG("");//加载图片
	  }
	 
}
