/*
 * Last guide page: reuses the parent's image page, makes the go view visible and, on tap, starts
 * HomeActivity with the hosting activity's push_msg extra, then finishes the host.
 */
package cn.torvenia.app.ui.activity.splash.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.home.HomeActivity;

/**
 * 引导页第5页 点击进入首页
 */
public class PageFivFragmentActivity extends PageOneFragmentActivity {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View go = view.findViewById(R.id.ccwb_welcome_page_go);
        go.setVisibility(View.VISIBLE);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动页只在没有引导时自己进入首页，这里带上推送消息进入首页
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // The extra is copied even when the host intent lacks it, in which case null is
                // put.
                intent.putExtra("push_msg", getActivity().getIntent().getStringExtra("push_msg"));
                startActivity(intent);
                // Finishing the hosting activity keeps the guide out of the back stack once the
                // home screen is open.
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    protected int pageImage() {
        return R.mipmap.ccwb_welcome_page_5;
    }
}
