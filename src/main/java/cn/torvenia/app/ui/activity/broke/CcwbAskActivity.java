/*
 * Holds two tabs over one container and swaps between a BrokeFragment and a CPAskWebFragment.
 * onCreate and tab clicks go through showFragment, which records the current fragment, sets both
 * tabs' selected state and replaces the container content. Activity results with request code 2
 * are passed on to the current fragment, but only when it is the web one.
 */
package cn.torvenia.app.ui.activity.broke;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.broke.fragment.BrokeFragment;
import cn.torvenia.app.ui.activity.broke.fragment.CPAskWebFragment;
import cn.torvenia.app.ui.base.CustomFragmentActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 爆料/问答: 两个标签, 爆料聊天(BrokeFragment)与问答网页(CPAskWebFragment)
 * 同一时间只保留一个Fragment(两者都接收文件广播 cn.torvenia.app.ui.file, 同时存在会各处理一遍)
 */
public class CcwbAskActivity extends CustomFragmentActivity {
    @ViewInject(R.id.ccwb_common_title_bar_layout_back)
    private LinearLayout ccwb_common_title_bar_layout_back;
    @ViewInject(R.id.ccwb_ask_tab_broke_tv)
    private TextView ccwb_ask_tab_broke_tv;
    @ViewInject(R.id.ccwb_ask_tab_ask_tv)
    private TextView ccwb_ask_tab_ask_tv;

    /**
     * The fragment last given to showFragment; tab clicks check its type, so tapping the active
     * tab does not rebuild it.
     */
    private Fragment nowFragment;

    private View.OnClickListener tabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ccwb_ask_tab_broke_tv:
                    // A fresh instance is made on every switch, so the state of the fragment shown
                    // before is not kept.
                    if (!(nowFragment instanceof BrokeFragment)) {
                        showFragment(new BrokeFragment());
                    }
                    break;
                case R.id.ccwb_ask_tab_ask_tv:
                    if (!(nowFragment instanceof CPAskWebFragment)) {
                        showFragment(new CPAskWebFragment());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_ask_layout);
        x.view().inject(this);
        ccwb_common_title_bar_layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ccwb_ask_tab_broke_tv.setOnClickListener(tabOnClickListener);
        ccwb_ask_tab_ask_tv.setOnClickListener(tabOnClickListener);
        // The broke tab is the starting tab.
        showFragment(new BrokeFragment());
    }

    /**
     * replace: 旧的Fragment销毁(注销其广播)后新的才创建
     */
    private void showFragment(Fragment fragment) {
        nowFragment = fragment;
        // Exactly one tab ends up selected, the one matching the new fragment's type.
        ccwb_ask_tab_broke_tv.setSelected(fragment instanceof BrokeFragment);
        ccwb_ask_tab_ask_tv.setSelected(fragment instanceof CPAskWebFragment);
        // commit schedules the transaction to run later, while nowFragment and the tab state
        // change at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.ccwb_ask_content_layout, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CPAskWebFragment的旧式文件选择用 getActivity().startActivityForResult(..., 2), 结果回到这里
        if (requestCode == 2 && nowFragment instanceof CPAskWebFragment) {
            // The result reaches the activity rather than the fragment, so it is passed on by
            // hand; the type check keeps it away from the broke tab if the user switched tabs in
            // the meantime.
            nowFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
