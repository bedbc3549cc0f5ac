/*
 * A TextView badge that is created hidden (GONE), so it takes no layout space until shown.
 */
package cn.torvenia.app.ui.custom.badgeview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 标在目标视图上的数字角标, 创建后隐藏
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setVisibility(GONE);
	}

	/** 角标不显示, 位置不用记下 */
	public void setBadgePosition(int layoutPosition) {
	}
}
