/*
 * Shows a two-step guide in full screen with swipe-back turned off. Only the first image is
 * visible at start. Tapping it swaps it for the second image, and tapping the second closes the
 * activity with no transition animation.
 */
package cn.torvenia.app.ui.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomBaseActivity;

import com.jude.swipbackhelper.SwipeBackHelper;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HomeGuideActivity extends CustomBaseActivity {
    @ViewInject(R.id.ccwb_guid_img_1)
    private ImageView ccwb_guid_img_1;
    @ViewInject(R.id.ccwb_guid_img_2)
    private ImageView ccwb_guid_img_2;
    private Activity homeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_guide_layout);
        // Swipe-back is disabled so that the guide can only be closed by tapping through both
        // images.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        initView();

    }

    private void initView() {
        x.view().inject(this);
        ccwb_guid_img_1.setVisibility(View.VISIBLE);
        ccwb_guid_img_2.setVisibility(View.GONE);
        ccwb_guid_img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ccwb_guid_img_1.setVisibility(View.GONE);
                ccwb_guid_img_2.setVisibility(View.VISIBLE);
            }
        });
        ccwb_guid_img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition(0, 0) right after finish removes the closing
                // animation.
                finish();
                overridePendingTransition(0,0);
            }
        });
    }

    private void showGuid() {
        LinearLayout guid_layout = (LinearLayout) homeActivity.findViewById(R.id.ccwb_home_model_function_content_layout);
    }
}
