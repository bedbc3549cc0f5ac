package cn.torvenia.app.ui.custom.viewpager;

import android.support.v4.view.ViewPager;

/**
 * 跟随ViewPager显示当前页的指示器
 */
public interface PageIndicator {

    /** 绑定ViewPager */
    void setViewPager(ViewPager view);

    /** 页面切换时另外通知的监听器 */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
