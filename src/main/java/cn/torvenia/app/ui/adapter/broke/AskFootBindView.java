/*
 * Binds the list's footer row. It tags the footer with its position as a string, shows a loading
 * message, and makes it visible only when the whole list, footer entry included, holds at least 10
 * entries. For example, 9 entries hide the footer and 10 show it.
 */
package cn.torvenia.app.ui.adapter.broke;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.torvenia.app.common.entity.DefaultListEntity;

import java.util.List;

/**
 * 列表底部加载更多
 */

public class AskFootBindView {

    private Activity activity;
    private AskRecyclerAdapter.FootViewHolder holder;
    private int index;
    private List<DefaultListEntity.NewsListBean> list;

    public AskFootBindView(Activity activity, int index, RecyclerView.ViewHolder holder, List<DefaultListEntity.NewsListBean> list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        this.holder = (AskRecyclerAdapter.FootViewHolder) holder;
    }

    public void initView() {
        this.holder.ccwb_common_pull_foot_layout.setTag(index + "");
        this.holder.common_list_loadmore_tv.setText("数据加载中...");
        //若大于page中的每页条数给与显示
        if (list.size() >= 10) {
            this.holder.ccwb_common_pull_foot_layout.setVisibility(View.VISIBLE);
        } else {
            this.holder.ccwb_common_pull_foot_layout.setVisibility(View.GONE);
        }
    }
}
