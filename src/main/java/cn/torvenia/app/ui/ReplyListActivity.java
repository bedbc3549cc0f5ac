/*
 * Shows the signed-in user's replies as a pull-to-refresh expandable list, fetched page by page
 * from a remote endpoint, with every group kept expanded. onCreate calls initView, which wires the
 * listeners and calls setRefresh. Pull-down and pull-up each post a delayed message to their own
 * Handler. That message runs updateListData, which resets to page 1 and replaces the list and
 * adapter, or addListData, which moves to the next page and appends to the shared listEntity.
 * Tapping a group opens its entry through NewsPageIntent. Tapping a child shows a popup whose copy
 * and reply buttons carry the tapped child view as their tag.
 */
package cn.torvenia.app.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.MyReplyEntity;
import cn.torvenia.app.ui.adapter.MyReplyListAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshExpandableListView;
import cn.torvenia.app.ui.view.NewsPageIntent;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 立场列表
 */
public class ReplyListActivity extends CustomActivity {
	/**
	 * 接收数据
	 */
	ExpandableListView listView;
	/**
	 * 下拉刷新
	 */
	PullToRefreshExpandableListView pullListView;
	/**
	 * 新闻实体
	 */
	List<MyReplyEntity> listEntity;
	/**
	 * 适配器
	 */
	MyReplyListAdapter listAdapter;
	/**
	 * 加载中显示的layout
	 */
	LinearLayout layoutLoad;
	/**
	 * 没有数据显示的layout
	 */
	LinearLayout layoutnodata;
	/**
	 * 用户ID
	 */
	String UID = "";
	/**
	 * popPage
	 */
	PopupWindow popPage;
	/**
	 * 每页显示的条数
	 */
	private int pageSiez = 5; // 每页显示的条数
	/**
	 * 当前页
	 */
	private int pageIndex = 1;
	/**
	 * 列表分组点击使用
	 */
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		// Parses the tag of the row's home_center_btn_rigth TextView as an index into listEntity.
		// Returning true consumes the click, so the group neither collapses nor expands and every
		// group stays open.
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			TextView tvid = (TextView) v.findViewById(R.id.home_center_btn_rigth);
			TextView view = (TextView) v.findViewById(R.id.recommend_app_tv_info);
			int p = Integer.parseInt(tvid.getTag().toString());
			NewsPageIntent npi = new NewsPageIntent();
			npi.initMyReplyList(listEntity.get(p),listEntity.get(p).getNewstype(), ReplyListActivity.this);
			return true;
		}
	};

	/**
	 * 列表刷新使用
	 */
	private PullToRefreshBase.OnRefreshListener2<ExpandableListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
		// Mode.BOTH, set in initView, enables both gestures: pulling down reloads page 1 through
		// onRefresh.
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ExpandableListView> refreshView) {
			onRefresh();
		}

		// Pulling up requests the next page through onLoadMore.
		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ExpandableListView> refreshView) {
			onLoadMore();
		}
	};
	/**
	 * 列表点击的事件处理
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// Opens NewsDetailActivity using the news id held as text in page_brokenews_null and the
		// reply count held in brokenews_listitem_tv_id.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			TextView tvid = (TextView) view.findViewById(R.id.page_brokenews_null);
			TextView tvCount = (TextView) view.findViewById(R.id.brokenews_listitem_tv_id);
			Intent i = new Intent(ReplyListActivity.this,NewsDetailActivity.class);
			i.putExtra("news_id", tvid.getText().toString());
			i.putExtra("reply_count", tvCount.getText().toString());
			startActivity(i);
		}
	};
	/**
	 * 扩展列表点击的事件处理
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		// Shows the copy/reply popup anchored to the tapped child row. Returning false leaves the
		// click unconsumed.
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			createPopWin(v);
			return false;
		}
	};
	/**
	 * 弹出窗口 复制事件
	 */
	private View.OnClickListener copyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button's tag is the child row view stored by createPopWin. The text copied is
			// that row's cc1w_home TextView.
			TextView tvContent = (TextView) ((View)v.getTag()).findViewById(R.id.cc1w_home);
			SystemConfig.copyString(ReplyListActivity.this, tvContent.getText().toString());
			Toast.makeText(ReplyListActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			popPage.dismiss();
		}
	};
	/**
	 * 弹出窗口 立场事件
	 */
	private View.OnClickListener replyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads from the child row stored as the tag. The news id comes from the tag of
			// home_center_btn_rigth, the reply id from its text, and the user name from icon_new.
			// ReplyActivity is started with request code 100.
			View view = (View)v.getTag();
			TextView tvName = (TextView) view.findViewById(R.id.icon_new);
			TextView tvID = (TextView) view.findViewById(R.id.home_center_btn_rigth);
			Intent i = new Intent(ReplyListActivity.this,ReplyActivity.class);
			i.putExtra("news_id",tvID.getTag().toString());
			i.putExtra("reply_id",tvID.getText().toString());
			i.putExtra("user_name",tvName.getText().toString());
			startActivityForResult(i, 100);
			popPage.dismiss();
		}
	};
	/**
	 * 下拉刷新Handler
	 */
	private Handler handlerRefresh = new Handler() {
		// Only message code 1 is handled; any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateListData();
				break;
			}
		};
	};
	/**
	 * 上拉加载更多Handler
	 */
	private Handler handlerLoadMore = new Handler() {
		// The pull-up indicator is cleared as soon as the request is sent. addListData's callbacks
		// do not clear it, because the request runs asynchronously.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
				pullListView.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_reply_layout);
		initView(); // 初始化视图
	}

	/**
	 * UID is read from shared preferences and later sent as memberid. setGroupIndicator(null)
	 * hides the expand arrows. setRefresh runs last so that every view and listener exists before
	 * data can arrive.
	 */
	private void initView() {
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		pullListView = (PullToRefreshExpandableListView) findViewById(R.id.register_edt_pwd1);
		layoutLoad = (LinearLayout) findViewById(R.id.user_detail_tv_time);
		layoutnodata = (LinearLayout) findViewById(R.id.user_detail_btn_reply);
		listView = pullListView.getRefreshableView();
		listView.setGroupIndicator(null);
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnChildClickListener(onChildClickListener);
		listView.setOnGroupClickListener(groupClickListener);
		setRefresh(); // 设置刷新
	}

	/**
	 * 弹出复制与立场窗口
	 */
	@SuppressWarnings("deprecation")
	private void createPopWin(View v) {
		// The popup is built anew on each child click and stored in popPage so that both button
		// listeners can dismiss it.
		View view = LayoutInflater.from(this).inflate(R.layout.test_main, null);
		ImageView imgCopy = (ImageView) view.findViewById(R.id.notification_img_background);
		ImageView imgReply = (ImageView) view.findViewById(R.id.notification_content_information);
		imgCopy.setTag(v);
		imgReply.setTag(v);
		imgCopy.setOnClickListener(copyClickListener);
		imgReply.setOnClickListener(replyClickListener);
		popPage = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Setting a background drawable, together with outside-touchable and focusable, lets a
		// touch outside the popup dismiss it.
		popPage.setBackgroundDrawable(new BitmapDrawable());
		popPage.setOutsideTouchable(true);
		popPage.setFocusable(true);
		// The x offset is half of getWidth() minus 55dp. The negative y offset lifts the popup
		// above the row by the row's height plus 30dp. For example, a 120px row with dip2px
		// returning 45 gives yoff = -165.
		int viewWidth = SystemConfig.dip2px(this, 55);
		int viewHeight = v.getBottom() - v.getTop()+ SystemConfig.dip2px(this, 30);
		popPage.showAsDropDown(v, getWidth() / 2 - viewWidth, -viewHeight);
	}

	/**
	 * 设置刷新ListView
	 * 
	 */

	public void setRefresh() {
		// The worker thread only schedules onRefresh on handlerRefresh; the network call itself
		// starts from the handler message. Any exception from scheduling is logged.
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
		// Puts the indicator into its refreshing state right away. updateListData's callbacks call
		// onRefreshComplete to end it.
		pullListView.setRefreshing(false);
	}

	/**
	 * 更新ListView的信息
	 * 
	 */
	private void updateListData() {
		// Always requests page 1, so a refresh discards any pages appended by addListData. The
		// POST carries pagesize, pageindex and memberid.
		HttpUtils httpUtils = new HttpUtils();
		pageIndex = 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", "" + pageSiez);
		params.addBodyParameter("pageindex", "" + pageIndex);
		params.addBodyParameter("memberid", UID);
		String url = String.format("http://news.example/ios/news2_0/getMyReplyList.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String message) {
						pullListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						// On success, the parsed list replaces listEntity and a new adapter is
						// installed. The empty view is shown only when the list has zero entries.
						// The loading view is hidden and the list is shown.
						MyReplyEntity entity = new MyReplyEntity();
						try {
							Log.e("新闻列表", responseInfo.result.toString());
							listEntity = entity.getListEntity2(responseInfo.result.toString());
							listAdapter = new MyReplyListAdapter(ReplyListActivity.this,getApplicationContext(),listEntity);
							listView.setAdapter(listAdapter);
							listAdapter.notifyDataSetChanged(); // 装配数据
							pullListView.onRefreshComplete(); // 下拉刷新完成
							if (listEntity.size() == 0) {
								layoutnodata.setVisibility(View.VISIBLE); // 如果加载的数据为空显示空的Layout
							} else {
								layoutnodata.setVisibility(View.GONE);
							}
							layoutLoad.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// Expands group indices 0 through listEntity.size()-1 so that every
							// group is open after loading.
							for (int i = 0; i < listEntity.size(); i++) {
								listView.expandGroup(i); // 展开列表信息
							}
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
							// A parse failure shows the empty view; the loading view stays as it
							// was.
							layoutnodata.setVisibility(View.VISIBLE); // 加载失败时显示空的Layout
						}
					}
				});
	}

	/**
	 * ListView加载更多信息
	 * 
	 */
	private void addListData() {
		// pageIndex is incremented before sending. It is decremented again on a network failure or
		// a parse exception, so the next pull-up retries the same page. For example, after a
		// refresh pageIndex is 1, a pull-up sends 2, and a failure returns it to 1.
		HttpUtils httpUtils = new HttpUtils();
		pageIndex += 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", "" + pageSiez);
		params.addBodyParameter("pageindex", "" + pageIndex);
		params.addBodyParameter("memberid", UID);
		String url = String.format("http://news.example/ios/news2_0/getMyReplyList.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String message) {
						pageIndex--;
						Toast.makeText(ReplyListActivity.this, "网络不给力啊",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						Log.e("Json", responseInfo.result.toString());
						MyReplyEntity entity = new MyReplyEntity();
						try {
							// Appends the new page to the shared listEntity and re-expands every
							// group so the new groups open. If listEntity is still null, the
							// append throws inside this try block and the page counter is rolled
							// back.
							List<MyReplyEntity> l = entity.getListEntity2(responseInfo.result.toString());
							for (int i = 0; i < l.size(); i++) {
								listEntity.add(l.get(i));
							}
							for (int i = 0; i < listEntity.size(); i++) {
								listView.expandGroup(i); // 展开列表信息
							}
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
							pageIndex--;
						}
						// Only an adapter created by a prior refresh is notified; no adapter is
						// created here.
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged(); // 装配数据
						}
					}
				});
	}

	/**
	 * ListView刷新
	 */
	public void onRefresh() {
		// 发起下拉刷新的任务
		handlerRefresh.postDelayed(new Runnable() {
			// After 1000 ms, sends code 1 to handlerRefresh, which then runs updateListData.
			@Override
			public void run() {
				Message message;
				message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 1000);
	}

	/**
	 * ListView更多刷新
	 */

	public void onLoadMore() {
		// After 2000 ms, sends code 1 to handlerLoadMore, which then runs addListData.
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
