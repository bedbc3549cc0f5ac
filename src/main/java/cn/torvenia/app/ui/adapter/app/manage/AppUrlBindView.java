/*
 * Shows a single poster in a row's pager and opens the poster's web page when it is tapped.
 * initView hides the row's title bar, builds one page view with createActivityView, and stores it
 * in a SparseArray keyed by page position. The pager's adapter reads its pages from that array.
 * Each page carries its position as a tag, which the click listener parses to find the sub-item
 * whose URL it opens.
 */
package cn.torvenia.app.ui.adapter.app.manage;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.AppManageListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 海报绑定
 * 单独控制
 */
public class AppUrlBindView {

    private Activity activity;
    private AppListRecyclerAdapter.UrlViewHolder holder;
    private int index;
    private AppManageListEntity.DataBean list;
    private ImageOptions imageOptions;
    //海报页面
    private SparseArray<View> listView = null;
    //海报页面刷新
    private PagerAdapter pagerAdapter;

    public AppUrlBindView(Activity activity, int index, RecyclerView.ViewHolder holder, AppManageListEntity.DataBean list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        this.holder = (AppListRecyclerAdapter.UrlViewHolder) holder;
        // Images are requested with a width of 0 and a height of 190 dp converted to pixels,
        // cropped to fill, with the default picture shown while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(0, SystemUtils.dip2px(activity, 190)).build();
    }

    public void initView() {
        this.holder.ccwb_home_model_title_bar_layout.setVisibility(View.GONE);
        // Rebuilt on every bind and filled only with page 0, so getCount returns 1 and the pager
        // has a single page.
        this.listView = new SparseArray<View>();
        this.listView.put(0, createActivityView(0, 1));
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return listView.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // comparison is enough.
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are taken from the cache rather than inflated here, so a page that is
                // destroyed and later re-instantiated reuses the same view and its loaded image.
                View view = listView.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(listView.get(position));
            }
        };
        this.holder.ccwb_home_model_focus_layout.setAdapter(pagerAdapter);
    }

    private View createActivityView(int position, int pos) {
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_app_adv_items, null);
        ImageView ccwb_home_model_focus_pic_img = (ImageView) view.findViewById(R.id.ccwb_home_model_focus_pic_img);
        // The image URL is read from the first sub-item of the row.
        x.image().bind(ccwb_home_model_focus_pic_img, list.getList().get(0).getBg_pic_path(), imageOptions);
        // The tag stores the page position as an Integer; the click listener turns it back into an
        // index with toString and parseInt.
        view.setTag(position);
        view.setOnClickListener(layoutOnClickListener);
        return view;
    }

    // 海报轮播监听
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int valueInt = Integer.parseInt(v.getTag().toString());
            Map<String, String> params = new HashMap<String, String>();
            // Only entries with a non-empty URL navigate, so a tap on an entry with an empty URL
            // does nothing. The page opens with in_type "url" and a fixed title.
            if (list.getList().get(valueInt).getUrl().length() != 0) {
                params.put("url", list.getList().get(valueInt).getUrl());
                params.put("in_type", "url");
                params.put("title", "应用介绍");
                IntentToActivity.doIntentToActivity(params, activity, list.getList().get(valueInt).getUrl());
            }
        }
    };

    //更多监听
    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> params = new HashMap<String, String>();
        }
    };
}
