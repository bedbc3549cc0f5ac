/*
 * Binds a list of NewsListEntity items to rows of an AdapterView and reuses row views through a
 * ViewHolder kept as each row's tag. getCount, getItem and getItemId read straight from the
 * caller's list, which the adapter holds by reference, so changes to that list appear once the
 * view refreshes. getView fills each row's title, summary, reply count, formatted time and id.
 * Only when the item has a picture path does it show the thumbnail and load it through the
 * adapter's BitmapUtils; otherwise the image is hidden and the summary may span the full width.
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
import cn.torvenia.app.common.entity.NewsListEntity;
import cn.torvenia.app.common.util.TimeTools;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

public class FavListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<NewsListEntity> list;
	private Activity activity;
	private Context context;
	/**
	 * Image loader created once per adapter and used for every row's thumbnail in getView.
	 */
	private BitmapUtils fb;

	public FavListAdapter(Activity activity, Context context,
			List<NewsListEntity> list) {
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
		// The row position doubles as the id, so an id follows the index and not the item if the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsListEntity post = list.get(position);
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are cached in a ViewHolder; later reuse then skips findViewById.
		if (convertView == null) {
			if (SystemConfig.isNight)
				convertView = mInflater
						.inflate(R.layout.light_fav_list_items, null);
			else
				convertView = mInflater
						.inflate(R.layout.light_fav_list_items, null);
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.news_listitem_img_pic);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_content);
			viewHolder.tvReply = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_reply);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_title);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_time);
			viewHolder.tvId = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_id);

			convertView.setTag(viewHolder);
		} else {
			// Recycled row: its holder was attached as the tag when the row was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvReply.setText(post.getReplyCount());
		viewHolder.tvTitle.setText(post.getTitle());
		viewHolder.tvContent.setText(post.getInfo());
		viewHolder.tvTime.setText(TimeTools.getYTime(post.getTime()));
		viewHolder.tvId.setText(post.getId());
		// The position is stored on the id view's tag so code holding the row can recover which
		// list index it shows.
		viewHolder.tvId.setTag(position);

		// Built fresh on each call. The loading and failure placeholders are both the
		// application's shared bitmap, and decoded images are capped at 480 by 300 pixels.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(new BitmapDrawable(viewHolder.imgPic
				.getResources(), CustomApplication.imgload));
		config.setLoadFailedDrawable(new BitmapDrawable(viewHolder.imgPic
				.getResources(), CustomApplication.imgload));
		config.setBitmapMaxSize(new BitmapSize(480, 300));

		// Both branches reset visibility, width and line count, so a row recycled from a picture
		// item to one without a picture drops its image and narrow width. A null picture path
		// throws here, because length() is called on it.
		if (post.getPicpath().length() > 0) {
			viewHolder.imgPic.setVisibility(View.VISIBLE);
			// With a thumbnail, the summary is narrowed to 200 dp, converted to pixels, so it fits
			// beside the image.
			viewHolder.tvContent.setMaxWidth(SystemConfig.dip2px(activity,
					200));
			viewHolder.tvContent.setMaxLines(2);
			// The stored picture path is relative and is appended to a fixed site prefix to form
			// the download URL.
			fb.display(viewHolder.imgPic, "http://www.ccwb.cn/"
					+ post.getPicpath(), config);
		} else {

			viewHolder.imgPic.setVisibility(View.GONE);
			// Integer.MAX_VALUE lifts the width cap that the picture branch may have set on this
			// recycled view.
			viewHolder.tvContent.setMaxWidth(Integer.MAX_VALUE);
			viewHolder.tvContent.setMaxLines(2);
		}

		return convertView;
	}

	/**
	 * Child views looked up once at inflation and reused on every rebind of the row.
	 */
	static class ViewHolder {
		public ImageView imgPic;
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvTime;
		public TextView tvReply;
		public TextView tvId;
	}
}
