/*
 * Fills a looping pager with one page per focus item of the data bean. Call initView after
 * construction: it inflates every page view once into listView, then sets an adapter that maps
 * each pager position onto those views by modulo, moving a view between positions instead of
 * inflating new ones. Each page carries its own row of indicator dots with its own item
 * highlighted. Each page's tag holds the item index that the click listener uses to open that
 * item's url.
 */
package cn.torvenia.app.ui.adapter.app.manage;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.AppManageListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.IntentToActivity;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 类描述： 焦点图页面填充
 */
public class AppFocusBindView {
    private Activity activity;
    private int index;
    private AppManageListEntity.DataBean list;
    private AppListRecyclerAdapter.FocusViewHolder holder;
    private ImageOptions imageOptions;
    private SparseArray<View> listView = null;
    private PagerAdapter pagerAdapter;

    public AppFocusBindView(Activity activity, int index, RecyclerView.ViewHolder viewHolder, AppManageListEntity.DataBean dataBean) {
        this.activity = activity;
        this.index = index;
        this.list = dataBean;
        this.holder = (AppListRecyclerAdapter.FocusViewHolder) viewHolder;

        // Images are center-cropped at a height of 180dp converted to pixels. The same default
        // drawable shows while loading and on failure, and setIgnoreGif(false) keeps GIFs.
        this.imageOptions = new ImageOptions.Builder().
                setImageScaleType(ImageView.ScaleType.CENTER_CROP).
                setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).
                setFailureDrawableId(R.mipmap.ccwb_common_default_normal).
                setLoadingDrawableId(R.mipmap.ccwb_common_default_normal).
                setSize(0, SystemUtils.dip2px(activity, 180)).
                setIgnoreGif(false).
                build();
    }

    public void initView() {
        XLog.e("焦点图个数" + this.list.getList().size());

        listView = new SparseArray<>();
        int size = this.list.getList().size();
        // Two items get two views each, so the pages on both sides of the current one never share a view.
        int copies = size == 2 ? 4 : size;
        // Copy i is bound to item i % size, so two items give views for items 0,1,0,1, and an
        // empty list gives no views and a page count of 0.
        for (int i = 0; i < copies; i++) {
            listView.put(i, this.createFocusView(i % size, size));
        }

        pagerAdapter = new PagerAdapter() {
            // Records the pager position each shared view was last added for, so destroyItem can
            // tell whether the view still belongs to the position being destroyed.
            private final Map<View, Integer> shownAt = new HashMap<View, Integer>();

            // Zero or one view reports the real count, so a single page does not scroll; otherwise
            // Integer.MAX_VALUE lets the pager loop endlessly over the views.
            @Override
            public int getCount() {
                return listView.size() <= 1 ? listView.size() : Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Folds the position onto the view array; with 3 views, position 7 uses view 1.
                int newPosition = position % listView.size();
                if (newPosition < 0) {
                    newPosition = newPosition + listView.size();
                }

                View newView = listView.get(newPosition);

                // A View can have only one parent and addView throws if it still has one, so a
                // view still attached for another position is detached first.
                ViewParent vp = newView.getParent();
                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(newView);
                }
                container.addView(newView);
                shownAt.put(newView, position);
                return newView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View oldView = listView.get(position % listView.size());
                Integer shown = shownAt.get(oldView);
                // Skips removal when the view has since been re-added for another position. With 3
                // views, positions 3 and 6 share view 0; if 6 was instantiated before 3 is
                // destroyed, removing the view would blank the page just shown.
                if (shown != null && shown == position) {
                    container.removeView(oldView);
                    shownAt.remove(oldView);
                }
            }
        };
        holder.ccwb_home_model_focus_layout.setAdapter(pagerAdapter);
    }

    private View createFocusView(int index, int listSize) {
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_app_focus_items, null);
        ImageView ccwb_home_model_focus_pic_img = (ImageView) view.findViewById(R.id.ccwb_home_model_focus_pic_img);
        LinearLayout ccwb_home_model_focus_tag_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_focus_tag_layout);

        // Adds listSize dots, checked for this page's own item and unchecked for the rest, so each
        // page shows its own place in the indicator.
        for (int i = 0; i < listSize; i++) {
            if (index == i) {
                ccwb_home_model_focus_tag_layout.addView(createPointView(0));
            } else {
                ccwb_home_model_focus_tag_layout.addView(createPointView(1));
            }
        }
        x.image().bind(ccwb_home_model_focus_pic_img, this.list.getList().get(index).getBg_pic_path(), imageOptions);

        // The tag is the item index, not the copy index, so both copies of an item in a two-item
        // list open the same url.
        view.setTag(index);
        view.setOnClickListener(layoutOnClickListener);

        return view;
    }

    /**
     * Type 0 gives the checked dot and any other value the unchecked one; 10dp padding on each
     * side spaces the dots apart.
     */
    private View createPointView(int type) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imgPoint = new ImageView(activity);
        imgPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPoint.setLayoutParams(lp);
        imgPoint.setPadding(SystemUtils.dip2px(activity, 10), 0, SystemUtils.dip2px(activity, 10), 0);

        if (type == 0) {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_check);
        } else {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_uncheck);
        }
        return imgPoint;
    }

    /**
     * This is a field initializer, which runs before the constructor body, so it is already set
     * when initView passes it to the page views.
     */
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            // An empty url makes the click do nothing; otherwise the url, an in_type of url and a
            // fixed title go to IntentToActivity.
            if (list.getList().get(index).getUrl().length() != 0) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("url", list.getList().get(index).getUrl());
                map.put("in_type", "url");
                map.put("title", "应用介绍");
                IntentToActivity.doIntentToActivity(map, activity, list.getList().get(index).getUrl());
            }
        }
    };
}
