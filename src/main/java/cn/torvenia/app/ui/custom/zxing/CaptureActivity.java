/*
 * Overrides only what happens to a scan result. The decoded text goes to ZxingActivity as the
 * extra "zxing_url", and the scanner screen closes.
 */
package cn.torvenia.app.ui.custom.zxing;

import android.content.Intent;

import cn.torvenia.app.ui.activity.ZxingActivity;

/**
 * 旧版二维码扫描(左侧菜单): 扫描同新版, 扫到的内容交给 ZxingActivity 显示, 由用户决定是否访问
 */
public class CaptureActivity extends cn.torvenia.app.ui.activity.qrcode.CaptureActivity {

    @Override
    protected void handleResult(String code) {
        Intent intent = new Intent(this, ZxingActivity.class);
        intent.putExtra("zxing_url", code);
        startActivity(intent);
        finish();
    }
}
