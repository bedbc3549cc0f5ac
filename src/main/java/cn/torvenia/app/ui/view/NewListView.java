/*
 * Builds and drives a pull-to-refresh news list for one channel, with a picture gallery header, a
 * closable ad header and a load-more footer. createView inflates the layout, and init wires the
 * listeners and then calls getListData, which shows any cached JSON for the channel before
 * setRefresh starts a network refresh. Refresh and load-more both go through handlers:
 * setOnRefresh and onLoadMore post a delayed runnable that sends message 1, and the matching
 * handler calls updateListData or addListData. updateListData resets to page 1, replaces both
 * lists and caches the response, while addListData advances pageIndex and appends to listEntity.
 */
package cn.torvenia.app.ui.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.NewsListEntity;
import cn.torvenia.app.common.entity.NewsPicEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.GalleryAdapter;
import cn.torvenia.app.ui.adapter.NewsListAdapter;
import cn.torvenia.app.ui.custom.gallery.CustomGallery;
import cn.torvenia.app.ui.custom.newpullrefresh.PullRefreshLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 新闻列表视图
 */

public class NewListView {
	private Activity activity;
	private View v;
	private PullRefreshLayout pullLayout;// 下啦刷新布局
	private ListView listView;
    private NewsListAdapter listAdapter;
    private GalleryAdapter imageAdapter;
	private List<NewsListEntity> listEntity;
	private List<NewsPicEntity> listPicEntity;
	private LinearLayout layoutLoad;// 加载控件
	private String UID="";
	/**
	 * Page size sent with every request, for both refresh and load-more.
	 */
	private int pageSiez = 10;
	/**
	 * Current page: reset to 1 on refresh, incremented by each load-more, and decremented again
	 * when that page fails.
	 */
	private int pageIndex = 1;
	public int isFirst = 0;
	private String columnID = "";
	private int index = 0;
	/**
	 * Formatted time of the last successful refresh, set in updateListData.
	 */
	private String refreshTime = "";
	private String type="";
	private CustomGallery gallery;
	private View footView;
	private View adView;
	private int pullStyle = 0;
	/**
	 * Refresh animation styles; createView picks one at random into pullStyle.
	 */
	private int[] pstyle = {0,2,3,1};
	/**
	 * Set while a load-more request is in flight so that repeated scroll events start only one
	 * page request at a time.
	 */
	private boolean isLoadingMore = false;
	
	public NewListView(Activity ac, String id, int idx,String t) {
		this.activity = ac;
		this.columnID = id;
		this.index = idx;
		this.type=t;
	}

	public View createView() {
		//随机取动画图
		Random random = new Random(); 
		// nextInt(4) returns 0 to 3, so for example a draw of 1 selects style 2.
		pullStyle = pstyle[random.nextInt(pstyle.length)];
		UID = SystemConfig
				.getSharedPreferences(activity, "user_id");
		v = activity.getLayoutInflater().inflate(
				R.layout.light_home_news_list_layout, null);
		// init looks up its views inside v, so the layout must be inflated first.
		init();
		return v;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The gallery, ad and footer views must exist before init adds them to the list.
		initGallery();
		initAd();
		addFootView();
		pullLayout = (PullRefreshLayout) v.findViewById(R.id.ccwb_plugin_home_default_swp);
		 listView = (ListView) v.findViewById(R.id.home_news_listview);
		 layoutLoad = (LinearLayout)v.findViewById(R.id.page_loading);
		 pullLayout.setRefreshStyle(pullStyle);
		 pullLayout.setOnRefreshListener(swpRefreshListener);
		 // Headers take positions in the order added, so the gallery is position 0 and the ad is
		 // 1; the footer added next is the last adapter position, which onItemClickListener relies
		 // on.
		 listView.addHeaderView(gallery);
		 listView.addHeaderView(adView);
		 listView.addFooterView(footView);;
		 listView.setOnItemClickListener(onItemClickListener);
		 BitmapUtils bitmapUtils = new BitmapUtils(activity);
		 // The xUtils listener pauses bitmap loading while flinging (pauseOnScroll false,
		 // pauseOnFling true) and forwards scroll events to onScrollListener.
		 listView.setOnScrollListener( new PauseOnScrollListener(bitmapUtils, false, true,onScrollListener));
		 // Shows cached data right away; getListData then starts the network refresh.
		 getListData();
	}

