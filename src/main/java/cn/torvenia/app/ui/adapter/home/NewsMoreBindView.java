/*
 * Binds the "more" link of a news group: initView attaches one click listener to the holder's
 * layout. A tap opens NewsRecommendListActivity with the group id as the "cw_id" extra when the
 * group's more_url is empty; otherwise it passes more_url, in_type and type_name to
 * IntentToActivity.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.ui.activity.news.NewsRecommendListActivity;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

public class NewsMoreBindView {

	private Activity activity;
	private AppCommonRecyclerAdapter.NewsMoreViewHolder holder;

	private int index;
	private DefaultListEntity.NewsListBean list;

	public  NewsMoreBindView(Activity activity, int index, RecyclerView.ViewHolder holder, DefaultListEntity.NewsListBean newsListBean){
		this.activity = activity;
		this.index = index;
		this.list = newsListBean;
		// The cast assumes the adapter passes a NewsMoreViewHolder; any other holder type throws
		// ClassCastException here.
		this.holder = (AppCommonRecyclerAdapter.NewsMoreViewHolder)holder;
	}

	public void initView(){
		holder.ccwb_home_model_news_layout.setOnClickListener(layoutOnClickListener);
	}

	private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getMore_url must not return null, since length() is called on it; only an empty
			// string leads to the in-app recommend list.
			if(list.getMore_url().length()==0){

				Intent intent = new Intent(activity, NewsRecommendListActivity.class);
				intent.putExtra("cw_id",list.getId());
				activity.startActivity(intent);
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("url", list.getMore_url());
				map.put("in_type", list.getIn_type());
				map.put("title", list.getType_name());
				IntentToActivity.doIntentToActivity(map, activity, list.getMore_url());
			}
		}
	};
}
