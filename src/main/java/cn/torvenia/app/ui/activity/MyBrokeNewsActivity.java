/*
 * Shows the signed-in user's broke news submissions as a paged pull-to-refresh list, opens an
 * entry's detail on tap, and deletes eligible entries through a long-press popup. Pulling down
 * runs onRefresh, which after one second makes handlerRefresh call updateListData to fetch page 1
 * and rebuild the adapter. Pulling up runs onLoadMore, which after two seconds makes
 * handlerLoadMore call addListData to fetch the next page and append it. pageIndex, listEntity and
 * listAdapter are shared by these paths, and appending relies on an earlier successful refresh
 * having set listEntity. A successful delete calls setRefresh to reload from page 1.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.BrokeNewsListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.BrokeNewsListAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONObject;

public class MyBrokeNewsActivity extends CustomActivity {

	/**
	 * Filled from shared preferences under "user_id" in initView and sent as memberid with every
	 * list and delete request.
	 */
	String UID = "";

	ListView listView;

	PullToRefreshListView pullListView;

	BrokeNewsListAdapter listAdapter;
	List<BrokeNewsListEntity> listEntity;
	LinearLayout layoutLoad, layoutnodata;// 加载 无数据

	/**
	 * pageSiez is the item count asked for per request; pageIndex is the 1-based page last
	 * requested, so after one refresh and two load-mores it is 3.
	 */
	private int pageSiez = 5, pageIndex = 1;

	/**
	 * The delete popup from the latest long press, kept so delClickListener can dismiss it.
	 */
	PopupWindow popPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_brokenews_list_layout);
		initView();
	}

	private void initView() {
		UID = SystemConfig.getSharedPreferences(this, "user_id");

		pullListView = (PullToRefreshListView) findViewById(R.id.brokenews_listview_lv);
		layoutLoad = (LinearLayout) findViewById(R.id.page_loading);
		layoutnodata = (LinearLayout) findViewById(R.id.page_brokenews_null);

		listView = pullListView.getRefreshableView();
		// BOTH lets the list be pulled down (routed to onRefresh) and pulled up (routed to
		// onLoadMore) through lvRefreshListener.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(lvRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);

		// Triggers the first load, so the list fills without a user pull.
		setRefresh();
	}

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

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The detail screen gets the id as the text of the row's id TextView, not from
			// listEntity.
			TextView tvid = (TextView) view.findViewById(R.id.brokenews_listitem_tv_id);
			Intent i = new Intent(MyBrokeNewsActivity.this, BrokeNewsDetailActivity.class);
			i.putExtra("brokenews_id", tvid.getText().toString());
			startActivity(i);
		}
	};
	// Only entries of the first broke type can be deleted
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tvid = (TextView) view.findViewById(R.id.brokenews_listitem_tv_id);
			// The row's id TextView carries the row's index into listEntity as its tag, and the
			// broke type is compared with a drawable resource id; returning true consumes the long
			// press, while false leaves it unconsumed and shows no popup.
			if (listEntity.get(Integer.parseInt(tvid.getTag().toString())).getBroke_type() == R.drawable.brokenews_type_1) {
				createPopWin(view);
				return true;
			}
			return false;
		}
	};
	private View.OnClickListener delClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete icon's tag is the long-pressed row view set in createPopWin, from which
			// the row's index into listEntity is recovered.
			TextView tvID = (TextView) ((View) v.getTag()).findViewById(R.id.brokenews_listitem_tv_id);
			popPage.dismiss();
			delFavData(listEntity.get(Integer.parseInt(tvID.getTag().toString())).getId());
		}
	};

	/**
	 * The thread only schedules onRefresh; its delayed runnable runs on the thread handlerRefresh
	 * was created on, the main thread that built the activity, so updateListData and its view
	 * changes run there, and scheduling errors are only logged.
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
		// Asks the pull list to show its refreshing state while the delayed load is pending; the
		// request callbacks end it with onRefreshComplete.
		pullListView.setRefreshing(false);
	}

	private void createPopWin(View v) {

		View view = LayoutInflater.from(this).inflate(R.layout.tools_popupwindow_2, null);

		ImageView imgDel = (ImageView) view.findViewById(R.id.tools_del);

		// Tagging the icon with the row lets the shared delClickListener find which entry to
		// delete.
		imgDel.setTag(v);
		imgDel.setOnClickListener(delClickListener);
		popPage = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// A background is set so the outside-touch setting below takes effect.
		popPage.setBackgroundDrawable(new BitmapDrawable());
		popPage.setOutsideTouchable(true);// 设置点击空白区域时，使pop隐藏
		popPage.setFocusable(true); // 设置pop可获得焦点

		int viewWidth = SystemConfig.dip2px(this, 30);
		int viewHeight = v.getBottom() - v.getTop() + SystemConfig.dip2px(this, 30);
		// The y offset lifts the popup above the row: with a 100 px row and dip2px returning 90,
		// viewHeight is 190, so a popup normally placed under the row's bottom edge now starts 90
		// px above its top.
		popPage.showAsDropDown(v, getWidth() / 2 - viewWidth, -viewHeight);
	}

	private void delFavData(String bid) {
		HttpUtils http = new HttpUtils();
		// Paging restarts because a successful delete reloads the list from page 1.
		pageIndex = 1;

		RequestParams params = new RequestParams();
		params.addBodyParameter("brokenewsid", bid);
		params.addBodyParameter("memberid", UID);

		String url = String.format("http://news.example/ios/news2_0/delBrokeNews.wb");
		Log.e("URL", url);
		com.lidroid.xutils.http.client.HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

		http.send(method, url, params, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
				Log.e("error", message);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> response) {
				try {
					JSONObject obj = new JSONObject(response.result.toString());
					String state = obj.optString("success");// "true" "false"
					// Only the exact string "true" counts as success; a missing field reads as ""
					// and takes the else branch, which just shows the server's msg.
					if (state.equals("true")) {
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
						setRefresh();
					} else {
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	/**
	 * Created with no looper argument while the activity is built, so its messages run on the main
	 * thread; only what == 1 is handled.
	 */
	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateListData();
				break;
			}
		}
	};
	private Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addListData();
				// The request in addListData is asynchronous, so the pull indicator stops as soon
				// as it is sent, before the page arrives.
				pullListView.onRefreshComplete();
				break;
			}
		}
	};
	/**
	 * The one-second delay keeps the refresh indicator visible before the reload starts;
	 * onLoadMore uses two seconds.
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

	private void updateListData() {
		HttpUtils http = new HttpUtils();
		// A refresh always asks for page 1, and the next load-more then asks for page 2.
		pageIndex = 1;

		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", pageSiez + "");
		params.addBodyParameter("pageindex", pageIndex + "");
		params.addBodyParameter("memberid", UID);

		String url = String.format("http://news.example/ios/news2_0/getBrokeNewsList.wb");
		Log.e("URL", url);
		com.lidroid.xutils.http.client.HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

		http.send(method, url, params, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				pullListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> response) {
				BrokeNewsListEntity entity = new BrokeNewsListEntity();
				try {
					Log.e("新闻列表", response.result.toString());
					// Replaces the whole list, dropping any pages appended earlier.
					listEntity = entity.getListEntity(response.result.toString());

					listAdapter = new BrokeNewsListAdapter(MyBrokeNewsActivity.this, getApplicationContext(), listEntity);
					listView.setAdapter(listAdapter);

					listAdapter.notifyDataSetChanged();

					pullListView.onRefreshComplete();

					// An empty first page shows the no-data layout; otherwise it is hidden.
					if (listEntity.size() == 0) {
						layoutnodata.setVisibility(View.VISIBLE);
					} else {
						layoutnodata.setVisibility(View.GONE);
					}
					layoutLoad.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					pullListView.onRefreshComplete();
					layoutnodata.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void addListData() {
		HttpUtils http = new HttpUtils();
		// Incremented before the request; both the failure callback and a parse error decrement
		// it, so a failed page 3 is asked for again on the next pull.
		pageIndex++;

		RequestParams params = new RequestParams();
		params.addBodyParameter("pagesize", pageSiez + "");
		params.addBodyParameter("pageindex", pageIndex + "");
		params.addBodyParameter("memberid", UID);

		String url = String.format("http://news.example/ios/news2_0/getBrokeNewsList.wb");
		Log.e("URL", url);
		com.lidroid.xutils.http.client.HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

		http.send(method, url, params, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				pageIndex--;
				Toast.makeText(MyBrokeNewsActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> response) {
				BrokeNewsListEntity entity = new BrokeNewsListEntity();
				try {
					List<BrokeNewsListEntity> l = entity.getListEntity(response.result.toString());
					for (int i = 0; i < l.size(); i++) {
						listEntity.add(l.get(i));
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					pageIndex--;
				}
				// The adapter exists only after a successful refresh, so it is null-checked before
				// notifying.
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
