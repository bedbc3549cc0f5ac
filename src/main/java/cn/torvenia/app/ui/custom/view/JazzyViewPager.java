/*
 * A ViewPager whose page animation is picked with setTransitionEffect: CubeOut installs a
 * transformer that turns pages about their shared edge, and Standard removes any transformer.
 */
package cn.torvenia.app.ui.custom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带翻页效果的ViewPager
 */
public class JazzyViewPager extends ViewPager {

	/** 翻页效果 */
	public enum TransitionEffect {
		Standard, CubeOut
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		// Passing null restores plain sliding, and false keeps the normal drawing order.
		setPageTransformer(false, effect == TransitionEffect.CubeOut ? new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// 立方体外侧翻转: 以相邻边为轴转动
				page.setPivotX(position < 0 ? page.getWidth() : 0);
				page.setPivotY(page.getHeight() / 2f);
				// A position of -0.5 gives -45° about the right edge. Pages more than one page
				// away are held at ±90°.
				page.setRotationY(Math.max(-1, Math.min(1, position)) * 90f);
			}
		} : null);
	}
}
