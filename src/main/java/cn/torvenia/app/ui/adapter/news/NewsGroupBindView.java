/*
 * Fills a news-group row (NewsGroupViewHolder) from one NewsListBean. The row header shows the
 * bean's type name. Each entry in the bean's list becomes an inflated card with an image, a title
 * and an optional click count, appended to the holder's horizontal layout. The constructor builds
 * the image options and the card layout params once, and initView must be called afterwards to
 * build the cards. Each card's tag holds its list position, which the shared click listener reads
 * back to look up the entry and pass its url, in_type and id, plus the group's type name, to
 * IntentToActivity.
 */
package cn.torvenia.app.ui.adapter.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

/**
 * 专题新闻
 */
public class NewsGroupBindView {

    private Activity activity;
    private int index;
    private DefaultListEntity.NewsListBean list;
    private ImageOptions imageOptions;
    private LinearLayout.LayoutParams layoutParams;
    private NewsAppCommonRecyclerAdapter.NewsGroupViewHolder holder;

    public NewsGroupBindView(Activity activity, int index, RecyclerView.ViewHolder holder, DefaultListEntity.NewsListBean list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        // The cast throws ClassCastException for any other holder type, so this binder may only be
        // given a NewsGroupViewHolder.
        this.holder = (NewsAppCommonRecyclerAdapter.NewsGroupViewHolder) holder;
        // Images are centre-cropped, with the default drawable shown both while loading and on
        // failure. The size request passes width 0 and a height of dip2px(121).
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(0, SystemUtils.dip2px(activity, 121))
                .build();
        // One LayoutParams instance is set on every card this binder creates: 180 by 200 through
        // dip2px, with 15 of margin on the left and right.
        layoutParams = new LinearLayout.LayoutParams(SystemUtils.dip2px(activity, 180), SystemUtils.dip2px(activity, 200));
        layoutParams.setMargins(SystemUtils.dip2px(activity, 15), 0, SystemUtils.dip2px(activity, 15), 0);
    }

    public void initView() {
        // The header icon and the more area are hidden for this row type; only the title text is
        // filled.
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        holder.ccwb_home_model_more_layout.setVisibility(View.GONE);
        // Clearing first matters because RecyclerView reuses holders. Without it, a recycled row
        // would keep the previous group's cards and append the new ones after them.
        holder.ccwb_home_model_hs_layout.removeAllViews();
        // Any exception in the loop, such as a null list from getList(), is only logged. Cards
        // added before the failure stay in the row.
        try {
            for (int i = 0; i < list.getList().size(); i++) {
                holder.ccwb_home_model_hs_layout.addView(createNewsGroupView(i, list.getList().size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createNewsGroupView(int index, int size) {
        // Inflating with a null parent means the layout root's own layout attributes are not
        // applied, which is why layoutParams is set explicitly before returning.
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_news_group_items, null);
        ImageView ccwb_home_model_app_bg_img = (ImageView) view.findViewById(R.id.ccwb_home_model_app_bg_img);
        TextView ccwb_home_model_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_title_tv);
        LinearLayout ccwb_home_model_watch_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_watch_layout);
        TextView ccwb_home_model_watch_tv = (TextView) view.findViewById(R.id.ccwb_home_model_watch_tv);
        // The watch badge starts hidden and is shown only when click_num parses to an integer of
        // at least 500. For example, "499" stays hidden and "1200" shows. A null or non-numeric
        // value throws, is logged, and leaves the badge hidden.
        ccwb_home_model_watch_layout.setVisibility(View.GONE);
        try {
            int click = Integer.parseInt(list.getList().get(index).getClick_num());
            if (click >= 500) {
                ccwb_home_model_watch_layout.setVisibility(View.VISIBLE);
                ccwb_home_model_watch_tv.setText(click + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ccwb_home_model_watch_layout.setVisibility(View.GONE);
        }
        // The text is then set to the raw click_num string in every case, replacing the value
        // written above. Only the badge's visibility reflects the 500 threshold.
        ccwb_home_model_watch_tv.setText(list.getList().get(index).getClick_num());
        ccwb_home_model_title_tv.setText(list.getList().get(index).getTitle());
        x.image().bind(ccwb_home_model_app_bg_img, list.getList().get(index).getPic_path(), imageOptions);
        // The Integer tag is what layoutOnClickListener turns back into a list position through
        // toString and parseInt.
        view.setTag(index);
        view.setOnClickListener(layoutOnClickListener);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Builds the parameter map for the clicked entry. The title is the group's type name, not the
     * entry's own title, and the entry's url is passed a second time as the target.
     */
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", list.getList().get(index).getUrl());
            map.put("in_type", list.getList().get(index).getIn_type());
            map.put("cw_id", list.getList().get(index).getId());
            map.put("title", list.getType_name());
            IntentToActivity.doIntentToActivity(map, activity, list.getList().get(index).getUrl());
        }
    };

    /**
     * An empty more_url opens NewsListActivity with the group id as the cw_id extra. Any other
     * value goes to IntentToActivity with the group's in_type. A null more_url throws
     * NullPointerException on length().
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


}
