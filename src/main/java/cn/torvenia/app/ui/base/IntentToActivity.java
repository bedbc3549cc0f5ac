/*
 * Builds the intent that opens a page, always in one of three web activities chosen by the saved
 * cw_browser_type preference. Both entry points share getIntent: doIntentToActivity starts the
 * page from an activity, while doIntentToPush returns the intent with a new-task flag for callers
 * that have only a Context. A news item without a URL gets one built from its cw_id.
 */
package cn.torvenia.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.ui.activity.web.CommonMSWebActivity;
import cn.torvenia.app.ui.activity.web.CommonQQX5WebActivity;
import cn.torvenia.app.ui.activity.web.CommonWebActivity;

import java.util.Map;

/**
 * 打开页面 链接、本地页面(in_type other)和新闻(in_type news + cw_id)都在网页窗口中打开
 * 网页窗口由启动时保存的cw_browser_type决定: 2 腾讯X5, 3 小冰, 其他(1) 系统WebView
 */
public class IntentToActivity {

    /** 新闻页(只有cw_id时) */
    private static final String NEWS_PAGE = "http://news.example/apppage/AppNews/detail.html?cw_id=";

    public static void doIntentToActivity(Map<String, String> map, Activity activity, String url) {
        activity.startActivity(getIntent(map, activity, url));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting from a non-activity context; setFlags
     * replaces any flags set before it.
     */
    public static Intent doIntentToPush(Map<String, String> map, Context context, String url) {
        Intent intent = getIntent(map, context, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent getIntent(Map<String, String> map, Context context, String url) {
        String in_type = value(map, "in_type");
        String cw_id = value(map, "cw_id");
        // A non-empty url argument wins; a null or empty one falls back to the map's url entry.
        if (url == null || url.length() == 0) {
            url = value(map, "url");
        }
        // in_type is never null here because value() returns "" for missing keys. Example:
        // {in_type: news, cw_id: 12} with no url gives NEWS_PAGE followed by 12, and in_type
        // becomes "url".
        if (in_type.equals("news")) {
            // 新闻按链接页面打开 带cw_id时网页窗口显示分享
            if (url.length() == 0) {
                url = NEWS_PAGE + cw_id;
            }
            in_type = "url";
        }
        // The same in_type is sent under both "in_type" and "type", and missing map entries are
        // sent as empty strings.
        Intent intent = new Intent(context, getWebActivity(context));
        intent.putExtra("url", url);
        intent.putExtra("title", value(map, "title"));
        intent.putExtra("in_type", in_type);
        intent.putExtra("type", in_type);
        intent.putExtra("cw_id", cw_id);
        return intent;
    }

    private static Class<?> getWebActivity(Context context) {
        // Comparing from the constant side lets a null preference fall through, so any value other
        // than "2" or "3" selects CommonWebActivity.
        String browser = SystemUtils.getSharedPreferences(context, "cw_browser_type");
        if ("2".equals(browser)) {
            return CommonQQX5WebActivity.class;
        } else if ("3".equals(browser)) {
            return CommonMSWebActivity.class;
        }
        return CommonWebActivity.class;
    }

    private static String value(Map<String, String> map, String key) {
        // A null map and an absent key both become "", so callers never receive null.
        if (map == null || map.get(key) == null) {
            return "";
        }
        return map.get(key);
    }
}
