/*
 * Shows a static AR screen whose back view, bound by xUtils injection, finishes the activity.
 */
package cn.torvenia.app.ui.activity.ar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * AR展示界面 (首页推送、通知栏、scheme打开，无参数)
 */
public class ARShowActivity extends CustomActivity {
    @ViewInject(R.id.ccwb_ar_show_back)
    private TextView ccwb_ar_show_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_ar_show);
        // Injection runs after setContentView because it looks up the annotated ids in the
        // inflated layout; before it, the back field is still null.
        x.view().inject(this);
        ccwb_ar_show_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
