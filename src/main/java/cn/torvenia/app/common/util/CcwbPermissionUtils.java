/*
 * Checks and requests Android runtime permissions for one activity, showing an explanation dialog
 * that cannot be dismissed before the system prompt appears. Three parallel pieces share one
 * index: the CODE_* constants, requestPermissions and PERMISSION_NAME, so index i means the same
 * permission in each. The flow is checkPermission to test one index, then one of the two show
 * methods to explain and request. The host activity then forwards its own
 * onRequestPermissionsResult here, and that method turns the grant results into a broadcast. Both
 * show methods store their dialog in the shared permission_alert_dialog field, which the button
 * listeners read when clicked.
 */
package cn.torvenia.app.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import cn.torvenia.app.ui.R;

/**
 * Handles runtime permission checks and the explanation dialog for one activity. Outcomes go out
 * as broadcasts with action cn.torvenia.app.ui.permission and a "permission" extra of "true", "false"
 * or "exit".
 */
public class CcwbPermissionUtils {
    private final String TAG = CcwbPermissionUtils.class.getSimpleName();
    //动态申请权限
    public final int CODE_RECORD_AUDIO = 0;
    /**
     * Each CODE_* value below 100 is an index into requestPermissions and PERMISSION_NAME; for
     * example CODE_CAMERA, 2, picks the camera permission and its description.
     */
    public final int CODE_READ_PHONE_STATE = 1;
    public final int CODE_CAMERA = 2;
    public final int CODE_ACCESS_FINE_LOCATION = 3;
    public final int CODE_ACCESS_COARSE_LOCATION = 4;
    public final int CODE_READ_EXTERNAL_STORAGE = 5;
    public final int CODE_WRITE_EXTERNAL_STORAGE = 6;
    /**
     * Request code passed to every requestPermissions call made here; onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    public final int CODE_MULTI_PERMISSION = 100;
    public final String PERMISSION_RECORD_AUDIO = android.Manifest.permission.RECORD_AUDIO;
    public final String PERMISSION_GET_ACCOUNTS = android.Manifest.permission.GET_ACCOUNTS;
    public final String PERMISSION_READ_PHONE_STATE = android.Manifest.permission.READ_PHONE_STATE;
    public final String PERMISSION_CALL_PHONE = android.Manifest.permission.CALL_PHONE;
    public final String PERMISSION_CAMERA = android.Manifest.permission.CAMERA;
    public final String PERMISSION_ACCESS_FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;
    public final String PERMISSION_ACCESS_COARSE_LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION;
    public final String PERMISSION_READ_EXTERNAL_STORAGE = android.Manifest.permission.READ_EXTERNAL_STORAGE;
    public final String PERMISSION_WRITE_EXTERNAL_STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Seven permissions in CODE_* order; the multi dialog requests all of them in one call.
     */
    private final String[] requestPermissions = new String[]{PERMISSION_RECORD_AUDIO, PERMISSION_READ_PHONE_STATE, PERMISSION_CAMERA, PERMISSION_ACCESS_FINE_LOCATION, PERMISSION_ACCESS_COARSE_LOCATION, PERMISSION_READ_EXTERNAL_STORAGE, PERMISSION_WRITE_EXTERNAL_STORAGE};
    /**
     * Text shown for the entry of requestPermissions at the same index. The two location entries
     * share one text and the two storage entries share another, so the multi dialog lists each of
     * those twice.
     */
    private final String[] PERMISSION_NAME = new String[]{"设备录音,用于用户爆料功能", "设备信息,用于绑定应用信息和新闻订阅", "相机,用于二维码扫描和AR体验功能", "设备定位,用于本地新闻推荐功能", "设备定位,用于本地新闻推荐功能", "存储空间,用户存储数据缓存和程序更新", "存储空间,用户存储数据缓存和程序更新"};

    private Activity activity;

    /**
     * AlertDialog.Builder实例 安全权限通知视图
     */
    private AlertDialog.Builder permission_alert_view;
    /**
     * INFO提示窗口视图
     */
    private AlertDialog permission_alert_dialog;

    public CcwbPermissionUtils(Activity ac) {
        this.activity = ac;
    }


