/*
 * Stand-in for UMImage (Umeng share SDK, com.umeng.socialize, not served by any registry): a
 * picture to share, given by its URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
