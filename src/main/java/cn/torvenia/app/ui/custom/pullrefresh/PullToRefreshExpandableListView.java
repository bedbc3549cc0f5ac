/*
 * Wraps an ExpandableListView built from the same layout attributes. Because it is an AdapterView,
 * children written inside this element go to the container rather than to the list.
 */
package cn.torvenia.app.ui.custom.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新/上拉加载的ExpandableListView
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ExpandableListView(context, attrs);
	}
}
