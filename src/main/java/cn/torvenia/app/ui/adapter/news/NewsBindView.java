/*
 * Binds one plain news row. initView fills the reused holder with the entry's title, time and
 * source name, plus an optional thumbnail and optional view count. It also tags the row so a tap
 * opens the entry's target through IntentToActivity. The constructor stores the entry and holder
 * and sets the 80 by 60dp thumbnail options, and initView must follow.
 */
package cn.torvenia.app.ui.adapter.news;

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
 * 首页新闻Item
 */
public class NewsBindView {

    private Activity activity;
    private int index;
    private DefaultListEntity.NewsListBean list;
    private NewsAppCommonRecyclerAdapter.NewsViewHolder holder;

    private ImageOptions imageOptions;

    public NewsBindView(Activity ac, int _index, RecyclerView.ViewHolder vh, DefaultListEntity.NewsListBean _list) {
        activity = ac;
        index = _index;
        list = _list;
        holder = (NewsAppCommonRecyclerAdapter.NewsViewHolder) vh;
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(SystemUtils.dip2px(activity, 80), SystemUtils.dip2px(activity, 60))
                .build();
    }

    public void initView() {
        holder.ccwb_home_model_title_tv.setText(list.getTitle());
        holder.ccwb_home_model_time_tv.setText(list.getAdd_time());
        holder.ccwb_home_model_appname_tv.setText(list.getApp_name());
        // An empty picture path hides the whole image area instead of showing the placeholder.
        if (list.getPic_path().length() > 0) {
            x.image().bind(holder.ccwb_home_model_news_img, list.getPic_path(), imageOptions);
            holder.ccwb_home_model_news_img_layout.setVisibility(View.VISIBLE);
        } else {
            holder.ccwb_home_model_news_img_layout.setVisibility(View.GONE);
        }
        // Hidden first because the holder is reused, so a row without a count never keeps the
        // previous row's counter. If getClick_num returns null, length throws, the exception is
        // printed and the counter stays hidden.
        holder.ccwb_home_model_watch_layout.setVisibility(View.GONE);
        try {
            if (list.getClick_num().length() > 0) {
                holder.ccwb_home_model_watch_layout.setVisibility(View.VISIBLE);
                holder.ccwb_home_model_watch_tv.setText(list.getClick_num());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.ccwb_home_model_news_layout.setTag(index);
        holder.ccwb_home_model_news_layout.setOnClickListener(layoutOnClickListener);
    }

    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = Integer.parseInt(view.getTag().toString());
            // Every value comes from the entry bound here; the title passed is the entry's type
            // name, not getTitle.
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", list.getUrl());
            map.put("in_type", list.getIn_type());
            map.put("cw_id", list.getId());
            map.put("title", list.getType_name());
            IntentToActivity.doIntentToActivity(map, activity, list.getUrl());
        }
    };
}
