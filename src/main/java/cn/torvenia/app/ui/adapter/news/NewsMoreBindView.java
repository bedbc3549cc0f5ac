/*
 * Makes a recommended-news row clickable: initView attaches one listener to the holder's news
 * layout. A click opens NewsRecommendListActivity when the group's more_url is empty. Otherwise it
 * passes the more_url through IntentToActivity, along with in_type and the group's type name as
 * the title.
 */
package cn.torvenia.app.ui.adapter.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.ui.activity.news.NewsRecommendListActivity;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐新闻
 */
public class NewsMoreBindView {

    private Activity activity;
    private int index;
    private DefaultListEntity.NewsListBean list;
    private NewsAppCommonRecyclerAdapter.NewsMoreViewHolder holder;

    public NewsMoreBindView(Activity activity, int index, RecyclerView.ViewHolder holder, DefaultListEntity.NewsListBean list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        // The cast throws ClassCastException for any holder other than NewsMoreViewHolder.
        this.holder = (NewsAppCommonRecyclerAdapter.NewsMoreViewHolder) holder;
    }

    public void initView() {
        this.holder.ccwb_home_model_news_layout.setOnClickListener(layoutOnClickListener);
    }

    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only an empty string takes this branch, and a null more_url throws
            // NullPointerException here. The group id travels as the cw_id extra.
            if(list.getMore_url().length() == 0) {
                Intent intent = new Intent(activity, NewsRecommendListActivity.class);
                intent.putExtra("cw_id", list.getId());
                activity.startActivity(intent);
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("url", list.getMore_url());
                map.put("in_type", list.getIn_type());
                map.put("title", list.getType_name());
                IntentToActivity.doIntentToActivity(map, activity, list.getMore_url());
            }
        }
    };

}
