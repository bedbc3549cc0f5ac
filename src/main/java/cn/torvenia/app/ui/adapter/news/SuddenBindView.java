/*
 * Binds a headline section. initView rebuilds the holder's container with one title row per entry,
 * then sets the section title and hides the "more" area. Each row stores its position as a tag,
 * and one shared click listener uses that tag to open the entry's url through IntentToActivity.
 * The section name, not the entry's title, is passed as the page title.
 */
package cn.torvenia.app.ui.adapter.news;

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

public class SuddenBindView {

    private Activity activity;
    private DefaultListEntity.NewsListBean list;
    private NewsAppCommonRecyclerAdapter.SuddenViewHolder holder;
    private int index;

    public SuddenBindView(Activity activity, int index, RecyclerView.ViewHolder holder
            , DefaultListEntity.NewsListBean list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        // The holder must be a SuddenViewHolder, or the cast throws ClassCastException.
        this.holder = (NewsAppCommonRecyclerAdapter.SuddenViewHolder) holder;
    }

    /**
     * Removes old rows first, so a recycled holder is rebuilt from scratch. If building a row
     * throws, the loop stops there and the rows already added stay. The title and the hidden
     * "more" area are still set afterwards.
     */
    public void initView() {
        holder.ccwb_home_model_sudden_layout.removeAllViews();
        try {
            for (int i = 0; i < list.getList().size(); i++) {
                holder.ccwb_home_model_sudden_layout.addView(createSuddenView(i, list.getList().size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        holder.ccwb_home_model_more_layout.setVisibility(View.GONE);
    }

    /**
     * Inflated with a null parent and given no layout params, so the container's default params
     * apply when the row is added.
     */
    private View createSuddenView(final int index, int count) {
        View suddenView = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_sudden_items, null);
        TextView ccwb_home_model_title_tv =
                suddenView.findViewById(R.id.ccwb_home_model_title_tv);
        ccwb_home_model_title_tv.setText(list.getList().get(index).getTitle());
        // The tag holds the entry position that the shared listener reads back.
        suddenView.setTag(index);
        suddenView.setOnClickListener(layoutOnClickListener);
        return suddenView;
    }

    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For tag 3, the listener opens the fourth entry's url and sends its in_type and id,
            // with the section's type_name as the title.
            int index = Integer.parseInt(view.getTag().toString());
            Map<String, String> param = new HashMap<String, String>();
            param.put("url", list.getList().get(index).getUrl());
            param.put("in_type", list.getList().get(index).getIn_type());
            param.put("cw_id", list.getList().get(index).getId());
            param.put("title", list.getType_name());
            IntentToActivity.doIntentToActivity(param, activity, list.getList().get(index).getUrl());
        }
    };

    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (list.getMore_url().length() == 0) {
                Intent intent = new Intent(activity, NewsListActivity.class);
                intent.putExtra("cw_id", list.getId());
                activity.startActivity(intent);
            } else {
                Map<String, String> param = new HashMap<String, String>();
                param.put("url", list.getMore_url());
                param.put("in_type", list.getIn_type());
                IntentToActivity.doIntentToActivity(param, activity, list.getMore_url());
            }
        }
    };

}
