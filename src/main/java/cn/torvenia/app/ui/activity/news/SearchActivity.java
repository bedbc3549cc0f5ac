/*
 * Android news search screen that first shows a three-column grid of hot keywords fetched from the
 * server. When the user presses Enter or taps a hot keyword, it switches to a paged vertical list
 * of search results. Enter starts the refresh header, whose listener goes through setOnRefresh and
 * handlerRefresh to updateListData, and bindListView builds the list. Scrolling to the end while
 * moving down goes through onLoadMore and handlerLoadMore to addListData, which appends the next
 * page to the same list the adapter holds. Shared state (pageindex, isLoadMore, hasLoadMoreView,
 * searchSerial) ties these calls together, and the grid, list and no-data FrameLayouts are
 * switched so that one of them shows at a time.
 */
package cn.torvenia.app.ui.activity.news;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.common.entity.SearchHotKeyEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.RecyclerItemClickCallBack;
import cn.torvenia.app.ui.adapter.home.AppCommonRecyclerAdapter;
import cn.torvenia.app.ui.adapter.search.SearchHotKeyRecyclerAdapter;
import cn.torvenia.app.ui.base.CustomActivity;

import com.elvishew.xlog.XLog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import de.mateware.snacky.Snacky;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 *APP搜索页
 */
public class SearchActivity extends CustomActivity {
	public final String CCWB_TAG = SearchActivity.class.getName();
	@ViewInject(R.id.ccwb_common_list)
	private RecyclerView ccwb_common_list;
	@ViewInject(R.id.ccwb_common_grid)
	private RecyclerView ccwb_common_grid;
	private AppCommonRecyclerAdapter appCommonRecyclerAdapter = null;
	private SearchHotKeyRecyclerAdapter searchHotKeyRecyclerAdapter = null;
	private ProgressDialog progressDialog;
	@ViewInject(R.id.ccwb_home_head_bar_search_edt)
	private EditText ccwb_home_head_bar_search_edt;
	@ViewInject(R.id.ccwb_common_search_nodate_layout)
	private FrameLayout ccwb_common_search_nodate_layout;
	@ViewInject(R.id.ccwb_search_list_layout)
	private FrameLayout ccwb_search_list_layout;
	@ViewInject(R.id.ccwb_search_grid_layout)
	private FrameLayout ccwb_search_grid_layout;
	@ViewInject(R.id.common_failure_tv_info)
	private TextView common_failure_tv_info;
	@ViewInject(R.id.ccwb_search_close_tv)
	private TextView ccwb_search_close_tv;
	@ViewInject(R.id.ccwb_common_refresh)
	private TwinklingRefreshLayout ccwb_common_refresh;
	private boolean SEARCH_FLAG = true;