    /**
     * 检查权限
     *
     * @param permission 权限
     * @return ture 已经同意
     */
    public boolean checkPermission(int permission) {
        boolean b = false;
        // Before API 23 permissions are granted at install time, so the method reports true
        // without asking the system. On API 23 and later, an index outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否已授予该权限
            if (activity.checkSelfPermission(requestPermissions[permission]) == PackageManager.PERMISSION_GRANTED) {
                b = true;
            }
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 显示安全权限通知视图，指定权限申请
     */
    public void showPermissionView(final String[] permission, Integer[] info) {
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_show_permission, null);
        TextView ccwb_permission_ok = (TextView) view.findViewById(R.id.ccwb_permission_ok);
        TextView ccwb_permission_canel = (TextView) view.findViewById(R.id.ccwb_permission_canel);
        TextView ccwb_permission_info_tv = (TextView) view.findViewById(R.id.ccwb_permission_info_tv);
        String tip = "";
        // Each entry of info is an index into PERMISSION_NAME, not into permission, so the caller
        // must keep the two arrays matched. For info {2, 5} the text is the camera line and then
        // the storage line, each followed by a newline.
        for (Integer index : info) {
            tip += PERMISSION_NAME[index] + "\n";
        }
        ccwb_permission_info_tv.setText(tip);
        ccwb_permission_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 the OK button only closes the dialog and nothing is broadcast,
                // because checkPermission already reports every permission as granted there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //申请传入的权限
                    activity.requestPermissions(permission, CODE_MULTI_PERMISSION);
                }
                permission_alert_dialog.cancel();
            }
        });
        // Declining closes the dialog and broadcasts "exit" without requesting anything.
        ccwb_permission_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission_alert_dialog.cancel();
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.permission");
                intent.putExtra("permission", "exit");
                activity.sendBroadcast(intent);
            }
        });
        permission_alert_view = new AlertDialog.Builder(activity);
        permission_alert_view.setView(view);
        // The back key and outside taps cannot close the dialog, so the user can leave it only
        // through one of the two buttons.
        permission_alert_view.setCancelable(false);

        // The field is set before show so that the button listeners, which read it at click time,
        // cancel this dialog.
        permission_alert_dialog = permission_alert_view.create();
        permission_alert_dialog.show();
    }

    /**
     * 显示安全权限通知视图，多权限申请
     */
    public void showPermissionViewMulti() {
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_show_permission, null);
        TextView ccwb_permission_ok = (TextView) view.findViewById(R.id.ccwb_permission_ok);
        TextView ccwb_permission_canel = (TextView) view.findViewById(R.id.ccwb_permission_canel);
        TextView ccwb_permission_info_tv = (TextView) view.findViewById(R.id.ccwb_permission_info_tv);
        String tip = "";
        // Lists all seven descriptions, duplicates included, to match the full requestPermissions
        // array requested below.
        for (String index : PERMISSION_NAME) {
            tip += index + "\n";
        }
        ccwb_permission_info_tv.setText(tip);
        ccwb_permission_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //申请全部权限
                    activity.requestPermissions(requestPermissions, CODE_MULTI_PERMISSION);
                }
                permission_alert_dialog.cancel();
            }
        });
        ccwb_permission_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission_alert_dialog.cancel();
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.permission");
                intent.putExtra("permission", "exit");
                activity.sendBroadcast(intent);
            }
        });
        permission_alert_view = new AlertDialog.Builder(activity);
        permission_alert_view.setView(view);
        permission_alert_view.setCancelable(false);

        permission_alert_dialog = permission_alert_view.create();
        permission_alert_dialog.show();
    }

    /**
     * 权限申请回调
     *
     * @param requestCode  CODE
     * @param permissions  permission
     * @param grantResults 权限代码
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which Android delivers when a request is interrupted, produces no
        // broadcast.
        if (grantResults.length > 0) {
            if (requestCode == CODE_MULTI_PERMISSION) {
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.permission");
                // Counts granted entries; the outcome is "true" only when the count equals the
                // number of results. Example: three results with two granted gives 2 != 3, so
                // "false" is sent.
                int tag_Permission = 0;
                for (int s : grantResults) {
                    if (s == PackageManager.PERMISSION_GRANTED) {
                        tag_Permission++;
                    }
                }
                if (tag_Permission != grantResults.length) {
                    intent.putExtra("permission", "false");
                    // Carries every requested permission, granted or not, so a receiver has to
                    // check each one again to learn which were denied.
                    intent.putExtra("permission_tag", permissions);
                } else {
                    intent.putExtra("permission", "true");
                }
                activity.sendBroadcast(intent);
            }
        }
    }
}
