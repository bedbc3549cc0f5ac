/*
 * Stand-in for IPicker (com.liuguangqiang.ipicker, not served by any registry): open starts
 * IPickerActivity, which lets the user pick pictures with the system picker and hands their
 * file paths to the listener. Cropping is not offered.
 */
package com.liuguangqiang.ipicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IPicker {

    static int limit = 1;
    static OnSelectedListener onSelectedListener;

    public static void setLimit(int limit) {
        IPicker.limit = limit;
    }

    public static void setCropEnable(boolean enable) {
    }

    public static void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, IPickerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public interface OnSelectedListener {
        void onSelected(List<String> paths);
    }
}
