/*
 * Fills an external-link section whose content comes from the section object itself rather than
 * its item list. It shows a title, a more link only when more_url is non-empty, and a ViewPager
 * with one page holding the section's title, time and picture. initView stores the pages in a
 * SparseArray keyed by position and sets a new PagerAdapter that adds and removes those stored
 * views instead of inflating them. Tapping the page opens the section's url through
 * IntentToActivity with a fixed title. The more link opens more_url the same way without a title.
 */
package cn.torvenia.app.ui.adapter.home;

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

/**
 * 外链文章监听事件
 */

public class UrlBindView {
    private Activity activity;//Activity实体
    private PagerAdapter pagerAdapter;//适配器实体类
    private DefaultListEntity.NewsListBean list;//自定义实体类
    private int index;
    private SparseArray<View> listView = null;//翻页的View集合
    /**
     * Picture settings: 190dp high, width given as 0, center-cropped, with the default image shown
     * while loading and on failure.
     */
    private ImageOptions imageOptions;//图片简单配置类
    private AppCommonRecyclerAdapter.UrlViewHolder holder;//holder实例化

    /**
     * 构造函数，初始化
     */
    public UrlBindView(Activity activity, int index, RecyclerView.ViewHolder holder,
                       DefaultListEntity.NewsListBean list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        // Needs a UrlViewHolder; any other holder type makes this cast throw.
        this.holder = (AppCommonRecyclerAdapter.UrlViewHolder) holder;
        this.imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(0, SystemUtils.dip2px(activity, 190)).build();
    }

    /**
     * 初始化方法
     */
    public void initView() {
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        // If reading more_url throws, the exception is only printed and the more link keeps
        // whatever visibility and listener the reused holder last had.
        try {
            if (list.getMore_url().length() > 0) {
                holder.ccwb_home_model_more_layout.setOnClickListener(moreOnClickListener);
                holder.ccwb_home_model_more_layout.setVisibility(View.VISIBLE);
            } else {
                holder.ccwb_home_model_more_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView = new SparseArray<View>();
        // The loop runs once, so the pager always has exactly one page, stored at key 0.
        for (int i = 0; i < 1; i++) {
            listView.put(i, createActivityView(i, 1));
        }

        // A fresh adapter on each bind keeps a reused holder from showing the previous pages.
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                // SparseArray.size counts stored entries, which is 1 here.
                return listView.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The stored view serves as both the page and its key object, which
                // isViewFromObject compares by identity.
                View view = listView.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Only detaches the view; it stays in listView so instantiateItem can add it again
                // later.
                container.removeView(listView.get(position));

            }
        };

        holder.ccwb_home_model_focus_layout.setAdapter(pagerAdapter);

    }

    /**
     * 界面逻辑代码
     */
    private View createActivityView(int position, int size) {
        // Inflated with a null parent; its text and picture come from the section object, not from
        // an item, so position only becomes the tag.
        View item = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_activity_items, null);
        TextView ccwb_home_model_title_tv = (TextView) item.findViewById(R.id.ccwb_home_model_title_tv);
        TextView ccwb_home_model_time_tv = (TextView) item.findViewById(R.id.ccwb_home_model_time_tv);
        ImageView ccwb_home_model_focus_pic_img = (ImageView) item.findViewById(R.id.ccwb_home_model_focus_pic_img);
        LinearLayout ccwb_home_model_focus_tag_layout = (LinearLayout) item.findViewById(R.id.ccwb_home_model_focus_tag_layout);

        ccwb_home_model_title_tv.setText(list.getTitle());
        ccwb_home_model_time_tv.setText(list.getAdd_time());
        x.image().bind(ccwb_home_model_focus_pic_img, list.getPic_path(), imageOptions);
        // The tag is set, but the click listener reads the section fields, not the position.
        item.setTag(position);
        item.setOnClickListener(layoutOnClickListener);
        return item;
    }


    //点击事件
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("url", list.getUrl());
            data.put("in_type", list.getIn_type());
            // A fixed literal title is passed instead of the section name.
            data.put("title", "外链");
            IntentToActivity.doIntentToActivity(data, activity, list.getUrl());

        }
    };

    /**
     * 更多点击事件
     */
    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("url", list.getMore_url());
            data.put("in_type", list.getIn_type());
            // No title goes into the map here, unlike the page click.
            IntentToActivity.doIntentToActivity(data, activity, list.getMore_url());
        }
    };

    /**
     * 创建一个圆点
     */
    private View createPointView(int select) {
        // Builds one indicator dot with 10dp padding on each side. A select of 0 gets the checked
        // icon and any other value the unchecked one; called with 0, 1 and 2, it gives one checked
        // dot and two unchecked.
        LinearLayout.LayoutParams pointLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView imgPoint = new ImageView(activity);
        imgPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPoint.setLayoutParams(pointLp);
        imgPoint.setPadding(SystemUtils.dip2px(activity, 10), 0,
                SystemUtils.dip2px(activity, 10), 0);

        if (select == 0) {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_check);
        } else {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_uncheck);
        }
        return imgPoint;
    }
}
