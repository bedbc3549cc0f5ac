/*
 * Second guide page; the same as the first except for the image pageImage returns.
 */
package cn.torvenia.app.ui.activity.splash.view;

import cn.torvenia.app.ui.R;

/**
 * 引导页第2页
 */
public class PageTwoFragmentActivity extends PageOneFragmentActivity {

    @Override
    protected int pageImage() {
        return R.mipmap.ccwb_welcome_page_2;
    }
}
