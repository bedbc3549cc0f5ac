/*
 * Lists the news items of one topic column in a pull-to-refresh list, fetched page by page from
 * the column endpoint using the column id and title from the launching intent. The initial load
 * and pull-down both end in updateListData, which refetches page 1 and replaces the adapter.
 * Pull-up ends in addListData, which requests the next page and appends it to listEntity. Both
 * paths go through a delayed post to a Handler and a message whose what is 1, so the network calls
 * start on that handler's thread. Tapping a row opens the detail screen for the entry at the row's
 * tagged position.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.TopicNewsEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.TopicColumnListAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class TopicColumnListActivity extends CustomActivity {
	private PullToRefreshListView pullListView;
	private TextView tvTitle;
	private LinearLayout layoutLoad;
	private Intent intent;
	private ListView listView; // 列表
	private TopicColumnListAdapter listAdapter; // 列表适配器

	/**
	 * Null until the first successful refresh; each refresh replaces it and each load-more appends
	 * to it.
	 */
	private List<TopicNewsEntity> listEntity; // 列表实体
	private String UID = "";
	private String CID = "";
	private String Title_Name = ""; // 标题
	/**
	 * Page size sent with every request; pageIndex holds the last page requested and starts at 1.
	 */
	private int pageSiez = 10;
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_topic_more_list);
		initView();
	}

	private void initView() {
		intent = this.getIntent();
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		Title_Name = intent.getStringExtra("Title_Name");
		CID = intent.getStringExtra("column_id");

		pullListView = (PullToRefreshListView) this
				.findViewById(R.id.topic_news_list);

		tvTitle = (TextView) this.findViewById(R.id.home_center_tv_title); // 栏目名称
		layoutLoad = (LinearLayout) this.findViewById(R.id.page_loading);
		listView = pullListView.getRefreshableView(); // 列表视图
		// BOTH enables pull-down to refresh and pull-up to load more through lvRefreshListener.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(newsItemClickListener);

		tvTitle.setText(Title_Name);
		layoutLoad.setVisibility(View.VISIBLE);
		setRefresh();
	}

	/**
	 * 下拉刷新监听器
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			onRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			onLoadMore();
		}

	};

	/**
	 * 新闻打开事件
	 * */
	private AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			TextView tvid = (TextView) v.findViewById(R.id.topic_listitem_tv_id);
			// The row's id text must carry its position in listEntity as its tag; a non-numeric
			// tag throws NumberFormatException.
			int index = Integer.parseInt(tvid.getTag().toString());
			TopicNewsEntity news = listEntity.get(index);
			Intent intent = new Intent(TopicColumnListActivity.this,
					NewsDetailActivity.class);
			intent.putExtra("news_id", news.getId());
			intent.putExtra("news_Type", news.getNews_type());
			intent.putExtra("reply_count", news.getReplyNum());
			if (SystemConfig.checkNet(TopicColumnListActivity.this,TopicColumnListActivity.this)) {
				startActivity(intent);
			}
		}
	};

	/**
	 * The worker thread only schedules onRefresh's delayed post. The request itself starts from
	 * handlerRefresh, which is bound to the looper of the thread that created the activity.
	 */
	public void setRefresh() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					onRefresh();
				} catch (Exception e) {
					Log.w("error", e.toString());
				}
			}
		};
		new Thread(r).start();
		pullListView.setRefreshing(false);
	}

	/**
	 * 添加点击Handler,刷新
	 */
	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 triggers a reload; other messages are ignored.
			switch (msg.what) {
			case 1:
				updateListData();
				break;
			}
		}
	};

	/**
	 * 更新新闻列表
	 * */
	private void updateListData() {
		HttpUtils httpUtils = new HttpUtils();
		// Refreshing always restarts at page 1, so later load-more calls continue from page 2.
		pageIndex = 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", pageSiez + "");
		params.addBodyParameter("pageindex", pageIndex + "");

		params.addBodyParameter("columnid", CID);

		String url = String.format("http://news.newspaper.example/ios/news2_0/getSpecialmorecolumn.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(TopicColumnListActivity.this, "网络不给力啊",
								Toast.LENGTH_SHORT).show();
						layoutLoad.setVisibility(View.GONE);
						pullListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							Log.e("json", arg0.result.toString());
							TopicNewsEntity entity = new TopicNewsEntity();
							listEntity = entity.getListEntity(arg0.result
									.toString());

							// A new adapter over the new list replaces the old one, which drops
							// rows added by earlier load-more calls.
							listAdapter = new TopicColumnListAdapter(
									TopicColumnListActivity.this,
									TopicColumnListActivity.this, listEntity);
							listView.setAdapter(listAdapter);

							// 判断界面显示
							if (listEntity.size() == 0) {
								layoutLoad.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
							} else {
								layoutLoad.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);

							}
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
							layoutLoad.setVisibility(View.GONE);
							Toast.makeText(TopicColumnListActivity.this, "网络不给力啊",
									Toast.LENGTH_SHORT).show();
						}
						// Runs after both success and parse failure, so the pull indicator always
						// stops.
						pullListView.onRefreshComplete();
					}
				});
	}

	/**
	 * 加载 更多 更新列表
	 */
	private Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
				break;
			}
		}
	};

	/**
	 * 下载更多列表
	 * */
	private void addListData() {
		HttpUtils httpUtils = new HttpUtils();
		// The page is advanced before sending and onFailure undoes it. After a failed request for
		// page 2, the next pull-up asks for page 2 again.
		pageIndex++;
		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", pageSiez + "");
		params.addBodyParameter("pageindex", pageIndex + "");

		params.addBodyParameter("columnid", CID);
		String url = String.format("http://news.newspaper.example/ios/news2_0/getSpecialmorecolumn.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						pageIndex--;
						Toast.makeText(TopicColumnListActivity.this, "网络不给力啊",
								Toast.LENGTH_SHORT).show();
						pullListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						TopicNewsEntity entity = new TopicNewsEntity();
						try {
							Log.e("json", arg0.result.toString());

							List<TopicNewsEntity> listEntity2 = new ArrayList<>();
							listEntity2 = entity.getListEntity(arg0.result
									.toString());

							// New items are appended to the list the adapter was built with, and
							// notifyDataSetChanged then redraws.
							for (int i = 0; i < listEntity2.size(); i++) {
								listEntity.add(listEntity2.get(i));
							}
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
						}
						// Skips the redraw when a load-more finishes before any refresh has
						// created the adapter.
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
						pullListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Waits 1000 ms before sending the refresh message, while onLoadMore waits 2000 ms.
	 */
	public void onRefresh() {
		handlerRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 1000);
	}

	public void onLoadMore() {
		handlerLoadMore.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}

}
