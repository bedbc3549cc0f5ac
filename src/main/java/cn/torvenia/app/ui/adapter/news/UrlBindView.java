/*
 * Shows a link section as a pager with a single page. initView sets the title, hides the title
 * icon and the "more" area, builds one card and installs a PagerAdapter backed by a SparseArray of
 * page views. The card's title, add time and picture come from the section bean itself, not from
 * its entry list. Tapping the card opens the section's url through IntentToActivity with a fixed
 * title string.
 */
package cn.torvenia.app.ui.adapter.news;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UrlBindView {

    private Activity activity;
    private DefaultListEntity.NewsListBean list;
    private NewsAppCommonRecyclerAdapter.UrlViewHolder holder;
    private int index;

    /**
     * Maps page position to page view. It is rebuilt on every initView with only key 0, so the
     * pager has exactly one page.
     */
    private SparseArray<View> listView = null;
    private PagerAdapter pagerAdapter;

    /**
     * Sized for the 190dp-tall card picture, center-cropped, with the default drawable while
     * loading and when loading fails.
     */
    private ImageOptions imageOptions;

    public UrlBindView(Activity activity, int index, RecyclerView.ViewHolder holder
            , DefaultListEntity.NewsListBean list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        // The holder must be a UrlViewHolder, or the cast throws ClassCastException.
        this.holder = (NewsAppCommonRecyclerAdapter.UrlViewHolder) holder;
        //加载图片
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(0, SystemUtils.dip2px(activity, 190))
                .build();

    }

    public void initView() {
        //标题
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        holder.ccwb_home_model_more_layout.setVisibility(View.GONE);
        // A new map on each bind means a recycled holder never shows a page view built for earlier
        // data.
        listView = new SparseArray<View>();
        listView.put(0, createActivityView(0, 1));
        // The adapter reads listView on each call, so getCount returns its size, which is 1 here.
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return listView.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Page views are kept in listView and never rebuilt. Re-instantiating a position
                // adds the same view again, which works because destroyItem has already detached
                // it.
                View view = listView.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is found again by position in listView, which gives the same instance
                // as object.
                container.removeView(listView.get(position));
            }
        };
        holder.ccwb_home_model_focus_layout.setAdapter(pagerAdapter);
    }

    /**
     * The tag is set to index, but the click listener opens the section's url and does not read
     * it.
     */
    private View createActivityView(final int index, int count) {
        View activityView = activity.getLayoutInflater().inflate(
                R.layout.ccwb_home_model_activity_items, null);
        TextView ccwb_home_model_title_tv = activityView.
                findViewById(R.id.ccwb_home_model_title_tv);
        TextView ccwb_home_model_time_tv =
                activityView.findViewById(R.id.ccwb_home_model_time_tv);
        ImageView ccwb_home_model_focus_pic_img =
                activityView.findViewById(R.id.ccwb_home_model_focus_pic_img);
        LinearLayout ccwb_home_model_focus_tag_layout =
                activityView.findViewById(R.id.ccwb_home_model_focus_tag_layout);
        ccwb_home_model_title_tv.setText(list.getTitle());
        ccwb_home_model_time_tv.setText(list.getAdd_time());
        // The picture loads asynchronously; the default drawable shows until it arrives.
        x.image().bind(ccwb_home_model_focus_pic_img, list.getPic_path(), imageOptions);
        activityView.setTag(index);
        activityView.setOnClickListener(layoutOnClickListener);
        return activityView;
    }

    /**
     * Every tap opens the section url with its in_type, whatever page was clicked.
     */
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("url", list.getUrl());
            param.put("in_type", list.getIn_type());
            param.put("title", "外链");
            IntentToActivity.doIntentToActivity(param, activity, list.getUrl());
        }
    };

    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("url", list.getMore_url());
            param.put("in_type", list.getIn_type());
            IntentToActivity.doIntentToActivity(param, activity, list.getMore_url());
        }
    };

    private View createPointView(int check) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView imgPoint = new ImageView(activity);
        imgPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPoint.setLayoutParams(lp);
        imgPoint.setPadding(
                SystemUtils.dip2px(activity, 10)
                , 0
                , SystemUtils.dip2px(activity, 10)
                , 0
        );
        if (check == 0) {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_check);
        } else {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_uncheck);
        }
        return imgPoint;
    }

}
