/*
 * Pager adapter over a fixed list of pre-built views. Each page object is the view itself, added
 * to the container on instantiate and removed on destroy, so the same instances come back when
 * pages return.
 */
package cn.torvenia.app.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页栏目分页: 每页是一个已建好的栏目列表视图
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// destroyItem removes the view from the container first, so it has no parent when it is
		// added back here.
		container.addView(views.get(position));
		return views.get(position);
	}
}
