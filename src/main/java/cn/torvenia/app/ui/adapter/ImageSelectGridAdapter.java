/*
 * Shows FolderImageEntity items as a grid of local images, each cell with a tag text, an id text
 * and an image loaded from the item's file path. The constructor builds rounded-corner display
 * options and configures the process-wide ImageLoader singleton with its cache and queue settings.
 * getView then passes each cell's image to that loader. Cells are recycled through a ViewHolder;
 * the tag view carries the item's path and the id view carries its position.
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

import cn.torvenia.app.common.entity.FolderImageEntity;
import cn.torvenia.app.ui.R;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ImageSelectGridAdapter extends BaseAdapter {
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private LayoutInflater mInflater;
	private List<FolderImageEntity> list;
	private Activity activity;
	private Context context;
	private BitmapUtils fb;
	private BitmapDisplayConfig config;
	private DisplayImageOptions image_display_options;

	public ImageSelectGridAdapter(Activity activity, Context context,
			List<FolderImageEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
		this.list = list;
		fb = new BitmapUtils(activity);
		config = new BitmapDisplayConfig();
		// A missing URI and a failed load both show loading_bg. Images are drawn with corners of
		// radius 20 and cached both in memory and on disk.
		image_display_options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading_bg)
				.showImageOnFail(R.drawable.loading_bg)
				.displayer(new RoundedBitmapDisplayer(20)).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// LIFO order serves the most recently requested image first, so cells just scrolled into
		// view load ahead of older requests. The memory cache is an LRU of 2 * 1024 * 1024 =
		// 2,097,152 bytes, and the disk cache is limited to 50 MB and 100 files, with MD5-based
		// names.
		ImageLoaderConfiguration configs = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100).writeDebugLogs().build();
		// This configures the process-wide singleton, and the field then keeps a reference to that
		// same instance for getView.
		ImageLoader.getInstance().init(configs);
		imageLoader = ImageLoader.getInstance();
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
	/**
	 * Assigned in the constructor right after the singleton is configured.
	 */
	private ImageLoader imageLoader;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final FolderImageEntity post = list.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.light_imageselect_grid_items, null);
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.image_select_griditem_img_pic);
			viewHolder.tvTag = (TextView) convertView
					.findViewById(R.id.image_select_griditem_tv_tag);
			viewHolder.tvID = (TextView) convertView
					.findViewById(R.id.image_select_griditem_tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvTag.setText(post.getTag());
		viewHolder.tvID.setText(post.getId());
		viewHolder.tvID.setTag(position);
		// The path goes on the tag view so code holding the cell can read which file it shows; the
		// position goes on the id view.
		viewHolder.tvTag.setTag(post.getPath());
		imageLoader.displayImage("file://" + post.getPath(), viewHolder.imgPic,
				image_display_options);

		return convertView;
	}

	static class ViewHolder {
		public ImageView imgPic;
		public TextView tvTag;
		public TextView tvID;

	}
}
