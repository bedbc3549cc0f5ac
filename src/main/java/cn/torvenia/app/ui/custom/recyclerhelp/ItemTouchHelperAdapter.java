/*
 * Contract for moving an item between two positions with a boolean result, and for dismissing the
 * item at one position.
 */
package cn.torvenia.app.ui.custom.recyclerhelp;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
