/*
 * Configures the load-more footer row: the constructor stores the activity, position, bean list
 * and FootViewHolder, and initView tags the footer layout with the position, sets the loading text
 * and decides whether the footer shows.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.torvenia.app.common.entity.DefaultListEntity;

import java.util.List;

/**
 * @Description: 底部视图模块
 */
public class FootBindView {

    /******************** 对象变量定义 ********************/
    //设置对象引用
    private Activity activity;
    //设置适配器标识
    private int index;
    //设置父类实体引用
    private List<DefaultListEntity.NewsListBean> list;
    //设置父类ViewHolder对象
    private AppCommonRecyclerAdapter.FootViewHolder holder;

    /******************** 对象变量定义 ********************/

    /**
     * @Description: 构造函数，初始化数据
     */
    @SuppressWarnings("all")
    public FootBindView(Activity act , int position , RecyclerView.ViewHolder viewHolder , List<DefaultListEntity.NewsListBean> newsList){

        //设置对象引用
        activity = act;
        index = position;
        list = newsList;
        holder = (AppCommonRecyclerAdapter.FootViewHolder) viewHolder;
    }

    /**
     * @Description: 初始化视图信息
     */
    @SuppressWarnings("all")
    public void initView(){

        // The tag is the adapter position stored as a String, not an Integer.
        holder.ccwb_common_pull_foot_layout.setTag(""+index);
        holder.common_list_loadmore_tv.setText("数据加载中...");
        // The footer is shown only for lists of at least 10 beans. For example, 9 beans hide it
        // with GONE and 10 show it, and an empty list also hides it.
        if (list.size() >= 10){

            holder.ccwb_common_pull_foot_layout.setVisibility(View.VISIBLE);
        }else{
            holder.ccwb_common_pull_foot_layout.setVisibility(View.GONE);
        }
    }

}
