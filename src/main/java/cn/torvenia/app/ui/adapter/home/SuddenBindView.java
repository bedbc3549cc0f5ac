/*
 * Fills a headline-list section with one title row per item, a section title, and a more link that
 * is always visible. Each row's tag holds its item position, so one shared click listener can open
 * that item through IntentToActivity with its url, in_type, id and the section name as title. The
 * more link opens NewsListActivity with the section id when more_url is empty. Otherwise it hands
 * more_url to IntentToActivity.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.news.NewsListActivity;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 突发快讯交互类
 */

public class SuddenBindView {
    private Activity activity;
    private DefaultListEntity.NewsListBean list;
    private AppCommonRecyclerAdapter.SuddenViewHolder holder;
    private int index;

    //构造函数，初始化
    public SuddenBindView(Activity activity, int index,
                          RecyclerView.ViewHolder holder, DefaultListEntity.NewsListBean list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        // Needs a SuddenViewHolder; any other holder type makes this cast throw.
        this.holder = (AppCommonRecyclerAdapter.SuddenViewHolder) holder;
    }

    /**
     * 初始化View
     */
    public void initView() {
        // Cleared first because the holder may have been bound before; otherwise rows would pile
        // up.
        holder.ccwb_home_model_sudden_layout.removeAllViews();
        // An exception while building rows is caught so the title and more link below are still
        // set; rows added before the failure stay.
        try {
            for (int i = 0; i < list.getList().size(); i++) {
                holder.ccwb_home_model_sudden_layout.addView(createSuddenView(i, list.getList().size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        holder.ccwb_home_model_more_layout.setOnClickListener(moreOnClickListener);
        holder.ccwb_home_model_more_layout.setVisibility(View.VISIBLE);
    }


    /**
     * 具体数据的创建
     */
    private View createSuddenView(int index, int size) {
        View item = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_sudden_items, null);
        TextView ccwb_home_model_title_tv = (TextView) item.findViewById(R.id.ccwb_home_model_title_tv);
        ccwb_home_model_title_tv.setText(list.getList().get(index).getTitle());
        // The tag is the item position, read back by layoutOnClickListener.
        item.setTag(index);
        item.setOnClickListener(layoutOnClickListener);
        return item;
    }

    //点击事件
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            Map<String, String> data = new HashMap<String, String>();
            data.put("url", list.getList().get(index).getUrl());
            data.put("in_type", list.getList().get(index).getIn_type());
            data.put("cw_id", list.getList().get(index).getId());
            // The section name, not the item title, is passed as title.
            data.put("title",list.getType_name());
            IntentToActivity.doIntentToActivity(data, activity, list.getList().get(index)
                    .getUrl());
        }
    };
    /**
     * 更多点击事件
     */
    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty more_url opens the app's own news list for this section id; any other value
            // is treated as the target.
            if (list.getMore_url().length() == 0) {
                Intent intent = new Intent(activity, NewsListActivity.class);
                intent.putExtra("cw_id", list.getId());
                activity.startActivity(intent);
            } else {
                Map<String, String> data = new HashMap<String, String>();
                data.put("url", list.getMore_url());
                data.put("in_type", list.getIn_type());
                data.put("title",list.getType_name());
                IntentToActivity.doIntentToActivity(data, activity, list.getMore_url());
            }

        }
    };
}
