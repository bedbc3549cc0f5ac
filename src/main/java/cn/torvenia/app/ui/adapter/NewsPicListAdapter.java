/*
 * Backs a list of NewsListEntity rows showing id, title, reply count and a picture, with a
 * CircleProgress spinner in each row that reports the download. getView reuses rows through a
 * ViewHolder kept as the view tag, then passes an anonymous BitmapLoadCallBack to
 * BitmapUtils.display. That callback shows or hides the spinner and sets its percentage. On
 * success it puts the bitmap into the view and plays the config's animation on a copy. The spinner
 * is captured as a final local, so each callback drives the spinner of the row being bound when
 * display was called.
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

public class NewsPicListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private List<NewsListEntity> list;
	private BitmapUtils fb;

	public NewsPicListAdapter(Activity ac, Context c, List<NewsListEntity> l) {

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
		// The id is the position, not anything taken from the entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		NewsListEntity post = list.get(position);
		// Rows are inflated and their children looked up only when no recycled view is offered;
		// otherwise the holder is read back from the tag.
		if (convertView == null) {
			if (SystemConfig.isNight) {
				convertView = mInflater.inflate(R.layout.light_pic_list_item,
						null);
			} else {
				convertView = mInflater.inflate(R.layout.light_pic_list_item,
						null);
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

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvId.setText(post.getId());
		// The position is kept as the id view's tag so click handling can map a row back to its
		// list entry.
		viewHolder.tvId.setTag(position);
		viewHolder.tvTitle.setText(post.getTitle());
		viewHolder.tvReply.setText(post.getReplyCount());
		// The spinner is looked up on every bind rather than held in the ViewHolder, and it must
		// be final to be reachable from the anonymous callback.
		final CircleProgress spinner = (CircleProgress) convertView
				.findViewById(R.id.news_listitem_img_loading);
		// The gallery placeholder bitmap is used both while loading and after a failure, and
		// decoding is capped at 480 by 300.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(new BitmapDrawable(
				viewHolder.imgPic.getResources(),
				CustomApplication.galleryload));
		config.setLoadFailedDrawable(new BitmapDrawable(
				viewHolder.imgPic.getResources(),
				CustomApplication.galleryload));
		config.setBitmapMaxSize(new BitmapSize(480, 300));
		config.setShowOriginal(true);
		fb.display(viewHolder.imgPic,
				"http://www.newsportal.example/" + post.getPicpath(), config,
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// The spinner is hidden before the bitmap is placed; setBitmap comes from
						// the callback base class and fills the container view.
						spinner.setVisibility(View.GONE);

						setBitmap(container, bitmap);

						// This config is the callback's parameter, not the outer local; an
						// animation plays only when one was set on it.
						Animation animation = config.getAnimation();
						if (animation != null) {
							animationDisplay(container, animation);
						}
					}

					@Override
					public void onLoading(View container, String uri,
							BitmapDisplayConfig config, long total,
							long current) {
						// Worked number: 3000 of 12000 bytes gives 100*3000/12000 = 25;
						// multiplying before dividing keeps integer division from rounding small
						// ratios down to 0.
						spinner.setProgress((int) (100 * current / total));
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						// The drawable handed over by the library is shown, and the spinner is
						// hidden so it does not stay over the picture.
						setDrawable(container, drawable);
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadStarted(View container, String uri,
							BitmapDisplayConfig config) {
						// The spinner is made visible at each start because a recycled row may
						// have had it hidden by an earlier load.
						spinner.setVisibility(View.VISIBLE);
					}

					// Animation.clone() is protected, so it is called via reflection
					private void animationDisplay(View container,
							Animation animation) {
						// Starting a copy gives each view its own Animation object instead of
						// sharing one; if any step of the reflective copy throws, the original
						// animation object is started instead.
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
	}

}
