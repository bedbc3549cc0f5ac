/*
 * Click callback for IM rows; both bind views pass the row position twice.
 */
package cn.torvenia.app.ui.adapter.broke;

public interface BrokeIMRecyclerCallBack {

    void onItemClick(int givePosition, int position);

}
