/*
 * Backs an editable list of columns held as ColumnLocServicesDao items, each row showing its title
 * id and title. addItems copies the fields of a ColumnCustomDao into a new ColumnLocServicesDao,
 * appends it to the list given to the constructor, and notifies the view. Because it appends, that
 * list must accept additions. getView reuses rows through a ViewHolder kept as the view tag.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.dao.ColumnCustomDao;
import cn.torvenia.app.common.dao.ColumnLocServicesDao;
import cn.torvenia.app.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ServiceColumnAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private List<ColumnLocServicesDao> list;
	private BitmapUtils fb;

	public ServiceColumnAdapter(Activity ac, Context c,
			List<ColumnLocServicesDao> l) {

		this.mInflater = LayoutInflater.from(c);
		this.context = c;
		this.activity = ac;
		this.list = l;

		fb = new BitmapUtils(ac);
	}

	/**
	 * Copies seven fields one by one into a new item and appends it at the end; no duplicate check
	 * is made, so adding the same column twice shows it twice.
	 */
	public void addItems(ColumnCustomDao itemCustomDao) {
		ColumnLocServicesDao dao = new ColumnLocServicesDao();
		dao.setTitleID(itemCustomDao.getTitleID());
		dao.setIndex(itemCustomDao.getIndex());
		dao.setIsNews(itemCustomDao.getIsNews());
		dao.setTitle(itemCustomDao.getTitle());
		dao.setType(itemCustomDao.getType());
		dao.setVersion(itemCustomDao.getVersion());
		dao.setColumnid(itemCustomDao.getColumnid());
		list.add(dao);
		// This tells the attached list view to redraw with the new count; without it the added row
		// would not appear until something else refreshed the list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ColumnLocServicesDao entity = list.get(position);
		// Only new rows are inflated and looked up; recycled rows reuse the holder from their tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.light_column_edit_items,
					null);
			viewHolder = new ViewHolder();

			viewHolder.tvNewsId = (TextView) convertView
					.findViewById(R.id.column_tv_id);
			viewHolder.tvNewsTitle = (TextView) convertView
					.findViewById(R.id.column_tv_newstitle);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The position is stored as a tag on the id view so handlers can find the item behind a
		// row.
		viewHolder.tvNewsId.setTag(position);
		viewHolder.tvNewsId.setText(entity.getTitleID());
		viewHolder.tvNewsTitle.setText(entity.getTitle());
		return convertView;
	}

	/**
	 * Builds a small dot image with 3 pixels of padding on each side; check 0 picks the checked
	 * icon and any other value the plain one.
	 */
	private View createPointView(int check) {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		ImageView imgPoint = new ImageView(context);
		imgPoint.setScaleType(ImageView.ScaleType.FIT_XY);
		imgPoint.setLayoutParams(lp);
		imgPoint.setPadding(3, 0, 3, 0);
		if (check == 0) {
			imgPoint.setImageResource(R.drawable.icon_home_page_check);
		} else {
			imgPoint.setImageResource(R.drawable.icon_home_page);
		}
		return imgPoint;
	}

	static class ViewHolder {
		public TextView tvNewsId;
		public TextView tvNewsTitle;
	}

}
