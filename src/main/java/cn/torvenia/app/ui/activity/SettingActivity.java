/*
 * A settings screen that reads the push and font-size preferences when it starts and binds each
 * settings row to an action. The actions are picking a font size, clearing caches, opening the
 * feedback or about screens, and checking for an update. One listener serves both the push
 * CheckBox and the SwitchButton. It stores "isPush" as "true" or "false" and resumes or stops
 * JPush to match. Values go through SystemConfig's shared-preference helpers, which other screens
 * read by the same keys.
 */
package cn.torvenia.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.util.FileTools;
import cn.torvenia.app.common.util.UpdateApk;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.switchbtn.SwitchButton;
import cn.jpush.android.api.JPushInterface;

import java.io.File;

public class SettingActivity extends CustomActivity {

	private LinearLayout layout1,	layout2,layout3,layout4,layout5,layout6,layout7,layout8;
	private TextView tvVersion;
	private ImageView tvsina, tvtx;
	private String tagSina = "0";
	private String tagTx = "0";
	private String isPush="";
	private SwitchButton pushSwitch;
	private CheckBox pushCheck;
	private TextView tvFont;
	/**
	 * Labels shown by the font dialog; the chosen label text itself, not its index, is what gets
	 * stored under "font_size".
	 */
	String[] fontArray={"小","中","大"};
	String font="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_setting_layout);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		isPush=SystemConfig.getSharedPreferences(this, "isPush");
		font=SystemConfig.getSharedPreferences(this, "font_size");
		layout1=(LinearLayout)findViewById(R.id.setting_layout_layout1);
		layout2=(LinearLayout)findViewById(R.id.setting_layout_layout2);
		layout3=(LinearLayout)findViewById(R.id.setting_layout_layout3);
		layout4=(LinearLayout)findViewById(R.id.setting_layout_layout4);
		layout5=(LinearLayout)findViewById(R.id.setting_layout_layout5);
		layout6=(LinearLayout)findViewById(R.id.setting_layout_layout6);
		layout7=(LinearLayout)findViewById(R.id.setting_layout_layout7);
		layout8=(LinearLayout)findViewById(R.id.setting_layout_layout8);
		tvVersion=(TextView)findViewById(R.id.setting_tv_version);
		pushSwitch=(SwitchButton)findViewById(R.id.setting_sw_push);
		pushCheck=(CheckBox)findViewById(R.id.setting_cb_push);
		tvsina = (ImageView) findViewById(R.id.setting_tv_sina);
		tvtx = (ImageView) findViewById(R.id.setting_tv_tx);
		tvFont=(TextView)findViewById(R.id.setting_tv_font);
		// Shows the stored label as-is; before any choice is made this is whatever the preference
		// returns for a missing key.
		tvFont.setText(font);
		layout3.setOnClickListener(onClickListener3);
		layout4.setOnClickListener(onClickListener4);
		layout5.setOnClickListener(onClickListener5);
		layout6.setOnClickListener(onClickListener6);
		layout7.setOnClickListener(onClickListener7);
		layout8.setOnClickListener(onClickListener8);
		pushCheck.setOnCheckedChangeListener(onCheckedChangeListener);
		pushSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		// The version label shows the "appversion" preference rather than reading the package.
		tvVersion.setText("版本检测("+SystemConfig.getSharedPreferences(this, "appversion")+")");
		// A missing preference (empty string) counts as enabled; any value other than "", "true"
		// or "false" leaves the switch in its layout state.
		if(isPush.equals("")){
			pushSwitch.setChecked(true);
		}else if(isPush.equals("false")){
			pushSwitch.setChecked(false);
		}else if(isPush.equals("true")){
			pushSwitch.setChecked(true);
		}
	}

	/**
	 * 点击事件监听
	 */
	private View.OnClickListener onClickListener3 = new View.OnClickListener() {
		@Override
		public void onClick(View v){
		}
	};
	
	private View.OnClickListener onClickListener4 = new View.OnClickListener() {
		@Override
		public void onClick(View v){ 
			setFont();
		}
	};
	
	private View.OnClickListener onClickListener5 = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			//清除缓存
			File fileOne = SettingActivity.this.getCacheDir();		
			// Each child is deleted recursively through FileTools and then the emptied directory
			// itself, the same steps used for the two locations below.
			if (fileOne != null && fileOne.exists() && fileOne.isDirectory()) {
				for (File item : fileOne.listFiles()) {
					FileTools.deleteRecursively(item);
				}
				fileOne.delete();
			}
			
			// A fixed path on the SD card, checked for existence like the app cache directories.
			File fileTwo = new File("/mnt/sdcard/示例新闻/resources/");
			if (fileTwo != null && fileTwo.exists() && fileTwo.isDirectory()) {
				for (File item : fileTwo.listFiles()) {
					FileTools.deleteRecursively(item);
				}
				fileTwo.delete();
			}
			
			// The external cache is only touched when external storage reports MEDIA_MOUNTED.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File fileThree = getApplicationContext().getExternalCacheDir();
				if (fileThree != null && fileThree.exists() && fileThree.isDirectory()) {
					for (File item : fileThree.listFiles()) {
						FileTools.deleteRecursively(item);
					}
					fileThree.delete();
				}
			}
			// Context.deleteDatabase returns false for a database that does not exist, so these
			// calls also succeed when nothing was cached.
			deleteDatabase("filedownlog");
			deleteDatabase("filedown");
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
			Toast.makeText(SettingActivity.this, "缓存已清理", Toast.LENGTH_LONG).show();
		}
	};
	
	private View.OnClickListener onClickListener6 = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			Intent i=new Intent(SettingActivity.this, FeedBackActivity.class);
			startActivity(i);
		}
	};
	
	private View.OnClickListener onClickListener7 = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			Intent i=new Intent(SettingActivity.this, AboutActivity.class);
			startActivity(i);
		}
	};
	
	private View.OnClickListener onClickListener8 = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			checkApk();
		}
	};
	
	/**
	 * 消息推送点击事件
	 * */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener =new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			try{
				// Checked saves "true", then initialises JPush and resumes it; unchecked saves
				// "false" and stops it.
				if(isChecked){
					SystemConfig.setSharedPreferences(SettingActivity.this, "isPush", "true");
					JPushInterface.init(getApplicationContext());
					JPushInterface.resumePush(getApplicationContext());
				}else{
					SystemConfig.setSharedPreferences(SettingActivity.this, "isPush", "false");
					JPushInterface.stopPush(getApplicationContext());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	private void checkApk(){
		// Passes the running version name to UpdateApk, which carries out the check in update().
		UpdateApk apk=new UpdateApk(this, getVersionName(getApplicationContext()), 0);
		apk.update();
	}
	/**
	 * 设置字体大小
	 * */
	private void setFont(){
		AlertDialog.Builder dialog2=new AlertDialog.Builder(this);
		// The dialog always preselects the first label, whatever size was saved. For example,
		// tapping id 2 stores and shows fontArray[2] and then closes the dialog.
		dialog2.setSingleChoiceItems(fontArray, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id){
				font=fontArray[id];
				SystemConfig.setSharedPreferences(SettingActivity.this, "font_size", font);
				tvFont.setText(font);
				dialog.dismiss();
			}
		});
		dialog2.show();
	}
}
