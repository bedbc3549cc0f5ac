/*
 * Shows each hot search keyword as a text item in a RecyclerView and reports taps to the caller's
 * callback with the item's position. The adapter keeps the caller's list itself, not a copy, and
 * reads it on every bind. One shared click listener gets the position back from the text view's
 * tag.
 */
package cn.torvenia.app.ui.adapter.search;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torvenia.app.common.entity.SearchHotKeyEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.RecyclerItemClickCallBack;

import java.util.List;

/**
 * 搜索热门关键词 点击关键词回调 onItemClick(view, position)
 */
public class SearchHotKeyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private List<SearchHotKeyEntity.ListBean> list;
    private RecyclerItemClickCallBack recyclerItemClickCallBack;

    /**
     * The activity argument is not kept; only the context is used, to build the inflater.
     */
    public SearchHotKeyRecyclerAdapter(Activity activity, Context context, List<SearchHotKeyEntity.ListBean> list, RecyclerItemClickCallBack recyclerItemClickCallBack) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.recyclerItemClickCallBack = recyclerItemClickCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotKeyViewHolder(mInflater.inflate(R.layout.ccwb_search_hot_key_items, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only builds HotKeyViewHolder, so this
        // cast always matches.
        HotKeyViewHolder hd = (HotKeyViewHolder) holder;
        hd.ccwb_search_hot_key_tv.setText(list.get(position).getName());
        // The position is stored as a string tag because holders are recycled, and the listener
        // parses it back. The reported index is the one last bound to this view: tag "3" reports
        // position 3.
        hd.ccwb_search_hot_key_tv.setTag(position + "");
        hd.ccwb_search_hot_key_tv.setOnClickListener(hotKeyClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * One instance serves every item. It relies on the tag set in onBindViewHolder being a decimal
     * integer string.
     */
    private View.OnClickListener hotKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recyclerItemClickCallBack.onItemClick(v, Integer.parseInt(v.getTag().toString()));
        }
    };

    public class HotKeyViewHolder extends RecyclerView.ViewHolder {
        TextView ccwb_search_hot_key_tv;

        public HotKeyViewHolder(View itemView) {
            super(itemView);
            ccwb_search_hot_key_tv = (TextView) itemView.findViewById(R.id.ccwb_search_hot_key_tv);
        }
    }
}
