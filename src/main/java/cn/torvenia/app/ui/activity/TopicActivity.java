/*
 * Shows a topic page: on creation it posts the news id and type from the launching intent to the
 * topic-content endpoint, parses the reply into a TopicEntity and builds the page by appending
 * inflated views to one vertical container. The header image and summary come first, then each
 * news column (at most five rows plus a "more" link that opens TopicColumnListActivity), then each
 * picture column, whose items open ShowPicActivity. The loading panel stays visible and the scroll
 * view hidden until the request ends, whether it succeeds or fails. The share button gets its
 * listener only after a successful draw, so topic is already set whenever sharing runs.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.TopicEntity;
import cn.torvenia.app.common.util.UmShareTools;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshScrollView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Iterator;

/**
 * 专题
 * */
public class TopicActivity extends CustomActivity {
	/**
	 * Used only as a scroll container, because initView disables its refresh mode.
	 */
	private PullToRefreshScrollView pullScrollView;
	private ScrollView scrollView;
	/**
	 * Loading panel shown while the request runs; every callback branch hides it.
	 */
	private LinearLayout layoutLoad;
	/**
	 * Container that every drawn header, column and news row is appended to, in drawing order.
	 */
	private LinearLayout layoutView;
	private BitmapUtils bitmapUtils;
	private Button btnSharp;
	private Intent intent;
	/**
	 * Null until onSuccess assigns the parsed entity; sharkNews reads it later.
	 */
	private TopicEntity topic;
	/**
	 * Replaced in initView by the intent extras; both values are sent as the request body.
	 */
	private String NID = "";// 新闻ID
	private String NTYPE = "";// 新闻类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_topic_layout);
		initView();
	}

	/**
	 * Finds the views before updateListData runs, because the request callbacks use layoutLoad,
	 * scrollView and btnSharp.
	 */
	private void initView() {

		bitmapUtils = new BitmapUtils(this);

		// 获取跳转过来的 ID
		intent = getIntent();
		NID = intent.getStringExtra("news_id");
		NTYPE = intent.getStringExtra("news_Type");

		// 初始化主要页面控件
		pullScrollView = (PullToRefreshScrollView) this
				.findViewById(R.id.topic_sv_layout_content);
		layoutLoad = (LinearLayout) this.findViewById(R.id.page_loading);
		layoutView = (LinearLayout) this.findViewById(R.id.topic_layout_content);
		btnSharp = (Button) this.findViewById(R.id.user_detail_btn_sharp);

		// 禁用下拉刷新
		pullScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

		scrollView = pullScrollView.getRefreshableView();
		// Content stays hidden until a callback swaps it with the loader.
		scrollView.setVisibility(View.GONE);
		layoutLoad.setVisibility(View.VISIBLE);

		// 调用更新方法
		updateListData();

	}

	/**
	 * 分享内容
	 * */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sharkNews();
		}
	};

	/**
	 * Wraps the summary in corner brackets, so a summary of abc becomes 「abc」. Builds the share
	 * URL from the news type and topic id and passes it with the title and picture to
	 * UmShareTools. Any exception is printed and the share is dropped.
	 */
	private void sharkNews() {
		try {
			String content = topic.getSummary();
			String url = String.format(SystemConfig.ShareConfig.getShareUrl(
					NTYPE, topic.getId()));
			content = "「" + content + "」";

			String pic = topic.getPic();

			UmShareTools umTools = new UmShareTools(this);

			umTools.configPlatforms(topic.getTitle(), content, url, pic);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载头部图片
	private void headImgView(TopicEntity t) {
		// Appends the header first, then one section per news column, then one per picture column,
		// so the on-screen order follows the entity's lists. The image uses the same app drawable
		// while loading and after a failed load.
		View view = this.getLayoutInflater().inflate(
				R.layout.light_topic_headimg_layout, null);
		ImageView imagePic = (ImageView) view
				.findViewById(R.id.topic_head_img_pic);
		TextView tvSummary = (TextView) view
				.findViewById(R.id.topic_head_tv_summary);
		tvSummary.setText(t.getSummary());
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(new BitmapDrawable(imagePic.getResources(),
				CustomApplication.galleryload));
		config.setLoadFailedDrawable(new BitmapDrawable(imagePic.getResources(),
				CustomApplication.galleryload));
		bitmapUtils.display(imagePic,
				"http://www.newspaper.example/" + t.getPic(), config);
		layoutView.addView(view);

		// 写入 NEWS 中的新闻
		Iterator<?> titer = t.getNewslist().iterator();
		// Each item from the raw iterator is cast to the column type, so a list holding another
		// type throws ClassCastException, which is caught in onSuccess.
		while (titer.hasNext()) {
			TopicEntity.TopicColumn column = (TopicEntity.TopicColumn) titer.next();
			// 加载栏目；
			columnView(column);
		}

		// 写入 piclist 中的新闻
		titer = t.getPiclist().iterator();
		while (titer.hasNext()) {
			TopicEntity.TopicPicColumn column = (TopicEntity.TopicPicColumn) titer
					.next();
			// 加载栏目；
			picColumnView(column);
		}

	}

	// 画栏目
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the TopicColumn that columnView set on the "more" text, so its id and
			// title are passed to the column list screen.
			TopicEntity.TopicColumn column = (TopicEntity.TopicColumn) v.getTag();
			Intent intent = new Intent(TopicActivity.this, TopicColumnListActivity.class);
			intent.putExtra("column_id", column.getId());
			intent.putExtra("Title_Name", column.getTitle());
			startActivity(intent);
		}
	};

	/**
	 * Adds the column header, then at most five news rows. With seven items, indices 0 to 4 are
	 * drawn, and at index 5 the "more" link is made visible and the loop stops. With five or fewer
	 * items the loop ends first and the link keeps its layout visibility.
	 */
	private void columnView(TopicEntity.TopicColumn column) {
		View view = this.getLayoutInflater().inflate(
				R.layout.light_topic_column_layout, null);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.topic_column_tv_title);
		TextView tvMore = (TextView) view
				.findViewById(R.id.topic_column_tv_more);
		tvTitle.setText(column.getTitle());
		tvTitle.setTag(column.getId());
		tvMore.setTag(column);

		layoutView.addView(view);

		// 默认最多加载5个新闻，多于5个新闻出现“更多新闻”的按钮
		for (int i = 0; i < column.getList().size(); i++) {
			if (i >= 5) {
				tvMore.setVisibility(View.VISIBLE);
				break;
			}
			newsView(column.getList().get(i));
		}
		// 为更多新闻设置点击事件
		tvMore.setOnClickListener(moreClickListener);
	}

	// 画新闻
	private View.OnClickListener newsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// v is the clicked row; newsView stored the TopicNews on the row's id text, and that
			// entity supplies the extras for the detail screen.
			TextView tvid = (TextView) v.findViewById(R.id.topic_listitem_tv_id);
			TopicEntity.TopicNews news = (TopicEntity.TopicNews) tvid.getTag();
			Intent intent = new Intent(TopicActivity.this,
					NewsDetailActivity.class);
			intent.putExtra("news_id", news.getId());
			intent.putExtra("news_Type", news.getNews_type());
			intent.putExtra("reply_count", news.getReplyNum());
			// The detail screen opens only when checkNet reports a connection.
			if (SystemConfig.checkNet(TopicActivity.this,TopicActivity.this)) {
				startActivity(intent);
			}
		}
	};

	private void newsView(TopicEntity.TopicNews news) {
		View view = this.getLayoutInflater().inflate(
				R.layout.light_topic_list_layout, null);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.topic_listitem_tv_title);
		TextView tvSummary = (TextView) view
				.findViewById(R.id.topic_listitem_tv_content);
		TextView tvID = (TextView) view.findViewById(R.id.topic_listitem_tv_id);

		ImageView imagePic = (ImageView) view
				.findViewById(R.id.topic_listitem_img_pic);

		// An empty picture path hides the image instead of requesting the bare host URL.
		if (!news.getPic().equals("")) {
			BitmapDisplayConfig config = new BitmapDisplayConfig();

			config.setLoadingDrawable(new BitmapDrawable(imagePic
					.getResources(), CustomApplication.galleryload));

			config.setLoadFailedDrawable(new BitmapDrawable(imagePic
					.getResources(), CustomApplication.galleryload));

			// Caps the decoded bitmap at 480 by 300 pixels.
			config.setBitmapMaxSize(new BitmapSize(480, 300));

			bitmapUtils.display(imagePic,
					"http://www.newspaper.example/" + news.getPic(), config);
		} else {
			imagePic.setVisibility(View.GONE);
		}

		tvTitle.setText(news.getTitle());
		tvSummary.setText(news.getSummary());
		tvID.setText(news.getId());
		// The tag carries the whole entity, so the click listener can read it back without a
		// lookup.
		tvID.setTag(news);

		view.setOnClickListener(newsClickListener);
		layoutView.addView(view);
	}

	// 画图片新闻
	private void picColumnView(TopicEntity.TopicPicColumn column) {
		// Empty picture columns add nothing, not even a header, while columnView always adds its
		// header.
		if (column.getList().size() > 0) {
			View view = this.getLayoutInflater().inflate(
					R.layout.light_topic_column_layout, null);
			TextView tvTitle = (TextView) view
					.findViewById(R.id.topic_column_tv_title);
			tvTitle.setText(column.getTitle());
			tvTitle.setTag(column.getId());

			layoutView.addView(view);

			// Every item is drawn, because picture columns have no five-item limit and no "more"
			// link.
			for (Object object : column.getList())
				picNewsView((TopicEntity.TopicPicNews) object);
		}
	}

	// 画图片新闻
	private View.OnClickListener picnewsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView tvid = (TextView) v.findViewById(R.id.topic_listitem_tv_id);
			// Reads back the TopicPicNews tagged in picNewsView; its news id is sent under both
			// news_id and news_ids.
			TopicEntity.TopicPicNews news = (TopicEntity.TopicPicNews) tvid.getTag();
			Intent intent = new Intent(TopicActivity.this,
					ShowPicActivity.class);
			intent.putExtra("news_id", news.getNewsid());
			intent.putExtra("news_ids", news.getNewsid());// 新闻ID
			
			intent.putExtra("news_Type", news.getNews_type());
			intent.putExtra("reply_count", news.getReplyNum());
			intent.putExtra("news_title", news.getTitle());
			
			if (SystemConfig.checkNet(TopicActivity.this,TopicActivity.this)) {
				startActivity(intent);
			}
		}
	};

	private void picNewsView(TopicEntity.TopicPicNews news) {
		// Unlike newsView, this always requests the picture and never checks for an empty path.
		View view = this.getLayoutInflater().inflate(
				R.layout.light_topic_picarray_layout, null);

		ImageView imagePic = (ImageView) view
				.findViewById(R.id.topic_listitem_img_pic);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.topic_listitem_tv_title);
		TextView tvID = (TextView) view.findViewById(R.id.topic_listitem_tv_id);
		TextView tvReply = (TextView) view
				.findViewById(R.id.topic_listitem_tv_reply);

		BitmapDisplayConfig config = new BitmapDisplayConfig();

		config.setLoadingDrawable(new BitmapDrawable(imagePic.getResources(),
				CustomApplication.galleryload));

		config.setLoadFailedDrawable(new BitmapDrawable(imagePic
				.getResources(), CustomApplication.galleryload));

		config.setBitmapMaxSize(new BitmapSize(480, 300));

		bitmapUtils.display(imagePic,
				"http://www.newspaper.example/" + news.getPic(), config);

		tvTitle.setText(news.getTitle());
		tvID.setText(news.getId());
		tvReply.setText(news.getReplyNum());
		tvID.setTag(news);

		view.setOnClickListener(picnewsClickListener);
		layoutView.addView(view);
	}

	/**
	 * 更新新闻列表
	 * */
	private void updateListData() {
		// Runs once per activity; pull refresh is disabled, so the screen makes no second request
		// after a failure.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("newsid", NID);
		params.addBodyParameter("newstype", NTYPE);

		String url = String.format("http://news.newspaper.example/ios/news2_0/getSpecialContent.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the page shows an empty scroll view and sharing stays
						// disabled.
						Toast.makeText(TopicActivity.this, "网络不给力啊",
								Toast.LENGTH_SHORT).show();
						layoutLoad.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> arg0) {
						try {
							Log.e("专题列表", arg0.result.toString());
							// getEntity returns the parsed entity, which replaces the empty
							// instance.
							topic = new TopicEntity();
							topic = topic.getEntity(arg0.result.toString());
							// 绘制界面
							headImgView(topic);
							// The loader is swapped out only after drawing, so it stays up while
							// the views are built.
							layoutLoad.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);

							// 为分享按钮添加点击事件
							btnSharp.setOnClickListener(onClickListener);
						} catch (Exception e) {
							// If parsing or drawing throws, the failure message is shown, the loader
							// is removed and sharing is never enabled. Views added before the
							// exception remain in layoutView.
							Log.e("HTTPERROR", e.toString());
							Toast.makeText(TopicActivity.this, "网络不给力啊",
									Toast.LENGTH_SHORT).show();
							layoutLoad.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
						}
					}
				});
	}
}
