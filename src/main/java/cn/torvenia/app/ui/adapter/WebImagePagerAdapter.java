/*
 * Pager for full-screen viewing of a list of image entries. Each page inflates an image layout,
 * shows a position counter, loads the image path through xUtils BitmapUtils with a placeholder,
 * and finishes the activity when tapped. Pages are inflated afresh on every instantiate and
 * removed on destroy.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torvenia.app.common.entity.WebPicArrayEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.custom.photoview.PhotoView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 网页中图片的全屏浏览(完整地址), 点击关闭
 */
public class WebImagePagerAdapter extends PagerAdapter {

	private final List<WebPicArrayEntity> list;
	private final Activity activity;
	private final BitmapUtils fb;

	public WebImagePagerAdapter(List<WebPicArrayEntity> list, Activity activity, Context context) {
		this.list = list;
		this.activity = activity;
		// One BitmapUtils serves the whole adapter and is shared by every page's load.
		fb = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = activity.getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
		PhotoView imageView = (PhotoView) page.findViewById(R.id.page_image);
		// The layout's own loading view is hidden because the placeholder drawable covers loading.
		// The counter below is 1-based; e.g. position 0 of 5 shows 1 and /5.
		page.findViewById(R.id.page_loading).setVisibility(View.GONE);
		((TextView) page.findViewById(R.id.news_detail_pic_index)).setText((position + 1) + "");
		((TextView) page.findViewById(R.id.news_detail_pic_page)).setText("/" + list.size());
		// The same galleryload bitmap serves as both the loading and the failure image, wrapped in
		// a new BitmapDrawable for each page.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(new BitmapDrawable(imageView.getResources(), CustomApplication.galleryload));
		config.setLoadFailedDrawable(new BitmapDrawable(imageView.getResources(), CustomApplication.galleryload));
		// The image is fetched asynchronously and set into the view once it is ready.
		fb.display(imageView, list.get(position).getPicpath(), config);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		container.addView(page);
		// The returned page is the object that isViewFromObject compares and destroyItem removes.
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
