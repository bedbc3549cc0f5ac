/*
 * Backs a list view with LiveEntity rows, each showing an id, title, time, summary and status icon
 * plus a picture that the xUtils BitmapUtils instance made in the constructor fetches over HTTP.
 * getView inflates a row only when no recycled view is offered and caches its child views in a
 * ViewHolder kept as the row's tag. On reuse it only rebinds the texts and starts a new image
 * load. The list passed in is held by reference, so the count and items always follow that list.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.LiveEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

public class NewsLiveListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private List<LiveEntity> list;
	private BitmapUtils fb;

	/**
	 * The Activity feeds the BitmapUtils instance and the Context feeds the inflater; both are
	 * kept in fields.
	 */
	public NewsLiveListAdapter(Activity ac, Context c, List<LiveEntity> l) {

		this.mInflater = LayoutInflater.from(c);
		this.context = c;
		this.activity = ac;
		this.list = l;

		fb = new BitmapUtils(ac);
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
		// The id is just the position, so it does not stay with an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		LiveEntity post = list.get(position);
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children are looked up once; recycled rows take the holder back from their tag.
		if (convertView == null) {
			if (SystemConfig.isNight) {
				convertView = mInflater.inflate(R.layout.light_live_list_items,
						null);
			} else {
				convertView = mInflater.inflate(R.layout.light_live_list_items,
						null);
			}

			viewHolder = new ViewHolder();

			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.live_listitem_img_pic);
			viewHolder.imgType = (ImageView) convertView
					.findViewById(R.id.live_listitem_img_type);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.live_listitem_tv_title);
			viewHolder.tvId = (TextView) convertView
					.findViewById(R.id.live_listitem_tv_id);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.live_listitem_tv_time);
			viewHolder.tvSummary = (TextView) convertView
					.findViewById(R.id.live_listitem_tv_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvId.setText(post.getId());
		// Storing the position as the id view's tag lets a click handler find which row was
		// touched.
		viewHolder.tvId.setTag(position);
		viewHolder.tvTitle.setText(post.getLiveTitle());
		viewHolder.tvTime.setText(post.getLiveTime());
		viewHolder.tvSummary.setText(post.getLiveSummary());
		viewHolder.imgType.setImageResource(post.getStatusImg());

		// A fresh config is built on each bind; the shared placeholder bitmap shows both while
		// loading and on failure, and decoding is capped at 480 by 300.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(new BitmapDrawable(
				viewHolder.imgPic.getResources(), CustomApplication.imgload));
		config.setLoadFailedDrawable(new BitmapDrawable(
				viewHolder.imgPic.getResources(), CustomApplication.imgload));
		config.setBitmapMaxSize(new BitmapSize(480, 300));
		// The picture path is appended to a fixed site root; calling display on a reused ImageView
		// points it at the new row's picture.
		fb.display(viewHolder.imgPic, "http://www.newsportal.example/" + post.getLivePic(),
				config);

		return convertView;
	}

	static class ViewHolder {
		public TextView tvId;
		public TextView tvTitle;
		public TextView tvSummary;
		public TextView tvTime;
		public ImageView imgPic;
		public ImageView imgType;
	}

}
