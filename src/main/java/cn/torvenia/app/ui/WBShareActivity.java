package cn.torvenia.app.ui;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 
 * 微博分享回调的类
 */
public class WBShareActivity extends WBShareCallBackActivity {

}
