/*
 * A search screen that queries a news search endpoint by title and shows the results in a
 * pull-to-refresh list. Typing two or more characters, or pulling down, schedules a reload of page
 * 1 through handlerRefresh after a 4-second delay. Pulling up schedules the next page through
 * handlerLoadMore after 2 seconds. updateListData replaces listEntity and the adapter, while
 * addListData appends to the list built by the last refresh. pageIndex is the shared paging state:
 * refresh resets it, load-more moves it forward, and a failed load-more moves it back. Tapping a
 * row reads a position tag from the row view to pick an entity and hands it to NewsPageIntent.
 */
package cn.torvenia.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.NewsListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.NewsListAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshListView;
import cn.torvenia.app.ui.view.NewsPageIntent;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class SearchNewsList extends CustomActivity {

	String UID = "";
	LinearLayout layoutLoad;
	EditText edtSearch;
	List<NewsListEntity> listEntity;
	PullToRefreshListView pullListView;
	NewsListAdapter listAdapter;
	ListView listView;
	/**
	 * Results requested per page, sent as "pagesize" by both the refresh and the load-more
	 * requests.
	 */
	private int pageSiez = 5;
	/**
	 * 1-based page number; for example, a refresh sends 1 and two later load-mores send 2, then 3,
	 * and a failed load-more returns it to the previous value.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_search_list_layout);
		initView();
	}

	
	private void initView() {
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		pullListView = (PullToRefreshListView) findViewById(R.id.search_lv_listview);
		layoutLoad = (LinearLayout) findViewById(R.id.page_loading);
		edtSearch = (EditText) findViewById(R.id.search_list_edt_title);
		listView = pullListView.getRefreshableView();
		// BOTH enables pull-down and pull-up, routed to onPullDownToRefresh and onPullUpToRefresh
		// below.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		edtSearch.addTextChangedListener(textWatcher);

		// Hidden until a refresh request's onStart shows it.
		layoutLoad.setVisibility(View.GONE);
	}

	/**
	 * Listview的刷新事件监听器
	 * */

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
	 * EditText改索引事件触发器
	 * */

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String title = s.toString();
			// Each qualifying keystroke schedules its own delayed refresh, and each request reads
			// edtSearch when it is built, so quick typing can send several requests carrying the
			// latest text.
			if (title.length() >= 2) {
				setRefresh();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The worker thread only calls onRefresh, which posts to handlerRefresh; that Handler is
	 * created with the activity, so the request and the view updates run on its thread, not the
	 * worker.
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
	 * ListView项的监听事件
	 * */

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			TextView tvid = (TextView) view.findViewById(R.id.news_listitem_tv_id);
			TextView tvreply = (TextView) view.findViewById(R.id.news_listitem_tv_reply);
			// The index comes from the tag on the row's id TextView rather than from the click
			// position, so it must match the entity's place in listEntity.
			int index = Integer.parseInt(tvid.getTag().toString());
			NewsPageIntent npi = new NewsPageIntent();
			// Passes the selected entity, its news type and this activity to NewsPageIntent.
			npi.initNewsList(listEntity.get(index), listEntity.get(index).getNews_type(), SearchNewsList.this);
		}
	};

	/*
	 * 获取刷新后的数据
	 */

	private void updateListData() {
		HttpUtils httpUtils = new HttpUtils();
		// A refresh always restarts at the first page, whatever load-more reached.
		pageIndex = 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", "" + pageSiez);
		params.addBodyParameter("pageindex", "" + pageIndex);
		params.addBodyParameter("newstitle", edtSearch.getText().toString());
		String url = String.format("http://news.example/ios/news2_0/searchNewsList.wb");
		Log.e("URL", url);
		// Sends the parameters as a POST form body; the callbacks below update views directly.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pullListView.onRefreshComplete();
				layoutLoad.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				layoutLoad.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				NewsListEntity entity = new NewsListEntity();
				try {
					Log.e("新闻列表", arg0.result.toString());
					// Each refresh replaces the whole list and builds a new adapter, so the list
					// shows the new results from the top.
					listEntity = entity.getListEntity(arg0.result.toString());
					listAdapter = new NewsListAdapter(SearchNewsList.this, getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					layoutLoad.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					pullListView.onRefreshComplete();
					layoutLoad.setVisibility(View.GONE);
				}
			}
		});
	}

	/*
	 * 获取更多的数据
	 */
	private void addListData() {
		HttpUtils httpUtils = new HttpUtils();
		// Incremented before the request so that it asks for the next page; onFailure undoes this.
		pageIndex++;
		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", "" + pageSiez);
		params.addBodyParameter("pageindex", "" + pageIndex);
		params.addBodyParameter("newstitle", edtSearch.getText().toString());
		String url = String.format("http://news.example/ios/news2_0/searchNewsList.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pageIndex--;
				Toast.makeText(SearchNewsList.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				NewsListEntity entity = new NewsListEntity();
				try {

					List<NewsListEntity> l = entity.getListEntity(arg0.result.toString());

					// New rows are appended in response order after the existing ones.
					for (int i = 0; i < l.size(); i++) {
						listEntity.add(l.get(i));
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
				// Runs even when parsing threw, and then simply redraws the unchanged list (none before the first search).
				if (listAdapter != null) listAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * A message with what 1 starts a first-page request; other values are ignored.
	 */
	private Handler handlerRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				updateListData();
				break;
			}
		}
	};

	private Handler handlerLoadMore = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
				// Called as soon as the request is sent, so the pull-up indicator closes before
				// the new rows arrive.
				pullListView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * After 4000 ms the posted runnable sends a what=1 message to the same handler, which then
	 * calls updateListData.
	 */
	public void onRefresh() {
		handlerRefresh.postDelayed(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 4 * 1000);
	}

	/**
	 * Same pattern as onRefresh, but with a 2000 ms delay and handlerLoadMore, which calls
	 * addListData.
	 */
	public void onLoadMore() {
		handlerLoadMore.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2 * 1000);
	}
}
