package cn.torvenia.app.ui.custom.badgeview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 标在目标视图上的数字角标, 创建后隐藏
 */
public class BadgeView extends TextView {

	public static final int POSITION_CENTER = 5;

	private final View target;
	private int badgePosition = POSITION_CENTER;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setVisibility(GONE);
	}

	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
	}
}
