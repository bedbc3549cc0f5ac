/*
 * Turns one section of the news feed into a swipeable carousel inside a recycler row, with one
 * page per entry of the section's list. The constructor stores the activity, the holder and the
 * data, and builds the shared image options; it must run before initView. initView sets the
 * header, builds every page up front into a position-keyed SparseArray and hands those views to a
 * PagerAdapter. It also attaches a page listener that retitles the header for the visible entry.
 * Tapping a page reads the position stored in its tag and opens that entry through
 * IntentToActivity.
 */
package cn.torvenia.app.ui.adapter.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import cn.torvenia.app.ui.activity.news.NewsListActivity;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressWarnings("ALL")
public class ActivityBindView {

    private Activity activity;

    private int index;

    /**
     * Section data: getList() supplies one carousel page per entry, and getType_name() is the
     * header title and the fallback title.
     */
    private DefaultListEntity.NewsListBean list;

    /**
     * Cast in the constructor, so passing any other ViewHolder type throws ClassCastException
     * there.
     */
    private NewsAppCommonRecyclerAdapter.ActivityViewHolder holder;

    /**
     * Built once and shared by every page's image load, with the height fixed at 190dp converted
     * to pixels.
     */
    private ImageOptions imageOptions;

    private PagerAdapter pagerAdapter;

    /**
     * Filled by initView; the adapter counts and serves these exact views, so its size is the page
     * count.
     */
    private SparseArray<View> listView = null;

    public ActivityBindView(Activity ac, int p, RecyclerView.ViewHolder h, DefaultListEntity.NewsListBean l) {
        activity = ac;
        index = p;
        list = l;
        holder = (NewsAppCommonRecyclerAdapter.ActivityViewHolder) h;
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(0, SystemUtils.dip2px(activity, 190))
                .build();
    }

    /**
     * Header icon and the "more" layout are hidden, leaving only the title row above the pager.
     */
    public void initView() {
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        holder.ccwb_home_model_more_layout.setVisibility(View.GONE);
        // 首先，部署界面显示
        try {
            // Created before the loop, so if getList() is null the exception is caught and the
            // pager gets zero pages. A failure partway keeps only the pages already built.
            listView = new SparseArray<>();
            for (int i = 0; i < list.getList().size(); i++) {
                listView.put(i, createActivityView(i, list.getList().size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No inflation happens here: instantiateItem re-adds the prebuilt view for a position, and
        // destroyItem detaches that same instance. isViewFromObject can therefore compare by
        // identity.
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return listView.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = listView.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(listView.get(position));
            }

        };
        holder.ccwb_home_model_focus_layout.setAdapter(pagerAdapter);
        holder.ccwb_home_model_focus_layout.addOnPageChangeListener(onPageChangeListener);
        // Called by hand for the first visible item, so the header matches a page that no swipe
        // has selected yet.
        onPageChangeListener.onPageSelected(holder.ccwb_home_model_focus_layout.getCurrentItem());
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // An empty entry type name falls back to the section name. Example: section "News"
                // with entry type "" shows "News", and entry type "Event" shows "Event".
                if (list.getList().get(position).getType_name().length() == 0) {
                    holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
                } else {
                    holder.ccwb_home_model_type_title_tv.setText(list.getList().get(position).getType_name());
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
            }
        }
    };

    /**
     * Each page carries its own indicator row, so nothing is redrawn on swipe. The dots exist only
     * when there are two or more entries. Example: i=1, size=3 gives unchecked, checked,
     * unchecked.
     */
    private View createActivityView(int i, int size) {
        TextView ccwb_home_model_title_tv;
        TextView ccwb_home_model_time_tv;
        ImageView ccwb_home_model_focus_pic_img;
        LinearLayout ccwb_home_model_focus_tag_layout;
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_activity_items, null);
        ccwb_home_model_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_title_tv);
        ccwb_home_model_time_tv = (TextView) view.findViewById(R.id.ccwb_home_model_time_tv);
        ccwb_home_model_focus_pic_img = (ImageView) view.findViewById(R.id.ccwb_home_model_focus_pic_img);
        ccwb_home_model_focus_tag_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_focus_tag_layout);
        ccwb_home_model_focus_tag_layout.setVisibility(View.GONE);
        if (size >= 2) {
            ccwb_home_model_focus_tag_layout.setVisibility(View.VISIBLE);
            for (int v = 0; v < size; v++) {
                if (i == v) {
                    ccwb_home_model_focus_tag_layout.addView(createPointView(0));
                } else {
                    ccwb_home_model_focus_tag_layout.addView(createPointView(1));
                }
            }
        }
        ccwb_home_model_title_tv.setText(list.getList().get(i).getTitle());
        ccwb_home_model_time_tv.setText(list.getList().get(i).getAdd_time());
        x.image().bind(ccwb_home_model_focus_pic_img, list.getList().get(i).getPic_path(), imageOptions);
        // The position is stored as the tag; the shared click listener recovers it through
        // toString and parseInt.
        view.setTag(i);
        view.setOnClickListener(layoutOnClickListener);
        return view;
    }

    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", list.getList().get(index).getUrl());
            map.put("in_type", list.getList().get(index).getIn_type());
            map.put("cw_id", list.getList().get(index).getId());
            // The title passed on is the section's type name, not the entry's own title.
            map.put("title", list.getType_name());
            IntentToActivity.doIntentToActivity(map, activity, list.getList().get(index).getUrl());
        }
    };

    /**
     * An empty more_url opens NewsListActivity with the section id as "cw_id"; otherwise the
     * address and in_type go through IntentToActivity.
     */
    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (list.getMore_url().length() == 0) {
                Intent intent = new Intent(activity, NewsListActivity.class);
                intent.putExtra("cw_id", list.getId());
                activity.startActivity(intent);
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("url", list.getMore_url());
                map.put("in_type", list.getIn_type());
                IntentToActivity.doIntentToActivity(map, activity, list.getMore_url());
            }
        }
    };

    /**
     * 0 selects the checked drawable and any other value the unchecked one; 10dp of padding is
     * applied on each side.
     */
    private View createPointView(int isSelect) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imgPoint = new ImageView(activity);
        imgPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPoint.setLayoutParams(lp);
        imgPoint.setPadding(SystemUtils.dip2px(activity, 10), 0, SystemUtils.dip2px(activity, 10), 0);
        if (isSelect == 0) {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_check);
        } else {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_uncheck);
        }
        return imgPoint;
    }
}
