/*
 * Shows a news item's pictures in a swipeable pager, with favourite, reply, share and download
 * actions for them. On creation it reads the news ids, type, title and reply count from the
 * launching intent, wires the buttons, then POSTs for the picture list. The pager and indicator
 * are attached only when that response arrives. The page listener keeps index on the visible
 * picture, and download and share read the list entry at that index, so neither does anything
 * until the list has loaded. Favourite and reply check the stored user id on each click and open
 * login when it is empty.
 */
package cn.torvenia.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.PicArrayEntity;
import cn.torvenia.app.common.util.UmShareTools;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.adapter.ImagePagerAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.viewpager.CirclePageIndicator;
import cn.torvenia.app.ui.custom.viewpager.HackyViewPager;
import cn.torvenia.app.ui.custom.viewpager.PageIndicator;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ShowPicActivity extends CustomActivity {
	private ImagePagerAdapter adapter;
	/**
	 * Filled only by the picture-list response and null until then, which the download guard and
	 * the catch in sharkNews both rely on.
	 */
	private List<PicArrayEntity> list;
	private Intent i;
	/**
	 * Read from shared preferences at creation and again on every click, so a login finished on
	 * another screen counts without recreating this one.
	 */
	private String UID = "";
	private String NID = "";
	/**
	 * From the news_ids extra; unlike NID, it is used for the picture-list request and the share
	 * link.
	 */
	private String NEWSID = "";
	private String RCOUNT = "";
	private String TITLE = "";
	int pagerPosition = 0;
	/**
	 * Position of the page on screen, kept by changeListener; it starts at 0 to match
	 * setCurrentItem(0).
	 */
	int index = 0;
	// 定义ViewPager对象
	private HackyViewPager pager;
	private Button btnSharp, btnReply, btnFav;
	private Button btnDownload;
	private PageIndicator mIndicator;
	private ProgressDialog progressDialog;
	private TextView tvReply;
	TextView tvInfo;
	private String NTYPE = "";

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Re-read on each click rather than taken from initView, so the check sees a user who
			// signed in after this screen opened.
			UID = SystemConfig.getSharedPreferences(ShowPicActivity.this, "user_id");
			// Favourite, reply and the reply badge need a non-empty user id, while share and
			// download run for anyone.
			switch (v.getId()) {
			case R.id.user_detail_btn_fav:
				// 收藏
				if (UID == null || UID.equals("")) {
					login();
				} else {
					addFav();
				}
				break;
			case R.id.user_detail_btn_reply:
				// 评论
				if (UID == null || UID.equals("")) {
					login();
				} else {
					writeReply();
				}
				break;
			case R.id.user_detail_btn_sharp:
				// 分享
				sharkNews();
				break;
			case R.id.user_detail_btn_download:
				// 下载图片
				downLoad();
				break;
			case R.id.user_detail_tv_reply:
				// 查看评论
				if (UID == null || UID.equals("")) {
					login();
				} else {
					writeReply();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpic_layout);
		initView();
	}

	private void initView() {
		i = getIntent();
		NID = i.getStringExtra("news_id");
		NEWSID = i.getStringExtra("news_ids");
		NTYPE = i.getStringExtra("news_Type");
		RCOUNT = i.getStringExtra("reply_count");
		TITLE = i.getStringExtra("news_title");
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		btnFav = (Button) findViewById(R.id.user_detail_btn_fav);
		btnReply = (Button) findViewById(R.id.user_detail_btn_reply);
		btnSharp = (Button) findViewById(R.id.user_detail_btn_sharp);
		btnDownload = (Button) findViewById(R.id.user_detail_btn_download);
		tvReply = (TextView) findViewById(R.id.user_detail_tv_reply);
		btnFav.setOnClickListener(onClickListener);
		btnReply.setOnClickListener(onClickListener);
		btnSharp.setOnClickListener(onClickListener);
		btnDownload.setOnClickListener(onClickListener);
		tvReply.setOnClickListener(onClickListener);
		try {
			// Badge rules: null leaves the badge as laid out, over 99 shows "99+" (150 gives
			// "99+"), exactly "0" hides it, and anything else is shown as is (7 gives "7").
			if (RCOUNT != null) {
				if (Integer.parseInt(RCOUNT) > 99) {
					tvReply.setText("99+");
				} else {
					if (RCOUNT.equals("0")) {
						tvReply.setVisibility(View.GONE);
					} else {
						tvReply.setVisibility(View.VISIBLE);
						tvReply.setText(RCOUNT);
					}
				}
			}
		} catch (NumberFormatException e) {
			RCOUNT = "0";
		}
		// Runs last, after the buttons are wired; its callback builds the pager.
		getListData();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 初始化数据
	 */
	private void getListData() {
		HttpUtils fh = new HttpUtils();
		RequestParams ap = new RequestParams();
		// Concatenating with "" turns a missing extra into the text "null" rather than a null
		// parameter.
		ap.addBodyParameter("newsid", "" + NEWSID);
		ap.addBodyParameter("newstype", "" + NTYPE);
		String url = String.format("http://news.paper.example/ios/news2_0/getNewsPicInfo.wb");
		Log.e("URL", url);
		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ShowPicActivity.this, "网络不给力啊", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					PicArrayEntity entity = new PicArrayEntity();
					Log.e("新闻列表", responseInfo.result.toString());
					// The entity parses the raw response into the list; if parsing yields null,
					// the size check below throws into the catch.
					list = entity.getEntity(responseInfo.result.toString());
					adapter = new ImagePagerAdapter(list, ShowPicActivity.this,
							ShowPicActivity.this, TITLE);
					// Read only when the list has an entry; a non-numeric count throws here, after
					// the adapter exists but before the pager is attached.
					if (list.size() != 0) {
						pagerPosition = Integer.parseInt(list.get(0)
								.getPicCount());
					}
					// The views are looked up here rather than in initView, so pager and
					// mIndicator stay null until a response parses.
					pager = (HackyViewPager) findViewById(R.id.showpic_pager);
					pager.setAdapter(adapter);
					pager.setCurrentItem(0);
					pager.setOnClickListener(imgClickListener);
					pager.setOnPageChangeListener(changeListener);
					mIndicator = (CirclePageIndicator) findViewById(R.id.showpic_indicator);
					mIndicator.setViewPager(pager);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	/**
	 * 登陆
	 */
	private void login() {
		Toast.makeText(this, "请登陆.", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(this, LoginActivity.class);
		// Request code 3; the next click re-reads the user id from preferences anyway.
		startActivityForResult(i, 3);
	}

	/**
	 * 写评论
	 */
	private void writeReply() {
		Intent i = new Intent(this, NewsReplyListActivity.class);
		i.putExtra("news_id", NID);
		startActivityForResult(i, 100);
	}

	private void downLoad() {
		// Guards against a click before the list arrives, or after it came back empty.
		if (list == null || list.isEmpty()) {
			return;
		}
		String strImgPath = "/mnt/sdcard/示例新闻/图片下载/";
		// Names the file by the time to the second, so two downloads in the same second share one
		// name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = formatter.format(new Date()) + ".jpg";
		HttpUtils fh = new HttpUtils();
		// The image URL is the site root plus the relative path of the picture now shown.
		fh.download("http://www.paper.example/" + list.get(index).getPicpath(),
				strImgPath + fileName, false, new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onStart() {
						// A fresh dialog is built for each download and stored in the field that
						// the success and failure callbacks cancel.
						setProgressDialog();
						progressDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Toast.makeText(getApplicationContext(),
								"下载成功,图片已保存到\n/mnt/sdcard/示例新闻/图片下载/",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.cancel();
						Toast.makeText(ShowPicActivity.this, "网络不给力啊",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 设置下载窗口
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		// 0 is the spinner style, and setCancelable(false) keeps the dialog up until a download
		// callback cancels it.
		progressDialog.setProgressStyle(0);
		progressDialog.setMessage("正在下载图片，请稍候");
		progressDialog.setCancelable(false);//不可取消
	}

	/**
	 * ViewPager滑动事件
	 */
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The only place index is written; download and share read it.
			index = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	/**
	 * 图片点击完成事件
	 */
	private View.OnClickListener imgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void addFav() {
		HttpUtils fh = new HttpUtils();
		RequestParams ap = new RequestParams();
		// The favourite is keyed by NID and the member id that the click handler has just checked.
		ap.addBodyParameter("news_id", NID);
		ap.addBodyParameter("memberid", UID);
		String url = String.format("http://news.paper.example/ios/news2_0/addNewsFav.wb");
		Log.e("URL", url);
		fh.send(HttpRequest.HttpMethod.POST, url, ap, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ShowPicActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					JSONObject obj;
					obj = new JSONObject(responseInfo.result.toString());
					// optString gives "" for a missing key, so a reply without success takes the
					// second branch; both branches show the server's msg.
					if (obj.optString("success").equals("true")) {
						Toast.makeText(getApplicationContext(),
								obj.optString("msg"), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getApplicationContext(),
								obj.optString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	/**
	 * 分享
	 */
	private void sharkNews() {
		String content;
		try {
			// Throws while the list is still null or if a null title reaches toString below; the
			// catch swallows it and nothing is shared.
			content = list.get(index).getPictitle();
			String url = SystemConfig.ShareConfig.getShareUrl(NTYPE, NEWSID);
			// Wraps the picture title in corner brackets, so "Harbour" becomes "「Harbour」".
			content = "「" + content + "」";
			UmShareTools ust = new UmShareTools(this);
			ust.configPlatforms(list.get(index).getOtherTitle().toString(),
					content, url, list.get(index).getPicpath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
