/*
 * An ImageView, scaled to fit and centred, that sends every touch event to a PhotoViewAttacher,
 * which tells a tap on the picture from a tap beside it.
 */
package cn.torvenia.app.ui.custom.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 全屏看图的ImageView, 点击交给PhotoViewAttacher区分点在图片上还是图片外
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attacher locates taps through the image matrix, which this scale type fills in when
		// the view is laid out.
		setScaleType(ScaleType.FIT_CENTER);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The attacher's detector claims ACTION_DOWN, so this view receives the whole gesture.
		return attacher.onTouchEvent(event);
	}
}
