/*
 * Stand-in for DeviceConfig (Umeng share SDK, com.umeng.socialize, not served by any registry):
 * the application context the SDK keeps, set by UMShareAPI.get.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {

    public static Context context;
}
