/*
 * Supplies gallery views for a list of NewsPicEntity items. Each view shows one item's picture,
 * title, reply count and type icon, plus a row of dots marking which item is current. getView
 * folds the requested position into the list with a modulo, so positions past the end wrap round
 * and repeat the items. The picture loads through the adapter's BitmapUtils with a callback that
 * drives a CircleProgress spinner in the same view and fades the image in. createPointView builds
 * each indicator dot, either selected or plain.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.entity.NewsPicEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.custom.pinprogress.CircleProgress;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.lang.reflect.Method;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<NewsPicEntity> list;
	private Activity activity;
	private Context context;
	private BitmapUtils fb;

	public GalleryAdapter(Activity activity, Context context,
			List<NewsPicEntity> list) {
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
		// Returns the raw position passed in, not the wrapped index that getView uses.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Wraps the position onto the list: with 4 items, position 9 becomes 1. An empty list
		// makes this modulo throw ArithmeticException.
		position = position % list.size();
		final NewsPicEntity post = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_center_gallery, null);

			viewHolder = new ViewHolder();

			viewHolder.tvNewsId = (TextView) convertView
					.findViewById(R.id.home_center_gallery_tv_id);
			viewHolder.tvNewsTitle = (TextView) convertView
					.findViewById(R.id.home_center_gallery_tv_title);

			viewHolder.imgNewsPic = (ImageView) convertView
					.findViewById(R.id.home_center_gallery_img_pic);
			viewHolder.tvReply = (TextView) convertView
					.findViewById(R.id.home_center_listitem_tv_reply);
			viewHolder.layoutPoint = (LinearLayout) convertView
					.findViewById(R.id.home_center_gallery_layout_point);
			viewHolder.tvNewsType=(ImageView) convertView.findViewById(R.id.news_listitem_img_newstype);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvNewsType.setImageResource(post.getTypePic());
		viewHolder.tvNewsType.setVisibility(View.VISIBLE);
		viewHolder.tvNewsId.setText(post.getId());
		// The tag holds the wrapped index, so it always names a real list entry.
		viewHolder.tvNewsId.setTag(position);

		viewHolder.tvNewsTitle.setText(post.getTitle());
		viewHolder.tvReply.setText(post.getReplyCount());

		// The dots are rebuilt on every bind, because a recycled view still holds the dots of the
		// item it showed before.
		viewHolder.layoutPoint.removeAllViews();

		// One dot per item. The current index gets code 0 (selected) and the others code 1: with 3
		// items at index 1 this adds plain, selected, plain.
		for (int i = 0; i < list.size(); i++) {
			if (i == position)
				viewHolder.layoutPoint.addView(createPointView(0));
			else
				viewHolder.layoutPoint.addView(createPointView(1));
		}

		// A new config on each bind uses the gallery placeholder for both loading and failure and
		// caps decoded images at 480 by 300 pixels.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(new BitmapDrawable(
				viewHolder.imgNewsPic.getResources(),
				CustomApplication.galleryload));
		config.setLoadFailedDrawable(new BitmapDrawable(
				viewHolder.imgNewsPic.getResources(),
				CustomApplication.galleryload));
		config.setBitmapMaxSize(new BitmapSize(480, 300));

		// The fade goes on config, since a display given a config does not use the default that is
		// also set on the shared BitmapUtils.
		AlphaAnimation aa = new AlphaAnimation(0f, 1f);
		// One-second fade from fully transparent to fully opaque.
		aa.setDuration(1000);
		fb.configDefaultImageLoadAnimation(aa);
		config.setAnimation(aa);
		// The spinner is looked up on each bind instead of being kept in the holder, and the
		// callback captures this final reference.
		final CircleProgress spinner = (CircleProgress) convertView
				.findViewById(R.id.news_listitem_img_loading);
		// The relative picture path is appended to a fixed site prefix. The callback replaces the
		// library's default handling, so it must set the bitmap or drawable itself.
		fb.display(viewHolder.imgNewsPic, "http://www.ccwb.cn/"
				+ post.getPicpath(), config,
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// Hides the spinner, sets the bitmap, then plays the config's animation if
						// one is set.
						spinner.setVisibility(View.GONE);
						this.setBitmap(container, bitmap);
						Animation anim = config.getAnimation();
						if (anim != null) {
							this.animationDisplay(container, anim);
						}
					}

					@Override
					public void onLoading(View container, String uri,
							BitmapDisplayConfig config, long total, long current) {
						// Reports a percentage: 250 of 1000 bytes gives 25. The multiplication is
						// done in long before the division, so the result is not truncated to 0
						// first.
						spinner.setProgress((int) (current * 100 / total));

					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						// On failure the container shows the failure placeholder from the config.
						this.setDrawable(container, drawable);
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadStarted(View container, String uri,
							BitmapDisplayConfig config) {
						// Shows the spinner again at each start, because a recycled view may carry
						// a spinner hidden by an earlier load.
						spinner.setVisibility(View.VISIBLE);
						// show spinner
					}

					// plays a copy of the animation so the shared instance is not restarted
					private void animationDisplay(View container, Animation anim) {
						// Animation.clone is not public, so reflection makes it accessible. If the
						// lookup or the call throws, the shared animation itself is started
						// instead.
						try {
							Method cloneAnimMed = Animation.class
									.getDeclaredMethod("clone");
							cloneAnimMed.setAccessible(true);
							container.startAnimation((Animation) cloneAnimMed
									.invoke(anim));
						} catch (Throwable e) {
							container.startAnimation(anim);
						}
					}
				});

		return convertView;
	}

	/**
	 * Builds one indicator dot sized to its image (-2 is WRAP_CONTENT in both directions) with 3
	 * pixels of padding on each side. Id 0 gives the selected image and any other value the plain
	 * one.
	 */
	private View createPointView(int id) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		ImageView imgPoint = new ImageView(context);
		imgPoint.setScaleType(ImageView.ScaleType.FIT_XY);
		imgPoint.setLayoutParams(lp);

		imgPoint.setPadding(3, 0, 3, 0);

		if (id == 0)
			imgPoint.setImageResource(R.drawable.icon_home_page_check);
		else
			imgPoint.setImageResource(R.drawable.icon_home_page);
		return imgPoint;
	}

	/**
	 * Child views looked up once when the gallery view is inflated.
	 */
	static class ViewHolder {
		public ImageView imgNewsPic;
		public TextView tvNewsTitle;
		public TextView tvReply;
		public TextView tvNewsId;
		public ImageView tvNewsType;
		public LinearLayout layoutPoint;
	}
}
