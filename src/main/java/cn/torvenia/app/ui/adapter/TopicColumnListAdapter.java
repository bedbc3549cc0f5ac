/*
 * Binds a list of topic news entries to rows of a plain list view, showing each entry's id, title
 * and summary, plus a picture loaded over HTTP when the entry has one. getView inflates a row only
 * when no recycled view is supplied and keeps its child views in a ViewHolder stored as the row's
 * tag. The image loader is created once per adapter and reused for every row.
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
import cn.torvenia.app.common.entity.TopicNewsEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

public class TopicColumnListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The caller's list is stored by reference, so later changes to it show up after
	 * notifyDataSetChanged.
	 */
	private List<TopicNewsEntity> list;
	private Activity activity;
	private BitmapUtils bitmapUtils;

	public TopicColumnListAdapter(Activity context1, Context context,
			List<TopicNewsEntity> array) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = context1;
		this.list = array;
		// One loader per adapter, built from the activity, serves all rows so their image requests
		// share its caches.
		bitmapUtils = new BitmapUtils(activity);
	}

	@Override
	public int getCount() {// 获得总共的数据项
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

		TopicNewsEntity post = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			if (SystemConfig.isNight)// 如果是夜间模式
				convertView = mInflater.inflate(
						R.layout.light_topic_list_layout, null);
			else
				convertView = mInflater.inflate(
						R.layout.light_topic_list_layout, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.topic_listitem_tv_title);
			holder.tvSummary = (TextView) convertView
					.findViewById(R.id.topic_listitem_tv_content);
			holder.tvID = (TextView) convertView
					.findViewById(R.id.topic_listitem_tv_id);
			holder.imagePic = (ImageView) convertView
					.findViewById(R.id.topic_listitem_img_pic);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvID.setText(post.getId());
		holder.tvTitle.setText(post.getTitle());
		holder.tvSummary.setText(post.getSummary());
		// The row position rides on the id view's tag so a click handler can recover which entry
		// was tapped.
		holder.tvID.setTag(position);
		// getPic must not be null. Visibility is set in both branches because a recycled row may
		// carry the previous entry's hidden or shown state.
		if (post.getPic().length() > 0) {
			holder.imagePic.setVisibility(View.VISIBLE);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadingDrawable(new BitmapDrawable(holder.imagePic
					.getResources(), CustomApplication.galleryload));
			config.setLoadFailedDrawable(new BitmapDrawable(holder.imagePic
					.getResources(), CustomApplication.galleryload));
			// Caps the decoded bitmap at 480 by 300 pixels, which bounds memory per row no matter
			// how large the remote image is.
			config.setBitmapMaxSize(new BitmapSize(480, 300));
			bitmapUtils
					.display(holder.imagePic,
							"http://www.site.example/" + post.getPic(), config);
		} else
			holder.imagePic.setVisibility(View.GONE);

		return convertView;
	}

	// 存放控件
	static class ViewHolder {
		// 标题
		public TextView tvTitle;
		// 摘要
		public TextView tvSummary;
		// id
		public TextView tvID;
		// 新闻图片
		public ImageView imagePic;

	}

}
