/*
 * Pair of no-argument callbacks, onItemSelected and onItemClear, for a view holder to implement.
 */
package cn.torvenia.app.ui.custom.recyclerhelp;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();

}
