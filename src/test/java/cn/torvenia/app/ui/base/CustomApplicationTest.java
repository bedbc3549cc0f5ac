package cn.torvenia.app.ui.base;

import android.app.Activity;

import com.elvishew.xlog.XLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.BaseEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shared base that every screen stands on. */
@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    @Test
    public void applicationSetsUpXutilsAndXlog() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        assertTrue(x.app() instanceof CustomApplication);
        XLog.e("logging works once XLog.init ran");
    }

    @Test
    public void unsetPreferenceReadsEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("", SystemUtils.getSharedPreferences(activity, "ccwb_v5_userid"));
        SystemUtils.setSharedPreferences(activity, "ccwb_v5_userid", "42");
        assertEquals("42", SystemUtils.getSharedPreferences(activity, "ccwb_v5_userid"));
    }

    @Test
    public void requestParamsCarryCommonFieldsAndToken() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SystemUtils.setSharedPreferences(activity, "ccwb_v5_appToken", "tok");
        SystemUtils.setSharedPreferences(activity, "ccwb_v5_userid", "7");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cw_page", 2);
        RequestParams rpm = XutilsManage.configRequestParams("http://api.example/x.html", params, activity);
        assertEquals("Bearer tok", rpm.getHeaders().get(0).getValueStrOrNull());
        String body = rpm.getBodyParams().toString();
        assertTrue(body, body.contains("cw_page") && body.contains("cw_user_id") && body.contains("cw_device"));
    }

    @Test
    public void jsonHelperMapsResponseOntoEntity() {
        BaseEntity entity = JSONHelper.getObject("{\"success\":\"true\",\"msg\":\"ok\"}", BaseEntity.class);
        assertEquals("ok", entity.getMsg());
        assertNull(JSONHelper.getObject("", BaseEntity.class));
    }
}
