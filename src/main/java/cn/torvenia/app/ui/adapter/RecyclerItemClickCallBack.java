/*
 * Callback an adapter invokes with the clicked view and its position.
 */
package cn.torvenia.app.ui.adapter;

import android.view.View;

/**
 * Recycler 项 点击事件CallBack
 */

public interface RecyclerItemClickCallBack {
    void onItemClick(View view, int position);
}
