/*
 * A ViewPager that treats an IllegalArgumentException from the standard intercept check as "do not
 * intercept".
 */
package cn.torvenia.app.ui.custom.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放可缩放图片的ViewPager: 多点触摸时内部视图可能让拦截判断抛出异常, 此时不拦截
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event stays with the child view; later events are checked again as usual.
            return false;
        }
    }
}
