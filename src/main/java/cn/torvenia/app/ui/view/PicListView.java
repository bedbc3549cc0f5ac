/*
 * Builds and drives a pull-to-refresh picture news list for one channel. createView inflates the
 * layout and calls init, which wires up the footer, listeners and image pause-on-scroll. It then
 * calls getListData, which shows any JSON cached in shared preferences before scheduling a network
 * refresh. Refresh and load-more each go through a Handler after a 100 ms post, then POST the same
 * page request. Refresh replaces listEntity and the adapter and rewrites the cache, while
 * load-more appends to listEntity. pageIndex and isLoadingMore are the shared paging state, and
 * createView must run first because the later steps use the views it finds.
 */
package cn.torvenia.app.ui.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.NewsListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.NewsPicListAdapter;
import cn.torvenia.app.ui.custom.newpullrefresh.PullRefreshLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PicListView {


	private View v;

	private String UID = "";

	/**
	 * Rows requested per page, sent as the pagesize body parameter on both refresh and load-more.
	 */
	private int pageSiez = 10;

	/**
	 * Page last requested: refresh resets it to 1, load-more increments it before sending and
	 * decrements it again on failure, so a failed page is asked for again next time.
	 */
	private int pageIndex = 1;

	/**
	 * Set while a load-more request is in flight, so addListData ignores further bottom-of-list
	 * triggers until the callback clears it.
	 */
	private boolean isLoadingMore = false;

	private String columnID = "";

	/**
	 * 初始加载条数据
	 */
	private int index = 0;

	public int isFirst = 1;

	private String type = "";

	private ListView listView;

	private List<NewsListEntity> listEntity;
	private NewsPicListAdapter listAdapter;

	private PullRefreshLayout pullLayout;
	private LinearLayout layoutLoad;
	private Activity activity;

	private int pullStyle = 0;
	/**
	 * Refresh styles to choose from; createView picks one at random for pullLayout.
	 */
	private int[] pstyle = { 0, 2, 3, 1 };

	public PicListView(Activity ac, String id, int x, String t) {

		this.activity = ac;
		this.columnID = id;
		this.index = x;
		this.type = t;
	}

	public View createView() {

		// Example: nextInt(4) returning 2 selects pstyle[2], so style 3 is used.
		pullStyle = pstyle[new Random().nextInt(pstyle.length)];

		UID = SystemConfig.getSharedPreferences(activity, "user_id");

		v = activity.getLayoutInflater().inflate(
				R.layout.light_home_pic_list_layout, null);
		// init needs v inflated first, since it finds all of its views inside it.
		init();
		return v;

	}

	private View footView;

	private void init() {

		addFootView();

		pullLayout = (PullRefreshLayout) v
				.findViewById(R.id.ccwb_plugin_home_default_swp);
		listView = (ListView) v
				.findViewById(R.id.home_pic_listview);
		layoutLoad = (LinearLayout) v
				.findViewById(R.id.page_loading);

		// pullStyle is chosen in createView before init runs; without that the default 0 would be
		// applied.
		pullLayout.setRefreshStyle(pullStyle);
		// 刷新事件
		pullLayout.setOnRefreshListener(swpRefreshListener);
		// 添加footlayout
		listView.addFooterView(footView);
		// item点击事件
		listView.setOnItemClickListener(onItemClickListener);

		// With these flags bitmap loading pauses during flings but not during touch scrolls, and
		// scroll events are forwarded to onScrollListener, which drives load-more.
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		// 图片延迟加载
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true, onScrollListener));

		// Loading starts as soon as the view is built, from the cache first and then from the
		// network.
		getListData();
	}

	private void addFootView() {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, SystemConfig.dip2px(activity, 80));
		footView = activity.getLayoutInflater().inflate(
				R.layout.ccwb_home_defaut_foot_layout, null);
		ProgressBar progrsse = (ProgressBar) footView
				.findViewById(R.id.ccwb_home_list_loadmore_pb);
		// 设置布局
		footView.setLayoutParams(layoutParams);
	}

	public void getListData() {
		// The cache key is per channel, so each columnID keeps its own last response;
		// TopicListView uses the same key pattern.
		String json = SystemConfig.getSharedPreferences(activity,
				"newsPicListView" + columnID);

		// Reset to an empty list first, so that if reading or parsing the cache throws, the size
		// check below sees zero and hides the list.
		listEntity = new ArrayList<NewsListEntity>();
		NewsListEntity getListInfo = new NewsListEntity();
		try {
			
			
			Log.e("新闻列表",json.toString());
			listEntity = getListInfo.getListEntity(json.toString());

			listAdapter = new NewsPicListAdapter(activity, activity.getApplicationContext(), listEntity);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			Log.e("HTTPERROR", e.toString());
		}

		// With nothing cached the list stays hidden and the loading layout stays up until a
		// refresh succeeds.
		if (listEntity.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			layoutLoad.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		// The network refresh runs even when cached data was shown, so the cache only serves as a
		// first paint.
		setRefresh();
	}

	/** 进入页面加载数据 **/
	public void setRefresh() {
		Runnable runnable = new Runnable() {
			public void run() {
				try {

					setOnRefresh();

				} catch (Exception e) {
					Log.w("error", e.toString());
				}
			}
		};
		// The thread only calls setOnRefresh; the request itself is started from handlerRefresh's
		// handleMessage on the thread that handler belongs to.
		new Thread(runnable).start();
	}

	/**** 更新数据 ****/
	private void updateListData() {

		HttpUtils http = new HttpUtils();
		// A refresh always restarts paging from the first page.
		pageIndex = 1;

		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", "" + pageSiez);
		params.addBodyParameter("pageindex", "" + pageIndex);
		params.addBodyParameter("channelid", columnID);
		params.addBodyParameter("channeltype", type);

		String url = String.format("http://api.newsapp.example/ios/news2_0/getNewsList.wb");
		
		Log.e("URL", url);

		// Same endpoint and parameters as addListData; only pageIndex differs.
		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				pullLayout.setRefreshing(false);
			}

			@Override
			public void onStart() {
				pullLayout.setRefreshing(true);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {

				NewsListEntity getListInfo = new NewsListEntity();

				try {
					
					Log.e("新闻列表",responseInfo.result.toString());
					// The whole list and adapter are replaced rather than merged, so rows added by
					// earlier load-more pages are dropped.
					listEntity = getListInfo.getListEntity(responseInfo.result
							.toString());

					listAdapter = new NewsPicListAdapter(activity,
							activity.getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();

					layoutLoad.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					// Only a response that parsed and displayed without throwing reaches this
					// write, so a response that fails to parse does not replace the cache.
					SystemConfig.setSharedPreferences(activity,
							"newsPicListView" + columnID,
							responseInfo.result.toString());

				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Runs after success or a parse error, so the spinner stops once any response
				// arrives; onFailure covers the network-error path.
				listView.setVisibility(View.VISIBLE);
				pullLayout.setRefreshing(false);
			}
		});
	}

	/**** 加载数据 ****/
	private void addListData() {
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		HttpUtils http = new HttpUtils();

		// Example: after a refresh pageIndex is 1, so this request asks for page 2.
		pageIndex++;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", "" + pageSiez);
		params.addBodyParameter("pageindex", "" + pageIndex);
		params.addBodyParameter("channelid", columnID);
		params.addBodyParameter("channeltype", type);
		
		String url = String.format("http://api.newsapp.example/ios/news2_0/getNewsList.wb");
		
		Log.e("URL", url);


		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undo the increment so the same page is requested on the next attempt.
				pageIndex--;
				isLoadingMore = false;
				Toast.makeText(activity, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {

				NewsListEntity getListInfo = new NewsListEntity();

				try {
					List<NewsListEntity> listEntityTemp = getListInfo.getListEntity(responseInfo.result
							.toString());

					// New rows are appended to the list the adapter already holds, so the
					// notifyDataSetChanged below is enough to show them.
					for (int i = 0; i < listEntityTemp.size(); i++) {
						listEntity.add(listEntityTemp.get(i));
					}

				} catch (Exception e) {
					// A response that cannot be parsed also rolls the page back.
					pageIndex--;
					Log.e("HTTPERROR", e.toString());
				}
				isLoadingMore = false;
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	/**** 监听listView **/
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int arg1) {
			// 加载数据
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Reached after any scroll-state change when the last visible position equals
				// getCount() minus one; that count includes the footer, so this means the footer
				// row is on screen.
				onLoadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {

		}
	};

	/***** 下拉刷新 ******/
	private PullRefreshLayout.OnRefreshListener swpRefreshListener = new PullRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			setOnRefresh();
		}
	};

	/**** 点击item事件 **/
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter returned here includes the footer, so its last position is the footer
			// row, which opens nothing.
			int sum = listView.getAdapter().getCount() - 1;

			if (sum != position) {
				TextView news_listitem_tv_id = (TextView) view
						.findViewById(R.id.news_listitem_tv_id);

				TextView news_listitem_tv_review = (TextView) view
						.findViewById(R.id.news_listitem_tv_reply);
				TextView news_listitem_tv_title = (TextView) view
						.findViewById(R.id.news_listitem_tv_title);

				// The row's id TextView carries its listEntity index as a tag; parseInt throws if
				// the tag is not a number.
				int index = Integer.parseInt(news_listitem_tv_id.getTag()
						.toString());

				NewsPageIntent npi = new NewsPageIntent();
				npi.initNewsList(listEntity.get(index), listEntity.get(index).getNews_type(), activity);
			}
		}
	};

	/**** 刷新处理 *****/
	private Handler handlerRefresh = new Handler() {
		public void handleMessage(Message msg) {
			// Only message code 1 is handled, and setOnRefresh sends exactly that.
			switch (msg.what) {
			case 1:
				updateListData();
			}
		}
	};

	/*****加载更多*****/
	private Handler handlerLoadMore = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
			}
		}
	};

	public void setOnRefresh() {
		// Waits 100 ms, then sends message 1 to the same handler so that updateListData runs from
		// handleMessage.
		handlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 100);
	}

	/*****
	 * 上拉加载更多
	 *****/
	public void onLoadMore() {
		// Same 100 ms delay and message-1 pattern, ending in addListData; extra triggers queued
		// before it runs are turned away there by isLoadingMore.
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
