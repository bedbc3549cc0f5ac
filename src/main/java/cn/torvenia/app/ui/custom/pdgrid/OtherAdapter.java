/*
 * Backs the grid of remaining service columns with a list of ColumnLocServicesDao. Columns arrive
 * through addItem, which copies a ColumnCustomDao, and leave in two steps: setRemove marks the
 * position and remove deletes it. setVisible(false) hides whichever cell is last, which right
 * after addItem is the arrival. getChannnelLst numbers the indexes 1..n in list order and returns
 * the live list.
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
 * 栏目编辑: 其余的服务栏目。移入的栏目先隐藏, 动画结束后再显示; 移出的栏目动画结束后才从列表中删除
 */
public class OtherAdapter extends BaseAdapter {
	private Context context;
	private List<ColumnLocServicesDao> channelList;
	/** 为 false 时最后一格(刚移入的栏目)不显示 */
	private boolean isVisible = true;
	/** 动画结束后要删除的位置 */
	private int removePosition = -1;

	public OtherAdapter(Context context, List<ColumnLocServicesDao> channelList) {
		this.context = context;
		// 表还不存在时数据库返回 null
		this.channelList = channelList == null ? new ArrayList<ColumnLocServicesDao>() : channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public ColumnLocServicesDao getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so the ids change whenever items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new view without reusing convertView, so a cell made invisible
		// never leaks into another position.
		View view = LayoutInflater.from(context).inflate(R.layout.column_edit_grid_item, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.brokenews_tv_id);
		tvTitle.setText(getItem(position).getTitle());
		// The hiding applies to the last position only, whichever column is there when the grid
		// draws.
		if (!isVisible && position == channelList.size() - 1) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/** 从用户栏目移出, 放在最后 */
	public void addItem(ColumnCustomDao channel) {
		// The same six fields are copied. The index is left for getChannnelLst to assign.
		ColumnLocServicesDao dao = new ColumnLocServicesDao();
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
		// A negative marker means no removal is pending. The grid is refreshed in either case.
		if (removePosition >= 0) {
			channelList.remove(removePosition);
		}
		removePosition = -1;
		notifyDataSetChanged();
	}

	/** 按显示顺序重新编号 */
	public List<ColumnLocServicesDao> getChannnelLst() {
		for (int i = 0; i < channelList.size(); i++) {
			// Numbering is 1-based, matching the order the grid shows.
			channelList.get(i).setIndex(i + 1);
		}
		return channelList;
	}
}
