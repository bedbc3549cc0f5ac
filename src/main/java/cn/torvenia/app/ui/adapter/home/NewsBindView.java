/*
 * Binds a single notice entry to its row: title, time, app name, an optional image and an optional
 * click count. Here the NewsListBean itself is the item, not a list of children. Tapping the row
 * opens the entry's url through IntentToActivity, using the entry's type_name as the title.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 通知公告 类型
 */
public class NewsBindView {

    private Activity activity;
    private int index;
    private AppCommonRecyclerAdapter.NewsViewHolder holder;
    /**
     * A single entry; all fields are read directly from it rather than from getList().
     */
    private DefaultListEntity.NewsListBean list;

    public NewsBindView(Activity activity,int index,RecyclerView.ViewHolder holder,DefaultListEntity.NewsListBean list){
        this.activity = activity;
        this.index = index;
        this.list  = list;
        this.holder = (AppCommonRecyclerAdapter.NewsViewHolder) holder;
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(SystemUtils.dip2px(activity,80),SystemUtils.dip2px(activity,60))
                .build();

    }

    /**
     * Images are decoded at 80×60 dp and show the default picture while loading and when loading
     * fails.
     */
    private ImageOptions imageOptions;

    public void initView(){

        holder.ccwb_home_model_title_tv.setText(list.getTitle());
        holder.ccwb_home_model_time_tv.setText(list.getAdd_time());
        holder.ccwb_home_model_appname_tv.setText(list.getApp_name());
        // A non-empty pic_path loads the image and shows its container; an empty path hides the
        // whole image area.
        if(list.getPic_path().length()>0){
            x.image().bind(holder.ccwb_home_model_news_img,list.getPic_path(),imageOptions);
            holder.ccwb_home_model_news_img_layout.setVisibility(View.VISIBLE);
        }else {
            holder.ccwb_home_model_news_img_layout.setVisibility(View.GONE);
        }
        //参加活动，阅读量
        holder.ccwb_home_model_watch_layout.setVisibility(View.GONE);
        // The click-count row is hidden first and shown only when click_num is non-empty. If
        // click_num is null, length() throws, the catch logs it, and the row stays hidden.
        try {
            if (list.getClick_num().length() > 0) {
                holder.ccwb_home_model_watch_layout.setVisibility(View.VISIBLE);
                holder.ccwb_home_model_watch_tv.setText(list.getClick_num());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Tags the row with the adapter position passed to the constructor.
        holder.ccwb_home_model_news_layout.setTag(index);
        holder.ccwb_home_model_news_layout.setOnClickListener(layoutOnClickListener);
    }

    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Integer.parseInt(v.getTag().toString());
            Map<String,String> mapValue = new HashMap<>();
            // Opens the entry's own url, with its in_type and id, under its type_name as title.
            mapValue.put("url",list.getUrl());
            mapValue.put("in_type",list.getIn_type());
            mapValue.put("cw_id",list.getId());
            mapValue.put("title",list.getType_name());
            IntentToActivity.doIntentToActivity(mapValue,activity,list.getUrl());

        }
    };
}
