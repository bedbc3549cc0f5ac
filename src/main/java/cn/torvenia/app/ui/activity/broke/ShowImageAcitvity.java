/*
 * Shows one image, named by the "img_path" intent extra, in a zoomable photo view. onCreate sets
 * the layout and calls initView, which injects the annotated views, builds center-cropped options
 * and hands the path to the xUtils image loader. The loader's callback puts either the loaded
 * drawable or a default image into the photo view, and hides the progress wheel in both cases;
 * cancellation and finish do nothing.
 */
package cn.torvenia.app.ui.activity.broke;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomFragmentActivity;
import cn.torvenia.app.ui.custom.progress.ProgressWheel;

import com.github.chrisbanes.photoview.PhotoView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * 图片预览
 */
public class ShowImageAcitvity extends CustomFragmentActivity {

	/** 图片 **/
	@ViewInject(R.id.ccwb_commond_image_preview_photo_photoview)
	private PhotoView ccwb_commond_image_preview_photo_photoview;
	@ViewInject(R.id.ccwb_commond_layout_loading_pb)
	private ProgressWheel ccwb_commond_layout_loading_pb;
	/** 图片基础 **/
	private ImageOptions imageOptions;

	String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccwb_common_image_preview_layout);
		initView();
	}

	private void initView() {
		// getStringExtra yields null when the extra is absent, so the empty default of path is
		// replaced either way.
		path = this.getIntent().getStringExtra("img_path");
		// Injection fills the @ViewInject fields; until it runs they are null, so it must come
		// before the bind call below touches the photo view and progress wheel.
		x.view().inject(this);
		imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).setIgnoreGif(false)
				.setSize(SystemUtils.dip2px(this, getWidth()), 0).build();
		x.image().bind(ccwb_commond_image_preview_photo_photoview, path, imageOptions, new Callback.CommonCallback<Drawable>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ccwb_commond_image_preview_photo_photoview.setImageResource(R.mipmap.ccwb_common_default_normal);
				ccwb_commond_layout_loading_pb.setVisibility(View.GONE);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(Drawable result) {
				ccwb_commond_image_preview_photo_photoview.setImageDrawable(result);
				ccwb_commond_layout_loading_pb.setVisibility(View.GONE);
			}

		});
	}
}