	/**
	 * 添加一个loadmore
	 */
	private void addFootView(){
		// Footer is full width and 80dp tall, converted to pixels for the layout params.
		AbsListView .LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, SystemConfig.dip2px(activity, 80));
		footView = activity.getLayoutInflater().inflate(
				R.layout.ccwb_home_defaut_foot_layout, null);
		ProgressBar bar = (ProgressBar) footView
				.findViewById(R.id.ccwb_home_list_loadmore_pb);
		footView.setLayoutParams(lp);
	}
	
	/**
	 * 初始化广告
	 */
	private void initAd(){
		AbsListView .LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
		adView = activity.getLayoutInflater().inflate(
				R.layout.light_home_news_ad_layout, null);
		adView.setLayoutParams(lp);
		ImageView imageAd = (ImageView) adView.findViewById(R.id.home_news_img_ad);
		ImageView imageClose = (ImageView) adView.findViewById(R.id.home_news_img_close);
		imageAd.setImageResource(R.drawable.about_bg);
		adView.setOnClickListener(onAdClikc);
		imageAd.setOnClickListener(onAdClikc);
		imageClose.setOnClickListener(onAdCloseClikc);
	}
	
	
	/**
	 * 获取列表数据
	 */

	public void getListData() {
		// Reads the cache under key "newsListView" plus the channel id, the same key
		// updateListData writes after a successful refresh.
		String json = SystemConfig.getSharedPreferences(activity, "newsListView"	+ columnID);
		listEntity = new ArrayList<NewsListEntity>();
		listPicEntity = new ArrayList<NewsPicEntity>();
		NewsListEntity entity = new NewsListEntity();
		NewsPicEntity picentity = new NewsPicEntity();
		// Any exception while parsing or binding is only logged, so the lists may stay as the
		// empty ArrayLists created above.
		try {
			Log.e("新闻列表", json.toString());
			listEntity = entity.getListEntity(json.toString());
			listAdapter = new NewsListAdapter(activity,
					activity.getApplicationContext(), listEntity);
			listView.setAdapter(listAdapter);
			//图片列表
			listPicEntity = picentity.getListEntity(json.toString());
			imageAdapter = new GalleryAdapter(activity,activity.getApplicationContext(), listPicEntity);
			gallery.setAdapter(imageAdapter);
		} catch (Exception e) {
			Log.e("HTTPERROR", e.toString());
		}
		// With no cached items, the list stays hidden and the loading layout stays visible until a
		// refresh succeeds.
		if (listEntity.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			layoutLoad.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		// Always starts a refresh, so cached content is replaced by fresh data when the request
		// succeeds.
		setRefresh();
	}
	
	/**
	 * 初始化gallery
	 */
	private void initGallery() {
		android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
		gallery = new CustomGallery(activity);
		gallery.setLayoutParams(lp);
		gallery.setOnItemClickListener(imageItemClickListener);
	}

	
	//滚动监听
	private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This runs on every scroll state change while the last row, the footer, is visible.
			// Each such change requests one more page unless a page is still loading.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				onLoadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	
	private View.OnClickListener onAdClikc = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the ad removes the ad header from the list.
			listView.removeHeaderView(adView);
		}
	};

	private View.OnClickListener onAdCloseClikc = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			listView.removeHeaderView(adView);
		}
	};
	

	/**
	 * 页面点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The adapter count includes the headers and the footer, so count is the footer
			// position: with 2 headers, 10 items and 1 footer the count is 13, and a tap at
			// position 12 is ignored.
			int count = listView.getAdapter().getCount() - 1;
			if (count != arg2) {
				TextView tvid = (TextView) arg1
						.findViewById(R.id.news_listitem_tv_id);
				// The entity index comes from the tag on the row's id TextView rather than from
				// arg2, so the two header positions do not shift it.
				int index = Integer.parseInt(tvid.getTag().toString());
				NewsPageIntent npi = new NewsPageIntent();
				npi.initNewsList(listEntity.get(index), listEntity
						.get(index).getNews_type(), activity);
				listAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 图片点击监听
	 */
	private AdapterView.OnItemClickListener imageItemClickListener =new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			TextView tvid = (TextView) arg1
					.findViewById(R.id.home_center_gallery_tv_id);
			// Gallery items also carry their list index in a view tag, used to pick from
			// listPicEntity.
			int index = Integer.parseInt(tvid.getTag().toString());
			NewsPageIntent npi = new NewsPageIntent();
			npi.initNewsList(listPicEntity.get(index), listPicEntity
					.get(index).getNews_type(), activity);
		}
	};

	/**
	 * 触发下拉刷新
	 */
	private PullRefreshLayout.OnRefreshListener swpRefreshListener = new PullRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			setOnRefresh();
		}
	};
	
	public void setRefresh(){
		// Runs on a new thread: it shows the refresh spinner and then schedules a refresh through
		// setOnRefresh, logging any exception as a warning.
		Runnable r = new Runnable() {
			@Override  
		    public void run()   
		    {  
				try {
					pullLayout.setRefreshing(true);
					setOnRefresh();
				} catch (Exception e) {
					Log.w("error", e.toString());
				}
				
		    }
		};  
		new Thread(r).start();	 
	}

	/**
	 * 创建下拉刷新监听handler
	 */
	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 triggers a refresh; other codes are ignored.
			switch (msg.what) {
			case 1:
				updateListData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 创建更多的监听handler
	 */
	private Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 更新列表数据
	 */
	private void updateListData() {
		HttpUtils fh = new HttpUtils();
		// Resetting to page 1 means the next load-more asks for page 2.
		pageIndex = 1;
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("pagesize", pageSiez+ "");
		ap.addBodyParameter("pageindex", pageIndex + "");
		ap.addBodyParameter("channelid", columnID);
		ap.addBodyParameter("channeltype", type);
		ap.addBodyParameter("userid", UID);
		String url = String.format("http://api.example/ios/news2_0/getNewsList.wb");
		Log.e("URL", url);
		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the old list and cache are kept and only the spinner stops.
				pullLayout.setRefreshing(false); 
			}

			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				NewsListEntity entity = new NewsListEntity();
				NewsPicEntity picentity = new NewsPicEntity();
				try {
					Log.e("新闻列表", arg0.result.toString());
					// Replaces listEntity with a new list and a new adapter, dropping any pages
					// appended earlier.
					listEntity = entity.getListEntity(arg0.result.toString());
					listAdapter = new NewsListAdapter(activity,
							activity.getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listPicEntity = picentity.getListEntity(arg0.result.toString());
					// The gallery is replaced only when the response contains pictures; otherwise
					// the previous gallery images stay.
					if(listPicEntity.size()>0){
						imageAdapter = new GalleryAdapter(activity,activity.getApplicationContext(), listPicEntity);
						gallery.setAdapter(imageAdapter);
						imageAdapter.notifyDataSetChanged();
					}
						
					listAdapter.notifyDataSetChanged();
					layoutLoad.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd hh:mm:ss");
					refreshTime = sdf.format(new Date());
					// Stores the raw response so that getListData can show it on the next start.
					SystemConfig.setSharedPreferences(activity, "newsListView"
							+ columnID, arg0.result.toString());
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// The spinner stops whether parsing succeeded or threw.
				pullLayout.setRefreshing(false);  
			}

		});
	}


	/**
	 * 更多数据
	 */
	private void addListData() {
		// Drops the call while a previous page is still loading; the flag is cleared in both
		// callbacks.
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		HttpUtils fh = new HttpUtils();
		// Incremented before sending; for example, after a refresh at page 1 the first load-more
		// requests page 2.
		pageIndex++;
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("pagesize", pageSiez + "");
		ap.addBodyParameter("pageindex", pageIndex + "");
		ap.addBodyParameter("channelid", columnID);
		ap.addBodyParameter("channeltype", type);
		ap.addBodyParameter("userid", UID);
		String url = String.format("http://api.example/ios/news2_0/getNewsList.wb");
		Log.e("URL", url);
		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Restores the page number so the next scroll retries the same page.
				pageIndex--;
				isLoadingMore = false;
				Toast.makeText(activity, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				NewsListEntity entity = new NewsListEntity();
				try {
					List<NewsListEntity> l = entity.getListEntity(arg0.result
							.toString());
					for (int i = 0; i < l.size(); i++) {
						// New rows are appended to the existing listEntity, which is why adapter
						// positions for earlier rows stay the same.
						listEntity.add(l.get(i));
					}
					Log.e("json", arg0.result.toString());
				} catch (Exception e) {
					// A parse failure also rolls back the page, while rows already appended stay
					// in the list.
					pageIndex--;
					Log.e("HTTPERROR", e.toString());
				}
				// Notifies the adapter and clears the flag after every success, even one that
				// failed to parse.
				listAdapter.notifyDataSetChanged();
				isLoadingMore = false;
			}

		});
	}

	public void setOnRefresh() {
		// Handler() binds to the looper of the thread constructing this object; after 100 ms the
		// runnable sends message 1, whose handler calls updateListData.
		handlerRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 100);
	}

	public void onLoadMore() {
		// Same 100 ms delayed message, sent to handlerLoadMore so that addListData runs on that
		// handler's thread.
		handlerLoadMore.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 100);
	}
}
