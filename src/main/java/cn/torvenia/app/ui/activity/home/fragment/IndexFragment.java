/*
 * Fragment that fetches one app's channel list from the server and shows it as a row of title tabs
 * above a ViewPager with one child fragment per channel. The view is inflated in onCreate, and
 * initView reads the "id" argument, shows the loading layout and posts the request right away. A
 * response whose success field is "true" goes to bindChannel, which builds pages, tabs and adapter
 * together. Any other response, a parse error or a network error switches to the failure layout.
 * Tab clicks move the pager, and page selection moves the tab underline, so tab index and page
 * index must stay aligned.
 */
package cn.torvenia.app.ui.activity.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.entity.AppInfoEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.home.view.DefaultFragment;
import cn.torvenia.app.ui.custom.viewpager.CcwbViewPager;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexFragment extends Fragment {
    private View view;
    /**
     * Stays "" when the fragment has no arguments: getArguments() is then null, and the resulting
     * exception is caught in initView.
     */
    private String cw_app_id = "";
    private FragmentStatePagerAdapter pagerAdapter;
    private FrameLayout ccwb_common_fail_layout;
    private FrameLayout common_layout_load;
    private CcwbViewPager ccwb_home_page_view;
    private HorizontalScrollView ccwb_home_index_list_head_item_column;
    private FrameLayout ccwb_home_index_list_head_item_column_layout;
    private LinearLayout ccwb_home_index_list_head_item_column_linearLayout;
    /**
     * Null until bindChannel runs. It then holds one fragment per channel, in the same order as
     * the tab views, so a tab's index is also its page index.
     */
    private List<Fragment> listPage = null;
    private AppInfoEntity appInfoEntity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole view tree is built here rather than in onCreateView, so the request below
        // starts as soon as the fragment is created.
        view = getActivity().getLayoutInflater().inflate(R.layout.ccwb_home_index_layout, null);
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Ignores inflater and container and returns the view built in onCreate, so every call
        // gets the same view object.
        return view;
    }

    private void initView() {
        // Guarded because getArguments() may be null; any failure leaves cw_app_id at "".
        try {
            cw_app_id = getArguments().getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ccwb_home_page_view = (CcwbViewPager) view.findViewById(R.id.ccwb_home_page_view);
        common_layout_load = (FrameLayout) view.findViewById(R.id.common_layout_load);
        ccwb_common_fail_layout = (FrameLayout) view.findViewById(R.id.ccwb_common_fail_layout);
        ccwb_home_index_list_head_item_column_layout = (FrameLayout) view.findViewById(R.id.ccwb_home_index_list_head_item_column_layout);
        ccwb_home_index_list_head_item_column = (HorizontalScrollView) view.findViewById(R.id.ccwb_home_index_list_head_item_column);
        ccwb_home_index_list_head_item_column_linearLayout = (LinearLayout) view.findViewById(R.id.ccwb_home_index_list_head_item_column_linearLayout);
        // Starting state: only the loading layout is visible until a callback picks content or
        // failure.
        ccwb_home_page_view.setVisibility(View.GONE);
        common_layout_load.setVisibility(View.VISIBLE);
        ccwb_common_fail_layout.setVisibility(View.GONE);
        ccwb_home_page_view.addOnPageChangeListener(onPageChangeListener);
        // Sent last, because the callbacks use the view fields found above.
        getAppInfo();
    }

    private void bindChannel() {
        // Rebuilt from scratch, and old tabs are removed, so binding again does not duplicate
        // pages or tabs.
        listPage = new ArrayList<>();
        ccwb_home_index_list_head_item_column_linearLayout.removeAllViews();
        // Page and tab for channel i are both created in this pass, which keeps the two lists
        // index-aligned.
        for (int i = 0; i < appInfoEntity.getChannelList().size(); i++) {
            //默认是DefaultFragment,不符合任何栏目就显示DefaultFragment
            Fragment fragment = null;
            if (appInfoEntity.getChannelList().get(i).getType().equals("default")) {
                fragment = new DefaultFragment();
            } else if (appInfoEntity.getChannelList().get(i).getType().equals("url")) {

            } else {
                fragment = new DefaultFragment();
            }
            // Each page gets its channel's id and url as arguments.
            Bundle bundle = new Bundle();
            bundle.putString("id",appInfoEntity.getChannelList().get(i).getId());
            bundle.putString("url",appInfoEntity.getChannelList().get(i).getUrl());
            fragment.setArguments(bundle);
            listPage.add(fragment);
            ccwb_home_index_list_head_item_column_linearLayout.addView(createColumnView(i, appInfoEntity.getChannelList().size(), appInfoEntity.getChannelList().get(i)));
        }
        // With zero or one channel the tab strip is hidden, e.g. a single channel shows only its
        // page.
        if (appInfoEntity.getChannelList().size() <= 1) {
            ccwb_home_index_list_head_item_column_layout.setVisibility(View.GONE);
        } else {
            ccwb_home_index_list_head_item_column_layout.setVisibility(View.VISIBLE);
        }
        // Pages are nested through the child fragment manager; getItem hands back the instance
        // already in listPage instead of creating a new one.
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return listPage.get(position);
            }

            @Override
            public int getCount() {
                return listPage.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }
        };
        // Switch from loading to content only after the adapter is set.
        ccwb_home_page_view.setAdapter(pagerAdapter);
        ccwb_home_page_view.setVisibility(View.VISIBLE);
        common_layout_load.setVisibility(View.GONE);
        ccwb_common_fail_layout.setVisibility(View.GONE);
    }

    /**
     * Builds one tab. Every tab gets layout weight 1f.
     */
    private View createColumnView(final int index, int sum, AppInfoEntity.ChannelListBean channel) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        View view = getActivity().getLayoutInflater().inflate(R.layout.ccwb_home_index_list_head_item_column, null);
        TextView ccwb_home_index_list_head_item_column_tv_title = (TextView) view.findViewById(R.id.ccwb_home_index_list_head_item_column_tv_title);
        View ccwb_home_index_list_head_item_column_line = view.findViewById(R.id.ccwb_home_index_list_head_item_column_line);
        ccwb_home_index_list_head_item_column_tv_title.setText(channel.getName());
        // Only tab 0 starts underlined, matching the pager's first page.
        if (index == 0) {
            ccwb_home_index_list_head_item_column_line.setVisibility(View.VISIBLE);
        } else {
            ccwb_home_index_list_head_item_column_line.setVisibility(View.GONE);
        }
        view.setLayoutParams(layoutParams);
        // The index is stored as a string tag and parsed back on click.
        view.setTag(index + "");
        view.setOnClickListener(columnClickListener);
        return view;
    }

    private View.OnClickListener columnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: tapping the tab tagged "2" calls setCurrentItem(2), which fires
            // onPageSelected(2) and moves the underline.
            int index = Integer.parseInt(v.getTag().toString());
            ccwb_home_page_view.setCurrentItem(index);
        }
    };

    /**
     * Shows the underline on the child at index and hides it on all others. Each child of the
     * strip must be a ViewGroup produced by createColumnView.
     */
    private void setCheckView(int index) {
        for (int i = 0; i < ccwb_home_index_list_head_item_column_linearLayout.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) ccwb_home_index_list_head_item_column_linearLayout.getChildAt(i);
            TextView view = (TextView) viewGroup.findViewById(R.id.ccwb_home_index_list_head_item_column_tv_title);
            View ccwb_home_index_list_head_item_column_line = viewGroup.findViewById(R.id.ccwb_home_index_list_head_item_column_line);
            if (i == index) {
                ccwb_home_index_list_head_item_column_line.setVisibility(View.VISIBLE);
            } else {
                ccwb_home_index_list_head_item_column_line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Failure state: pager and loading hidden, failure layout shown.
     */
    private void bindErrorChannel() {
        ccwb_home_page_view.setVisibility(View.GONE);
        common_layout_load.setVisibility(View.GONE);
        ccwb_common_fail_layout.setVisibility(View.VISIBLE);
    }

    private void getAppInfo() {
        String url = "http://news-app.example/api/AppApi/getAppInfo.html";
        // Request parameters come from XutilsManage with this fragment's activity; the body
        // carries cw_app_id.
        RequestParams params = XutilsManage.configRequestParams(url, null, getActivity());
        params.addBodyParameter("cw_app_id", cw_app_id);
        XLog.e(params);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                XLog.e(result);
                try {
                    appInfoEntity = JSONHelper.getObject(result, AppInfoEntity.class);
                    // Comparing "true".equals(...) means a missing success field counts as failure
                    // rather than throwing.
                    if (appInfoEntity != null && "true".equals(appInfoEntity.getSuccess())) {
                        bindChannel();
                    } else {
                        bindErrorChannel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e("error", e.toString());
                    bindErrorChannel();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.toString());
                // Same visibility change as bindErrorChannel.
                ccwb_home_page_view.setVisibility(View.GONE);
                common_layout_load.setVisibility(View.GONE);
                ccwb_common_fail_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //监听滑动事件
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Only page selection is handled; scroll events are ignored.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab underline in step with swipes as well as tab clicks.
            setCheckView(position);
            if (listPage.get(position) != null) {

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
