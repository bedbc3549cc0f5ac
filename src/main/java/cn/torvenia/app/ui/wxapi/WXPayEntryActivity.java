/*
 * Opened by the WeChat SDK when a payment finishes. onCreate passes the launching Intent to the
 * SDK, which calls back onResp with the outcome. If the SDK does not handle the Intent, the screen
 * closes at once.
 */
package cn.torvenia.app.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调(微信SDK打开的页面) 发送广播cn.torvenia.app.ui.payresult(cw_pay_result true/false, url)
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appid只在订单里 处理回答不需要
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent();
        intent.setAction("cn.torvenia.app.ui.payresult");
        // Only ERR_OK counts as success; cancel and every error send "false". The value is a
        // string, not a boolean extra.
        intent.putExtra("cw_pay_result", resp.errCode == BaseResp.ErrCode.ERR_OK ? "true" : "false");
        // Only payment responses carry extData; any other response sends an empty url.
        intent.putExtra("url", resp instanceof PayResp ? ((PayResp) resp).extData : "");
        sendBroadcast(intent);
        finish();
    }
}
