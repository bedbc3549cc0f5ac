/*
 * Shows the paged list of replies to one news item, fetched by POST through xUtils HttpUtils, and
 * lets the user post or answer replies. Pulling down resets to page one and replaces the list,
 * while pulling up requests the next page and appends it; each of these first passes through a
 * delayed Handler message. A long press on a row opens a small popup whose two buttons either copy
 * that row's text or open ReplyActivity for that row. listEntity is shared by the refresh,
 * load-more and local-insert paths. A reply returned from ReplyActivity is put at the top of the
 * list without reloading from the server.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.ReplyEntity;
import cn.torvenia.app.ui.adapter.ReplyListAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsReplyListActivity extends CustomActivity {
	Intent intent;
	PopupWindow popPage;
	/**
	 * Current rows. updateListData and addMyReply replace this list, while addListData appends to
	 * it in place; the adapter built on the same list object shows appended rows after
	 * notifyDataSetChanged.
	 */
	List<ReplyEntity> listEntity;
	/**
	 * UID is read from shared preferences and read again after every activity result; an empty
	 * value makes the popup's reply button show a toast instead of opening ReplyActivity.
	 */
	String UID = "", NID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_news_reply_list_item);
		initView();
	}

	PullToRefreshListView pullListView;
	ListView listView;
	ReplyListAdapter listAdapter;
	LinearLayout layoutLoad, layoutnodata;
	ImageView imgReply;

	private void initView() {
		initHeadView();
		intent = getIntent();
		this.UID = SystemConfig.getSharedPreferences(this, "user_id");
		this.NID = intent.getStringExtra("news_id");
		pullListView = (PullToRefreshListView) findViewById(R.id.user_detail_layout_count);
		layoutLoad = (LinearLayout) findViewById(R.id.user_detail_tv_time);
		layoutnodata = (LinearLayout) findViewById(R.id.user_detail_btn_reply);
		imgReply = (ImageView) findViewById(R.id.home_center_layout_content);
		listView = pullListView.getRefreshableView();
		// BOTH enables both pull directions, which lvRefreshListener maps to onRefresh (down) and
		// onLoadMore (up).
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		// The header is added here, before updateListData first calls setAdapter; older ListView
		// versions reject addHeaderView after an adapter is set.
		listView.addHeaderView(headView);
		imgReply.setOnClickListener(onClickListener);
		// Starts the first page load.
		setRefresh();
	}

	private View headView;

	private void initHeadView() {
		headView = getLayoutInflater().inflate(
				R.layout.light_reply_group_list_items, null);
	}

	/**
	 * The reply image opens ReplyActivity with empty reply_id and user_name, unlike the row popup,
	 * which fills both from the pressed row; request code 100 matches the check in
	 * onActivityResult.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(NewsReplyListActivity.this,
					ReplyActivity.class);
			i.putExtra("news_id", NID);
			i.putExtra("reply_id", "");
			i.putExtra("user_name", "");
			startActivityForResult(i, 100);
		}
	};
	private PullToRefreshBase.OnRefreshListener2<ListView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			onRefresh();
		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			onLoadMore();
		}

	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			createPopWin(view);
			// Returning false reports the long click as not consumed.
			return false;
		}
	};
	
	private View.OnClickListener copyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the long-pressed row view, set in createPopWin, so the text copied is
			// from that row.
			View view = (View) v.getTag();
			TextView tv = (TextView) view.findViewById(R.id.cc1w_home);
			SystemConfig.copyString(NewsReplyListActivity.this,tv.getText().toString());
			Toast.makeText(NewsReplyListActivity.this,"\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f",Toast.LENGTH_SHORT).show();
			popPage.dismiss();
		}
	};
	private View.OnClickListener replyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The login test: with an empty UID only a toast is shown and ReplyActivity is not
			// opened.
			if(!UID.equals("")&&UID!=null){
				View view = (View) v.getTag();
				TextView tv_name = (TextView) view.findViewById(R.id.icon_new);
				TextView tv_id = (TextView) view
						.findViewById(R.id.home_center_btn_rigth);
				Intent i = new Intent(NewsReplyListActivity.this,ReplyActivity.class);
	            i.putExtra("news_id", NID);
				i.putExtra("reply_id", tv_id.getText().toString());
				i.putExtra("user_name", tv_name.getText().toString());
				startActivityForResult(i, 100);
			}else{
				Toast.makeText(NewsReplyListActivity.this,"\u8bf7\u5148\u767b\u5f55",Toast.LENGTH_SHORT).show();
			}
			// The popup is dismissed on both branches.
			popPage.dismiss();
		}
	};

	private void createPopWin(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		LayoutInflater lay = LayoutInflater.from(this);
		View v = lay.inflate(R.layout.test_main, null);
		ImageView btn_cancle = (ImageView) v
				.findViewById(R.id.notification_img_background);
		ImageView btn_phone = (ImageView) v
				.findViewById(R.id.notification_content_information);
		// Both buttons carry the row view as their tag, so the shared listeners can read that
		// row's TextViews.
		btn_cancle.setTag(view);
		btn_phone.setTag(view);

		btn_cancle.setOnClickListener(copyClickListener);

		btn_phone.setOnClickListener(replyClickListener);

		popPage = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// 要为popWindow设置一个背景才有效
		popPage.setBackgroundDrawable(new BitmapDrawable());
		// Together with the background drawable set above, this lets a touch outside the popup
		// dismiss it.
		popPage.setOutsideTouchable(true);
		popPage.setFocusable(true);
		int w = SystemConfig.dip2px(this, 55);
		// Example: a 100px row with dip2px(this, 30) returning 60 gives h = 160, so the popup,
		// which would drop below the row, is lifted 160px and sits 60px above the row's top edge.
		int h = view.getBottom() - view.getTop()
				+ SystemConfig.dip2px(this, 30);
		// 参数依次是参照View，x轴的偏移量，y轴的偏移量
		popPage.showAsDropDown(view, getWidth() / 2 - w, -h);
	}

	/* 下拉刷新 */
	public void setRefresh() {
		// The thread only calls onRefresh, which posts to handlerRefresh; the request itself is
		// made from handlerRefresh's handler, not from this thread.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					onRefresh();
				} catch (Exception e) {
					Log.w("error", e.toString());
				}
			}
		};
		// 开启线程去执行第一次加载
		new Thread(runnable).start();
		// Puts the pull view into its refreshing state while the first load is pending.
		pullListView.setRefreshing(false);
	}
	/**
	 * Rows per page, sent as pagesize.
	 */
	private int pageSiez = 5;
	/**
	 * One-based page number. A refresh resets it to 1, and each load-more raises it by one.
	 */
	private int pageIndex = 1;
	 private void updateListData() {
		 	HttpUtils httpUtils = new HttpUtils();
			// Reset so that the next load-more asks for page 2.
			pageIndex = 1;
			RequestParams params = new RequestParams();
			params.addBodyParameter("pagesize",
					"" + pageSiez);
			params.addBodyParameter("pageindex",
					"" + pageIndex);
			params.addBodyParameter("news_id", NID);
			String flag="http://news.example/ios/news2_0/getNewsReply.wb";
			String url = String.format(flag);
			Log.e("URL",url);
			httpUtils.send(HttpRequest.HttpMethod.POST,url,
					params, new RequestCallBack<Object>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(
									NewsReplyListActivity.this,
									"\u7f51\u7edc\u4e0d\u7ed9\u529b\u554a",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(
								ResponseInfo<Object> arg0) {
							try {
								Log.e("json",
										arg0.result.toString());
								ReplyEntity entity = new ReplyEntity();
								// The parsed page replaces the whole list, dropping any pages
								// appended earlier.
								listEntity = entity.getListEntity(arg0.result
										.toString());
								 // A new adapter is built on each successful refresh, so it is
								 // bound to the new list object.
								 listAdapter = new ReplyListAdapter(NewsReplyListActivity.this, NewsReplyListActivity.this,
										 listEntity);
								 listView.setAdapter(listAdapter);
								// An empty first page hides the list and shows the no-data layout
								// instead.
								if (listEntity.size() == 0) {
									layoutLoad.setVisibility(View.GONE);
									layoutnodata.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									layoutLoad.setVisibility(View.GONE);
									layoutnodata.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								// A parse error hides only the loading layout and leaves the
								// no-data layout and list visibility unchanged.
								Log.e("HTTPERROR", e.toString());
								layoutLoad.setVisibility(View.GONE);
								Toast.makeText(
										NewsReplyListActivity.this,
										"\u7f51\u7edc\u4e0d\u7ed9\u529b\u554a",
										Toast.LENGTH_SHORT).show();
							}

							// Ends the pull animation on both the parsed and the parse-error path
							// of onSuccess.
							pullListView.onRefreshComplete();
						}
					});
	}

	private void addListData() {
			HttpUtils httpUtils = new HttpUtils();
			// Raised before sending. Example: after a refresh, pageIndex is 1, so this asks for
			// page 2; if that fails, onFailure or the catch block drops it back to 1, so the next
			// try asks for page 2 again.
			pageIndex++;
			RequestParams params = new RequestParams();
			params.addBodyParameter("pagesize",
					"" + pageSiez);
			params.addBodyParameter("pageindex",
					"" + pageIndex);
			params.addBodyParameter("news_id", NID);
			String flag="http://news.example/ios/news2_0/getNewsReply.wb";
			String url = String.format(flag);
			Log.e("URL",url);
			httpUtils.send(HttpRequest.HttpMethod.POST, url,
					params, new RequestCallBack<Object>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							pageIndex--;
							Toast.makeText(NewsReplyListActivity.this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\u554a",
									Toast.LENGTH_SHORT).show();
							pullListView.onRefreshComplete();
						}

						@Override
						public void onSuccess(ResponseInfo<Object> arg0) {
							ReplyEntity entity = new ReplyEntity();
							try {
								Log.e("json",
										arg0.result.toString());
							List<ReplyEntity> listE= new ArrayList<ReplyEntity>();
								listE = entity.getListEntity(arg0.result
									.toString());
							// Appends into the same list the adapter holds, which is why
							// notifyDataSetChanged below is enough.
							for(int i=0;i<listE.size();i++){
								listEntity
								.add(listE.get(i));
							}
							} catch (Exception e) {
								Log.e("HTTPERROR", e.toString());
								pageIndex--;
							}
						
							// The adapter is null until a refresh has succeeded, so a load-more
							// before that only ends the animation.
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
							pullListView.onRefreshComplete();
							
						}
					});
	}
	/* 刷新 */
	private Handler handlerRefresh = new Handler() {
		// Only what == 1 triggers a reload; any other message is ignored.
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

	/* 加载更多 */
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

	/* 刷新 */
	public void onRefresh() {
		// Waits one second, then sends what = 1, so updateListData runs from
		// handlerRefresh.handleMessage.
		handlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handlerRefresh.sendMessage(msg);
			}
		}, 1000);
	}

	/* 加载更多 */
	public void onLoadMore() {
		// The same pattern with a two-second delay, ending in addListData.
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handlerLoadMore.sendMessage(msg);
			}
		}, 2000);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Read again on every return so that a login made while away takes effect for later
		// replies.
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		// Only a result code of 100 from request 100 carries a reply_info extra; other results
		// change nothing but UID.
		if (resultCode == 100 && requestCode == 100) {
			String source = data.getStringExtra("reply_info");
			addMyReply(source);
		}
	}
	private void addMyReply(String source) {
		// The reply is stamped with the device's current local time, in the same text form the
		// rows display.
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ReplyEntity entity = new ReplyEntity();
		// Fields the server would supply are set to empty strings, because this row is built
		// locally and not fetched.
		entity.setId("");
		entity.setReplyinfo(source);
		entity.setMemberid(UID);
		entity.setUserName(SystemConfig.getSharedPreferences(this,"user_loginname"));
		entity.setReply_contnet("");
		entity.setReplyTime(ft.format(new Date()));
		entity.setReplyid("");
		entity.setReply_userhead("");
		entity.setReply_nickname("");
		entity.setReply_memberid("");
		List<ReplyEntity> listE = new ArrayList<ReplyEntity>();
		// The new reply goes first and the old rows follow, so it shows at the top; if nothing has
		// loaded yet, listEntity is null and the list holds only this row.
		listE.add(entity);
		if (listEntity != null) {
			for (int i = 0; i < listEntity.size(); i++) {
				listE.add(listEntity.get(i));
			}
		}
		// Forces the list visible and hides the loading and no-data layouts, since the list now
		// has at least one row.
		listView.setVisibility(View.VISIBLE);
		layoutLoad.setVisibility(View.GONE);
		layoutnodata.setVisibility(View.GONE);
		listEntity = listE;
		// A new adapter is needed because listEntity now refers to a new list object.
		listAdapter = new ReplyListAdapter(this,this, listEntity);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
}
