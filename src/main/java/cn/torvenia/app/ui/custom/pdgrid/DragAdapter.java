/*
 * Backs the user's column grid with a list of ColumnCustomDao. Columns come in through addItem,
 * which copies a ColumnLocServicesDao, and are reordered through exchange. They leave in two
 * steps: setRemove records the position and remove deletes it. setVisible(false) hides whichever
 * cell is last, which right after addItem is the new column. getChannnelLst renumbers the indexes
 * 1..n in display order and returns the live list.
 */
package cn.torvenia.app.ui.custom.pdgrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.torvenia.app.common.dao.ColumnCustomDao;
import cn.torvenia.app.common.dao.ColumnLocServicesDao;
import cn.torvenia.app.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目编辑: 用户栏目(可拖动排序)。移入的栏目先隐藏, 动画结束后再显示; 移出的栏目动画结束后才从列表中删除
 */
public class DragAdapter extends BaseAdapter {
	private Context context;
	private List<ColumnCustomDao> channelList;
	/** 为 false 时最后一格(刚移入的栏目)不显示 */
	private boolean isVisible = true;
	/** 动画结束后要删除的位置 */
	private int removePosition = -1;

	public DragAdapter(Context context, List<ColumnCustomDao> channelList) {
		this.context = context;
		// 表还不存在时数据库返回 null
		this.channelList = channelList == null ? new ArrayList<ColumnCustomDao>() : channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public ColumnCustomDao getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so the ids shift whenever items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so a hidden cell or
		// altered opacity never carries over to another position.
		View view = LayoutInflater.from(context).inflate(R.layout.column_edit_grid_item, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.brokenews_tv_id);
		tvTitle.setText(getItem(position).getTitle());
		// Only the last position is hidden, whatever column sits there at the moment the grid is
		// drawn.
		if (!isVisible && position == channelList.size() - 1) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/** 从服务栏目移入, 放在最后 */
	public void addItem(ColumnLocServicesDao channel) {
		// Copies six fields. The display index is not copied and is set later by getChannnelLst.
		ColumnCustomDao dao = new ColumnCustomDao();
		dao.setColumnid(channel.getColumnid());
		dao.setTitle(channel.getTitle());
		dao.setTitleID(channel.getTitleID());
		dao.setType(channel.getType());
		dao.setIsNews(channel.getIsNews());
		dao.setVersion(channel.getVersion());
		channelList.add(dao);
		notifyDataSetChanged();
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setRemove(int position) {
		removePosition = position;
		notifyDataSetChanged();
	}

	public void remove() {
		// -1 means nothing is pending. Calling remove() with nothing pending still refreshes the
		// grid.
		if (removePosition >= 0) {
			channelList.remove(removePosition);
		}
		removePosition = -1;
		notifyDataSetChanged();
	}

	/** 拖动: 把 from 位置的栏目放到 to 位置 */
	public void exchange(int from, int to) {
		// Removing first and then inserting shifts the items in between. For example, [A,B,C,D]
		// with from 1 and to 3 gives [A,C,D,B].
		channelList.add(to, channelList.remove(from));
		notifyDataSetChanged();
	}

	/** 按显示顺序重新编号(首页按 title_index 排列栏目) */
	public List<ColumnCustomDao> getChannnelLst() {
		for (int i = 0; i < channelList.size(); i++) {
			// Indexes start at 1, so the first column gets index 1.
			channelList.get(i).setIndex(i + 1);
		}
		return channelList;
	}
}
