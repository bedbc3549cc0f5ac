/*
 * Builds one news channel screen: a pull-to-refresh layout around a ListView, with a picture
 * carousel as the header and a fixed-height footer. createView inflates the layout and calls init,
 * which wires the listeners and calls getListData; that shows any cached JSON at once and then
 * asks for a network refresh. Refresh and load-more both go through a Handler: a Runnable is
 * posted with a 100 ms delay, sends a message with what = 1, and handleMessage runs updateListData
 * or addListData on the handler's looper thread. updateListData resets paging, replaces both lists
 * and caches the response; addListData requests the next page and appends to listEntity, with
 * isLoadingMore blocking overlapping requests.
 */
package cn.torvenia.app.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class DefaultListView {
	private View v;
	private String UID = "";
	/**
	 * Number of rows asked for per request, sent as the "pagesize" parameter.
	 */
	private int pageSiez = 10;
	/**
	 * 1-based page counter: updateListData sets it to 1, addListData raises it before each
	 * request, and failed or unparsable pages lower it again.
	 */
	private int pageIndex = 1;
	public int isFirst = 1;
	private String columnID = "";
	private int index = 0;
	/**
	 * Set to the time of the last successful network refresh.
	 */
	private String refreshTime = "";
	private Activity activity;
	private List<NewsListEntity> listEntity;
	private List<NewsPicEntity> listPicEntity;
	private CustomGallery gallery;
	private GalleryAdapter imageAdapter;
	private NewsListAdapter listAdapter;
	private ListView listView;
	private PullRefreshLayout pullLayout;
	private LinearLayout layoutLoad;
	private View footView;

	private String type = "";

	private int pullStyle = 0;
	/**
	 * Pool of refresh styles; createView picks one of the four at random for pullLayout.
	 */
	private int[] pstyle = new int[] { 0, 2, 3, 1 };
	/**
	 * True while a load-more request is in flight; addListData returns at once while it is set.
	 */
	private boolean isLoadingMore = false;
	/**
	 * 滚动自动加载
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the header and footer rows, so this tests whether the footer is on
			// screen; e.g. header + 10 news + footer gives count 12, and last visible position 11
			// triggers a load. It fires on every scroll-state change, including settling to idle,
			// so repeated calls depend on the isLoadingMore guard.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				onLoadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	/**
	 * 监听刷新
	 */
	private PullRefreshLayout.OnRefreshListener swpRefreshListener = new PullRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			setOnRefresh();

		}
	};
	/**
	 * 监听新闻列表的点击事件
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The last adapter position is the footer, so taps on it open nothing.
			int count = listView.getAdapter().getCount() - 1;
			if (count != position) {
				TextView tvid = (TextView) view
						.findViewById(R.id.news_listitem_tv_id);

				// The list position is shifted by the header row, so the entry index is read from
				// the tag on the row's id TextView instead.
				int index = Integer.parseInt(tvid.getTag().toString());

				NewsPageIntent npi = new NewsPageIntent();

				npi.initNewsList(listEntity.get(index),listEntity.get(index).getNews_type(), activity);
				listAdapter.notifyDataSetChanged();

			}
		}
	};
	/**
	 * 监听轮播的点击事件
	 */
	private OnItemClickListener imageItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			TextView tvid = (TextView) view
					.findViewById(R.id.home_center_gallery_tv_id);				

			TextView view2 = (TextView) view
					.findViewById(R.id.home_center_listitem_tv_reply);			

				// The carousel has no header, but the index still comes from the tag on the item's
				// id TextView and is used to pick from listPicEntity.
				int index = Integer.parseInt(tvid.getTag().toString());
				NewsPageIntent npi = new NewsPageIntent();
				npi.initNewsList(listPicEntity.get(index),listPicEntity.get(index).getNews_type(), activity);

		}
	};

	private Handler handlerRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateListData();				
				break;
			default:
				break;
			}
		}
	};
	private Handler handlerLoadMore = new Handler() {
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
	 * Only stores its arguments; nothing is inflated until createView is called.
	 */
	public DefaultListView(Activity ac, String id, int idx,String t) {
		activity = ac;
		columnID = id;
		index = idx;
		type = t;
	}

	/**
	 * 主方法
	 */
	public View createView() {

		// nextInt(4) gives 0 to 3, so each of the four styles is equally likely.
		pullStyle = pstyle[new Random().nextInt(pstyle.length)];

		// The stored user id is read once per createView and sent as "userid" on every request.
		UID = SystemConfig.getSharedPreferences(activity, "user_id");
		v = activity.getLayoutInflater().inflate(
				R.layout.light_home_news_list_layout, null);
		init();	

		return v;
	}

	/**
	 * 控件属性初始化
	 */
	private void init() {

		// The gallery and footer must exist before they are added to the list below, and both are
		// added before getListData sets the adapter.
		initGallery();
		addFootView();
		pullLayout = (PullRefreshLayout) v
				.findViewById(R.id.ccwb_plugin_home_default_swp);
		listView = (ListView) v.findViewById(R.id.home_news_listview);
		layoutLoad = (LinearLayout) v.findViewById(R.id.page_loading);

		pullLayout.setRefreshStyle(pullStyle);


		pullLayout.setOnRefreshListener(swpRefreshListener);

		listView.addHeaderView(gallery);
		listView.addFooterView(footView);

		listView.setOnItemClickListener(onItemClickListener);

		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		// Image loading continues during touch scrolling but pauses during flings; scroll events
		// are then passed on to onScrollListener for auto-loading.
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true, onScrollListener));

		getListData();

	}

	/**
	 * 加载底部view
	 */
	private void addFootView() {
		// The footer is full width and 80 dp tall, converted to pixels for this screen's density.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				SystemConfig.dip2px(activity, 80));
		footView = activity.getLayoutInflater().inflate(R.layout.ccwb_home_defaut_foot_layout, null);
		ProgressBar bar = (ProgressBar) footView.findViewById(R.id.ccwb_home_list_loadmore_pb);
		footView.setLayoutParams(lp);
	}

	/**
	 * 获取本地数据
	 */

	public void getListData() {
		// Cached response saved by updateListData under a per-channel key, so a channel shows its
		// last data before the network answers.
		String json =SystemConfig.getSharedPreferences(activity,
								"newsListView" + columnID);

		listEntity = new ArrayList<NewsListEntity>();
		listPicEntity = new ArrayList<NewsPicEntity>();

		NewsListEntity entity = new NewsListEntity();
		NewsPicEntity picentity = new NewsPicEntity();
		try {
			/**
			 * 解析数据
			 */
			listEntity = entity.getListEntity(json.toString());
			/**
			 * 初始化新闻列表
			 */
			listAdapter = new NewsListAdapter(activity,
					activity.getApplicationContext(), listEntity);
			listView.setAdapter(listAdapter);

			/**
			 * 初始化轮播
			 */

			listPicEntity = picentity.getListEntity(json.toString());
			imageAdapter = new GalleryAdapter(activity,
					activity.getApplicationContext(), listPicEntity);
			gallery.setAdapter(imageAdapter);
		} catch (Exception e) {
			Log.e("HTTPERROR", e.toString());
		}
		// With nothing cached, the list stays hidden and the loading layout stays up until a
		// refresh succeeds.
		if (listEntity.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			layoutLoad.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		// A network refresh always follows, whether or not cached data was shown.
		setRefresh();
	}

	/**
	 * 初始化轮播
	 * 
	 */
	private void initGallery() {

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		gallery = new CustomGallery(activity);
		gallery.setLayoutParams(lp);
		gallery.setOnItemClickListener(imageItemClickListener);
	}

	/**
	 * 手动刷新
	 */
	public void setRefresh() {
		// The background thread only queues work: setOnRefresh posts to handlerRefresh, so the
		// request itself starts on the handler's looper thread.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
				
										setOnRefresh();
				} catch (Exception e) {
					Log.w("error", e.toString());
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * 网络获取列表数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateListData() {
		HttpUtils fh = new HttpUtils();
		// A refresh always asks for page 1, so the next load-more asks for page 2.
		pageIndex = 1;
		RequestParams ap = new RequestParams();

		ap.addBodyParameter("pagesize", "" + pageSiez);
		ap.addBodyParameter("pageindex", "" + pageIndex);
		ap.addBodyParameter("channelid", columnID);
		ap.addBodyParameter("channeltype", type);
		ap.addBodyParameter("userid", UID);
		String url = String.format("http://news.example/ios/news2_0/getNewsList.wb");
		Log.e("URL", url);

		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {
			// 请求失败
			@Override
			public void onFailure(HttpException error, String msg) {
				pullLayout.setRefreshing(false);

			}

			// 请求开始
			@Override
			public void onStart() {
				// Shows the pull indicator for the whole request, including refreshes started by
				// code rather than by a pull.
				pullLayout.setRefreshing(true);
			}

			// 加载成功
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				NewsListEntity entity = new NewsListEntity();
				NewsPicEntity picentity = new NewsPicEntity();
				try {
					/**
					 * 解析数据
					 */
					Log.e("新闻列表", responseInfo.result.toString());
					// The same response is parsed twice: once into news rows and once into
					// carousel pictures. Both adapters are rebuilt rather than appended to.
					listEntity = entity
							.getListEntity(responseInfo.result.toString());

					listAdapter = new NewsListAdapter(activity,
							activity.getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);

					listPicEntity = picentity
							.getListEntity(responseInfo.result.toString());
					imageAdapter = new GalleryAdapter(activity,
							activity.getApplicationContext(), listPicEntity);
					gallery.setAdapter(imageAdapter);
					imageAdapter.notifyDataSetChanged();
					listAdapter.notifyDataSetChanged();

					layoutLoad.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd hh:mm:ss");
					refreshTime = sdf.format(new Date());
					/**
					 * 本地保存
					 */
					SystemConfig.setSharedPreferences(activity, 
							"newsListView" + columnID, responseInfo.result
									.toString());

				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Clears the indicator whether parsing succeeded or threw.
				pullLayout.setRefreshing(false);

			}
		});
	}

	/**
	 * 新闻列表加载下一页
	 */
	private void addListData() {
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		HttpUtils fh = new HttpUtils();
		// The page number is raised before sending; e.g. after page 1 this asks for page 2, and on
		// failure it drops back to 1 so the next try asks for page 2 again.
		pageIndex++;
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("pagesize", "" + pageSiez);
		ap.addBodyParameter("pageindex", "" + pageIndex);
		ap.addBodyParameter("channelid", columnID);
		ap.addBodyParameter("channeltype", type);
		ap.addBodyParameter("userid", UID);
		String url = String.format("http://news.example/ios/news2_0/getNewsList.wb");
		Log.e("URL", url);
		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				pageIndex--;
				isLoadingMore = false;
				Toast.makeText(activity, "网络不给力啊", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				NewsListEntity entity = new NewsListEntity();
				try {
					List<NewsListEntity> l_entity = entity
							.getListEntity(responseInfo.result.toString());
					for (int i = 0; i < l_entity.size(); i++) {
						// New rows are appended to the current listEntity, keeping rows already
						// shown.
						listEntity.add(l_entity.get(i));
					}

				} catch (Exception e) {
					// A response that cannot be parsed is treated like a failed request, so the
					// same page is asked for again next time.
					pageIndex--;
					Log.e("HTTPERROR", e.toString());
				}
				listAdapter.notifyDataSetChanged();
				// Cleared on the success path whether or not parsing threw, so a later scroll to
				// the footer can load again.
				isLoadingMore = false;

			}
		});
	}

	/**
	 * 刷新
	 */
	public void setOnRefresh() {
		// After 100 ms a message with what = 1 is sent, which handlerRefresh turns into
		// updateListData.
		handlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 100);
	}

	/**
	 * 下一页
	 */
	public void onLoadMore() {
		// Same delayed message pattern, handled by handlerLoadMore as addListData.
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 100);
	}

}
