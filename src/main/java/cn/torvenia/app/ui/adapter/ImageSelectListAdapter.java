/*
 * Binds FolderEntity items to list rows that show a folder thumbnail, the folder name with its
 * count, and an id, reusing rows through a ViewHolder. Thumbnails load from local file paths
 * through a BitmapUtils created with the adapter.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torvenia.app.common.entity.FolderEntity;
import cn.torvenia.app.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ImageSelectListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FolderEntity> list;
	private Activity activity;
	private Context context;
	private BitmapUtils fb;

	public ImageSelectListAdapter(Activity activity, Context context,
			List<FolderEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
		this.list = list;
		fb = new BitmapUtils(activity);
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
		final FolderEntity post = list.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.light_imageselect_list_items, null);
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.image_select_listitem_img_pic);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.image_select_listitem_tv_title);
			viewHolder.tvID = (TextView) convertView
					.findViewById(R.id.image_select_listitem_tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The title view and the id view both carry the row position as their tag.
		viewHolder.tvTitle.setTag(position);
		// Name followed by the count in parentheses, for example "Camera(12)".
		viewHolder.tvTitle.setText(post.getFolderName() + "("
				+ post.getCount() + ")");
		viewHolder.tvID.setText(post.getId());
		viewHolder.tvID.setTag(position);
		fb.display(viewHolder.imgPic, "file://" + post.getPath());
		return convertView;
	}

	static class ViewHolder {
		public ImageView imgPic;
		public TextView tvTitle;
		public TextView tvID;

	}
}
