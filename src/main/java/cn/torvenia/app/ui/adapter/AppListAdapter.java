/*
 * Fills the rows of a recommended-app list from AppEntity records, reusing views through a
 * ViewHolder stored as the view tag. Each row shows the app's name, description and id, with a
 * fixed icon. The download progress bar and its text are hidden when SystemConfig.checkApkExist
 * reports that a package with the entry's package name is already installed, and shown otherwise.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.AppEntity;
import cn.torvenia.app.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 *
 *推荐应用列表适配器
 *
 */
public class AppListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private BitmapUtils fb;
	
	/**
	 * Held by reference, so changes the caller makes to this list are read on the next getCount
	 * and getView.
	 */
	private List<AppEntity> list;//应用列表Entity


	public AppListAdapter(Activity ac,Context c,List<AppEntity> l) {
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
	 * Every shown field is reassigned on each call, because a recycled convertView still holds the
	 * previous row's text and visibility.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		AppEntity post=list.get(position);
		if (convertView == null) {
			if(SystemConfig.isNight){
				convertView = mInflater.inflate(R.layout.light_recommend_app_items, null);
			}else{
				convertView = mInflater.inflate(R.layout.light_recommend_app_items, null);
			}
			
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView)convertView.findViewById(R.id.recommend_app_zawa);
			viewHolder.imgType = (ImageView)convertView.findViewById(R.id.recommend_app_img_type);
			viewHolder.tvContent = (TextView)convertView.findViewById(R.id.recommend_app_tv_info);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.recommend_app_tv_title);
			viewHolder.tvPb = (TextView)convertView.findViewById(R.id.recommend_app_tv_pb);
			viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.recommend_app_pb_down);
			viewHolder.tvId = (TextView)convertView.findViewById(R.id.recommend_app_tv_id);
			convertView.setTag(viewHolder);
		}else{			
			viewHolder = (ViewHolder)convertView.getTag();
		}

		
		viewHolder.tvTitle.setText(post.getAppName());
		viewHolder.tvContent.setText(post.getAppInfo());
		// The id is kept as row text, so the row view alone identifies which app it shows.
		viewHolder.tvId.setText(post.getId());

		// The icon is reset to the bundled drawable on every bind, so a recycled row never keeps
		// another app's picture.
		viewHolder.imgPic.setImageResource(R.drawable.icon_app_zawa);
		//已安装的应用不显示下载进度
		
			if(SystemConfig.checkApkExist(activity,post.getPackageName())){
				// The install check runs on each bind, so a change in installed apps shows the
				// next time the row is drawn. Both branches set visibility explicitly because a
				// recycled row may carry the opposite state.
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.tvPb.setVisibility(View.GONE);
			}else{
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.tvPb.setVisibility(View.VISIBLE);
			}

			
		return convertView;
	}

	/**
	 * Caches the child views looked up once at inflation, so scrolling does not repeat
	 * findViewById.
	 */
	static class ViewHolder {
		public TextView tvTitle;
		public TextView tvId;
		public TextView tvContent;
		public TextView tvPb;
		public ImageView imgPic;
		public ImageView imgType;
		public ProgressBar progressBar;
	}

	
}
