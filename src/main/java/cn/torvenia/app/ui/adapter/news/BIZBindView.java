/*
 * Binds a goods section into a recycler row in two parts. A ViewPager holds focus pages built from
 * getFocus(), and hs_layout holds item cards built from getList(). As in the activity carousel,
 * focus pages are prebuilt into a position-keyed SparseArray that a PagerAdapter adds and removes
 * directly. Cards are appended to hs_layout in order with one shared LayoutParams. Every click
 * reads the position from the view's tag and opens a goods page in the app's bundled assets, built
 * from the entry id, with in_type "other". No page listener is attached, so the header keeps the
 * section type name.
 */
package cn.torvenia.app.ui.adapter.news;

import android.app.Activity;
import android.content.Intent;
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
import cn.torvenia.app.ui.activity.news.NewsListActivity;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressWarnings("ALL")
public class BIZBindView {

    private Activity activity;

    private int index;

    private DefaultListEntity.NewsListBean list;

    private NewsAppCommonRecyclerAdapter.BIZViewHolder holder;

    /**
     * Focus images are decoded at a fixed 150x100dp converted to pixels.
     */
    private ImageOptions imageOptions_focus;

    /**
     * Same drawables and scaling as the focus options but with no size set, used for card
     * backgrounds.
     */
    private ImageOptions imageOptions_bg;

    /**
     * A single instance reused by every card from createBizListView, so changing it changes all
     * cards: 150x180dp with 15dp left and right margins.
     */
    private LinearLayout.LayoutParams layoutParams;

    private PagerAdapter pagerAdapter;

    private SparseArray<View> listView = null;

    public BIZBindView(Activity ac, int p, RecyclerView.ViewHolder h, DefaultListEntity.NewsListBean l) {
        activity = ac;
        index = p;
        list = l;
        holder = (NewsAppCommonRecyclerAdapter.BIZViewHolder) h;
        imageOptions_focus = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(activity, 150), SystemUtils.dip2px(activity, 100))
                .setIgnoreGif(false)
                .build();
        imageOptions_bg = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .build();
        layoutParams = new LinearLayout.LayoutParams(SystemUtils.dip2px(activity, 150), SystemUtils.dip2px(activity, 180));
        layoutParams.setMargins(SystemUtils.dip2px(activity, 15), 0, SystemUtils.dip2px(activity, 15), 0);
    }

    /**
     * The header title, hidden icon and hidden "more" layout match the activity carousel.
     */
    public void initView() {
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        holder.ccwb_home_model_more_layout.setVisibility(View.GONE);
        // 首先，部署界面显示
        try {
            // Created before the loop, so a null getFocus() leaves an empty pager instead of
            // crashing, because the exception is caught.
            listView = new SparseArray<>();
            for (int i = 0; i < list.getFocus().size(); i++) {
                listView.put(i, createBizFocusView(i, list.getFocus().size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Serves the prebuilt focus views by identity; getCount comes from listView, so focus
        // pages that failed to build are not counted.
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
        // 先显示几行数据
        if (list.getList().size() != 0) {
            // Clears cards left from an earlier binding of a recycled holder before appending.
            // This runs only inside the branch, so with an empty list the strip keeps what it
            // already holds.
            holder.ccwb_home_model_hs_layout.removeAllViews();
            for (int i = 0; i < list.getList().size(); i++) {
                holder.ccwb_home_model_hs_layout.addView(createBizListView(i, list.getList().size()));
            }
        }
    }

    /**
     * Builds one card with title, price and background image, tagged with its position for
     * layoutItemsOnClickListener.
     */
    private View createBizListView(int i, int size) {
        TextView ccwb_home_model_title_tv;
        TextView ccwb_home_model_price_tv;
        ImageView ccwb_home_model_biz_bg_img;
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_biz_items, null);
        ccwb_home_model_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_title_tv);
        ccwb_home_model_price_tv = (TextView) view.findViewById(R.id.ccwb_home_model_price_tv);
        ccwb_home_model_biz_bg_img = (ImageView) view.findViewById(R.id.ccwb_home_model_biz_bg_img);
        ccwb_home_model_title_tv.setText(list.getList().get(i).getTitle());
        ccwb_home_model_price_tv.setText(list.getList().get(i).getPrice());
        view.setTag(i);
        view.setOnClickListener(layoutItemsOnClickListener);
        x.image().bind(ccwb_home_model_biz_bg_img, list.getList().get(i).getPic_path(), imageOptions_bg);
        // Set before initView adds the card, so hs_layout lays it out at the shared size and
        // margins.
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Like the activity page, plus price and store name. The indicator row appears only for two or
     * more focus entries, with the dot at index i checked.
     */
    private View createBizFocusView(int i, int size) {
        TextView ccwb_home_model_title_tv;
        TextView ccwb_home_model_price_tv;
        TextView ccwb_home_model_pname_tv;
        ImageView ccwb_home_model_focus_pic_img;
        LinearLayout ccwb_home_model_focus_tag_layout;
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_biz_focus_items, null);
        ccwb_home_model_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_title_tv);
        ccwb_home_model_price_tv = (TextView) view.findViewById(R.id.ccwb_home_model_price_tv);
        ccwb_home_model_pname_tv = (TextView) view.findViewById(R.id.ccwb_home_model_pname_tv);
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
        ccwb_home_model_title_tv.setText(list.getFocus().get(i).getTitle());
        ccwb_home_model_price_tv.setText(list.getFocus().get(i).getPrice());
        ccwb_home_model_pname_tv.setText(list.getFocus().get(i).getStore());
        x.image().bind(ccwb_home_model_focus_pic_img, list.getFocus().get(i).getPic_path(), imageOptions_focus);
        view.setTag(i);
        view.setOnClickListener(layoutFocusOnClickListener);
        return view;
    }

    private View.OnClickListener layoutFocusOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag set in createBizFocusView.
            int index = Integer.parseInt(v.getTag().toString());
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", list.getFocus().get(index).getUrl());
            map.put("in_type", "other");
            // The entry's url goes into the map, but the address opened is the fixed asset page
            // with this focus entry's id appended as goods_id.
            IntentToActivity.doIntentToActivity(map, activity, "file:///android_asset/ccwbbiz/index.html#/goodsinfo?goods_id=" + list.getFocus().get(index).getId());
        }
    };

    private View.OnClickListener layoutItemsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as the focus click but indexes getList(), matching the tags set in
            // createBizListView.
            int index = Integer.parseInt(v.getTag().toString());
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", list.getList().get(index).getUrl());
            map.put("in_type", "other");
            IntentToActivity.doIntentToActivity(map, activity, "file:///android_asset/ccwbbiz/index.html#/goodsinfo?goods_id=" + list.getList().get(index).getId());
        }
    };

    /**
     * An empty more_url opens NewsListActivity with the section id; otherwise the more_url and the
     * section's in_type are routed through IntentToActivity.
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
     * 0 selects the checked drawable and any other value the unchecked one. These dots use 5dp of
     * side padding and different drawables from the activity carousel.
     */
    private View createPointView(int isSelect) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imgPoint = new ImageView(activity);
        imgPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPoint.setLayoutParams(lp);
        imgPoint.setPadding(SystemUtils.dip2px(activity, 5), 0, SystemUtils.dip2px(activity, 5), 0);
        if (isSelect == 0) {
            imgPoint.setImageResource(R.mipmap.ccwb_home_biz_focus_icon_page_check);
        } else {
            imgPoint.setImageResource(R.mipmap.ccwb_home_biz_focus_icon_page_uncheck);
        }
        return imgPoint;
    }
}
