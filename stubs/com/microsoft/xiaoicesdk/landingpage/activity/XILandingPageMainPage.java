/*
 * Stand-in for XILandingPageMainPage (XiaoIce landing-page SDK, not served by any registry): a
 * screen that loads the URL of extra "xilandingpage_mainpage_currentURL" in a landing-page view.
 */
package com.microsoft.xiaoicesdk.landingpage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.microsoft.xiaoicesdk.landingpage.views.XILandingPageView;

public class XILandingPageMainPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XILandingPageView view = new XILandingPageView(this);
        view.setWebViewClient(new WebViewClient());
        view.getSettings().setJavaScriptEnabled(true);
        setContentView(view);
        String url = getIntent().getStringExtra("xilandingpage_mainpage_currentURL");
        if (url != null) {
            view.loadUrl(url);
        }
    }
}
