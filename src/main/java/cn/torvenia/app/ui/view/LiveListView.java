/*
 * Builds a live-entries screen: a pull-to-refresh ListView with a tappable footer and an add-live
 * button. createView inflates the layout and calls init, which wires the listeners and calls
 * getListData to show cached JSON, then starts a network refresh. Refresh and load-more are posted
 * through two Handlers as delayed what = 1 messages that run updateListData or addListData.
 * updateListData reloads page 1, caches it and shows the button when the response's user type is
 * "1". addListData appends further pages, with isLoadingMore stopping overlapping requests. The
 * field entity is used as the parser and is replaced after each refresh by the entity parsed from
 * the response.
 */
package cn.torvenia.app.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.LiveEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.CreateLiveActivity;
import cn.torvenia.app.ui.adapter.NewsLiveListAdapter;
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

public class LiveListView {
	private View v;
	private String UID = "";
	private int pageSiez = 10;
	/**
	 * 1-based page counter: reset to 1 on refresh, raised before each load-more and lowered again
	 * on failure or a parse error.
	 */
	private int pageIndex = 1;
	private Activity activity;
	private String columnID = "";
	private int index = 0;
	public int isFirst = 1;
	private List<LiveEntity> listEntity;
	private ListView listView;
	private LinearLayout layoutLoad;
	private NewsLiveListAdapter listAdapter;
	private View footView;
	private PullRefreshLayout pullLayout;
	private Button addLive;
	/**
	 * Used by getListData and updateListData to parse responses; after a refresh it holds the
	 * parsed response entity, whose user type controls addLive.
	 */
	private LiveEntity entity;
	private String type = "";
	private int pullStyle = 0;
	/**
	 * Pool of refresh styles; createView picks one of the four at random.
	 */
	private int[] pstyle = new int[] { 0, 2, 3, 1 };
	private boolean isLoadingMore = false;
	/**
	 * 分页滚动自动加载
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The last position is the footer, so reaching it on any scroll-state change asks for
			// the next page.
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
	 * 新闻列表刷新监听
	 */
	private PullRefreshLayout.OnRefreshListener swpRefreshListener = new PullRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			setOnRefresh();
		}
	};

	/**
	 * Footer progress bar, assigned in addFootView; shown on a footer tap and hidden when a
	 * load-more ends either way.
	 */
	ProgressBar pbLoad = null;
	private OnClickListener loadMoreClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on the footer also loads the next page, besides scrolling to it.
			pbLoad.setVisibility(View.VISIBLE);
			onLoadMore();
		}
	};
	private OnClickListener addliveClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String uid = SystemConfig.getSharedPreferences(activity,
					"user_id");
			// Opens the create screen only when a non-empty user id is stored; otherwise the tap
			// does nothing.
			if (uid.length() > 0) {
				Intent i = new Intent(activity, CreateLiveActivity.class);
				activity.startActivity(i);
			}
		}
	};
	/**
	 * 新闻列表点击监听
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				final int position, long id) {

			// Taps on the footer row are ignored.
			int count = listView.getAdapter().getCount() - 1;
			if (count != position) {
				
				TextView tvid 	= (TextView) v.findViewById(R.id.live_listitem_tv_id);	
				// The entry index comes from the tag on the row's id TextView, not from the list
				// position.
				int index 		= Integer.parseInt(tvid.getTag().toString());
				NewsPageIntent npi = new NewsPageIntent();
				npi.initNewsList(listEntity.get(index),listEntity.get(index).getNewstype(), activity);
				listAdapter.notifyDataSetChanged();

			}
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

	public LiveListView(Activity ac, String id, int idx,String t) {
		activity = ac;
		columnID = id;
		index = idx;
		type=t;
	}

	/**
	 * 创建主界面
	 */
	public View createView() {
		// nextInt(4) picks 0 to 3, so each style is equally likely.
		pullStyle = pstyle[new Random().nextInt(pstyle.length)];
		v = activity.getLayoutInflater().inflate(
				R.layout.light_home_live_list_layout, null);
		init();
		
		return v;
	}

	/**
	 * 属性设置
	 */
	private void init() {
		UID 			= SystemConfig.getSharedPreferences(activity,
				"user_id");
		// Must be created before getListData, which parses the cache with it.
		entity 			= new LiveEntity();
		addFootView();
		pullLayout 		= (PullRefreshLayout) v
				.findViewById(R.id.ccwb_plugin_home_default_swp);
		listView 		= (ListView) v.findViewById(R.id.home_live_listview);
		layoutLoad 		= (LinearLayout) v.findViewById(R.id.page_loading);
		addLive 		= (Button) v.findViewById(R.id.home_live_btn_addlive);

		pullLayout.setRefreshStyle(pullStyle);
		pullLayout.setOnRefreshListener(swpRefreshListener);
		// The footer is added before getListData sets the adapter.
		listView.addFooterView(footView);
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true, onScrollListener));
		listView.setOnItemClickListener(onItemClickListener);
		addLive.setOnClickListener(addliveClickListener);
		
		// Hidden until a refresh response reports user type "1"; nothing in this class hides it
		// again.
		addLive.setVisibility(View.GONE);
		
		getListData();
	}

	/**
	 * 底部view
	 */
	private void addFootView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				SystemConfig.dip2px(activity, 80));
		footView = activity.getLayoutInflater().inflate(
				R.layout.ccwb_home_defaut_foot_layout, null);
		pbLoad = (ProgressBar) footView.findViewById(R.id.ccwb_home_list_loadmore_pb);
		footView.setLayoutParams(lp);
		footView.setOnClickListener(loadMoreClickListener);
		// The footer starts without a spinner; it appears only while a tapped load-more runs.
		pbLoad.setVisibility(View.GONE);
	}

	/**
	 * 获取列表数据
	 */
	public void getListData() {
		// Per-channel cache written by updateListData.
		String json = SystemConfig.getSharedPreferences(activity,
				"newsPicListView" + columnID);
		listEntity = new ArrayList<LiveEntity>();

		try {
			/**
			 * 解析数据
			 */
			Log.e("专题列表", json.toString());
			// If reading or parsing throws, listEntity stays the empty list created above.
			listEntity = entity.getListEntity(json.toString());

			/**
			 * 初始化新闻列表
			 */
			listAdapter = new NewsLiveListAdapter(activity,
					activity.getApplicationContext(), listEntity);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("HTTPERROR", e.toString());
		}
		// With no cached entries, the list stays hidden behind the loading layout until a refresh
		// succeeds.
		if (listEntity.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			layoutLoad.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		setRefresh();
	}

	/**
	 * 刷新
	 */
	public void setRefresh() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// Shows the pull indicator before queueing the refresh; setOnRefresh only
					// posts to handlerRefresh, so the request starts on that handler's thread.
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
	 * 网络更新列表
	 */
	private void updateListData() {
		HttpUtils fh = new HttpUtils();
		// A refresh always asks for page 1, so load-more continues from page 2.
		pageIndex = 1;
		RequestParams ap = new RequestParams();

		ap.addBodyParameter("pagesize", "" + pageSiez);
		ap.addBodyParameter("pageindex", "" + pageIndex);
		ap.addBodyParameter("channelid", columnID);
		ap.addBodyParameter("userid", UID);
		ap.addBodyParameter("channeltype", type);
		String url = String.format("http://news.example/ios/news2_0/getNewsList.wb");
		Log.e("URL", url);

		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {
			// 请求失败
			@Override
			public void onFailure(HttpException error, String msg) {
				pullLayout.setRefreshing(false);
			}

			// 加载成功
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {

				try {
					/**
					 * 解析数据
					 */
					Log.e("专题列表", responseInfo.result.toString());
					listEntity = entity
							.getListEntity(responseInfo.result.toString());
					// Replaces the parser with the entity parsed from this response; its user type
					// is checked below.
					entity = entity.getEntity(responseInfo.result.toString());													
											
					/**
					 * 初始化新闻列表
					 */
					listAdapter = new NewsLiveListAdapter(activity,
							activity.getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();

					// Only a user type of "1" in the response shows the add-live button.
					if (entity.getUser_type().equals("1")) {
						addLive.setVisibility(View.VISIBLE);
					}
					layoutLoad.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					/**
					 * 本地保存
					 */
					SystemConfig.setSharedPreferences(activity,
							"newsPicListView" + columnID, responseInfo.result
									.toString());
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// The list is made visible even if parsing threw, and the indicator is always
				// cleared.
				listView.setVisibility(View.VISIBLE);
				pullLayout.setRefreshing(false);

			}
		});
	}

	/**
	 * 下一页
	 */
	private void addListData() {
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		HttpUtils fh = new HttpUtils();
		// Raised before sending; e.g. after page 1 this asks for page 2, and a failure rolls it
		// back to 1 so the same page is retried.
		pageIndex++;
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("pagesize", "" + pageSiez);
		ap.addBodyParameter("pageindex", "" + pageIndex);
		ap.addBodyParameter("channelid", columnID);
		ap.addBodyParameter("userid", UID);
		ap.addBodyParameter("channeltype", type);
		String url = String.format("http://news.example/ios/news2_0/getNewsList.wb");
		Log.e("URL", url);
		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				pageIndex--;
				isLoadingMore = false;
				Toast.makeText(activity, "网络不给力啊", Toast.LENGTH_SHORT).show();
				pbLoad.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// A fresh local parser is used here, so the field entity and its user type are
				// left unchanged.
				LiveEntity entity = new LiveEntity();
				try {
					List<LiveEntity> l_entity = entity
							.getListEntity(responseInfo.result.toString());
					for (int i = 0; i < l_entity.size(); i++) {
						listEntity.add(l_entity.get(i));
					}

				} catch (Exception e) {
					// An unparsable page is rolled back like a failed request.
					pageIndex--;
					Log.e("HTTPERROR", e.toString());
				}
				listAdapter.notifyDataSetChanged();
				pbLoad.setVisibility(View.GONE);
				// Cleared on every success callback, even when parsing threw, so the next scroll
				// or tap can load again.
				isLoadingMore = false;
			}
		});
	}
	/**
	 * 刷新
	 */
	public void setOnRefresh() {
		// After 100 ms a what = 1 message is sent, which handlerRefresh turns into updateListData.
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
		// Same pattern for load-more, handled by handlerLoadMore as addListData.
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 100);
	}

}
