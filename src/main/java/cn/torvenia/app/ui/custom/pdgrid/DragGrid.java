/*
 * A GridView in which a long press on any cell from position 2 on marks that cell as dragged and
 * shows it at half opacity. Lifting the finger over another cell from position 2 on moves the
 * column there through DragAdapter.exchange. Any other release just refreshes the grid, which
 * rebuilds the cells and so restores full opacity. The adapter must be a DragAdapter.
 */
package cn.torvenia.app.ui.custom.pdgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 栏目编辑: 用户栏目的格子。长按一个栏目(前两个固定)后松手在另一格上, 该栏目就移到那一格(DragAdapter.exchange)
 */
public class DragGrid extends GridView {
	/** 长按选中、正在拖动的位置, 没有时为 -1 */
	private int dragPosition = -1;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two positions cannot be picked up. Returning false leaves the long
				// press unhandled.
				if (position < 2) {
					return false;
				}
				dragPosition = position;
				view.setAlpha(0.5f);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (dragPosition != -1 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			int drop = pointToPosition((int) ev.getX(), (int) ev.getY());
			int from = dragPosition;
			// The drag is cleared before super and the adapter run, so a repeated up or cancel
			// event does nothing more.
			dragPosition = -1;
			super.onTouchEvent(ev);
			// pointToPosition gives INVALID_POSITION (-1) when the finger lifts outside every
			// cell, which fails the >= 2 check and only refreshes the grid.
			if (action == MotionEvent.ACTION_UP && drop >= 2 && drop != from) {
				((DragAdapter) getAdapter()).exchange(from, drop);
			} else {
				((DragAdapter) getAdapter()).notifyDataSetChanged();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
