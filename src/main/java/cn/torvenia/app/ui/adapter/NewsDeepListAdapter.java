/*
 * Binds a flat list of NewsListEntity rows, each showing id, title, time, summary and one picture.
 * getView inflates a row only when none is recycled, keeps its views in a ViewHolder tag, and then
 * sets every field on each call. The picture loads through a BitmapUtils built from the activity
 * at construction.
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
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

public class NewsDeepListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<NewsListEntity> list = null;
	private Context context;
	private Activity activity;
	private BitmapUtils bitmapUtils;

	public NewsDeepListAdapter(Activity activity,Context context, List<NewsListEntity> list1) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
		// The list reference is kept as passed, so getCount and getItem follow any later adds or
		// removes on it.
		this.list = list1;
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
		// Ids are positions, not values taken from the entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsListEntity post = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) { 
			 if(SystemConfig.isNight) {
				convertView = mInflater.inflate(R.layout.light_deep_list_items, null);
			}else{
				convertView = mInflater.inflate(R.layout.light_deep_list_items, null);
			}			
			holder = new ViewHolder();
			holder.imgPic = (ImageView)convertView.findViewById(R.id.deep_listitem_img_pic);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.deep_listitem_tv_title);
			holder.tvId = (TextView)convertView.findViewById(R.id.deep_listitem_tv_id);
			holder.tvTime = (TextView)convertView.findViewById(R.id.deep_listitem_tv_time);
			holder.tvSummary = (TextView)convertView.findViewById(R.id.deep_listitem_tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tvId.setText(post.getId());
		// tvId's tag holds the row position and is rewritten on every bind, so a recycled row
		// never keeps an old one.
		holder.tvId.setTag(position);
		holder.tvTitle.setText(post.getTitle());
		holder.tvTime.setText(post.getTime());
		holder.tvSummary.setText(post.getInfo());
		// A fresh config per bind shows imgload while loading and on failure, and caps the decoded
		// picture at 480 by 300 pixels; the URL is the fixed host followed by getPicpath() as
		// given.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(new BitmapDrawable(holder.imgPic.getResources(),CustomApplication.imgload));
		config.setLoadFailedDrawable(new BitmapDrawable(holder.imgPic.getResources(),CustomApplication.imgload));
		config.setBitmapMaxSize(new BitmapSize(480,300));
		bitmapUtils.display(holder.imgPic,"http://www.news.example/"+post.getPicpath(),config);
		return convertView;
	}

	static class ViewHolder {
		 public TextView tvTitle;	
		 public TextView tvId;
		 public TextView tvSummary;
		 public TextView tvTime;
		 public ImageView imgPic;
	  }
}
