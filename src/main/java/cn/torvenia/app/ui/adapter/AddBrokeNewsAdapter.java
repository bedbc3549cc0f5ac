/*
 * Builds the row views for a list of BrokeNewsEntity pictures being prepared for upload, reusing
 * recycled views through a ViewHolder kept in each view's tag. An entry whose type is "add" shows
 * the fixed add picture and hides the remove button. Any other entry shows a thumbnail built from
 * its local path and shows the button. A download marker appears only when the entity's downtype
 * is the string "true", and each row also carries its type, its index and its list position.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torvenia.app.common.entity.BrokeNewsEntity;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.ui.R;

import java.util.List;

/**
 *
 *爆料上传列表适配器
 *
 */
public class AddBrokeNewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private Bitmap bm;

	
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * contents.
	 */
	private List<BrokeNewsEntity> list;//爆料上传Entity


	public AddBrokeNewsAdapter(Activity ac,Context c,List<BrokeNewsEntity> l) {
		mInflater = LayoutInflater.from(c);
		context = c;
		activity = ac;
		list = l;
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
	 * The new-view path and the recycled-view path both end with a filled holder, so every field
	 * below must be set on each call, or a recycled row keeps the previous entry's picture, marker
	 * or button state. getType and getDowntype must not return null, since equals is called on
	 * them.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final BrokeNewsEntity entity=list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.add_brokenews_pic_items, null);
			
			viewHolder = new ViewHolder();
			viewHolder.imgPic = (ImageView)convertView.findViewById(R.id.brokenews_img_pic);
			viewHolder.imgDown = (ImageView)convertView.findViewById(R.id.brokenews_img_downtype);
			viewHolder.btnClose = (Button)convertView.findViewById(R.id.brokenews_btn_remove);
			viewHolder.tvTag = (TextView)convertView.findViewById(R.id.brokenews_tv_type);
			viewHolder.tvID= (TextView)convertView.findViewById(R.id.brokenews_tv_id);
			
			convertView.setTag(viewHolder);
		}else{			
			viewHolder = (ViewHolder)convertView.getTag();
		}

		if (entity.getType().equals("add")) {
			viewHolder.imgPic.setImageResource(R.drawable.br_add);
		}else{
			// The thumbnail is produced synchronously on every bind from the entity's path, and bm
			// only keeps the most recent result.
			bm=null;
			bm = ImageUtil.getSmallBitmap(entity.getPath());
			viewHolder.imgPic.setImageBitmap(bm);
		}
		
		if (entity.getDowntype().equals("true")) {
			viewHolder.imgDown.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imgDown.setVisibility(View.GONE);
		}
		// Keeps the list position on the type view, so code that receives only that view can map
		// it back to its entry.
		viewHolder.tvTag.setTag(position);
		viewHolder.tvTag.setText(entity.getType());
		viewHolder.tvID.setText(entity.getIndex());
		if (entity.getType().equals("add")) {
			viewHolder.btnClose.setVisibility(View.GONE);
		}else{
			viewHolder.btnClose.setVisibility(View.VISIBLE);
		}

			
		return convertView;
	}

	/**
	 * Holds the child views found once at inflation, so later binds skip findViewById.
	 */
	static class ViewHolder {
		public TextView tvInfoID;
		public TextView tvTag;
		public TextView tvID;
		public Button btnClose;
		public ImageView imgPic;
		public ImageView imgDown;

	}
	
	//按钮点击监听
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
		}
	};


}
