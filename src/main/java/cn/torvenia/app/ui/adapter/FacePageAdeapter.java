package cn.torvenia.app.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.torvenia.app.ui.custom.view.JazzyViewPager;

import java.util.List;

/**
 * 表情页(每页一个GridView)
 */
public class FacePageAdeapter extends PagerAdapter {

	private final List<View> views;

	public FacePageAdeapter(List<View> views, JazzyViewPager pager) {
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
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
