/*
 * Adds nothing to the pinprogress ProgressWheel; it only lets layouts use the same spinner under
 * this package name.
 */
package cn.torvenia.app.ui.custom.progress;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 加载中的转圈(新版页面, 与旧版的相同)
 */
public class ProgressWheel extends cn.torvenia.app.ui.custom.pinprogress.ProgressWheel {

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
