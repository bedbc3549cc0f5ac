/*
 * Binds a news group: a header showing the group's type name, a "more" control, and a horizontal
 * strip with one card per child item. Each card shows an image, a title and, for popular items, a
 * click count. Tapping a card opens that item's url. Tapping "more" opens either the app's own
 * news list for the group or the group's more_url.
 */
package cn.torvenia.app.ui.adapter.home;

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
 * 新闻组新闻类型
 */
public class NewsGroupBindView {

    private Activity activity;
    private int index;
    private AppCommonRecyclerAdapter.NewsGroupViewHolder holder;
    /**
     * The group; its children in getList() become the cards, in list order.
     */
    private DefaultListEntity.NewsListBean list;

    public NewsGroupBindView(Activity activity,int index,RecyclerView.ViewHolder holder,DefaultListEntity.NewsListBean list){
        this.activity = activity;
        this.index = index;
        this.list  = list;
        this.holder = (AppCommonRecyclerAdapter.NewsGroupViewHolder) holder;

        // Images are decoded at 121 dp high with width 0 passed for the width, and show the
        // default picture while loading and when loading fails.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(0,SystemUtils.dip2px(activity,121))
                .build();

        // One params instance, 180×200 dp with 15 dp left and right margins, is shared by every
        // card.
        layoutParams = new LinearLayout.LayoutParams(SystemUtils.dip2px(activity, 180), SystemUtils.dip2px(activity, 200));
        layoutParams.setMargins(SystemUtils.dip2px(activity, 15), 0, SystemUtils.dip2px(activity, 15), 0);
    }

    private ImageOptions imageOptions;
    private LinearLayout.LayoutParams layoutParams;

    public void initView() {
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        //隐藏类目头图
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        // The more control is always shown and wired, whatever the group's contents.
        holder.ccwb_home_model_more_layout.setOnClickListener(moreOnClickListener);

        holder.ccwb_home_model_more_layout.setVisibility(View.VISIBLE);

        // Clears cards from an earlier bind of this holder before adding the new ones.
        holder.ccwb_home_model_hs_layout.removeAllViews();

        // If building any card throws, the loop stops there; cards already added stay in the
        // strip.
        try {
            for (int j = 0; j < list.getList().size(); j++) {
                holder.ccwb_home_model_hs_layout.addView(createNewsGroupView(j, list.getList().size()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


        /**
         * 点击更多
         */
    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty more_url opens the in-app news list, passing the group id as cw_id;
            // otherwise more_url is opened through IntentToActivity.
            if(list.getMore_url().length()==0){
                //进入自己的 列表
                Intent intent = new Intent(activity, NewsListActivity.class);
                intent.putExtra("cw_id",list.getId());
                activity.startActivity(intent);
            }else {
                //根据连接进入
                Map<String,String> mapValue = new HashMap<>();
                // Carries the group's more_url, in_type and type_name as the title.
                mapValue.put("url",list.getMore_url());
                mapValue.put("in_type",list.getIn_type());
                mapValue.put("title",list.getType_name());
                IntentToActivity.doIntentToActivity(mapValue,activity,list.getMore_url());
            }
        }
    };

        /**
         * 创建每一个Item信息
         */
    private View createNewsGroupView(int index,int count){

        View newsView = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_news_group_items, null);

        ImageView ccwb_home_model_app_bg_img = (ImageView) newsView.findViewById(R.id.ccwb_home_model_app_bg_img);
        TextView ccwb_home_model_title_tv = (TextView) newsView.findViewById(R.id.ccwb_home_model_title_tv);
        LinearLayout ccwb_home_model_watch_layout = (LinearLayout) newsView.findViewById(R.id.ccwb_home_model_watch_layout);
        TextView ccwb_home_model_watch_tv = (TextView) newsView.findViewById(R.id.ccwb_home_model_watch_tv);

        // Hidden by default; it becomes visible only when the parsed count passes the threshold
        // below.
        ccwb_home_model_watch_layout.setVisibility(View.GONE);

        try {
            // The count must parse as an integer and be at least 500: "320" stays hidden and
            // "1200" is shown. A non-numeric or null value throws, and the catch keeps the row
            // hidden.
            int click_num = Integer.parseInt(list.getList().get(index).getClick_num());
            if (click_num >= 500) {
                ccwb_home_model_watch_layout.setVisibility(View.VISIBLE);
                ccwb_home_model_watch_tv.setText(click_num + "");
            }
        }catch (Exception e){
            e.printStackTrace();
            ccwb_home_model_watch_layout.setVisibility(View.GONE);
        }
        // The text is set again here from the raw click_num string; visibility stays as decided
        // above.
        ccwb_home_model_watch_tv.setText(list.getList().get(index).getClick_num());
        ccwb_home_model_title_tv.setText(list.getList().get(index).getTitle());
        x.image().bind(ccwb_home_model_app_bg_img,list.getList().get(index).getPic_path(),imageOptions);

        newsView.setTag(index);
        newsView.setOnClickListener(layoutOnClickListener);
        // Applies the shared 180×200 dp params so every card in the strip has the same size.
        newsView.setLayoutParams(layoutParams);

        return newsView;
    }

    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The map holds the item's url, in_type and id, but the title is the group's
            // type_name. The item's url is the target.
            int index = Integer.parseInt(v.getTag().toString());
            Map<String,String> mapValue = new HashMap<>();
            mapValue.put("url",list.getList().get(index).getUrl());
            mapValue.put("in_type",list.getList().get(index).getIn_type());
            mapValue.put("cw_id",list.getList().get(index).getId());
            mapValue.put("title",list.getType_name());
            IntentToActivity.doIntentToActivity(mapValue,activity,list.getList().get(index).getUrl());

        }
    };

}
