/*
 * Stand-in for XILandingPageView (XiaoIce landing-page SDK, not served by any registry): the
 * web view of the landing page; the app uses it as a plain WebView.
 */
package com.microsoft.xiaoicesdk.landingpage.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XILandingPageView extends WebView {

    public XILandingPageView(Context context) {
        super(context);
    }

    public XILandingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
