/*
 * Grid adapter for one page of emoji. Positions 0 to NUM-1 map into the application's face map
 * values starting at page*NUM, and position NUM is always the delete key. Cells beyond the last
 * face stay blank.
 */
package cn.torvenia.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;

/**
 * 一页表情: 第page页的CustomApplication.NUM个表情, 最后一格(位置NUM)是删除键
 */
public class FaceAdapter extends BaseAdapter {

	private final Context context;
	private final Object[] faces;
	private final int page;

	public FaceAdapter(Context context, int page) {
		this.context = context;
		this.page = page;
		// The array follows the map's iteration order, which decides which face lands on which
		// page.
		faces = CustomApplication.app.getFaceMap().values().toArray();
	}

	@Override
	public int getCount() {
		return CustomApplication.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		// E.g. if NUM were 20, page 2 position 3 reads index 43; an index past the array end gives
		// null, so the last page can be partly empty.
		int index = page * CustomApplication.NUM + position;
		return position < CustomApplication.NUM && index < faces.length ? faces[index] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = convertView == null ? new ImageView(context) : (ImageView) convertView;
		// 36 dp turned into pixels with the screen density.
		int size = (int) (36 * context.getResources().getDisplayMetrics().density);
		img.setLayoutParams(new AbsListView.LayoutParams(size, size));
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (position == CustomApplication.NUM) {
			img.setImageResource(R.drawable.face_del);
		} else if (getItem(position) != null) {
			// Face values are used as drawable resource ids, so the map must hold Integer values.
			img.setImageResource((Integer) getItem(position));
		} else {
			img.setImageDrawable(null);
		}
		return img;
	}
}
