/*
 * Shows the signed-in member's own replies as an expandable list, with a news item as each group
 * and the reply rows under it as children. Pull down calls onRefresh, which waits 1 s and then has
 * handlerRefresh run updateListData to fetch page 1 and rebuild the adapter. Pull up calls
 * onLoadMore, which waits 2 s and then has handlerLoadMore run addListData to fetch the next page
 * and append it. pageIndex and listEntity are the state these paths share. Tapping a group opens
 * the news item through NewsPageIntent; tapping a child opens a popup that copies the reply or
 * answers it.
 */
package cn.torvenia.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import cn.torvenia.app.ui.R;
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
 * Description：跟评列表
 */

public class ReplyListActivity extends CustomActivity {

	ExpandableListView listView;
	PullToRefreshExpandableListView pullListView;
	LinearLayout layoutnodata;
	LinearLayout layoutLoad;

	MyReplyListAdapter listAdapter;
	List<MyReplyEntity> listEntity;

	PopupWindow popPage;

	String UID = "";

	/**
	 * Both requests send this as "pagesize", so each page holds up to 5 entries.
	 */
	private int pageSiez = 5; // 每页条数
	private int pageIndex = 1; // 第几页数据

	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		/**
		 * 回复标题点击
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,	int groupPosition, long id) {
			TextView tvid = (TextView) v.findViewById(R.id.user_detail_tv_id);
			TextView view = (TextView) v.findViewById(R.id.reply_news_title);
			// The tag on the group's id view is parsed as the group's index into listEntity, so
			// listEntity must still be the list the adapter is showing.
			int p = Integer.parseInt(tvid.getTag().toString());
			NewsPageIntent npi = new NewsPageIntent();
			npi.initMyReplyList(listEntity.get(p),listEntity.get(p).getNewstype(), ReplyListActivity.this);
			// Returning true consumes the click, so the group never collapses when it is tapped.
			return true;
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ExpandableListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			onRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			onLoadMore();
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			TextView tvid = (TextView) view.findViewById(R.id.news_listitem_tv_id);
			TextView tvCount = (TextView) view.findViewById(R.id.news_listitem_tv_reply);
			Intent i = new Intent(ReplyListActivity.this, NewsDetailActivity.class);
			i.putExtra("news_id", tvid.getText().toString());
			i.putExtra("reply_count", tvCount.getText().toString());
			startActivity(i);
		}
	};

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		/**
		 * 回复内容点击
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			createPopWin(v);
			// Returning false leaves the tap to the list's default child-click handling after the
			// popup is shown.
			return false;
		}
	};

	private View.OnClickListener copyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the tapped child row that createPopWin set on the icon, so the reply text
			// is read from that row.
			View view = (View) v.getTag();
			TextView tvContent = (TextView) view.findViewById(R.id.user_detail_tv_content);
			SystemConfig.copyString(ReplyListActivity.this, tvContent.getText().toString());
			Toast.makeText(ReplyListActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			popPage.dismiss();
		}
	};

	private View.OnClickListener replyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View view = (View) v.getTag();
			TextView tvName = (TextView) view.findViewById(R.id.user_detail_tv_nickname);
			TextView tvID = (TextView) view.findViewById(R.id.user_detail_tv_id);
			Intent i = new Intent(ReplyListActivity.this, ReplyActivity.class);
			// The row's id view carries the news id in its tag and the reply id in its text.
			i.putExtra("news_id", tvID.getTag().toString());
			i.putExtra("reply_id", tvID.getText().toString());
			i.putExtra("user_name", tvName.getText().toString());
			startActivityForResult(i, 100);
			popPage.dismiss();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				updateListData();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
				// The pull-up indicator is stopped right after the request is sent, not when the
				// response arrives.
				pullListView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_reply_list_layout);
		initView();
	}

	private void initView() {
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		pullListView = (PullToRefreshExpandableListView) findViewById(R.id.reply_lv_listview);
		layoutLoad = (LinearLayout) findViewById(R.id.page_loading);
		layoutnodata = (LinearLayout) findViewById(R.id.page_reply_null);
		listView = pullListView.getRefreshableView();
		listView.setGroupIndicator(null); // 删除列表的小箭头
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnChildClickListener(onChildClickListener);
		listView.setOnGroupClickListener(groupClickListener);
		// Loads the first page as soon as the view is wired.
		setRefresh();
	}

	private void createPopWin(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.tools_popupwindow, null);
		ImageView imgCopy = (ImageView) view.findViewById(R.id.tools_copy);
		ImageView imgReply = (ImageView) view.findViewById(R.id.tools_reply);
		imgCopy.setTag(v);
		imgReply.setTag(v);
		imgCopy.setOnClickListener(copyClickListener);
		imgReply.setOnClickListener(replyClickListener);
		popPage = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so the outside-touchable setting can dismiss the popup when
		// the user touches elsewhere.
		popPage.setBackgroundDrawable(new BitmapDrawable());
		popPage.setOutsideTouchable(true);
		popPage.setFocusable(true);
		int viewWidth = SystemConfig.dip2px(this, 55);
		// The vertical offset lifts the popup above the row. For a 60 px row at density 2, 30 dp
		// is 60 px, so viewHeight is 120. The offset of -120 from the row's bottom puts the
		// popup's top 60 px above the row.
		int viewHeight = v.getBottom() - v.getTop() + SystemConfig.dip2px(this, 30);
		popPage.showAsDropDown(v, getWidth() / 2 - viewWidth, -viewHeight);
	}

	public void setRefresh() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// onRefresh only posts to handlerRefresh, so updateListData still runs on that
					// handler's thread and not on this worker thread.
					onRefresh();
				} catch (Exception e) {
					Log.w("error", e.toString());
				}
			}
		};
		new Thread(r).start();
		pullListView.setRefreshing(false);
	}
	
	
	
	// 下拉刷新
	private void updateListData() {
		HttpUtils httpUtils = new HttpUtils();
		// A refresh always restarts paging, so a later pull-up asks for page 2.
		pageIndex = 1; // 重置为第1页

		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", "" + pageSiez);
		params.addBodyParameter("pageindex", "" + pageIndex);
		params.addBodyParameter("memberid", UID);	

		String url = String.format("http://news.example/ios/news2_0/getMyReplyList.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String message) {
				// On a failed request the list and pageIndex are left as they were; only the
				// refresh indicator is stopped.
				pullListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				MyReplyEntity entity = new MyReplyEntity();
				try {
					Log.e("新闻列表", responseInfo.result.toString());
					// The list and the adapter are replaced on every successful refresh, which
					// drops any pages added by pull-up.
					listEntity = entity.getListEntity2(responseInfo.result.toString());
					listAdapter = new MyReplyListAdapter(ReplyListActivity.this, ReplyListActivity.this.getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();

					if (listEntity.size() == 0) {
						layoutnodata.setVisibility(View.VISIBLE);
					} else {
						layoutnodata.setVisibility(View.GONE);
					}

					// The loading layout is hidden only on this path. If parsing throws, the
					// no-data layout is shown and the loading layout stays visible.
					layoutLoad.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// Each group is expanded so its replies show without a tap.
					for (int i = 0; i < listEntity.size(); i++) {
						listView.expandGroup(i);
					}
					
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					layoutnodata.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// 上拉加载
	private void addListData() {
		HttpUtils httpUtils = new HttpUtils();
		// The page number is raised before the request is sent. For example, after a refresh it is
		// 1 and this call asks for page 2.
		pageIndex += 1;

		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", "" + pageSiez);
		params.addBodyParameter("pageindex", "" + pageIndex);
		params.addBodyParameter("memberid", UID);

		String url = String.format("http://news.example/ios/news2_0/getMyReplyList.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String message) {
				// The page number is rolled back so the next pull-up asks for the same page again.
				pageIndex -= 1;
				Toast.makeText(ReplyListActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				Log.e("Json", responseInfo.result.toString());
				MyReplyEntity entity = new MyReplyEntity();
				try {
					List<MyReplyEntity> list = entity.getListEntity2(responseInfo.result.toString());
					for (int i = 0; i < list.size(); i++) {
						// Appends to listEntity. If no refresh has succeeded yet, listEntity is
						// null, the call throws inside the try and pageIndex is rolled back.
						listEntity.add(list.get(i));
					}
					
					// All groups are expanded again, so the newly appended groups open as well.
					for (int i = 0; i < listEntity.size(); i++) {
						listView.expandGroup(i);
					}
					
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					pageIndex -= 1;
				}
				// The adapter is notified whether parsing worked or not; it is null only if no
				// refresh has succeeded.
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void onRefresh() {
		// The 1 s delay runs first, then the message makes handleMessage call updateListData.
		handlerRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				android.os.Message message = new android.os.Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 1000);
	}

	public void onLoadMore() {
		// Uses a 2 s delay, unlike the 1 s used for refresh, and then has handlerLoadMore call
		// addListData.
		handlerLoadMore.postDelayed(new Runnable() {
			@Override
			public void run() {
				android.os.Message message = new android.os.Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}
}
