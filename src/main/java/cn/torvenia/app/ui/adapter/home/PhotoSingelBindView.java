/*
 * Binds a photo row that shows one headline plus a set of pictures. initView fills in the type
 * name and the group's title and add time, shows a "more" control, and adds one picture-only card
 * per entry in the group's list. "more" opens NewsListActivity for the group when more_url is
 * empty and otherwise routes through IntentToActivity. Tapping a card routes that entry's url and
 * in_type, but with the group's own id as cw_id.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.news.NewsListActivity;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PhotoSingelBindView {

	private Activity activity;
	private AppCommonRecyclerAdapter.PhotoSingelViewHolder holder;

	private int index;
	private DefaultListEntity.NewsListBean list;
	private ImageOptions imageOptions;
	private LinearLayout.LayoutParams layoutParams;

	public PhotoSingelBindView(Activity activity, int index, RecyclerView.ViewHolder holder, DefaultListEntity.NewsListBean newsListBean){
		this.activity = activity;
		this.index = index;
		this.list = newsListBean;
		this.holder = (AppCommonRecyclerAdapter.PhotoSingelViewHolder)holder;
		// Pictures are centre-cropped with the width set to 250 dp; the default mipmap serves as
		// both the loading and the failure image.
		this.imageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
				.setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
				.setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
				.setIgnoreGif(false)
				.setSize(SystemUtils.dip2px(activity, 250), 0)
				.build();

		// Shared by every card: 250 dp wide, parent height, 10 dp margins on each side.
		this.layoutParams = new LinearLayout.LayoutParams(SystemUtils.dip2px(activity, 250), LinearLayout.LayoutParams.MATCH_PARENT);
		this.layoutParams.setMargins(SystemUtils.dip2px(activity, 10), 0, SystemUtils.dip2px(activity, 10), 0);

	}

	public void initView(){
		holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
		holder.ccwb_home_model_title_tv.setText(list.getTitle());
		holder.ccwb_home_model_time_tv.setText(list.getAdd_time());

		holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
		holder.ccwb_home_model_more_layout.setOnClickListener(moreOnClickListener);
		holder.ccwb_home_model_more_layout.setVisibility(View.VISIBLE);

		holder.ccwb_home_model_hs_layout.removeAllViews();
		// A failing card ends the loop without removing the cards already added.
		try {
			for (int i = 0; i < list.getList().size(); i++) {
				holder.ccwb_home_model_hs_layout.addView(createPicGroupView(i, list.getList().size()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(list.getMore_url().length()==0){
				Intent intent = new Intent(activity, NewsListActivity.class);
				intent.putExtra("cw_id",list.getId());
				activity.startActivity(intent);
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("url", list.getMore_url());
				map.put("in_type", list.getIn_type());
				map.put("title", list.getType_name());
				IntentToActivity.doIntentToActivity(map, activity, list.getMore_url());
			}
		}
	};

	private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the card's position as a string, set in createPicGroupView.
			int i = Integer.parseInt(v.getTag().toString());
			Map<String, String>map = new HashMap<>();
			map.put("url", list.getList().get(i).getUrl());
			map.put("in_type", list.getList().get(i).getIn_type());
			// Unlike PhotoBindView, cw_id is the group id for every card; only url and in_type
			// differ between cards.
			map.put("cw_id", list.getId());
			map.put("title", list.getType_name());
			IntentToActivity.doIntentToActivity(map, activity, list.getList().get(i).getUrl());
        }
    };

	/**
	 * 添加图片
	 * @param position
	 * @param size
	 * @return
	 */
	private View createPicGroupView(int position, int size){
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.ccwb_home_model_photo_singel_items, null);//调用需要显示的布局

		ImageView ccwb_home_index_list_item_img_pic = (ImageView)view.findViewById(R.id.ccwb_home_index_list_item_img_pic);

		// Only the picture is bound here; the title and time come from the group and are set in
		// initView.
		x.image().bind(ccwb_home_index_list_item_img_pic, list.getList().get(position).getPic_path(), imageOptions);



		view.setOnClickListener(layoutOnClickListener);
		view.setLayoutParams(layoutParams);
		view.setTag("" + position);

		return view;
	}




}
