/*
 * Fills the rows of a news-tip list from BrokeNewsListEntity records, reusing views through a
 * ViewHolder stored in each view's tag. Each row shows the tip's description, add time and id, and
 * a type icon taken from the entity as a drawable resource id. It also shows a thumbnail that
 * BitmapUtils loads from a fixed site prefix plus the entity's picture path, using the shared
 * placeholder while loading and on failure.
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
import cn.torvenia.app.common.entity.BrokeNewsListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

/**
 *
 *爆料列表适配器
 *
 */
public class BrokeNewsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	/**
	 * Created once from the activity in the constructor and used for every row's thumbnail
	 * download.
	 */
	private BitmapUtils fb;
	
	/**
	 * Held by reference, so getCount and getView read the caller's list as it is at call time.
	 */
	private List<BrokeNewsListEntity> list;//爆料列表Entity


	public BrokeNewsListAdapter(Activity ac,Context c,List<BrokeNewsListEntity> l) {
		mInflater = LayoutInflater.from(c);
		context = c;
		activity = ac;
		list = l;
		fb = new BitmapUtils(activity);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call rebinds all text, tag and images, so a recycled row carries nothing from the entry
	 * it showed before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		BrokeNewsListEntity post=list.get(position);
		if (convertView == null) {
			if(SystemConfig.isNight){
				convertView = mInflater.inflate(R.layout.light_brokenews_list_items, null);
			}else{
				convertView = mInflater.inflate(R.layout.light_brokenews_list_items, null);
			}
			
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView)convertView.findViewById(R.id.brokenews_listitem_img_pic);
			viewHolder.imgType = (ImageView)convertView.findViewById(R.id.brokenews_listitem_img_type);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.brokenews_listitem_tv_title);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.brokenews_listitem_tv_time);
			viewHolder.tvId = (TextView)convertView.findViewById(R.id.brokenews_listitem_tv_id);
			convertView.setTag(viewHolder);
		}else{			
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.tvId.setText(post.getId());
		viewHolder.tvTitle.setText(post.getDepict_info());
		viewHolder.tvTime.setText(post.getAdd_time());
		// The position is stored on the id view, so code that holds only that view can look the
		// entry up with getItem.
		viewHolder.tvId.setTag(position);
		// getBroke_type is passed straight to setImageResource, so it must hold a drawable
		// resource id rather than a type code or name.
		viewHolder.imgType.setImageResource(post.getBroke_type());
		
		//显示缩略图
		BitmapDisplayConfig config=new BitmapDisplayConfig();
		// The loading and failed states both wrap CustomApplication.imgload, so a failed thumbnail
		// keeps showing the same placeholder.
		config.setLoadingDrawable(new BitmapDrawable(viewHolder.imgPic.getResources(), CustomApplication.imgload));
		config.setLoadFailedDrawable(new BitmapDrawable(viewHolder.imgPic.getResources(), CustomApplication.imgload));
		// Caps decoding at 480 by 300, so a large picture is scaled down before it reaches the
		// row.
		config.setBitmapMaxSize(new BitmapSize(480, 300));
		
		// A new config is built per bind, and display starts a new load for this row's path each
		// time the row is bound.
		fb.display(viewHolder.imgPic, "http://www.news-site.example/"+post.getPicpath(),config);
			
		return convertView;
	}

	/**
	 * Caches child views found once at inflation; imgType receives the type icon on each bind.
	 */
	static class ViewHolder {
		public TextView tvTitle;
		public TextView tvId;
		public TextView tvTime;
		public ImageView imgPic;
		public ImageView imgType;
	}

	
}
