/*
 * Binds the load-more footer of the news list: initView tags it with its adapter position as a
 * string, resets its label, and shows it only when the list holds at least ten entries.
 */
package cn.torvenia.app.ui.adapter.news;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.torvenia.app.common.entity.DefaultListEntity;

import java.util.List;

/**
 * 列表底部加载更多Item
 */
public class FootBindView {

    private Activity activity;
    private int index;
    private List<DefaultListEntity.NewsListBean> list;
    private NewsAppCommonRecyclerAdapter.FootViewHolder holder;

    public FootBindView(Activity ac, int _index, RecyclerView.ViewHolder vh, List<DefaultListEntity.NewsListBean> _list) {
        activity = ac;
        index = _index;
        list = _list;
        holder = (NewsAppCommonRecyclerAdapter.FootViewHolder) vh;
    }

    public void initView() {
        holder.ccwb_common_pull_foot_layout.setTag(index + "");
        holder.common_list_loadmore_tv.setText("\u6570\u636e\u52a0\u8f7d\u4e2d...");
        // Example: with 9 entries the footer is GONE, with 10 it is VISIBLE.
        if (list.size() >= 10) {
            holder.ccwb_common_pull_foot_layout.setVisibility(View.VISIBLE);
        } else {
            holder.ccwb_common_pull_foot_layout.setVisibility(View.GONE);
        }
    }

}
