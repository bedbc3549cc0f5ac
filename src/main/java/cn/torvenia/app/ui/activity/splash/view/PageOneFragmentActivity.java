/*
 * Guide page fragment that inflates a shared layout and fills its image from pageImage. Subclasses
 * override only that method, and the fifth page also adds a go button on top of this view.
 */
package cn.torvenia.app.ui.activity.splash.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.viewpager.CcwbWelcomeFragment;

/**
 * 引导页第1页(其余各页换一张图)
 */
public class PageOneFragmentActivity extends CcwbWelcomeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager attaches the returned view itself.
        View view = inflater.inflate(R.layout.ccwb_welcome_page, container, false);
        ((ImageView) view.findViewById(R.id.ccwb_welcome_page_img)).setImageResource(pageImage());
        return view;
    }

    /** 本页的图 */
    protected int pageImage() {
        return R.mipmap.ccwb_welcome_page_1;
    }
}
