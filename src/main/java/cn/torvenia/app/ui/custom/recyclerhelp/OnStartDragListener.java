/*
 * Callback that receives the RecyclerView.ViewHolder whose drag should start; it has one method
 * and no return value.
 */
package cn.torvenia.app.ui.custom.recyclerhelp;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    /**
     * 开始拖拽
     *
     * @param viewHolder
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
