/*
 * Supplies full-screen pages for a ViewPager that browses a list of PicArrayEntity pictures. Each
 * page shows a zoomable PhotoView, the picture's caption, a title shared by all pages and a
 * "current / total" counter. instantiateItem inflates a fresh page, starts loading the picture
 * through BitmapUtils with a callback that toggles a ProgressBar, and adds the page to the pager;
 * destroyItem removes it again. A tap on the photo shows or hides the four text views together,
 * and a click on the image finishes the hosting activity. No paging state is saved: saveState
 * returns null and restoreState ignores its input.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.torvenia.app.common.entity.PicArrayEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.custom.photoview.PhotoView;
import cn.torvenia.app.ui.custom.photoview.PhotoViewAttacher;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	/**
	 * Held by reference; getCount and the page counter read its current size.
	 */
	List<PicArrayEntity> list;
	private Activity activity;
	private Context mContext;
	private LayoutInflater inflater;
	private BitmapUtils fb;
	/**
	 * One display config shared by every page; instantiateItem rewrites its settings before each
	 * use.
	 */
	BitmapDisplayConfig config;
	/**
	 * Shown as the title on every page.
	 */
	String title = "";

	public ImagePagerAdapter(List<PicArrayEntity> list, Activity activity,
			Context context, String title) {
		this.list = list;
		this.activity = activity;
		mContext = context;
		this.title = title;
		inflater = activity.getLayoutInflater();
		fb = new BitmapUtils(activity);
		config = new BitmapDisplayConfig();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// Inflated with attachToRoot false, because the page is added to the pager explicitly at
		// the end of this method.
		View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
				false);
		final PhotoView imageView = (PhotoView) imageLayout
				.findViewById(R.id.page_image);
		final ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.page_loading);
		final TextView tvInfo = (TextView) imageLayout
				.findViewById(R.id.news_detail_pic_info);
		final TextView tvTitle = (TextView) imageLayout
				.findViewById(R.id.news_detail_pic_title);
		final TextView tvIndex = (TextView) imageLayout
				.findViewById(R.id.news_detail_pic_index);
		final TextView tvSize = (TextView) imageLayout
				.findViewById(R.id.news_detail_pic_page);
		imageView.setOnClickListener(onClickListener);
		PicArrayEntity post = list.get(position);
		// These settings are written into the shared config for every page, so each load uses the
		// same placeholders, a 480 by 800 cap and setShowOriginal(true).
		config.setLoadingDrawable(new BitmapDrawable(imageView.getResources(),
				CustomApplication.galleryload));
		config.setLoadFailedDrawable(new BitmapDrawable(imageView
				.getResources(), CustomApplication.galleryload));
		config.setBitmapMaxSize(new BitmapSize(480, 800));
		config.setShowOriginal(true);
		// The relative picture path is appended to a fixed site prefix. The callback replaces the
		// library's default handling, so it must set the bitmap or drawable itself.
		fb.display(imageView, "http://www.ccwb.cn/" + post.getPicpath(),
				config, new BitmapLoadCallBack<View>() {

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

					// No progress is reported; the ProgressBar only switches between visible and
					// gone.
					@Override
					public void onLoading(View container, String uri,
							BitmapDisplayConfig config, long total, long current) {

					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						spinner.setVisibility(View.GONE);
						this.setDrawable(container, drawable);

					}

					@Override
					public void onLoadStarted(View container, String uri,
							BitmapDisplayConfig config) {
						// Shows the spinner when loading starts; the completed and failed
						// callbacks hide it again.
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
		// Photo taps go to the listener that toggles the text overlays.
		imageView.setOnPhotoTapListener(onPhotoTapListener);

		tvInfo.setText(post.getPictitle());
		tvInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvTitle.setText(title);
		// The counter is one-based: the third of 10 pictures shows 3 and "/10".
		tvIndex.setText((position + 1) + "");
		tvSize.setText("/" + list.size());
		((ViewPager) view).addView(imageLayout, 0);
		// The page view itself is the key object, which isViewFromObject compares against a view.
		return imageLayout;
	}

	/**
	 * Finds the overlay text views through the photo's parent, so they must be siblings of the
	 * PhotoView in the page layout. The info view's visibility picks the direction: if it is gone,
	 * all four become visible; otherwise all four are hidden.
	 */
	private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
		@Override
		public void onPhotoTap(View view, float x, float y) {

			View pv = (View) view.getParent();// 获取父级控件
			final TextView tvInfo = (TextView) pv
					.findViewById(R.id.news_detail_pic_info);
			final TextView tvTitle = (TextView) pv
					.findViewById(R.id.news_detail_pic_title);
			final TextView tvIndex = (TextView) pv
					.findViewById(R.id.news_detail_pic_index);
			final TextView tvSize = (TextView) pv
					.findViewById(R.id.news_detail_pic_page);
			if (tvInfo.getVisibility() == View.GONE) {
				tvInfo.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.VISIBLE);
				tvIndex.setVisibility(View.VISIBLE);
				tvSize.setVisibility(View.VISIBLE);
				return;
			} else {
				tvInfo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);
				tvSize.setVisibility(View.GONE);
				tvIndex.setVisibility(View.GONE);
				return;
			}
		}

	};
	/**
	 * A click on any page's image closes the hosting activity.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	};

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches its key only when the key is that same view, as returned by
		// instantiateItem.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
