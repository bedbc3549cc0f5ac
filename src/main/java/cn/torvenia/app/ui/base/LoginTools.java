/*
 * Runs third-party login for WeChat, QQ or Weibo through the Umeng share SDK and hands the
 * returned user data, or an error message, to CwLoginCallBack. The host activity must forward
 * onActivityResult, onSaveInstanceState and onDestroy to this object so the SDK can complete the
 * exchange and release what it holds.
 */
package cn.torvenia.app.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.torvenia.app.common.util.CwLoginCallBack;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录(微信、QQ、微博) 通过友盟取得用户信息(uid, name, iconurl)交给CwLoginCallBack
 */
public class LoginTools {
    private Activity activity;
    private CwLoginCallBack cwLoginCallBack;

    public LoginTools(Activity activity, CwLoginCallBack cwLoginCallBack) {
        this.activity = activity;
        this.cwLoginCallBack = cwLoginCallBack;
    }

    public void doWXLogin() {
        // getPlatformInfo authorises the user and fetches the profile; the result arrives later on
        // umAuthListener.
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    public void doQQLogin() {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ, umAuthListener);
    }

    public void doSinaLogin() {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.SINA, umAuthListener);
    }

    /**
     * One listener serves all three platforms. It ignores the platform and action arguments, so
     * the callback cannot tell which login finished.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Passes the SDK's data map on unchanged.
            cwLoginCallBack.onSuccess(data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancellations both reach onError; only the message text tells them apart.
            cwLoginCallBack.onError("登录失败:" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            cwLoginCallBack.onError("已取消登录");
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the platform app's answer to the SDK, which then calls umAuthListener.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        UMShareAPI.get(activity).onSaveInstanceState(outState);
    }

    public void onDestroy() {
        UMShareAPI.get(activity).release();
    }
}
