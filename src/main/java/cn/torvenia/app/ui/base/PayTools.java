/*
 * Starts a WeChat payment from an order JSON string and reports only the case where the request
 * could not be sent. That failure is reported twice: through CwPayCallBack.onError and through a
 * payresult broadcast carrying cw_pay_result "false" and the order's url. Once the request is
 * sent, the method returns and reports nothing itself.
 */
package cn.torvenia.app.ui.base;

import android.app.Activity;
import android.content.Intent;

import cn.torvenia.app.common.util.CwPayCallBack;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付 订单json(appid, partnerid, prepayid, package, noncestr, timestamp, sign, 支付后打开的url)
 * 请求发不出去时交给CwPayCallBack并发送广播cn.torvenia.app.ui.payresult(cw_pay_result false, url),
 * 发出后由微信的回答(WXPayEntryActivity)发送结果
 */
public class PayTools {
    private Activity activity;
    private CwPayCallBack cwPayCallBack;

    public PayTools(Activity activity, CwPayCallBack cwPayCallBack) {
        this.activity = activity;
        this.cwPayCallBack = cwPayCallBack;
    }

    public void payForWX(String json) {
        // Declared outside the try so the failure broadcast still carries the url if a later step
        // throws.
        String url = "";
        boolean sent = false;
        try {
            JSONObject order = new JSONObject(json);
            // optString returns "" for an absent key, so a missing field does not throw here.
            url = order.optString("url");
            PayReq req = new PayReq();
            req.appId = order.optString("appid");
            req.partnerId = order.optString("partnerid");
            req.prepayId = order.optString("prepayid");
            req.packageValue = order.optString("package");
            req.nonceStr = order.optString("noncestr");
            req.timeStamp = order.optString("timestamp");
            req.sign = order.optString("sign");
            // The url travels with the request in its extData.
            req.extData = url;
            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
            // A false return or any exception above both leave sent false, which leads to the
            // failure path.
            sent = api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sent) {
            return;
        }
        cwPayCallBack.onError("支付未完成");
        Intent intent = new Intent();
        intent.setAction("cn.torvenia.app.ui.payresult");
        // The result is sent as the string "false", not as a boolean extra.
        intent.putExtra("cw_pay_result", "false");
        intent.putExtra("url", url);
        activity.sendBroadcast(intent);
    }
}
