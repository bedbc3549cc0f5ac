/*
 * Builds and drives a pull-to-refresh topic list for one channel, following the same flow as the
 * picture list but with NewsTopicListAdapter rows. createView inflates the layout and calls init,
 * which wires the footer and listeners and then calls getListData. getListData shows the JSON
 * cached under the channel's key and then starts a network refresh. Refresh and load-more each
 * pass through a Handler after a 100 ms post before POSTing the page request; refresh replaces the
 * list and the cache, while load-more appends. Here isLoadingMore is set by the scroll listener,
 * which is the only caller that checks it.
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
import cn.torvenia.app.ui.adapter.NewsTopicListAdapter;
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

public class TopicListView {


	private View v;

	private String UID = "";

	private int pageSiez = 10;

	/**
	 * Page last requested: refresh resets it to 1, each load-more raises it before sending, and it
	 * is lowered again when that request fails or its response cannot be parsed.
	 */
	private int pageIndex = 1;

	/**
	 * Set by the scroll listener before it calls onLoadMore and cleared by the load-more
	 * callbacks; addListData itself does not check it.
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
	private NewsTopicListAdapter listAdapter;

	private PullRefreshLayout pullLayout;
	private LinearLayout layoutLoad;
	private Activity activity;

	private int pullStyle = 0;
	/**
	 * Candidate refresh styles; createView chooses one at random, e.g. nextInt(4) giving 3 selects
	 * style 1.
	 */
	private int[] pstyle = { 0, 2, 3, 1 };

	public TopicListView(Activity ac, String id, int x, String t) {

		this.activity = ac;
		this.columnID = id;
		this.index = x;
		this.type = t;
	}

	public View createView() {

		pullStyle = pstyle[new Random().nextInt(pstyle.length)];

		UID = SystemConfig.getSharedPreferences(activity, "user_id");

		v = activity.getLayoutInflater().inflate(
				R.layout.light_home_pic_list_layout, null);
		// init requires v to be inflated, since every view it wires is found inside it.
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
		layoutLoad = (LinearLayout) v
				.findViewById(R.id.page_loading);

		pullLayout.setRefreshStyle(pullStyle);
		//刷新事件
		pullLayout.setOnRefreshListener(swpRefreshListener);
		//添加footlayout
		listView.addFooterView(footView);
		//item点击事件
		listView.setOnItemClickListener(onItemClickListener);

		// With these flags bitmap loading pauses during flings but not during touch scrolls, and
		// scroll events are passed on to onScrollListener for load-more.
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		//图片延迟加载
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true, onScrollListener));
		
		listView.setOnItemClickListener(onItemClickListener);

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
		// This uses the same key prefix as PicListView, so a topic list and a picture list with
		// the same columnID read and write one shared entry.
		String json = SystemConfig.getSharedPreferences(activity,
				"newsPicListView" + columnID);

		// Starts empty, so if reading or parsing the cache throws, the size check below sees zero
		// and keeps the list hidden.
		listEntity = new ArrayList<NewsListEntity>();
		NewsListEntity getListInfo = new NewsListEntity();
		try {
			
			
			Log.e("专题列表",json.toString());
			listEntity = getListInfo.getListEntity(json.toString());

			listAdapter = new NewsTopicListAdapter(activity, activity.getApplicationContext(), listEntity);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();


		} catch (Exception e) {
			Log.e("HTTPERROR", e.toString());
		}

		// With no cached rows the loading layout stays visible until a refresh succeeds.
		if (listEntity.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			layoutLoad.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		// The network refresh follows even when cached rows were shown.
		setRefresh();
	}

	/** 进入页面加载数据 **/
	public void setRefresh() {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// The spinner is raised here because updateListData has no onStart callback to
					// do it.
					pullLayout.setRefreshing(true);
					setOnRefresh();

				} catch (Exception e) {
					Log.w("error", e.toString());
				}
			}
		};
		new Thread(runnable).start();
	}

	/**** 更新数据 ****/
	private void updateListData() {

		HttpUtils http = new HttpUtils();
		// A refresh always restarts paging from page 1.
		pageIndex = 1;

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
				pullLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {

				NewsListEntity getListInfo = new NewsListEntity();

				try {
					
					Log.e("专题列表",responseInfo.result.toString());
					// The list and adapter are replaced wholesale, dropping rows added by
					// load-more.
					listEntity = getListInfo.getListEntity(responseInfo.result
							.toString());

					listAdapter = new NewsTopicListAdapter(activity,
							activity.getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();

					layoutLoad.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					// The cache is written only after parsing and display succeeded.
					SystemConfig.setSharedPreferences(activity,
							"newsPicListView" + columnID,
							responseInfo.result.toString());

				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Runs after success or a parse error, so the spinner stops once a response
				// arrives; onFailure handles network errors.
				listView.setVisibility(View.VISIBLE);
				pullLayout.setRefreshing(false);
			}
		});
	}

	/**** 加载数据 ****/
	private void addListData() {
		HttpUtils http = new HttpUtils();

		// Example: after a refresh pageIndex is 1, so this request sends page 2.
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
				// Roll back so the same page is retried next time.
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

					// Rows are appended to the list the current adapter holds, so notifying the
					// adapter shows them.
					for (int i = 0; i < listEntityTemp.size(); i++) {
						listEntity.add(listEntityTemp.get(i));
					}

				} catch (Exception e) {
					// A response that fails to parse also rolls the page back.
					pageIndex--;
					Log.e("HTTPERROR", e.toString());
				}
				listAdapter.notifyDataSetChanged();
				// Cleared only once the callback runs, so one bottom-of-list trigger leads to at
				// most one request in flight.
				isLoadingMore = false;
			}
		});
	}

	/**** 监听listView **/
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int arg1) {
			// 加载数据
			if (!isLoadingMore && view.getLastVisiblePosition() == view.getCount() - 1) {
				// Requires the footer (position getCount minus one) to be visible and no load
				// already running; setting the flag before the 100 ms delay stops a second scroll
				// event from queuing another request.
				isLoadingMore = true;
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
			// 最后一项是footview，不跳转
			int sum = listView.getAdapter().getCount() - 1;

			if (sum != position) {
				TextView news_listitem_tv_id = (TextView) view
						.findViewById(R.id.news_listitem_tv_id);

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
			// Only message code 1 is handled, which is what setOnRefresh sends.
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
		// Waits 100 ms, then sends message 1 so that updateListData runs from handlerRefresh's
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
		// Same 100 ms delay and message-1 pattern, ending in addListData.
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
