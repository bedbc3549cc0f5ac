/*
 * Fills one question row from its entity: title, time and app name text, an optional thumbnail and
 * an optional click count, then wires the row to open the entity's URL. The holder passed in must
 * be an AskViewHolder, since the constructor casts it.
 */
package cn.torvenia.app.ui.adapter.broke;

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
 * 列表绑定
 */
public class AskQuestionBindView {

    private Activity activity;
    private AskRecyclerAdapter.AskViewHolder holder;
    private int index;
    private DefaultListEntity.NewsListBean list;
    private ImageOptions imageOptions;

    public AskQuestionBindView(Activity activity, int index, RecyclerView.ViewHolder holder, DefaultListEntity.NewsListBean list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        this.holder = (AskRecyclerAdapter.AskViewHolder) holder;
        // Thumbnails are requested at 80 by 60 dp converted to pixels, cropped to fill, with the
        // default picture shown while loading and when loading fails.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(SystemUtils.dip2px(activity, 80), SystemUtils.dip2px(activity, 60)).build();
    }

    public void initView() {
        this.holder.ccwb_home_model_title_tv.setText(list.getTitle());
        this.holder.ccwb_home_model_time_tv.setText(list.getAdd_time());
        this.holder.ccwb_home_model_appname_tv.setText(list.getApp_name());
        // An empty pic_path hides the whole image container instead of leaving a blank slot. Both
        // branches set visibility because a recycled holder may still carry the previous row's
        // state.
        if (list.getPic_path().length() > 0) {
            x.image().bind(this.holder.ccwb_home_model_news_img, list.getPic_path(), imageOptions);
            this.holder.ccwb_home_model_news_img_layout.setVisibility(View.VISIBLE);
        } else {
            this.holder.ccwb_home_model_news_img_layout.setVisibility(View.GONE);
        }
        // The count block is hidden first, so an empty click_num, or an exception while reading
        // it, leaves it hidden.
        this.holder.ccwb_home_model_watch_layout.setVisibility(View.GONE);
        try {
            if (list.getClick_num().length() > 0) {
                this.holder.ccwb_home_model_watch_layout.setVisibility(View.VISIBLE);
                this.holder.ccwb_home_model_watch_tv.setText(list.getClick_num());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag holds the position, but the listener opens the URL of the entity this binder was
        // built with, passing that entity's in_type.
        holder.ccwb_home_model_news_layout.setTag(index);
        holder.ccwb_home_model_news_layout.setOnClickListener(layoutOnClickListener);
    }

    // 列表点击监听
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int valueInt = Integer.parseInt(v.getTag().toString());
            Map<String, String> params = new HashMap<String, String>();
            params.put("url", list.getUrl());
            params.put("in_type", list.getIn_type());
            IntentToActivity.doIntentToActivity(params, activity, list.getUrl());
        }
    };

}
