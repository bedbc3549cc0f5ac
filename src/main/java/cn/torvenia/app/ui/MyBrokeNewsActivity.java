/*
 * Shows the signed-in member's own broke-news posts in a pull-to-refresh list, paged five items at
 * a time from a POST endpoint. A tap opens the detail screen, and a long press on some rows offers
 * deletion from a popup. Pull-down and setRefresh go through onRefresh, which waits one second on
 * handlerRefresh before updateListData replaces the whole list and adapter. Pull-up goes through
 * onLoadMore, which waits two seconds on handlerLoadMore before addListData appends the next page
 * to the same listEntity. pageIndex is the shared page cursor: a refresh or delete resets it to 1,
 * and each load-more moves it forward.
 */
package cn.torvenia.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.BrokeNewsListEntity;
import cn.torvenia.app.ui.adapter.BrokeNewsListAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase.Mode;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase.OnRefreshListener2;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.List;

import org.json.JSONObject;

public class MyBrokeNewsActivity extends CustomActivity {
	/**
	 * Member id read from shared preferences in initView and sent as memberid with the list and
	 * delete requests.
	 */
	String UID = "";
	PullToRefreshListView pullListView;
	BrokeNewsListAdapter listAdapter;
	/**
	 * Rows currently shown: replaced on each refresh, appended to on load-more, and indexed by the
	 * position stored in each row's id TextView tag. It stays null until the first refresh
	 * succeeds.
	 */
	List<BrokeNewsListEntity> listEntity;
	ListView listView;
	LinearLayout layoutLoad;
	LinearLayout layoutnodata;

