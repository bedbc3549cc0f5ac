/*
 * Fills a photo-strip row (PhotoViewHolder) from one NewsListBean. Each entry in the bean's list
 * becomes a horizontal card showing its image, title and add_time. The constructor prepares the
 * image options and the card LayoutParams that every card shares; initView clears the strip and
 * rebuilds it. Each card stores its position as a String tag, which the click listener parses back
 * to find the entry. The listener then hands the entry's url, in_type and id, plus the group's
 * type name, to IntentToActivity.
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
 * 图集新闻列表
 */
public class PhotoBindView {

    private Activity activity;
    private int index;
    private DefaultListEntity.NewsListBean list;
    private ImageOptions imageOptions;
    private LinearLayout.LayoutParams layoutParams;
    private NewsAppCommonRecyclerAdapter.PhotoViewHolder holder;

    public PhotoBindView(Activity activity, int index, RecyclerView.ViewHolder holder, DefaultListEntity.NewsListBean list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        // The cast throws ClassCastException unless the adapter passes a PhotoViewHolder.
        this.holder = (NewsAppCommonRecyclerAdapter.PhotoViewHolder) holder;
        // The image size request uses a width of dip2px(250) and 0 for the height, matching the
        // card width set below. The default drawable shows both while loading and on failure.
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(SystemUtils.dip2px(activity, 250), 0)
                .build();
        // Cards are 250 wide through dip2px and fill the strip's height, with 10 of margin on each
        // side. The single params object is set on every card.
        layoutParams = new LinearLayout.LayoutParams(SystemUtils.dip2px(activity, 250), LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(SystemUtils.dip2px(activity, 10), 0, SystemUtils.dip2px(activity, 10), 0);
    }

    public void initView() {
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        holder.ccwb_home_model_more_layout.setVisibility(View.GONE);
        // Clearing before rebuilding keeps a recycled holder from stacking this group's cards
        // after the previous group's.
        holder.ccwb_home_model_hs_layout.removeAllViews();
        // An exception while building is only logged; cards added before it remain in the strip.
        try {
            for (int i = 0; i < list.getList().size(); i++) {
                holder.ccwb_home_model_hs_layout.addView(createPicGroupView(i, list.getList().size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createPicGroupView(int index, int size) {
        // A null parent on inflate leaves the root's layout attributes unused, so layoutParams is
        // applied explicitly below.
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_photo_items, null);
        ImageView ccwb_home_index_list_item_img_pic = (ImageView) view.findViewById(R.id.ccwb_home_index_list_item_img_pic);
        TextView ccwb_home_model_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_title_tv);
        TextView ccwb_home_model_time_tv = (TextView) view.findViewById(R.id.ccwb_home_model_time_tv);
        ccwb_home_model_title_tv.setText(list.getList().get(index).getTitle());
        ccwb_home_model_time_tv.setText(list.getList().get(index).getAdd_time());
        x.image().bind(ccwb_home_index_list_item_img_pic, list.getList().get(index).getPic_path(), imageOptions);
        view.setOnClickListener(layoutOnClickListener);
        view.setLayoutParams(layoutParams);
        // The tag is index + "" so the listener's toString and parseInt recover the position. For
        // example, tag "2" leads to list.getList().get(2).
        view.setTag(index + "");
        return view;
    }

    /**
     * cw_id is the clicked entry's id, while title is the group's type name rather than the
     * photo's own title.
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
     * An empty more_url opens NewsListActivity with the group id. Otherwise, more_url and the
     * group's in_type go to IntentToActivity, with no title entry. A null more_url throws on
     * length().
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
