/*
 * Receives JPush broadcasts and turns custom messages into local notifications through a two-step
 * chain. onReceive dispatches on the intent action: a registration id is posted to the server by
 * addPushID, and a custom message goes to notic, which parses it into pushEntity and calls
 * getData. getData posts the entity's cw_id and cw_type and stores the reply in pushDetailEntity;
 * when the reply's success field is "true" it calls showNotic. showNotic reads both fields, so it
 * must run only after both are set. The other actions are only logged.
 */
package cn.torvenia.app.ui.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import br.com.goncalves.pugnotification.interfaces.PendingIntentNotification;
import br.com.goncalves.pugnotification.notification.Load;
import br.com.goncalves.pugnotification.notification.PugNotification;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.PushDetailEntity;
import cn.torvenia.app.common.entity.PushEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.ar.ARShowActivity;
import cn.torvenia.app.ui.activity.news.SearchActivity;
import cn.torvenia.app.ui.activity.qrcode.CaptureActivity;
import cn.torvenia.app.ui.activity.splash.SplashActivity;
import cn.torvenia.app.ui.activity.user.UserActivity;
import cn.torvenia.app.ui.base.IntentToActivity;
import cn.jpush.android.api.JPushInterface;

import com.elvishew.xlog.XLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {

    /**
     * Set by notic from the custom message; showNotic takes the notification title and summary
     * from it.
     */
    private PushEntity pushEntity;

    /**
     * Set in getData's success callback from the server reply; showNotic's click intent reads its
     * url and function.
     */
    private PushDetailEntity pushDetailEntity;

    private static final String TAG = "JPush";

    /**
     * printBundle runs before any branch is chosen, so every action is expected to arrive with
     * extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        XLog.e("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        // The registration id is passed unchanged to addPushID, which uploads it together with the
        // stored user and device details.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            XLog.e("[MyReceiver] 接收Registration Id : " + regId);
            //send the Registration Id to your server...
            addPushID(context, regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            XLog.e("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // EXTRA_MESSAGE holds the custom message body; notic expects it to be JSON matching
            // PushEntity.
            notic(context, bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            XLog.e("[MyReceiver] 接收到推送下来的通知");
            // The received and opened notification broadcasts are only logged; a local
            // notification is built only through the custom message branch.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            XLog.e("[MyReceiver] 用户点击打开了通知");

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            XLog.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            XLog.e("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            // Any other action is logged by name and otherwise ignored.
            XLog.e("[MyReceiver] Unhandled intent - " + intent.getAction());
        }


    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Writes one "key:…, value:…" line per extra. The notification id is read as an int and
        // the connection flag as a boolean because neither is a string. An empty bundle gives an
        // empty string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                // Bundle.getString returns null for a value of another type, so such extras print
                // as value:null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Parses the message into pushEntity, then starts the detail request. A parse failure, or any
     * exception thrown before the request is sent, is printed and swallowed, so no notification
     * appears.
     */
    private void notic(Context c, String json) {
        try {

            pushEntity = JSONHelper.getObject(json, PushEntity.class);

            getData(c, pushEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * json is the full detail reply. It is used only as the push_msg extra when
     * SystemConfig.isEnter is false; the notification text comes from pushEntity.
     */
    private void showNotic(Context context, String json) {

        try {

            Load load = PugNotification.with(context).load();

            load.click(new PendingIntentNotification() {
                @Override
                public PendingIntent onSettingPendingIntent() {

                    Intent intent = null;

                    try {
                        // When isEnter is set, the detail's url or function opens a screen
                        // directly. When it is clear, the app starts from SplashActivity with the
                        // reply attached.
                        if (SystemConfig.isEnter) {
                            // url takes priority: a non-empty url opens the push news page with
                            // the fixed title, and function is consulted only when url is empty.
                            if (pushDetailEntity.getUrl().length() != 0) {
                                Map<String, String> map = new HashMap<>();
                                map.put("title", "推送新闻");
                                intent = IntentToActivity.doIntentToPush(map, context, pushDetailEntity.getUrl());
                            } else if (pushDetailEntity.getFunction().length() != 0) {

                                // Function names are matched exactly and case-sensitively: user,
                                // qrcode, ar and search map to UserActivity, CaptureActivity,
                                // ARShowActivity and SearchActivity.
                                if ("user".equals(pushDetailEntity.getFunction())) {
                                    intent = new Intent(context, UserActivity.class);
                                } else if ("qrcode".equals(pushDetailEntity.getFunction())) {
                                    intent = new Intent(context, CaptureActivity.class);
                                } else if ("ar".equals(pushDetailEntity.getFunction())) {
                                    intent = new Intent(context, ARShowActivity.class);
                                } else if ("search".equals(pushDetailEntity.getFunction())) {
                                    intent = new Intent(context, SearchActivity.class);
                                }
                            }
                        } else {
                            intent = new Intent(context, SplashActivity.class);
                            // NEW_TASK is required to start an activity from a receiver context,
                            // which has no task of its own. CLEAR_TOP drops any activities above
                            // an existing SplashActivity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The raw reply string travels as the extra, not the parsed
                            // pushDetailEntity.
                            intent.putExtra("push_msg", json);

                        }
                    } catch (Exception e) {
                        // A failure while choosing, for example a missing url field, is printed,
                        // and intent stays null.
                        e.printStackTrace();
                    }

                    // The request code is seconds plus milliseconds, from 0 to 1058; at 12 s 345
                    // ms it is 357. With flags 0, a matching earlier PendingIntent is returned
                    // with its old extras, so differing codes keep notifications apart. A detail
                    // without a target the app knows gives a notification that opens nothing.
                    return intent == null ? null : PendingIntent.getActivity(context,
                            Calendar.getInstance().get(Calendar.SECOND) + Calendar.getInstance().get(Calendar.MILLISECOND),
                            intent, 0);

                }
            });

            // autoCancel removes the notification when it is tapped.
            load.smallIcon(R.mipmap.ic_launcher)
                    .autoCancel(true)
                    .largeIcon(R.mipmap.ic_launcher)
                    .title(pushEntity.getTitle())
                    .message(pushEntity.getSummary())
                    .simple()
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the JPush registration id with user, device and version details. The reply is only
     * logged, so a failed upload is not retried here.
     */
    public void addPushID(Context context, String pushid) {
        String getUrl;

        getUrl = "https://api.example/api/AppApi/setPushTag.html";

        RequestParams requestParams = new RequestParams(getUrl);
        // The bearer token is read from shared preferences under ccwb_v5_appToken; getData sends
        // the same header.
        requestParams.addHeader("Authorization", "Bearer " + SystemUtils.getSharedPreferences(context, "ccwb_v5_appToken"));

        requestParams.addBodyParameter("cw_registration", pushid);
        requestParams.addBodyParameter("cw_user_id", SystemUtils.getSharedPreferences(context, "ccwb_v5_userid"));
        requestParams.addBodyParameter("cw_machine_id", SystemUtils.getSharedPreferences(context, "deviceid"));
        requestParams.addBodyParameter("cw_version", SystemUtils.getSharedPreferences(context, "appversion"));
        requestParams.addBodyParameter("cw_device", "android");
        requestParams.addBodyParameter("cw_hotfix_version_code", SystemUtils.getSharedPreferences(context, "appversion"));
        requestParams.addBodyParameter("cw_plugin_version_code", SystemUtils.getSharedPreferences(context, "appversion"));

        requestParams.addBodyParameter("cw_device_brand", Build.BRAND);
        requestParams.addBodyParameter("cw_device_name", Build.MODEL);


        XLog.e(requestParams.toString());

        // The post runs asynchronously, and onReceive does not wait for it.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.e(result);
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Requests the detail for pushEntity's cw_id and cw_type, sending the same device fields as
     * addPushID. context is final because the success callback passes it to showNotic.
     */
    public void getData(final Context context, PushEntity pushEntity) {
        String getUrl;

        getUrl = "https://api.example/api/AppApi/getPushInfo.html";

        RequestParams requestParams = new RequestParams(getUrl);
        requestParams.addHeader("Authorization", "Bearer " + SystemUtils.getSharedPreferences(context, "ccwb_v5_appToken"));

        requestParams.addBodyParameter("cw_user_id", SystemUtils.getSharedPreferences(context, "ccwb_v5_userid"));
        requestParams.addBodyParameter("cw_machine_id", SystemUtils.getSharedPreferences(context, "deviceid"));
        requestParams.addBodyParameter("cw_version", SystemUtils.getSharedPreferences(context, "appversion"));
        requestParams.addBodyParameter("cw_device", "android");
        requestParams.addBodyParameter("cw_hotfix_version_code", SystemUtils.getSharedPreferences(context, "appversion"));
        requestParams.addBodyParameter("cw_plugin_version_code", SystemUtils.getSharedPreferences(context, "appversion"));

        requestParams.addBodyParameter("cw_device_brand", Build.BRAND);
        requestParams.addBodyParameter("cw_device_name", Build.MODEL);

        requestParams.addBodyParameter("cw_id", pushEntity.getCw_id());
        requestParams.addBodyParameter("cw_type", pushEntity.getCw_type());

        XLog.e(requestParams.toString());

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.e(result);

                // The reply overwrites pushDetailEntity before the success check, so even a failed
                // reply replaces the previous detail.
                pushDetailEntity = JSONHelper.getObject(result, PushDetailEntity.class);

                // The comparison is exact: only a success value of "true" shows a notification,
                // and "True" or "1" is ignored.
                if (pushDetailEntity.getSuccess().equals("true"))
                    showNotic(context, result);

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and server errors are only logged, and no notification is shown for that
                // message.
                XLog.e(ex.toString());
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
