/*
 * Keeps the activity, position, list and a holder cast to the adapter's footer type, so it needs a
 * FootViewHolder; initView is empty and leaves the views untouched.
 */
package cn.torvenia.app.ui.adapter.broke;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import cn.torvenia.app.common.entity.BrokeEntity;

import java.util.List;

public class BrokeHeadBindView {

    private Activity activity;
    private int index;
    private List<BrokeEntity.DataBean> list;//默认列表数据
    private BrokeRecyclerAdapter.FootViewHolder holder;//视图控件

    public BrokeHeadBindView(Activity ctx, int index, RecyclerView.ViewHolder view, List<BrokeEntity.DataBean> list) {
        this.activity = ctx;
        this.index = index;
        this.list = list;
        this.holder = (BrokeRecyclerAdapter.FootViewHolder) view;
    }

    public void initView() {
    }

}
