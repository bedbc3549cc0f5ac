/*
 * Shows the pictures attached to a news tip as a list, loading each image through BitmapUtils from
 * a fixed site prefix joined with the entity's image path. It reuses the upload item layout and a
 * matching ViewHolder, but it always hides the remove button and puts the image id in both text
 * views. The same placeholder bitmap from CustomApplication is shown while an image loads and if
 * it fails, and decoded images are capped at 480 by 300.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torvenia.app.common.entity.BrokeNewsImageEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

/**
 *
 *爆料详情图片列表适配器
 *
 */
public class BrokeNewsDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private Bitmap bm;
	/**
	 * A single BitmapUtils is created per adapter from the activity, and every row's download and
	 * display goes through it.
	 */
	private BitmapUtils fb;

	
	private List<BrokeNewsImageEntity> list;//图片Entity


	public BrokeNewsDetailAdapter(Activity ac,Context c,List<BrokeNewsImageEntity> l) {
		mInflater = LayoutInflater.from(c);
		context = c;
		activity = ac;
		list = l;
		fb = new BitmapUtils(ac);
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
	 * Recycled views keep the holder from their first inflation, so every bound field is set again
	 * below for the new position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final BrokeNewsImageEntity entity=list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.brokenews_pic_items, null);
			
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView)convertView.findViewById(R.id.brokenews_img_pic);
			viewHolder.btnClose = (Button)convertView.findViewById(R.id.brokenews_btn_remove);
			viewHolder.tvTag = (TextView)convertView.findViewById(R.id.brokenews_tv_type);
			viewHolder.tvID= (TextView)convertView.findViewById(R.id.brokenews_tv_id);
			
			convertView.setTag(viewHolder);
		}else{			
			viewHolder = (ViewHolder)convertView.getTag();
		}

			// The shared layout includes a remove button, and it is hidden on every bind because
			// pictures in this list are view-only.
			viewHolder.btnClose.setVisibility(View.GONE);
			
		
		
		// The tag holds the position and the text holds the image id. For example, row 2 gets tag
		// 2 and shows the id of list entry 2.
		viewHolder.tvTag.setTag(position);
		viewHolder.tvTag.setText(entity.getId());
		viewHolder.tvID.setText(entity.getId());
			
		//显示图片
		BitmapDisplayConfig config=new BitmapDisplayConfig();
		// A new config is built for each bind. The loading and failed drawables both wrap
		// CustomApplication.imgload, so a pending image and a failed one look the same.
		config.setLoadingDrawable(new BitmapDrawable(viewHolder.imgPic.getResources(), CustomApplication.imgload));
		config.setLoadFailedDrawable(new BitmapDrawable(viewHolder.imgPic.getResources(), CustomApplication.imgload));
		// Limits the decoded size, so large pictures are scaled down before display and each row's
		// memory use stays bounded.
		config.setBitmapMaxSize(new BitmapSize(480, 300));
		// The full address is the fixed prefix followed by the entity's image path, so
		// getImage_path must be relative to that site.
		fb.display(viewHolder.imgPic, "http://www.news-site.example/"+entity.getImage_path(),config);

			
		return convertView;
	}

	static class ViewHolder {
		public TextView tvTag;
		public TextView tvID;
		public Button btnClose;
		public ImageView imgPic;

	}
	
	//按钮点击监听
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
		}
	};


}
