/*
 * Shows a swipeable gallery of web pictures whose list is parsed from the JSON string in the
 * "imgpath" intent extra, with a dot indicator bound to the pager, and lets the user save the
 * picture on screen. initView builds the list, adapter, pager and indicator in that order. The
 * page-change listener keeps index in step with the visible page, and downLoad reads index to pick
 * which picture URL to fetch. Tapping the pager closes the screen. The download button starts an
 * HTTP download whose start, success and failure callbacks create, show and cancel a shared
 * progress dialog.
 */
package cn.torvenia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.torvenia.app.common.entity.WebPicArrayEntity;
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

public class ImageShowActivity extends CustomActivity {

	private HackyViewPager pager; // 滑动ViewPager
	private PageIndicator mIndicator; // 小圆点
	private ProgressDialog progressDialog = null;

	private Intent i;
	private Button btnDownload; // 下载按钮

	private List<WebPicArrayEntity> list; // 图片列表

	private WebImagePagerAdapter adapter;

	/**
	 * Raw JSON text from the intent; WebPicArrayEntity.getEntity turns it into list.
	 */
	private String path = ""; // Json

	/**
	 * Parsed from the picture count string of the first entity only; it stays 0 when the list is
	 * empty.
	 */
	private int pagerPosition = 0; // 图片数量

	/**
	 * Zero-based position of the visible page, written by onPageSelected and read by downLoad; it
	 * starts at 0 because the pager opens on its first item.
	 */
	private int index = 0; // 当前浏览的图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_center_gallery);
		initView();
	}

	private void initView() {
		i = getIntent();
		path = i.getStringExtra("imgpath");
		// Starts as an empty list so that, if getEntity throws, list is still non-null and
		// downLoad's bounds check returns early.
		list = new ArrayList<WebPicArrayEntity>();
		btnDownload = (Button) findViewById(R.id.user_detail_tv_nickname);
		WebPicArrayEntity entity = new WebPicArrayEntity();
		// Any exception from parsing or view setup lands in the catch, which disables the download
		// button; the click listener is attached afterwards either way.
		try {
			list = entity.getEntity(path);
			adapter = new WebImagePagerAdapter(list, this, this);
			if (list.size() != 0) {
				// Integer.parseInt throws NumberFormatException on a non-numeric count, which also
				// sends control to the catch before the pager is set up.
				pagerPosition = Integer.parseInt(list.get(0).getPicCount());
			}
			pager = (HackyViewPager) findViewById(R.id.user_detail_reply_layout);
			pager.setAdapter(adapter);
			pager.setCurrentItem(0);
			pager.setOnClickListener(imgClickListener);
			pager.setOnPageChangeListener(changeListener);
			mIndicator = (CirclePageIndicator) findViewById(R.id.user_detail_reply_head);
			// Binds the dot indicator to the pager so its dots follow page changes.
			mIndicator.setViewPager(pager);
		} catch (Exception e) {
			e.printStackTrace();
			btnDownload.setEnabled(false);
		}
		btnDownload.setOnClickListener(downClickListener);
	}

	/**
	 * 下载按钮监听
	 */
	private View.OnClickListener downClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			downLoad();
		}
	};

	/**
	 * 退出本页面监听
	 */
	private View.OnClickListener imgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void downLoad() {
		// Fixed target directory on external storage; the success toast repeats the same path, so
		// both must change together.
		String strImgPath = "/mnt/sdcard/示例新闻/图片下载/";
		// Names the file from the current time as year, month, day, hour, minute and second
		// digits; for example, a download at 9:05:07 in the morning gives a name ending in
		// 090507.jpg.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".jpg";// 以当前时间命名
		// Guards the list lookup: with an empty list, index 0 equals size 0, so nothing is
		// downloaded.
		if (index >= list.size()) {
			return;
		}
		HttpUtils fh = new HttpUtils();
		// The false argument turns off resuming a partial file, so each download starts from the
		// beginning.
		fh.download(list.get(index).getPicpath(), strImgPath + fileName, false,
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onStart() {
						// A new dialog is built for each download and stored in the field that
						// onSuccess and onFailure later cancel.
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

	/**
	 * 图片切换监听
	 */
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			index = arg0;
		}

	};

	/**
	 * 自定义ProgressDialog
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 默认设置为圆形
		progressDialog.setMessage("正在下载图片，请稍候");
		// Not cancelable, so the back key cannot dismiss it while the download runs; only the
		// success or failure callback removes it.
		progressDialog.setCancelable(false);
	}

}
