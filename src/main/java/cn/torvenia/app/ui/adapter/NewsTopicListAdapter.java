/*
 * Backs a list of NewsListEntity topic rows, each with id, title, reply count and a wide banner
 * picture whose box is sized to the screen. getView reuses rows through a ViewHolder kept as the
 * view tag. It reads the saved density and device width from shared preferences and derives the
 * banner height. It then sets that height on the picture layout and loads the image with a
 * matching size cap. An anonymous BitmapLoadCallBack drives the row's CircleProgress spinner
 * through start, progress, completion and failure, and plays the config's animation on a copy.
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
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.NewsListEntity;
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

public class NewsTopicListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private List<NewsListEntity> list;
	private BitmapUtils fb;

	public NewsTopicListAdapter(Activity ac, Context c,
			List<NewsListEntity> l) {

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
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		NewsListEntity post = list.get(position);
		// Inflation and view lookup happen only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			if (SystemConfig.isNight) {
				convertView = mInflater.inflate(
						R.layout.light_pic_topic_list_item, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.light_pic_topic_list_item, null);
			}

			viewHolder = new ViewHolder();

			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.news_listitem_img_pic);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_title);
			viewHolder.tvId = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_id);
			viewHolder.tvReply = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_reply);
			viewHolder.layoutPic = (RelativeLayout) convertView
					.findViewById(R.id.news_listitem_layout_pic);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvId.setText(post.getId());
		// The position is kept as a tag on the id view so a click handler can find the list entry.
		viewHolder.tvId.setTag(position);
		viewHolder.tvTitle.setText(post.getTitle());
		viewHolder.tvReply.setText(post.getReplyCount());
		// scale the picture area to the screen width, keeping the image's aspect ratio
		float density = Float.parseFloat(SystemConfig.getSharedPreferences(
				activity, "density"));
		// The banner is treated as a 1180 by 300 box; density multiplies both sides, so it cancels
		// out and the height works out to screenWidth * 300 / 1180.
		float imgWidth = 1180.0F * density;
		float imgHeight = 300.0F * density;
		// Both preference values must be numeric strings, or the parse calls throw while binding
		// the row.
		int screenWidth = Integer.parseInt(SystemConfig
				.getSharedPreferences(activity, "devicewidth"));
		// Worked example: with devicewidth 1080 and dip2px giving 24, screenWidth is 1056; with
		// density 2 this gives de = 1056 / 2360 ≈ 0.4475, and screenHeight = (int) (600 * 0.4475)
		// = 268.
		screenWidth = screenWidth - SystemConfig.dip2px(activity, 12.0F);
		float de = (float) screenWidth / imgWidth;
		int screenHeight = (int) (imgHeight * de);

		// These are LinearLayout params, which suit a picture layout whose parent is a
		// LinearLayout; the width fills the parent and only the height is computed.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
		viewHolder.layoutPic.setLayoutParams(lp);

		// The spinner is fetched on each bind and is final so the anonymous callback can reach it.
		final CircleProgress spinner = (CircleProgress) convertView
				.findViewById(R.id.news_listitem_img_loading);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(new BitmapDrawable(
				viewHolder.imgPic.getResources(),
				CustomApplication.galleryload));
		config.setLoadFailedDrawable(new BitmapDrawable(
				viewHolder.imgPic.getResources(),
				CustomApplication.galleryload));
		// The decode cap uses the computed box, so the bitmap is not decoded larger than the area
		// it fills.
		config.setBitmapMaxSize(new BitmapSize(screenWidth, screenHeight));
		config.setShowOriginal(true);
		fb.display(viewHolder.imgPic,
				"http://www.newsportal.example/" + post.getPicpath(), config,
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// The spinner is hidden first, then setBitmap from the callback base class
						// fills the container.
						spinner.setVisibility(View.GONE);

						setBitmap(container, bitmap);

						// This config is the callback's parameter; an animation plays only when
						// one is set on it.
						Animation animation = config.getAnimation();
						if (animation != null) {
							animationDisplay(container, animation);
						}
					}

					@Override
					public void onLoading(View container, String uri,
							BitmapDisplayConfig config, long total,
							long current) {

						// Worked number: 500 of 2000 bytes gives 100*500/2000 = 25; multiplying
						// first avoids integer division dropping to 0.
						spinner.setProgress((int) (100 * current / total));
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						// The library's drawable is shown and the spinner hidden, so a failed row
						// does not keep spinning.
						setDrawable(container, drawable);
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadStarted(View container, String uri,
							BitmapDisplayConfig config) {
						// The spinner is shown again because a recycled row may have been hidden
						// by a previous load.
						spinner.setVisibility(View.VISIBLE);
					}

					// Animation.clone() is protected, so it is called via reflection
					private void animationDisplay(View container,
							Animation animation) {

						// Each view gets its own copied Animation object; if the reflective copy
						// throws anything, the shared original is started instead.
						Animation newAnimation = null;
						try {
							Method cloneMethod = Animation.class
									.getDeclaredMethod("clone");
							cloneMethod.setAccessible(true);
							newAnimation = (Animation) cloneMethod
									.invoke(animation);
							container.startAnimation(newAnimation);
						} catch (Throwable e) {
							container.startAnimation(animation);
						}

					}

				});

		return convertView;
	}

	static class ViewHolder {
		public TextView tvId;
		public TextView tvTitle;
		public TextView tvReply;
		public ImageView imgPic;
		public RelativeLayout layoutPic;
	}

}
