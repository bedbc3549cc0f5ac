/*
 * Fourth guide page; the same as the first except for the image pageImage returns.
 */
package cn.torvenia.app.ui.activity.splash.view;

import cn.torvenia.app.ui.R;

/**
 * 引导页第4页
 */
public class PageFourFragmentActivity extends PageOneFragmentActivity {

    @Override
    protected int pageImage() {
        return R.mipmap.ccwb_welcome_page_4;
    }
}
