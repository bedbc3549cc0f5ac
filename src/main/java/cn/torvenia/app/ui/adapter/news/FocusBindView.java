/*
 * Binds the home-page banner row for one group entry as a swipeable pager of pages, each showing
 * an item's title, picture and its own row of page dots. A tap on a page opens that item's target.
 * The constructor stores the activity, entry and holder and prepares the image options. initView
 * must then run to build every page view through createFocusView and createPointView, wrap them in
 * a looping adapter and attach it to the holder's pager. The shared click listener reads the item
 * index back from each page's tag.
 */
package cn.torvenia.app.ui.adapter.news;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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
 * 首页轮播图Item
 */
public class FocusBindView {

    private Activity activity;
    private int index;
    private DefaultListEntity.NewsListBean list;
    private NewsAppCommonRecyclerAdapter.FocusViewHolder holder;
    private PagerAdapter pagerAdapter;
    private SparseArray<View> listView = null;

    /**
     * Shared by every page: pictures are center-cropped, requested 180dp high, and show the
     * default image while loading and on failure.
     */
    private ImageOptions imageOptions;

    public FocusBindView(Activity ac, int _index, RecyclerView.ViewHolder vh, DefaultListEntity.NewsListBean _list) {
        activity = ac;
        index = _index;
        list = _list;
        holder = (NewsAppCommonRecyclerAdapter.FocusViewHolder) vh;
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(0, SystemUtils.dip2px(activity, 180))
                .setIgnoreGif(false)
                .build();
    }

    /**
     * Builds one page view per item up front (two per item when there are exactly two items, so
     * the pages on both sides of the current one never share a view) and keeps them in listView,
     * so the pager reuses these views instead of inflating new ones.
     */
    public void initView() {
        listView = new SparseArray<View>();
        int size = list.getList().size();
        // Example: with items A and B, copies is 4 and keys 0 to 3 show A, B, A, B; with three
        // items each key holds one page.
        int copies = size == 2 ? 4 : size;
        for (int i = 0; i < copies; i++) {
            listView.put(i, createFocusView(i % size, size));
        }
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // More than one item gives an effectively endless count so the banner can be
                // swiped in both directions. A single item stays a plain one-page pager, and no
                // items give no pages.
                if (listView.size() <= 1) {
                    return listView.size();
                } else {
                    return Integer.MAX_VALUE;
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Maps the huge adapter position back to a stored page: with 4 stored views,
                // position 1001 gives 1001 % 4 = 1; the correction keeps the index within
                // 0..size-1 if a negative position arrives.
                int pos = position % listView.size();
                if (pos < 0) {
                    pos = pos + listView.size();
                }
                View frame = listView.get(pos);
                // destroyItem leaves views in place and one stored view serves many positions, so
                // the view may still be attached; it is detached first because addView rejects a
                // child that already has a parent.
                ViewParent vp = frame.getParent();
                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(frame);
                }
                container.addView(frame);
                return frame;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {}
        };
        holder.ccwb_home_model_focus_layout.setAdapter(pagerAdapter);
    }

    private View createFocusView(int index, int count) {
        View frameView = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_focus_items, null);
        TextView ccwb_home_model_title_tv = (TextView) frameView.findViewById(R.id.ccwb_home_model_title_tv);
        ImageView ccwb_home_model_focus_pic_img = (ImageView) frameView.findViewById(R.id.ccwb_home_model_focus_pic_img);
        LinearLayout ccwb_home_model_focus_tag_layout = (LinearLayout) frameView.findViewById(R.id.ccwb_home_model_focus_tag_layout);
        // Each page draws the whole dot row, checked at its own position: the page for item 1 of 3
        // gets unchecked, checked, unchecked.
        for (int i = 0; i < count; i++) {
            if (index == i) {
                ccwb_home_model_focus_tag_layout.addView(createPointView(0));
            } else {
                ccwb_home_model_focus_tag_layout.addView(createPointView(1));
            }
        }
        ccwb_home_model_title_tv.setText(list.getList().get(index).getTitle());
        x.image().bind(ccwb_home_model_focus_pic_img, list.getList().get(index).getPic_path(), imageOptions);
        // The listener reads this tag back, so it must be the index into list.getList(), not the
        // pager position.
        frameView.setTag(index);
        frameView.setOnClickListener(layoutOnClickListener);
        return frameView;
    }

    /**
     * check 0 gives the checked dot image and any other value the unchecked one; the 10dp side
     * padding spaces the dots apart.
     */
    private View createPointView(int check) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imgPoint = new ImageView(activity);
        imgPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPoint.setLayoutParams(lp);
        imgPoint.setPadding(SystemUtils.dip2px(activity, 10), 0, SystemUtils.dip2px(activity, 10), 0);
        if (check == 0) {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_check);
        } else {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_uncheck);
        }
        return imgPoint;
    }

    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The Integer tag from createFocusView is turned back into the item index; the item's
            // url, in_type and id are passed, but the title is the group's type name.
            int index = Integer.parseInt(view.getTag().toString());
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", list.getList().get(index).getUrl());
            map.put("in_type", list.getList().get(index).getIn_type());
            map.put("cw_id", list.getList().get(index).getId());
            map.put("title", list.getType_name());
            IntentToActivity.doIntentToActivity(map, activity, list.getList().get(index).getUrl());
        }
    };
}
