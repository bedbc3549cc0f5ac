/*
 * Pager of emoji grid views; all paging comes unchanged from ViewPagerAdapter, whose constructor
 * receives only the view list.
 */
package cn.torvenia.app.ui.adapter;

import android.view.View;

import cn.torvenia.app.ui.custom.view.JazzyViewPager;

import java.util.List;

/**
 * 表情页(每页一个GridView)
 */
public class FacePageAdeapter extends ViewPagerAdapter {

	public FacePageAdeapter(List<View> views, JazzyViewPager pager) {
		super(views);
	}
}