	/**
	 * Only onTextChanged acts: clearing the field returns to the hot-keyword grid, while typing
	 * text leaves the current panel as it is until a search is started.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (s.toString().length() == 0) {
				ccwb_search_grid_layout.setVisibility(View.VISIBLE);
				ccwb_search_list_layout.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Handles only the Enter key-down; every other key, and Enter itself, falls through with
	 * false.
	 */
	private View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning false lets the text field still handle the key itself.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				// An empty or one-character keyword is rejected with a toast; "ab" has length 2
				// and goes on to search.
				if (ccwb_home_head_bar_search_edt.getText().toString().length() < 2) {
					Toast.makeText(SearchActivity.this, "关键字必须大于2个字", Toast.LENGTH_LONG).show();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard using the window token of the currently focused
					// view, which is normally the search field receiving this key.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Starting the refresh header triggers refreshListenerAdapter, so an Enter
					// search takes the same path as a pull-to-refresh and shows the same progress
					// header.
					ccwb_common_refresh.startRefresh();
				}
			} else {
				return false;
			}
			return false;
		}
	};
	/**
	 * The tapped position indexes searchHotKeyEntity's list, the same list handed to the grid
	 * adapter in bindGridView. The keyword is copied into the field with the cursor at its end,
	 * and the search runs directly without the refresh animation. Any exception is printed and the
	 * tap is ignored.
	 */
	private RecyclerItemClickCallBack recyclerItemClickCallBack = new RecyclerItemClickCallBack() {
		@Override
		public void onItemClick(View v, int position) {
			try {
				ccwb_home_head_bar_search_edt.setText(searchHotKeyEntity.getList().get(position).getName());
				ccwb_home_head_bar_search_edt.setSelection(searchHotKeyEntity.getList().get(position).getName().length());
				ccwb_search_grid_layout.setVisibility(View.GONE);
				ccwb_search_list_layout.setVisibility(View.VISIBLE);
				updateListData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Triggers paging when scrolling stops at the last item after a downward scroll.
	 */
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
			int lastVisibleItem;
			// Checks only once the list has settled, not on every scroll frame.
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
				int totalItemCount = manager.getItemCount();
				// Example: with 10 rows including the footer, a last fully visible position of 9
				// equals 10 - 1, so the next page loads if the last movement was downward.
				// isLoadMore blocks a second request until addListData's callback clears it.
				if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
					LogUtil.e("加载更多", "加载更多");
					if (!isLoadMore) {
						isLoadMore = true;
						onLoadMore();
					}
				}
			}
		}

		// Holds the direction of the most recent onScrolled; dy > 0 means the user moved toward
		// the end of the list.
		boolean isSlidingToLast = false;

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (dy > 0) {
				isSlidingToLast = true;
			} else {
				isSlidingToLast = false;
			}
		}
	};
	/**
	 * Runs for both pull-to-refresh and the startRefresh call on Enter, switching to the result
	 * list before the search is sent.
	 */
	private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
		@Override
		public void onRefresh(TwinklingRefreshLayout refreshLayout) {
			ccwb_search_list_layout.setVisibility(View.VISIBLE);
			ccwb_search_grid_layout.setVisibility(View.GONE);
			setOnRefresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccwb_search_layout);
		initView();
	}

	private void initView() {
		// Injection must come first, since every @ViewInject field is null until this call fills
		// it.
		x.view().inject(this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setRecycleChildrenOnDetach(true);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		ccwb_common_list.setLayoutManager(linearLayoutManager);
		ccwb_common_list.addOnScrollListener(onScrollListener);

		ProgressLayout headView = new ProgressLayout(this);
		ccwb_common_refresh.setHeaderView(headView);
		ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
		// The layout's own load-more is off because paging is driven by onScrollListener on the
		// list.
		ccwb_common_refresh.setEnableLoadmore(false);
		ccwb_common_refresh.setEnableOverScroll(false);
		ccwb_common_refresh.setFloatRefresh(true);


		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
		gridLayoutManager.setRecycleChildrenOnDetach(true);
		ccwb_common_grid.setLayoutManager(gridLayoutManager);


		ccwb_home_head_bar_search_edt.setOnKeyListener(searchKeyListener);
		ccwb_home_head_bar_search_edt.addTextChangedListener(textWatcher);
		ccwb_search_close_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The hot-key request is asynchronous, so the visibility settings below take effect first
		// and the grid stays empty until bindGridView runs.
		getHotKey();

		ccwb_search_list_layout.setVisibility(View.GONE);
		ccwb_search_grid_layout.setVisibility(View.VISIBLE);
		ccwb_common_search_nodate_layout.setVisibility(View.GONE);
	}

	/**
	 * On non-empty results, a footer entry is appended and a new adapter is built over the
	 * entity's own list. addListData later mutates that same list and calls notifyDataSetChanged.
	 */
	private void bindListView() {
		  if(defaultListEntity.getNewsList().size()>0){
			  hasLoadMoreView= true;
			  defaultListEntity.getNewsList().add(getFootEntity());
			  appCommonRecyclerAdapter = new AppCommonRecyclerAdapter(this,this,defaultListEntity.getNewsList());
			  ccwb_common_list.setAdapter(appCommonRecyclerAdapter);
			  ccwb_search_grid_layout.setVisibility(View.GONE);
			  ccwb_search_list_layout.setVisibility(View.VISIBLE);
			  ccwb_common_search_nodate_layout.setVisibility(View.GONE);
		   }else{
			  Snacky.builder()
					  .setActivty(this)
					  .setText("没有找到数据，换个关键词试试吧")
					  .warning()
					  .show();
			  common_failure_tv_info.setText("没有找到数据，换个关键词试试吧");
			  ccwb_search_grid_layout.setVisibility(View.GONE);
			  ccwb_search_list_layout.setVisibility(View.GONE);
			  ccwb_common_search_nodate_layout.setVisibility(View.VISIBLE);
		  }
	}
	/**
	 * Binds the hot keywords to the grid, or shows the no-data panel with a prompt to enter a
	 * search when the list is empty.
	 */
	private void bindGridView() {
		if(searchHotKeyEntity.getList().size() > 0){
			searchHotKeyRecyclerAdapter = new SearchHotKeyRecyclerAdapter(this,this,searchHotKeyEntity.getList(),recyclerItemClickCallBack);
			ccwb_common_grid.setAdapter(searchHotKeyRecyclerAdapter);
			ccwb_search_grid_layout.setVisibility(View.VISIBLE);
			ccwb_search_list_layout.setVisibility(View.GONE);
			ccwb_common_search_nodate_layout.setVisibility(View.GONE);
		}
		else{
			ccwb_search_grid_layout.setVisibility(View.GONE);
			ccwb_search_list_layout.setVisibility(View.GONE);
			ccwb_common_search_nodate_layout.setVisibility(View.VISIBLE);
			common_failure_tv_info.setText("请输入搜索条件");
		}
	}
	/**
	 * Builds a spinner dialog that the Back key cannot dismiss; it is only configured here, not
	 * shown.
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		progressDialog.setMessage("正在获取信息，请稍候");// 设置提示信息
		progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
	}
	private LoginReceiver loginReceiver;
	/**
	 * If loginReceiver was never created or registered, unregisterReceiver throws; the inner catch
	 * prints that, so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {

			try {
				unregisterReceiver(loginReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			throw e;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Waits 100 ms, then sends message what = 1 to handlerRefresh, which calls updateListData on
	 * the handler's thread.
	 */
	public void setOnRefresh() {
		handlerRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 100);
	}
	/**
	 * Same 100 ms delay and message pattern as setOnRefresh, but it routes to addListData through
	 * handlerLoadMore.
	 */
	public void onLoadMore() {
		handlerLoadMore.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 100);
	}
	/* 统计页数 */
	private int pageindex = 1;
	/* 是否显示底部加载页 */
	private boolean hasLoadMoreView = true;
	/* 是否正在加载更多 */
	private boolean isLoadMore = false;
	private DefaultListEntity defaultListEntity;
	/**
	 * Created with no Looper argument during field initialisation, so each handler is bound to the
	 * thread that constructs the activity.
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
					break;
			}
		}
	};
	/**
	 * Sentinel row marking the list's end. The paging code recognises it by show_type "foot".
	 */
	private DefaultListEntity.NewsListBean getFootEntity(){
		DefaultListEntity.NewsListBean entity = new DefaultListEntity.NewsListBean();
		entity.setShow_type("foot");
		entity.setId("foot");
		entity.setIn_type("foot");
		return entity;
	}
	/**
	 *刷新列表数据（第一页）
	 */
	private void updateListData(){
		// Starting page 1 and raising searchSerial together make any load-more response still
		// pending from the earlier search be discarded.
		pageindex = 1;
		searchSerial++;
		RequestParams requestParams = XutilsManage.configRequestParams("http://app.example/api/AppApi/newsSearch.html",null,this);
		// The keyword is read from the field when the request is built, so later edits do not
		// affect this request.
		requestParams.addBodyParameter("cw_keyword",""+ccwb_home_head_bar_search_edt.getText().toString());
		requestParams.addBodyParameter("cw_channel_id","");
		requestParams.addBodyParameter("cw_page",""+pageindex);
		requestParams.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
		requestParams.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(this, "city"));
		XLog.e(requestParams);
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				XLog.json(result);
				try {
					defaultListEntity=JSONHelper.getObject(result, DefaultListEntity.class);
					// A response without a news list leaves the current views as they are. A parse
					// failure is logged and reported to the user.
					if(defaultListEntity.getNewsList()!=null){
						bindListView();
					}
				} catch (Exception e) {
					e.printStackTrace();
					XLog.e(e.toString());
					Snacky.builder()
						  .setActivty(SearchActivity.this)
						  .setText("服务器正忙，请稍候再试")
						  .error()
						  .show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network failure shows the same no-data panel and text as an empty result.
				XLog.e(ex.getMessage());
				pageindex = 1;
				common_failure_tv_info.setText("没有找到数据，换个关键词试试吧");
				ccwb_search_grid_layout.setVisibility(View.GONE);
				ccwb_search_list_layout.setVisibility(View.GONE);
				ccwb_common_search_nodate_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Ends the refresh header after both success and failure.
				ccwb_common_refresh.finishRefreshing();
			}
		});
	}
	/**
	 * Holds the most recently parsed page for addListData.
	 */
	private DefaultListEntity addDefaultListEntity = null;
	/**
	 * Incremented by each new search; addListData compares it to its captured copy to detect stale
	 * responses.
	 */
	private int searchSerial = 0;
	private void addListData(){
		pageindex = pageindex+1;
		String url = "http://app.example/api/AppApi/newsSearch.html";
		RequestParams requestParams = XutilsManage.configRequestParams(url,null,this);
		requestParams.addBodyParameter("cw_keyword",""+ccwb_home_head_bar_search_edt.getText().toString());
		requestParams.addBodyParameter("cw_channel_id","");
		requestParams.addBodyParameter("cw_page",""+pageindex);
		requestParams.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(this, "ccwb_v5_isadmin"));
		requestParams.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(this, "city"));
		XLog.e(requestParams);
		addDefaultListEntity = null;
		// Example: a load-more sent while searchSerial is 3 is ignored if the user searches again
		// (making it 4) before the reply arrives, and isLoadMore is still cleared so paging can
		// resume.
		final int serial = searchSerial;
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (serial != searchSerial) {
					isLoadMore = false;
					return;
				}
				XLog.json(result);
				addDefaultListEntity = JSONHelper.getObject(result,DefaultListEntity.class);
				try {
					if (addDefaultListEntity.getNewsList().size() > 0) {
						for (int i = 0; i < addDefaultListEntity.getNewsList().size(); i++) {
							// Each new item replaces the footer, if present, and the footer is re-added after
							// it, so the "foot" entry always stays last. Example: [a, b, foot]
							// plus page [c, d] gives [a, b, c, foot] and then [a, b, c, d, foot].
							if ("foot".equals(defaultListEntity.getNewsList().get(defaultListEntity.getNewsList().size() - 1).getShow_type())) {
								defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
							}
							defaultListEntity.getNewsList().add(addDefaultListEntity.getNewsList().get(i));
							defaultListEntity.getNewsList().add(getFootEntity());
							hasLoadMoreView = true;
						}
					} else {
						XLog.e(hasLoadMoreView);
						if (hasLoadMoreView) {
							hasLoadMoreView = false;
							defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
						} else {
							hasLoadMoreView = false;
							Snacky.builder()
									.setActivty(SearchActivity.this)
									.setText("没有更多数据了....")
									.info()
									.show();
						}
					}
				} catch (Exception e) {
					XLog.e(e.toString());
					Snacky.builder()
							.setActivty(SearchActivity.this)
							.setText("没有更多数据了....")
							.info()
							.show();
					// A parse or list failure lowers pageindex so the same page is requested
					// again, and removes the footer if it is still last.
					pageindex = pageindex - 1;
					if(defaultListEntity.getNewsList().get(defaultListEntity.getNewsList().size() - 1).getShow_type().equals("foot")){
						defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
					}
					hasLoadMoreView = false;
				}
				// Refreshes the adapter after the shared list has been changed in place.
				appCommonRecyclerAdapter.notifyDataSetChanged();
				isLoadMore = false;
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (serial != searchSerial) {
					isLoadMore = false;
					return;
				}
				// Rolls back the page number so the next scroll retries the same page, and drops
				// the footer if it is present.
				pageindex = pageindex - 1;
				XLog.e(ex.getMessage());
				Snacky.builder()
					  .setActivty(SearchActivity.this)
					  .setText("无法链接到服务器，请稍后再试")
					  .error()
					  .show();
				isLoadMore = false;
				if (hasLoadMoreView) {
					hasLoadMoreView = false;
					defaultListEntity.getNewsList().remove(defaultListEntity.getNewsList().size() - 1);
				} else {
					hasLoadMoreView = false;
				}
				appCommonRecyclerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Fetches the hot-keyword list; only a non-null list is bound to the grid, and a parse or
	 * network failure shows an error snackbar.
	 */
	private void getHotKey(){
		RequestParams requestParams = XutilsManage.configRequestParams("http://app.example/api/AppApi/newsSearchHot.html",null,this);
		XLog.e(requestParams);
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				XLog.e(result);
				try {
					searchHotKeyEntity = JSONHelper.getObject(result,SearchHotKeyEntity.class);
					if(searchHotKeyEntity.getList() !=null){
						bindGridView();
					}
				} catch (Exception e) {
					e.printStackTrace();
					XLog.e("error", e.toString());
					Snacky.builder()
						  .setActivty(SearchActivity.this)
						  .setText("服务器正忙，请稍候再试")
						  .error()
						  .show();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				XLog.e(ex.toString());
				Snacky.builder()
					  .setActivty(SearchActivity.this)
					  .setText("无法链接到服务器，请稍后再试")
					  .error()
					  .show();
			}
			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onFinished() {
				// Also ends the refresh header, in case a refresh was started before the hot
				// keywords arrived.
				ccwb_common_refresh.finishRefreshing();
			}
		});
	}
	private SearchHotKeyEntity searchHotKeyEntity;
	/**
	 * An intent with the login action and the "action" extra "login" passes the "json" extra to
	 * doLogin; any other "action" value closes this screen.
	 */
	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.e("ServiceAction", intent.getAction());
			if (intent.getAction().equals("cn.torvenia.app.ui.login")) {
				if (intent.getStringExtra("action").equals("login")) {
					String json = intent.getStringExtra("json");
					doLogin(json);
				} else {
					SearchActivity.this.finish();
				}
			}
		}
	}

	/**
	 * Registers LoginReceiver with a broadcast permission, so only senders holding
	 * Manifest.permission.APP_BROADCAST are delivered to it.
	 */
	private void loginIF() {
		loginReceiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.torvenia.app.ui.login");
		registerReceiver(loginReceiver, filter, Manifest.permission.APP_BROADCAST, null);
	}

	/**
	 * Shows a success snackbar only; the json argument is not read.
	 */
	private void doLogin(String json) {
		try {
			Snacky.builder()
				  .setActivty(this)
				  .setText("登录成功")
				  .success()
				  .show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
