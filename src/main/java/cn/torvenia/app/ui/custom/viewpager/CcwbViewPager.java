/*
 * A plain ViewPager subclass that adds nothing; its only constructor is the layout-inflation one,
 * so it comes from XML.
 */
package cn.torvenia.app.ui.custom.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 列表中的横向ViewPager(焦点图/频道页), 行为同ViewPager
 */
public class CcwbViewPager extends ViewPager {
    public CcwbViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
