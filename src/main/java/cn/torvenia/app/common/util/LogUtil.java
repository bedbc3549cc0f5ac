/*
 * Logs at error level, turning a null message into the literal text null through string
 * concatenation.
 */
package cn.torvenia.app.common.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    private LogUtil() {

    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
