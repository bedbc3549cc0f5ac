/*
 * Hosts the home screen: a drawer layout whose left, center and right slots are filled with
 * LeftFragment, HomeCenter and RightFragment. Before the fragments are attached, onCreate sets up
 * the push service and acts on whatever launched the activity: a welcome-page action, a push
 * payload or a URL with query parameters, each of which can open a page. onNewIntent repeats the
 * push and URL handling for later intents. Back needs two presses within three seconds to exit,
 * and activity results are forwarded to all three fragments, since HomeCenter starts its
 * sub-activities through this activity.
 */
package cn.torvenia.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.PushMessageEntity;
import cn.torvenia.app.common.entity.WelcomeEntity;
import cn.torvenia.app.common.util.SystemCall;
import cn.torvenia.app.common.util.UpdateApk;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomFragmentActivity;
import cn.torvenia.app.ui.service.HomeService;
import cn.torvenia.app.ui.view.NewsPageIntent;
import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends CustomFragmentActivity {
    @ViewInject(R.id.ccwb_home_drawerLayout)
    private DrawerLayout ccwb_home_drawerLayout;
    /**
     * Launch intent; it must be assigned before actionToGo runs, because that method reads this
     * field rather than taking a parameter.
     */
    private Intent i;
    private HomeCenter center;
    private LeftFragment left;
    private RightFragment right;
    private FragmentPagerAdapter pagerAdapter;
    // 极光推送消息
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "cn.torvenia.app.ui.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Filled from the "user_id" preference in initView.
     */
    private String UID = "";
    /**
     * True only during the three-second window after a first back press; mHandler clears it when
     * the window ends.
     */
    private boolean isExit = false;

    private String actionJson = "";
    private List<Fragment> listPage = new ArrayList<Fragment>();

    // 延时重置退出标记
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message resets the flag; ToQuitTheApp posts one 3000 ms after the first back
            // press.
            isExit = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SystemConfig.isNight) {
            setContentView(R.layout.light_activity_main);
        } else {
            setContentView(R.layout.light_activity_main);
        }
        initReceiver();
        initJPushReceiver();

        // The order matters: actionToGo depends on i, and the fragments are added only after all
        // launch handling and the update check have run.
        i = getIntent();
        // 欢迎页跳转
        actionToGo();
        // 推送跳转
        pushToGo(i);
        //网址跳转
        urlToGo(i);
        // 昼夜切换
        night();
        // 检查软件
        checkApk();
        initSlidingMenu();
        initView();
    }

    private void actionToGo() {
        // A null or empty extra skips this step; a parse or browser failure is swallowed, so
        // startup continues.
        actionJson = i.getStringExtra("welcomeAction");
        if (actionJson != null && !actionJson.equals("")) {
            WelcomeEntity we = new WelcomeEntity();
            try {
                we = we.getEntity(actionJson);
                SystemCall sc = new SystemCall(this, this);
                sc.letBrowser(we.getUrl());
            } catch (Exception e) {
            }
        }
    }

    /**
     * 网址跳转
     */
    private void urlToGo(Intent it) {
        // Null when the activity was started without a data URI, which skips URL routing.
        String dataString = it.getDataString();
        if (dataString != null) {
            Map<String, String> map = getUrlParams(dataString);
            // An empty map, for example when the first pair has no '=', opens nothing; a partly
            // parsed map still opens a page with the keys it did get.
            if (map.size() > 0) {
                NewsPageIntent npi = new NewsPageIntent();
                npi.initPushIntent(HomeActivity.this,map.get("news_id"),map.get("other_id"),map.get("news_type"),map.get("news_title"));
            }
        }
    }

    /**
     * 分析网址中的参数
     * @param url   网址
     * @return 参数map
     */
    public Map<String, String> getUrlParams(String url) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            String[] p1 = url.substring(url.indexOf("?") + 1, url.length()).split("&");
            for (int i = 0; i < p1.length; i++) {
                map.put(p1[i].substring(0, p1[i].indexOf("=")),URLDecoder.decode(p1[i].substring(p1[i].indexOf("=") + 1, p1[i].length()), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 己方推送跳转
     */
    private void pushToGo(Intent it) {
        // The extra holds a serialized push message that PushMessageEntity.getEntity turns into
        // the news id, other id, type and title.
        String push = it.getStringExtra("function_push_msg");
        if (push != null) {
            try {
                PushMessageEntity pme = new PushMessageEntity();
                pme = pme.getEntity(push);
                NewsPageIntent npi = new NewsPageIntent();
                npi.initPushIntent(HomeActivity.this, pme.getNewsid(), pme.getOtherid(), pme.getNewsType(),pme.getNewstitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化消息接收对象
     */
    private void initReceiver() {

    }

    /**
     * 激活极光推送接口对象
     */
    private void initJPushReceiver(){
        // Push is resumed on every creation and then stopped again when the "isPush" preference is
        // "false", so the stored setting decides the final state.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPushInterface.resumePush(this);

        if(SystemConfig.getSharedPreferences(this,"isPush").equals("false")){
            JPushInterface.stopPush(getApplicationContext());
        }
    }

    /**
     * 升级检查
     */
    private void checkApk() {
        // Passes the installed version name so UpdateApk can compare it.
        UpdateApk apk = new UpdateApk(HomeActivity.this,getVersionName(getApplicationContext()), 1);
        apk.update();
    }

    public void night() {
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent; only push and URL routing run
        // again, not the welcome action.
        setIntent(intent);
        pushToGo(intent);
        urlToGo(intent);
    }

    /**
     * 页面管理
     */
    private void initSlidingMenu() {
        // The left fragment goes in its own transaction; initView adds the center and right ones.
        FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
        left = new LeftFragment();
        mFragementTransaction.replace(R.id.ccwb_home_left_layout, left);
        mFragementTransaction.commit();
    }


    private void initView() {
        UID = SystemConfig.getSharedPreferences(this,"user_id");
        center = new HomeCenter();

        FragmentTransaction fragementTransaction = getSupportFragmentManager().beginTransaction();
        // The center and right fragments are committed in separate transactions, each replacing
        // whatever its container held.
        fragementTransaction.replace(R.id.ccwb_home_center_layout, center);
        fragementTransaction.commit();

        FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
        right = new RightFragment();
        mFragementTransaction.replace(R.id.ccwb_home_right_layout, right);
        mFragementTransaction.commit();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }


    /**
     * 推出软件
     */
    private void ToQuitTheApp() {
        if (isExit) {
            // Only entries directly inside the folder are deleted, and the folder's own delete
            // succeeds only if all of them were removed.
            File f = new File("/mnt/sdcard/示例新闻/resources/");
            if(f != null && f.exists() && f.isDirectory()){
                for(File item : f.listFiles()){
                    item.delete();
                }
                f.delete();
            }

            f = new File("/mnt/sdcard/示例新闻/sound/");
            if(f != null && f.exists() && f.isDirectory()){
                for(File item : f.listFiles()){
                    item.delete();
                }
                f.delete();
            }
            // The service is stopped before System.exit ends the process, so it gets a stop
            // request first.
            Intent i = new Intent(this, HomeService.class);
            stopService(i);
            System.exit(0);
        } else {
            // First press: set the flag, show a hint and schedule its reset in 3000 ms.
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the two-press exit logic and Menu does nothing. super.onKeyDown is not
        // called and false is returned for every key, so the default key handling does not run
        // here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                ToQuitTheApp();
            }
            break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each fragment that exists gets every result; HomeCenter acts on request codes 1 and 203.
        if (center != null)
            center.onActivityResult(requestCode, resultCode, data);
        if (right != null)
            right.onActivityResult(requestCode, resultCode, data);
        if (left != null)
            left.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the custom action is handled; the message and extras are read into a text
            // block.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver is registered at high priority for the custom action only, against this
        // activity's context.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
}
