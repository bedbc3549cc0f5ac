/*
 * Binds NewsListEntity items into list rows of two shapes, chosen per item by getNews_type(). Type
 * "8" shows a title over a horizontal strip with one image for each comma-separated entry of
 * getPicpath(). Any other type shows a news block with title, summary, time, a type icon and an
 * optional thumbnail, and getLineShow estimates whether the title fits on one line in the width
 * left. Screen width is read on each use from the "devicewidth" shared preference. After binding,
 * a lookup in CustomApplication.db for a LookNewsDao row with this news id picks the title colour.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.dao.LookNewsDao;
import cn.torvenia.app.common.entity.NewsListEntity;
import cn.torvenia.app.common.util.TimeTools;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<NewsListEntity> list = null;
	private Context context;
	private Activity activity;
	private BitmapUtils bitmapUtils;
	ListView listview;

	public NewsListAdapter(Activity activity, Context context,
			List<NewsListEntity> list1) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
		this.list = list1;
		bitmapUtils = new BitmapUtils(activity);
	}

	/**
	 * Same as the first constructor, but also keeps the given ListView in listview.
	 */
	public NewsListAdapter(Activity activity, Context context,
			                List<NewsListEntity> list1,
			               ListView listview) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
		this.list = list1;
		this.listview = listview;
		bitmapUtils = new BitmapUtils(activity);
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
		NewsListEntity post = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			if (SystemConfig.isNight) {
				convertView = mInflater.inflate(R.layout.light_news_list_item,
						null);
			} else {
				convertView = mInflater.inflate(R.layout.light_news_list_item,
						null);
			}
			holder = new ViewHolder();
			holder.layoutImg = (LinearLayout) convertView
					.findViewById(R.id.news_listitem_layout_img);
			holder.layoutArrayImg = (LinearLayout) convertView
					.findViewById(R.id.news_listitem_layout_arrayimg);
			holder.layoutNews = (RelativeLayout) convertView
					.findViewById(R.id.news_listitem_layout_news);
			holder.layoutItem = (RelativeLayout) convertView
					.findViewById(R.id.news_listitem_layout_items);

			holder.imgPic = (ImageView) convertView
					.findViewById(R.id.news_listitem_img_pic);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_content);
			holder.tvReply = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_reply);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_title);
			holder.tvImgTitle = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_imgtitle);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_time);
			holder.tvId = (TextView) convertView
					.findViewById(R.id.news_listitem_tv_id);
			holder.tvNewsType = (ImageView) convertView
					.findViewById(R.id.news_listitem_img_newstype);
			// Taken from the freshly inflated icon before any bind replaces it, so it keeps the
			// layout file's own params for the row's whole life.
			holder.newsTypeParams = holder.tvNewsType.getLayoutParams();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Integer.parseInt throws NumberFormatException if the stored preference is not a decimal
		// integer.
		int screenWidth = Integer.parseInt(SystemConfig.getSharedPreferences(activity, "devicewidth"));

		if (post.getNews_type().equals("8")) { // 显示图片新闻
			holder.layoutImg.setVisibility(View.VISIBLE);
			holder.layoutNews.setVisibility(View.GONE);
			holder.tvImgTitle.setText(post.getTitle());
			// Each comma-separated entry becomes one image, so "a.jpg,b.jpg,c.jpg" gives three; an
			// empty picpath splits into one empty string and still adds one image.
			String[] array = post.getPicpath().split(",");
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, SystemConfig.dip2px(activity, 120));
			// Item height is set on every bind, 120dp for this shape and 90dp for the other,
			// because a recycled row may last have shown the other shape.
			holder.layoutItem.setLayoutParams(lp);
			// Drops the images from the row's previous bind; without this, a recycled row would
			// keep appending to its strip.
			holder.layoutArrayImg.removeAllViews();
			for (int i = 0; i < array.length; i++) {
				holder.layoutArrayImg.addView(addImg(array[i]));
			}

		} else { // 显示普通新闻
			holder.layoutImg.setVisibility(View.GONE);
			holder.layoutNews.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams lpitems = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, SystemConfig.dip2px(activity, 90));
			holder.layoutItem.setLayoutParams(lpitems);

			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadingDrawable(new BitmapDrawable(holder.imgPic
					.getResources(), CustomApplication.imgload));
			config.setLoadFailedDrawable(new BitmapDrawable(holder.imgPic
					.getResources(), CustomApplication.imgload));
			config.setBitmapMaxSize(new BitmapSize(480, 300));

			AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(1000);
			// The fade-in goes on config, since a display given a config does not use the default
			// that is also set on the shared bitmapUtils.
			bitmapUtils.configDefaultImageLoadAnimation(animation);
			config.setAnimation(animation);

			// An empty picpath means no thumbnail. With a thumbnail, title and summary widths are
			// capped at screenWidth minus 100dp; without one, at screenWidth minus 10dp.
			if (post.getPicpath().length() > 0) {

				Log.e("screenWidth", (screenWidth - 120) + "");
				holder.tvTitle.setMaxWidth(screenWidth - SystemConfig.dip2px(activity, 100));
				holder.tvTitle.setMaxLines(2);
				holder.tvContent.setMaxWidth(screenWidth - SystemConfig.dip2px(activity, 100));
				holder.tvContent.setMaxLines(2);
				holder.imgPic.setVisibility(View.VISIBLE);
				
				// The padding passed here, 100, matches the dp taken off the title width, as the
				// 10 at the other call does. If the title fits on one line, it is limited to one
				// line and the summary shows; otherwise the title gets up to two lines and the
				// summary is hidden.
				boolean hasLine = getLineShow(holder.tvTitle, post.getTitle(), 100);
				if (hasLine) {
					holder.tvTitle.setMaxLines(1);
					holder.tvContent.setVisibility(View.VISIBLE);
				} else {
					holder.tvTitle.setMaxLines(2);
					holder.tvContent.setVisibility(View.GONE);
				}
				
				bitmapUtils.display(holder.imgPic,"http://www.news.example/" + post.getPicpath(), config);

				holder.tvNewsType.setImageResource(post.getTypePic());
				// back in its place beside the thumbnail, for a row last bound without a picture
				holder.tvNewsType.setLayoutParams(holder.newsTypeParams);
				holder.tvNewsType.setVisibility(View.VISIBLE);
			} else {
				Log.e("screenWidth", (screenWidth - 120) + "");
				holder.imgPic.setVisibility(View.GONE);

				holder.tvTitle.setMaxWidth(screenWidth - SystemConfig.dip2px(activity, 10));
				holder.tvTitle.setMaxLines(2);
				holder.tvContent.setMaxWidth(screenWidth - SystemConfig.dip2px(activity, 10));
				holder.tvContent.setMaxLines(2);

				holder.tvContent.setVisibility(View.GONE);

				// Without a thumbnail, new params move the type icon to the bottom right corner,
				// 10dp from the right edge and 5dp from the bottom, replacing the inflated params.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.setMargins(0, 0, SystemConfig.dip2px(activity, 10), SystemConfig.dip2px(activity, 5));

				holder.tvNewsType.setImageResource(post.getTypePic());
				holder.tvNewsType.setLayoutParams(lp);
				
				boolean hasLine = getLineShow(holder.tvTitle, post.getTitle(), 10);
				if (hasLine) {
					holder.tvTitle.setMaxLines(1);
					holder.tvContent.setVisibility(View.VISIBLE);
				} else {
					holder.tvTitle.setMaxLines(2);
					holder.tvContent.setVisibility(View.GONE);
				}
			}
			// These three texts are set only for this shape, since the image-strip shape hides
			// layoutNews.
			holder.tvContent.setText(post.getInfo());
			holder.tvTime.setText(TimeTools.getYTime(post.getTime()));
			holder.tvTitle.setText(post.getTitle());
		}
		
		// findFirst returns null when no LookNewsDao row has this news id, which gives
		// news_title1; a match gives news_title2. On DbException the stack trace is printed and
		// the colour stays whatever the recycled row last had.
		try {
			LookNewsDao ldn = CustomApplication.db.findFirst(Selector.from(
					LookNewsDao.class).where("newsid", "=", post.getId()));
			if (ldn != null) {
				holder.tvTitle.setTextColor(activity.getResources().getColor(
						R.color.news_title2));
			} else {
				holder.tvTitle.setTextColor(activity.getResources().getColor(
						R.color.news_title1));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		holder.tvId.setText(post.getId());
		holder.tvId.setTag(position);
		return convertView;
	}

	/**
	 * One holder serves both shapes, so a recycled row can switch between the strip and the news
	 * block on any bind.
	 */
	static class ViewHolder {
		public ImageView tvNewsType;
		public ViewGroup.LayoutParams newsTypeParams;
		public TextView tvTitle;
		public TextView tvId;
		public TextView tvImgTitle;
		public TextView tvContent;
		public TextView tvTime;
		public TextView tvReply;
		public ImageView imgPic;
		public LinearLayout layoutImg;
		public RelativeLayout layoutNews;
		public LinearLayout layoutArrayImg;
		public RelativeLayout layoutItem;
	}

	/***
	    * 估算标题在一行内是否放得下
	    *
	    */
	private boolean getLineShow(TextView tvTitle,String title, int padding) {
		// Estimates the title width in pixels as length times text size plus length times
		// horizontal scale, and compares it with devicewidth minus padding dp. For example, 10
		// characters at size 40 px and scale 1.0 give 10*40 + 10*1 = 410. With devicewidth 1080
		// and dip2px(activity, 100) returning 300, 780 - 410 = 370 > 0, so the result is true. A
		// difference of exactly zero counts as not fitting.
		float size = tvTitle.getTextSize();
		int screenWidth = Integer.parseInt(SystemConfig.getSharedPreferences(activity, "devicewidth"))- SystemConfig.dip2px(activity, padding);
		float xsize = tvTitle.getTextScaleX();
		float txtlength = title.length() * size + title.length() * xsize;
		Log.i("Textlength", "" + txtlength);
		Log.i("Slength", "" + (screenWidth - txtlength));

		boolean flag;
		if ((screenWidth - txtlength) > 0) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	private ImageView addImg(String arrayImg) {
		int screenWidth = Integer.parseInt(SystemConfig.getSharedPreferences(
				activity, "devicewidth"));
		// Each strip image is a square of a third of screenWidth minus two 10dp margins, with 10dp
		// margins on every side. At 1080 px and 10dp = 30 px, 360 - 60 = 300, and 300 + 30 + 30 =
		// 360 per image, so three images fill the width.
		int imgwidth = screenWidth / 3 - SystemConfig.dip2px(activity, 10) * 2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgwidth,
				imgwidth);
		lp.gravity = Gravity.LEFT;
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins(SystemConfig.dip2px(activity, 10), SystemConfig.dip2px(activity, 10), SystemConfig.dip2px(activity, 10),
				SystemConfig.dip2px(activity, 10));

		ImageView img = new ImageView(activity);
		img.setScaleType(ScaleType.CENTER_CROP);
		img.setLayoutParams(lp);

		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(new BitmapDrawable(img.getResources(),
				CustomApplication.imgload));
		config.setLoadFailedDrawable(new BitmapDrawable(img.getResources(),
				CustomApplication.imgload));
		// Strip images decode at most 300 by 300 pixels and fade in from alpha 0 to 1 over 1000
		// ms.
		config.setBitmapMaxSize(new BitmapSize(300, 300));

		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(1000);
		bitmapUtils.configDefaultImageLoadAnimation(animation);
		config.setAnimation(animation);

		bitmapUtils.display(img, "http://www.news.example/"
				+ arrayImg, config);
		return img;
	}
}
