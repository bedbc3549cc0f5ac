/*
 * Supplies a paged drag-and-drop grid with a single page of column entries and keeps
 * SystemConfig.titleList pointing at the same list after each change. Tapping a cell moves its
 * entry into the ServiceColumnAdapter and removes it here, and a long press is handed to the grid
 * itself. A swap rewrites both the list slots and each entry's stored index. The first two entries
 * are shown gray and ignore taps, so they cannot be moved out this way.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.dao.ColumnCustomDao;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.pdgrid.PagedDragDropGrid;
import cn.torvenia.app.ui.custom.pdgrid.PagedDragDropGridAdapter;

import java.util.List;

public class DragDropGridAdapter implements PagedDragDropGridAdapter {
    Activity activity;
    List<ColumnCustomDao> list;
    private LayoutInflater mInflater;
	private View view;
	ServiceColumnAdapter adapter;
	
	
	PagedDragDropGrid gridview;
	
	public DragDropGridAdapter(Activity ac,View v,PagedDragDropGrid gv,List<ColumnCustomDao> l,ServiceColumnAdapter at) {
    	adapter=at;
    	activity=ac;
    	gridview=gv;
    	view=v;
    	list = l;
        mInflater = LayoutInflater.from(activity);
	}

    // page数量
    public int pageCount() {
        // All entries live on one page, so itemCountInPage and getItemAt ignore their page
        // argument and index the list directly.
        return 1;
    }

    // 一页中item的数量
    public int itemCountInPage(int page) {
        return list.size();
    }
    
    // 获取data
    public Object getItemAt(int page, int index) {
        return list.get(index);
    }

    // 获取 view
    public View view(int page, int index) {
        // A fresh view is inflated on every call with no recycling, so nothing set on an earlier
        // cell can carry over.
        View convertView = mInflater.inflate(R.layout.light_column_edit_items, null);
    	
        TextView tvTitle = (TextView)convertView.findViewById(R.id.column_tv_newstitle);
		TextView tvId = (TextView)convertView.findViewById(R.id.column_tv_id);
		

        tvTitle.setText(list.get(index).getTitle());
        tvId.setText(list.get(index).getTitleID());
        
        // 前两个栏目固定，不可删除
        if (index==0||index==1) {
        	// Only the first two cells are grayed. Since views are never reused, the other cells
        	// need no reset to the normal color.
        	tvTitle.setTextColor(activity.getResources().getColor(R.color.gray));
		}
        // The index is stored as the tag so the shared click handler can tell which entry was
        // tapped.
        convertView.setTag(index);
        convertView.setOnClickListener(onClickListener);
        convertView.setOnLongClickListener(onLongClickListener);
        
        
        return  convertView;
    }
    
    
    
    private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showDelColumnAnim(v);
		}
	};
	
    
    
	
	private View.OnLongClickListener onLongClickListener=new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// The grid's result is returned as is, telling Android whether the long press was
			// consumed.
			return gridview.onLongClick(v);
		}
	};
	
	
	private void showDelColumnAnim(View v)
    {
    	// For example, tapping the cell tagged 3 passes entry 3 to the other adapter and then
    	// deletes it here. The entry is read before deleteItem runs because the removal shifts the
    	// later entries down.
    	final int index = (Integer) v.getTag();
		if (index==0||index==1) {
			
		}else{
			adapter.addItems(list.get(index));
			deleteItem(0,index);
		}
    }
    
    // 每页行数
    public int rowCount() {
        // Rows per page is fixed at 4.
        return 4;
    }

    // 每页列数
    public int columnCount() {
        return -1;
    }

    public void printLayout() {
    }

    // 删除项目
    public void deleteItem(int page, int removedItemIndex) {
    	// Later entries shift down by one. The grid is then refreshed and the same list object is
    	// published to SystemConfig.titleList.
    	list.remove(removedItemIndex);
    	gridview.notifyDataSetChanged();
    	SystemConfig.titleList=list;
    }

    // 交换项目
    public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
    	
    	//重置index
    	ColumnCustomDao entityA = list.get(itemIndexB);
    	// For example, when swapping 1 and 4, the entry at 4 gets index 1 and is stored at slot 1,
    	// and the entry at 1 gets index 4 and is stored at slot 4, so each stored index matches
    	// its slot.
    	entityA.setIndex(itemIndexA);
    	ColumnCustomDao entityB = list.get(itemIndexA);
    	entityB.setIndex(itemIndexB);
		list.set(itemIndexA,entityA);
		list.set(itemIndexB,entityB);
		SystemConfig.titleList=list;
    }

    public void moveItemToPreviousPage(int pageIndex, int itemIndex) {
    }

    public void moveItemToNextPage(int pageIndex, int itemIndex) {
    }

    public int getPageWidth(int page) {
        return 0;
    }

    // 不显示删除区域
    public boolean showRemoveDropZone() {
        // No drop zone for deletion is shown, so entries leave this grid only through a tap.
        return false;
    }

    public int deleteDropZoneLocation() {
        return 2;
    }

    // 切换页面时的缩放动画
    public boolean disableZoomAnimationsOnChangePage() {
        return false;
    }
}
