/*
 * Stand-in for UMShareAPI (Umeng share/sign-in SDK, com.umeng.socialize, not served by any
 * registry): a sign-in service with no provider apps. getPlatformInfo signs in at once and
 * answers on the main thread with a user from system properties umeng.uid (default
 * "local-" + platform), umeng.name (default "local user") and umeng.iconurl (default "").
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> data = new HashMap<>();
        data.put("uid", System.getProperty("umeng.uid", "local-" + platform.name().toLowerCase()));
        data.put("name", System.getProperty("umeng.name", "local user"));
        data.put("iconurl", System.getProperty("umeng.iconurl", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 0, data);
            }
        });
    }

    /** Sign-in and share answer without a provider screen, so no result is pending. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
