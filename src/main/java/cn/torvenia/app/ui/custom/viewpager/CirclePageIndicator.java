/*
 * Draws one dot per adapter page, centred in the view. It registers itself as a page-change
 * listener on the bound ViewPager and repaints when a page is selected. Every pager callback is
 * passed on to the optional listener given through setOnPageChangeListener. currentPage is the
 * only state taken from the pager; it is set on binding and on selection and read in onDraw.
 */
package cn.torvenia.app.ui.custom.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页面指示器: 每页一个圆点, 当前页实心; 不占用ViewPager自己的页面监听器
 */
public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 3 dp in pixels, for example 6 px at density 2. Dot centres are spaced four
        // radii apart in onDraw.
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Unregistering from the previously bound pager stops it from moving the dots after a
            // rebind.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // view must not be null, because it is used right away.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter there is nothing to count, so nothing is drawn.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = radius * 4;
        // This is the centre of the first dot. For 3 pages, radius 6 and width 200: step 24, x =
        // (200 - 48) / 2 = 76, so dots sit at 76, 100 and 124. With 0 pages the loop draws
        // nothing.
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The current page is a filled white dot, and the others are light-grey outlines.
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == currentPage ? Color.WHITE : Color.LTGRAY);
            canvas.drawCircle(x + step * i, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A change in the adapter's count shows only at the next redraw, such as this one.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
