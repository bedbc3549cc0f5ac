/*
 * A ProgressBar set to indeterminate in its constructor, so it spins without any progress value.
 */
package cn.torvenia.app.ui.custom.pinprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中转动的圆圈
 */
public class ProgressWheel extends ProgressBar {

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
