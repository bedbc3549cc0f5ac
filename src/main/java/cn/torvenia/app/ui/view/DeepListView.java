/*
 * Builds a pull-to-refresh news list for one column. createView inflates the layout, wires the
 * refresh, scroll and click listeners, then getListData shows the JSON cached in shared
 * preferences under "newsDeepListView" + columnID and schedules a refresh. All loading goes
 * through the handler: message 1 resets pageIndex to 1 and replaces the rows, and message 2
 * increments it and appends rows. loadingMore blocks a second next-page request while one is in
 * flight. A failed next page rolls pageIndex back.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.NewsListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.NewsDeepListAdapter;
import cn.torvenia.app.ui.custom.newpullrefresh.PullRefreshLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 深度栏目(栏目类型"6")的列表: 先显示缓存, 再从第1页刷新; 滚到底部的footer时加载下一页
 */
public class DeepListView {
	private Activity activity;
	private View v;
	private String UID = "";
	private int pageSiez = 10;
	private int pageIndex = 1;
	private boolean loadingMore = false;
	private String columnID = "";
	private String type = "";
	private ListView listView;
	private LinearLayout layoutLoad;
	private PullRefreshLayout pullLayout;
	private View footView;
	private List<NewsListEntity> listEntity;
	private NewsDeepListAdapter listAdapter;

	public DeepListView(Activity ac, String id, int idx, String t) {
		this.activity = ac;
		this.columnID = id;
		this.type = t;
	}

	/**
	 * This must run before any handler message, because listView, pullLayout and layoutLoad are
	 * assigned only here.
	 */
	public View createView() {
		UID = SystemConfig.getSharedPreferences(activity, "user_id");
		v = activity.getLayoutInflater().inflate(R.layout.light_home_news_list_layout, null);
		pullLayout = (PullRefreshLayout) v.findViewById(R.id.ccwb_plugin_home_default_swp);
		listView = (ListView) v.findViewById(R.id.home_news_listview);
		layoutLoad = (LinearLayout) v.findViewById(R.id.page_loading);
		pullLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				handler.sendEmptyMessageDelayed(1, 100);
			}
		});
		footView = activity.getLayoutInflater().inflate(R.layout.ccwb_home_defaut_foot_layout, null);
		footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				SystemConfig.dip2px(activity, 80)));
		// The 80 dp footer is the last row, so count - 1 is its position in the scroll and click
		// checks.
		listView.addFooterView(footView);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		getListData();
		return v;
	}

	/** 显示缓存, 然后刷新 */
	private void getListData() {
		String json = SystemConfig.getSharedPreferences(activity, "newsDeepListView" + columnID);
		// Assigning the empty list first keeps listEntity usable when the cache is missing or
		// fails to parse.
		listEntity = new ArrayList<NewsListEntity>();
		try {
			listEntity = new NewsListEntity().getListEntity(json);
		} catch (Exception e) {
			Log.e("HTTPERROR", e.toString());
		}
		listAdapter = new NewsDeepListAdapter(activity, activity.getApplicationContext(), listEntity);
		listView.setAdapter(listAdapter);
		// With an empty cache the list stays hidden behind the loading view. With cached rows the
		// loading view goes away. A successful load shows the list either way.
		if (listEntity.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			layoutLoad.setVisibility(View.GONE);
		}
		handler.sendEmptyMessageDelayed(1, 100);
	}

	/** 1: 刷新第1页, 2: 加载下一页 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				pageIndex = 1;
				pullLayout.setRefreshing(true);
				load(true);
			} else if (msg.what == 2) {
				pageIndex++;
				load(false);
			}
		}
	};

	private void load(final boolean refresh) {
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("pagesize", pageSiez + "");
		ap.addBodyParameter("pageindex", pageIndex + "");
		ap.addBodyParameter("channelid", columnID);
		ap.addBodyParameter("channeltype", type);
		ap.addBodyParameter("userid", UID);
		String url = "http://news.example/ios/news2_0/getNewsList.wb";
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (refresh) {
					// A failed refresh keeps the old rows and leaves pageIndex at 1.
					pullLayout.setRefreshing(false);
				} else {
					// Rolling back lets the next bottom scroll ask for the same page: if page 3
					// fails, pageIndex returns to 2.
					pageIndex--;
					loadingMore = false;
					Toast.makeText(activity, "网络不给力啊", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					List<NewsListEntity> l = new NewsListEntity().getListEntity(responseInfo.result.toString());
					if (refresh) {
						// Rows are cleared only after the new response has parsed, so a bad
						// response leaves the old rows and the old cache.
						listEntity.clear();
						SystemConfig.setSharedPreferences(activity, "newsDeepListView" + columnID,
								responseInfo.result.toString());
					}
					listEntity.addAll(l);
					layoutLoad.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					if (!refresh) {
						// A response that cannot be parsed rolls the page back just as a network
						// failure does.
						pageIndex--;
					}
				}
				if (!refresh) {
					loadingMore = false;
				}
				// The spinner is also stopped after a next-page load, in case a pull began
				// meanwhile.
				listAdapter.notifyDataSetChanged();
				pullLayout.setRefreshing(false);
			}
		});
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This runs on every scroll-state change while the footer is the last visible row. For
			// example, 10 rows plus the footer give count 11, so it fires at last visible position
			// 10. A short list that fits on screen triggers on its first scroll.
			if (!loadingMore && view.getLastVisiblePosition() == view.getCount() - 1) {
				loadingMore = true;
				handler.sendEmptyMessageDelayed(2, 100);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/** 点击: 按新闻类型打开详情(footer 除外) */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer is the last adapter position, so clicks on it are ignored.
			if (position != listView.getAdapter().getCount() - 1) {
				TextView tvid = (TextView) view.findViewById(R.id.deep_listitem_tv_id);
				// The list index comes from the tag on the row's id TextView, not from position,
				// and it must parse as an integer.
				int i = Integer.parseInt(tvid.getTag().toString());
				new NewsPageIntent().initNewsList(listEntity.get(i), listEntity.get(i).getNews_type(), activity);
			}
		}
	};
}
