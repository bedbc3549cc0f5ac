/*
 * Identical to the viewpager package's dot indicator; this subclass only lets layouts use it under
 * this package name.
 */
package cn.torvenia.app.ui.custom.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 表情页的圆点指示器(与图片页的相同)
 */
public class CirclePageIndicator extends cn.torvenia.app.ui.custom.viewpager.CirclePageIndicator {

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
