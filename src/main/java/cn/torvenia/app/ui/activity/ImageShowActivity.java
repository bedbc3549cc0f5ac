/*
 * Shows a swipeable set of web images and downloads the one on screen. WebPicArrayEntity parses
 * the "imgpath" extra into a list that feeds the pager adapter and the circle indicator. The page
 * listener keeps index in step with the visible page, and the download button reads that index to
 * choose the URL. If parsing or pager setup throws, the download button is disabled.
 */
package cn.torvenia.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import cn.torvenia.app.common.entity.WebPicArrayEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.WebImagePagerAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.viewpager.CirclePageIndicator;
import cn.torvenia.app.ui.custom.viewpager.HackyViewPager;
import cn.torvenia.app.ui.custom.viewpager.PageIndicator;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 进入图片详情页面
 * 
 */
public class ImageShowActivity extends CustomActivity {
	/**
	 * Holds the raw extra string that getEntity parses, not a file path.
	 */
	private String path = "";
	private Intent intent;
	private HackyViewPager pager;
	private PageIndicator mIndicator;
	private WebImagePagerAdapter adapter;
	/**
	 * pagerPosition takes the first entry's picCount; index is the visible page, starting at 0 to
	 * match setCurrentItem(0).
	 */
	private int pagerPosition = 0, index = 0;
	private ProgressDialog progressDialog;
	private List<WebPicArrayEntity> list;
	private Button btnDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshow_layout);
		initView();
	}

	private void initView() {
		intent = getIntent();
		path = intent.getStringExtra("imgpath");
		list = new ArrayList<WebPicArrayEntity>();
		btnDownload = (Button) findViewById(R.id.user_detail_btn_download);
		WebPicArrayEntity entity = new WebPicArrayEntity();
		try {
			// The whole setup sits in the try, so a parse failure leaves the pager without an
			// adapter and disables downloading.
			list = entity.getEntity(path);
			adapter = new WebImagePagerAdapter(list, this, this);
			if (list.size() != 0)
				pagerPosition = Integer.parseInt(list.get(0).getPicCount());
			pager = (HackyViewPager) findViewById(R.id.showpic_pager);
			pager.setAdapter(adapter);
			pager.setCurrentItem(0);
			// A tap on the pager closes the screen.
			pager.setOnClickListener(imgClickListener);
			pager.setOnPageChangeListener(changeListener);
			mIndicator = (CirclePageIndicator) findViewById(R.id.showpic_indicator);
			mIndicator.setViewPager(pager);
		} catch (Exception e) {
			e.printStackTrace();
			btnDownload.setEnabled(false);
		}
		// Set outside the try, so the listener is attached even when the button was disabled.
		btnDownload.setOnClickListener(downClickListener);
	}

	private OnClickListener downClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			downLoad();
		}
	};

	private void downLoad() {
		String strImgPath = "/mnt/sdcard/示例新闻/图片下载/";
		// Named to the second, so two downloads started in the same second target the same file.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		// Returns without a request when getEntity gave null or the current index lies past the
		// list end.
		if (list == null || index >= list.size())
			return;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(list.get(index).getPicpath(), strImgPath
				+ fileName, false, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onStart() {
				// A new dialog is built when each download starts, so the success and failure
				// callbacks always cancel the dialog for that download.
				setProgressDialog();
				progressDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Toast.makeText(getApplicationContext(), "下载成功,图片已保存到\n/mnt/sdcard/示例新闻/图片下载/",
						Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.cancel();
				Toast.makeText(ImageShowActivity.this, "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private OnClickListener imgClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private OnPageChangeListener changeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Only page selection matters; the other two callbacks are left empty.
			index = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在下载图片，请稍候");
		// Not cancelable, so it stays up until a download callback cancels it.
		progressDialog.setCancelable(false);
	}
}
