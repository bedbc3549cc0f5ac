/*
 * Stand-in for WBShareCallBackActivity (Umeng share SDK, com.umeng.socialize, not served by any
 * registry): the screen the Weibo app returns a share to. No Weibo app is present, so it closes
 * at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
