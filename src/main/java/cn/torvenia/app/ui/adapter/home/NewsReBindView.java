/*
 * Fills a list row with a block of recommended news fetched from a remote list API. initView hides
 * and clears the row. It then binds the entity handed in, or posts a request through getNewsReData
 * when none was given. A successful reply replaces newsReEntity, saves the fetch time, reports the
 * entity through NewsReCallBack and calls bindView. bindView inflates one child per item with
 * createNewsReView and wires the refresh label to fetch again. The click listener reads
 * newsReEntity at tap time, so after a refresh it resolves taps against the new list.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.NewsReEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.IntentToActivity;

import com.elvishew.xlog.XLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class NewsReBindView {

	private Activity activity;
	private AppCommonRecyclerAdapter.NewsReViewHolder holder;
	/**
	 * Called with the parsed entity on success and on request failure; both calls pass index as
	 * the first and the second argument.
	 */
	private NewsReCallBack newsReCallBack;

	private String channel_id = "";
	private int index;
	private NewsReEntity newsReEntity;
	/**
	 * Built once per instance: thumbnails are centre-cropped and sized to 80x60 dp converted to
	 * px, with the same default mipmap shown while loading and on failure.
	 */
	private ImageOptions imageOptions;

	public  NewsReBindView(Activity activity, int index, RecyclerView.ViewHolder holder, String channelid, NewsReEntity reEntity, NewsReCallBack newsReCallBack){
		this.activity = activity;
		this.index = index;
		this.holder = (AppCommonRecyclerAdapter.NewsReViewHolder)holder;
		this.channel_id = channelid;
		this.newsReCallBack = newsReCallBack;
		this.imageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
				.setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
				.setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
				.setIgnoreGif(false)
				.setSize(SystemUtils.dip2px(activity, 80), SystemUtils.dip2px(activity, 60))
				.build();

		this.newsReEntity = reEntity;

	}

	public void initView(){
		// The row stays hidden until bindView finishes without throwing, so a pending or failed
		// first fetch shows no half-filled block.
		holder.ccwb_home_model_item_layout.setVisibility(View.GONE);
		holder.ccwb_home_model_newsre_layout.removeAllViews();
		if(newsReEntity==null){
			getNewsReData();
		}else{
			bindView();
		}
	}

	private void bindView(){
		try {
			// Cleared again because bindView also runs from the fetch callback after a refresh,
			// when the old item views are still attached.
			holder.ccwb_home_model_newsre_layout.removeAllViews();
			for (int i = 0; i < newsReEntity.getListItems().size(); i++) {
				holder.ccwb_home_model_newsre_layout.addView(createNewsReView(i, newsReEntity.getListItems().size()));
			}

			// 换一批
			holder.ccwb_home_model_type_change_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getNewsReData();
				}
			});


			int height = newsReEntity.getListItems().size() * 90 + 65;
			// Reached only if every item view was built; any exception above, such as a null item
			// list, hides the row instead.
			holder.ccwb_home_model_item_layout.setVisibility(View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
			holder.ccwb_home_model_item_layout.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer position set in createNewsReView; toString then parseInt turn
			// it back into the list index.
			int i = Integer.parseInt(v.getTag().toString());
			Map<String, String>map = new HashMap<>();
			// Every item is sent with an empty url and in_type "news"; the item's feed id goes in
			// as cw_id.
			map.put("url", "");
			map.put("in_type", "news");
			map.put("cw_id", newsReEntity.getListItems().get(i).getFeedID());
			map.put("title", newsReEntity.getListItems().get(i).getTitle());
			IntentToActivity.doIntentToActivity(map, activity, "");
		}
	};

	private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private void getNewsReData(){
		String url = "https://api.news.example/api/MicroApi/GetListItems.html";
		RequestParams params = XutilsManage.configRequestParams(url, null, activity);
		// Time of the previous successful fetch; when nothing was saved yet it is sent as an empty
		// string.
		String time = SystemUtils.getSharedPreferences(activity, "cw_news_re_last_time");

		if(time==null){
			params.addBodyParameter("lastupdateTime", "");
		}else{
			params.addBodyParameter("lastupdateTime", time);
		}
		// The channel parameter is a fixed literal; location values are read from shared
		// preferences and sent as stored.
		params.addBodyParameter("channel", "综合");
		params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(activity, "city"));
		params.addBodyParameter("cw_country", SystemUtils.getSharedPreferences(activity, "country"));
		params.addBodyParameter("cw_province", SystemUtils.getSharedPreferences(activity, "province"));
		params.addBodyParameter("cw_area", SystemUtils.getSharedPreferences(activity, "area"));
		params.addBodyParameter("cw_longitude", SystemUtils.getSharedPreferences(activity, "longitude"));
		params.addBodyParameter("cw_latitude", SystemUtils.getSharedPreferences(activity, "latitude"));

		XLog.e(params);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				XLog.e(throwable.toString());
				// No views change on error, so a first load stays hidden and a refresh keeps
				// showing the old items.
				newsReCallBack.dataError(index, index);
			}
			@Override
			public void onFinished() {

			}
			@Override
			public void onSuccess(String result) {
				XLog.e(result);
				try {
					// If parsing throws, the catch below swallows it, and neither the saved time,
					// the callback nor bindView runs.
					newsReEntity = JSONHelper.getObject(result, NewsReEntity.class);
					// 记下本次取到的时间, 下次"换一批"作为lastupdateTime发送
					SystemUtils.setSharedPreferences(activity, "cw_news_re_last_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

					// The callback runs before bindView, so it receives the entity even if binding
					// then fails.
					newsReCallBack.dataSuccess(index, index, newsReEntity);

					bindView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onCancelled(CancelledException e) {

			}
		});
	}

	private View createNewsReView(int index, int size){
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.ccwb_home_model_newsre_items, null);//调用需要显示的布局

		FrameLayout ccwb_home_model_news_img_layout = (FrameLayout)view.findViewById(R.id.ccwb_home_model_news_img_layout);

		ImageView ccwb_home_model_news_img = (ImageView)view.findViewById(R.id.ccwb_home_model_news_img);
		TextView ccwb_home_model_title_tv = (TextView)view.findViewById(R.id.ccwb_home_model_title_tv);
		TextView ccwb_home_model_appname_tv = (TextView)view.findViewById(R.id.ccwb_home_model_appname_tv);
		TextView ccwb_home_model_time_tv = (TextView)view.findViewById(R.id.ccwb_home_model_time_tv);

		TextView watchTv = (TextView)view.findViewById(R.id.ccwb_home_model_watch_tv);
		LinearLayout ccwb_home_model_watch_layout = (LinearLayout)view.findViewById(R.id.ccwb_home_model_watch_layout);
		LinearLayout ccwb_home_model_news_layout = (LinearLayout)view.findViewById(R.id.ccwb_home_model_news_layout);

		ccwb_home_model_title_tv.setText(newsReEntity.getListItems().get(index).getTitle());
		try{
			// Keeps the first 10 characters, the date part of a "yyyy-MM-dd HH:mm:ss"-style value;
			// a shorter or null create time throws, is caught, and leaves the time text unset.
			String date = newsReEntity.getListItems().get(index).getCreateTime().substring(0,10);
			ccwb_home_model_time_tv.setText(date);
		}catch(Exception e){
			e.printStackTrace();
		}
		ccwb_home_model_appname_tv.setText("");

		// The image frame is shown only when the item has at least one image and the first image's
		// url is non-empty; otherwise the whole frame is removed from the layout.
		if(!newsReEntity.getListItems().get(index).getImgs().isEmpty()
				&& newsReEntity.getListItems().get(index).getImgs().get(0).getUrl().length()>0) {
			x.image().bind(ccwb_home_model_news_img, newsReEntity.getListItems().get(index).getImgs().get(0).getUrl(), imageOptions);
			ccwb_home_model_news_img_layout.setVisibility(View.VISIBLE);
		}else{
			ccwb_home_model_news_img_layout.setVisibility(View.GONE);
		}
		ccwb_home_model_watch_layout.setVisibility(View.GONE);


		// The position is stored so the one shared layoutOnClickListener can find the tapped item.
		ccwb_home_model_news_layout.setTag(index);
		ccwb_home_model_news_layout.setOnClickListener(layoutOnClickListener);

		return view;
	}



}