	/**
	 * Number of items requested per page.
	 */
	private int pageSiez = 5;
	/**
	 * One-based page last requested; addListData steps it back when a load-more fails.
	 */
	private int pageIndex = 1;
	PopupWindow popPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_brokenews_list_items);

		initView();

	}

	private void initView() {
		UID = SystemConfig.getSharedPreferences(MyBrokeNewsActivity.this,
				"user_id");
		pullListView = (PullToRefreshListView) this
				.findViewById(R.id.brokenews_edt_result);
		layoutLoad = (LinearLayout) this.findViewById(R.id.user_detail_tv_time);
		layoutnodata = (LinearLayout) this
				.findViewById(R.id.brokenews_layout_showsound);
		listView = pullListView.getRefreshableView();
		// BOTH enables pull-down (refresh) and pull-up (load more), and both are routed through
		// lvRefreshListener.
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		// Triggers the first load; the list stays empty until that request returns.
		setRefresh();
	}

	/**
	 * Shows a delete popup above the long-pressed row. The row view is stored as the delete icon's
	 * tag so delClickListener can find that row's id TextView.
	 */
	private void createPopWin(View v) {
		View view = LayoutInflater.from(MyBrokeNewsActivity.this).inflate(
				R.layout.tools_popupwindow, null);
		ImageView imgDel = (ImageView) view
				.findViewById(R.id.notification_text_title);
		imgDel.setTag(v);
		imgDel.setOnClickListener(delClickListener);
		popPage = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popPage.setBackgroundDrawable(new BitmapDrawable());
		popPage.setOutsideTouchable(true);
		popPage.setFocusable(true);
		int viewWidth = SystemConfig.dip2px(MyBrokeNewsActivity.this, 30);
		// showAsDropDown anchors the popup below the row, so a y offset of minus (row height +
		// 30dp) lifts it above the row. For example, a 120px row with 30dp = 90px gives an offset
		// of -210.
		int viewHeight = (v.getBottom() - v.getTop())
				+ SystemConfig.dip2px(MyBrokeNewsActivity.this, 30);
		popPage.showAsDropDown(v, getWidth() / 2 - viewWidth, -viewHeight);
	}
	
	/**
	 * Posts the deletion of the item with id bid for this member. When the reply's success field
	 * is the string "true", it shows the server msg and reloads page one through setRefresh;
	 * otherwise it only shows msg. A reply that is not valid JSON is only logged.
	 */
	private void delFavData(String bid) {
		HttpUtils httpUtils = new HttpUtils();
		// Reset because a successful delete reloads from the first page.
		pageIndex = 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("brokenewsid", bid);
		params.addBodyParameter("memberid",UID);
		String url = String
				.format("http://portal.example/ios/news2_0/delBrokeNews.wb");
		Log.e("URL", url);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getApplicationContext(),
						"网络不给力呀",
						Toast.LENGTH_SHORT).show();
				Log.e("error", arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result.toString());
					if(obj.optString("success").equals("true")){
						Toast.makeText(getApplicationContext(),
								obj.optString("msg"), Toast.LENGTH_SHORT)
								.show();
						setRefresh();
					}else{
						Toast.makeText(getApplicationContext(),
								obj.optString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception ex) {
					Log.e("HTTPERROR", ex.toString());
				}
			}

		});

	}
	
	private OnRefreshListener2<ListView> lvRefreshListener = new OnRefreshListener2<ListView>() {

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
	 * Starts a background thread whose only job is to call onRefresh. handlerRefresh belongs to
	 * the activity's main looper, so the delayed fetch still runs on the UI thread.
	 */
	public void setRefresh() {
		final Runnable mTasks = new Runnable() {
			@Override
			public void run() {
				try {
					onRefresh();
				} catch (Exception e) {
					Log.w("error", e.toString());
				}
			}
		};
		Thread t = new Thread(mTasks);
		t.start();
		pullListView.setRefreshing(false);
	}
	
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The row's id TextView carries the item id as its text, which becomes the
			// brokenews_id extra.
			TextView tvid = (TextView) arg1
					.findViewById(R.id.brokenews_layout_result);
			Intent i = new Intent(MyBrokeNewsActivity.this,
					BrokeNewsDetailActivity.class);
			i.putExtra("brokenews_id", tvid.getText().toString());
			startActivity(i);
		}

	};
	
	private OnItemLongClickListener onItemLongClickListener=new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			TextView tvid = (TextView) arg1
					.findViewById(R.id.brokenews_layout_result);
			// The id TextView's tag is parsed as the row's index into listEntity. Only items whose
			// broke_type equals the brokenews_type_1 drawable id offer deletion; for other rows
			// false leaves the long press unconsumed.
			if (listEntity.get(Integer.parseInt(tvid.getTag().toString()))
					.getBroke_type() == R.drawable.brokenews_type_1) {
				createPopWin(arg1);
				return true;
			}
			return false;
		}
	};
	
	private OnClickListener delClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tag set in createPopWin: the long-pressed row.
			View parent=(View) v.getTag();
			TextView tvID = (TextView) parent.findViewById(R.id.brokenews_layout_result);
			popPage.dismiss();
			delFavData(listEntity.get(Integer.parseInt(tvID.getTag().toString())).getId());
		}
	};


	/**
	 * Message 1 runs a full reload of page one; other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerRefresh = new Handler() {
		@Override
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

	/**
	 * Message 1 starts a load-more request and ends the pull indicator straight away, before the
	 * response arrives. The appended rows appear later through notifyDataSetChanged.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
				pullListView.onRefreshComplete();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Fetches page one and builds a new adapter around the returned list. An empty result shows
	 * layoutnodata and a non-empty one hides it. An exception shows layoutnodata without hiding
	 * the loading layout. On network failure only the pull indicator stops.
	 */
	private void updateListData() {
		HttpUtils httpUtils = new HttpUtils();
		pageIndex = 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", pageSiez + "");
		params.addBodyParameter("pageindex", pageIndex + "");
		params.addBodyParameter("memberid",UID);
		String url = String
				.format("http://portal.example/ios/news2_0/getBrokeNewsList.wb");
		Log.e("URL", url);
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pullListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						BrokeNewsListEntity entity = new BrokeNewsListEntity();
						try {
							Log.e("新闻列表", arg0.result.toString());
							listEntity = entity.getListEntity(arg0.result
									.toString());
							listAdapter = new BrokeNewsListAdapter(MyBrokeNewsActivity.this, getApplicationContext(),
									listEntity);
							listView.setAdapter(listAdapter);
							listAdapter.notifyDataSetChanged();
							pullListView.onRefreshComplete();
							if (listEntity.size() == 0) {
								layoutnodata.setVisibility(View.VISIBLE);
							} else {
								layoutnodata.setVisibility(View.GONE);
							}
							layoutLoad.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} catch (Exception ex) {
							Log.e("HTTPERROR", ex.toString());
							pullListView.onRefreshComplete();
							layoutnodata.setVisibility(View.VISIBLE);
						}
					}

				});

	}

	/**
	 * Requests the next page and appends its items to listEntity. pageIndex is advanced before
	 * sending and stepped back on network failure or an exception, so the same page is asked for
	 * next time. For example, after a refresh (1) a load-more asks for 2; if that fails the index
	 * returns to 1, and the next pull asks for 2 again.
	 */
	private void addListData() {
		HttpUtils httpUtils = new HttpUtils();
		pageIndex++;
		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", pageSiez + "");
		params.addBodyParameter("pageindex", pageIndex + "");
		params.addBodyParameter("memberid",UID);
		String url = String
				.format("http://portal.example/ios/news2_0/getBrokeNewsList.wb");
		Log.e("URL", url);
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pageIndex--;
						Toast.makeText(MyBrokeNewsActivity.this,
								"网络不给力啊",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						BrokeNewsListEntity entity = new BrokeNewsListEntity();
						try {
							List<BrokeNewsListEntity> e = entity
									.getListEntity(arg0.result.toString());
							// If no refresh has succeeded yet, listEntity is null, the add throws,
							// and the catch rolls pageIndex back.
							for (int i = 0; i < e.size(); i++) {

								listEntity.add(e.get(i));
							}

						} catch (Exception ex) {
							Log.e("HTTPERROR", ex.toString());
							pageIndex--;
						}

						// The adapter stays null until the first successful refresh.
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}

				});

	}

	/**
	 * Waits one second on handlerRefresh's thread, then sends message 1, which leads to
	 * updateListData.
	 */
	public void onRefresh() {
		handlerRefresh.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerRefresh.sendMessage(message);
			}
		}, 1000);
	}

	/**
	 * Works like onRefresh but waits two seconds and uses handlerLoadMore, which leads to
	 * addListData.
	 */
	public void onLoadMore() {
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}

		}, 2000);
	}
}
