/*
 * Third guide page; the same as the first except for the image pageImage returns.
 */
package cn.torvenia.app.ui.activity.splash.view;

import cn.torvenia.app.ui.R;

/**
 * 引导页第3页
 */
public class PageThreeFragmentActivity extends PageOneFragmentActivity {

    @Override
    protected int pageImage() {
        return R.mipmap.ccwb_welcome_page_3;
    }
}
