/*
 * Shows an ad page: the url extra is passed through XutilsManage.getCommonURL and loaded in a
 * WebView, and a close view finishes the activity.
 */
package cn.torvenia.app.ui.activity.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 应用广告页 (IndexView打开应用时展示，参数url、cw_appid)
 */
public class CcwbAdActivity extends CustomActivity {
    @ViewInject(R.id.ccwb_ad_web_view)
    private WebView ccwb_ad_web_view;
    @ViewInject(R.id.ccwb_ad_close_tv)
    private TextView ccwb_ad_close_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_ad_layout);
        x.view().inject(this);
        ccwb_ad_close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing links to an external browser.
        ccwb_ad_web_view.setWebViewClient(new WebViewClient());
        ccwb_ad_web_view.loadUrl(XutilsManage.getCommonURL(this, getIntent().getStringExtra("url")));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its resources are freed together
        // with the activity.
        ccwb_ad_web_view.destroy();
        super.onDestroy();
    }
}
