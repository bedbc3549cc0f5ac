/*
 * Runs a payment from the request carried in the launching intent and closes itself when a
 * payment-result broadcast arrives. onCreate registers the result receiver before initView starts
 * the payment, so a result sent while the payment is in progress can already be received, and
 * onDestroy unregisters it. initView reads the pay type and the JSON pay info from the intent,
 * parses the info into PayWXEntity and hands the raw string to PayTools when the type is "WX".
 */
package cn.torvenia.app.ui.activity.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.torvenia.app.common.entity.PayWXEntity;
import cn.torvenia.app.common.util.CwPayCallBack;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomBaseActivity;
import cn.torvenia.app.ui.base.PayTools;

import com.elvishew.xlog.XLog;
import com.jude.swipbackhelper.SwipeBackHelper;

import org.xutils.x;

public class CcwbPayActivity extends CustomBaseActivity {


    /**
     * Kept as a field because onDestroy must pass this same instance to unregisterReceiver.
     */
    private PayResultReceiver payResultReceiver; //支付回调广播

    private ProgressDialog progressDialog;

    private PayWXEntity payWXEntity;

    private PayTools payTools;

    /**
     * These defaults are replaced in initView by the intent extras "cw_pay_type" and
     * "cw_pay_info".
     */
    private String cw_pay_type = "WX";
    private String cw_pay_info = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_show_pay);
        overridePendingTransition(0, 0);//关闭Activity切换动画
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        payResultIF();//支付回调广播
        initView();
    }

    private void initView() {
        x.view().inject(this);//加载注解
        cw_pay_type = getIntent().getStringExtra("cw_pay_type");
        cw_pay_info = getIntent().getStringExtra("cw_pay_info");
        // The same JSON string is also passed unparsed to payForWX below.
        payWXEntity = JSONHelper.getObject(cw_pay_info, PayWXEntity.class);

        // Field initializers run when the activity is constructed, before onCreate, so
        // cwPayCallBack is already assigned here.
        payTools = new PayTools(this,cwPayCallBack);

        // Only the exact value "WX" starts a payment; with any other type the screen stays open
        // until a result broadcast finishes it.
        if (cw_pay_type.equals("WX")) {//微信支付

            payTools.payForWX(cw_pay_info);//微信支付
        }

    }


    private CwPayCallBack cwPayCallBack = new CwPayCallBack() {//支付回调

        @Override
        public void onSuccess(String msg) {
        }

        @Override
        public void onError(String msg) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取信息，请稍候");
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver is unregistered before the base
        // class tears the activity down.
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }


    private void payResultIF() {

        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.torvenia.app.ui.payresult");
        // The permission argument limits delivery to senders that hold it, and the null handler
        // makes onReceive run on the main thread.
        registerReceiver(payResultReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
    }

    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.e("ServiceAction" + CcwbPayActivity.class.getName(), intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.payresult")) {
                String restul = intent.getStringExtra("cw_pay_result");
                XLog.e("restul:" + restul);
                // The result string is only logged; both "true" and any other value close the
                // activity.
                if (restul.equals("true")) {
                    finish();
                } else {
                    finish();
                }
            }
        }
    }
}
