/*
 * Shows one test button that, when tapped, posts a request built by XutilsManage to a fixed test
 * endpoint. The response is only logged; on failure the error is logged and an error snackbar is
 * shown on this activity.
 */
package cn.torvenia.app.ui.activity.web;

import android.os.Bundle;
import android.widget.Button;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

import com.elvishew.xlog.XLog;

import de.mateware.snacky.Snacky;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonTestActivity extends CustomActivity {

    @ViewInject(R.id.ccwb_test_btn)
    private Button ccwb_test_btn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because the injection there looks up
        // ccwb_test_btn in the content view; called earlier, it would find no button to attach the
        // listener to.
        setContentView(R.layout.ccwb_test);
        initView();
    }

    private void initView() {
        x.view().inject(this);
        ccwb_test_btn.setOnClickListener(v -> {
            TestData();
        });
    }

    /**
     * 测试数据
     */
    private void TestData() {
        RequestParams params = XutilsManage.configRequestParams("http://api.newsportal.example/NewInterfaces/test/test.html", null, this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cw_user_id", SystemUtils.getSharedPreferences(this, "ccwb_v5_userid"));
            jsonObject.put("cw_version", SystemUtils.getSharedPreferences(this, "appversion"));
            jsonObject.put("cw_device", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        XLog.e(params);
        // Only onError and onSuccess act: the first logs and shows a snackbar, the second logs the
        // raw body, and cancellation or completion do nothing.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.toString());
                Snacky.builder()
                        .setActivty(CommonTestActivity.this)
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();
            }

            @Override
            public void onSuccess(String result) {
                XLog.e(result);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
