/*
 * Gesture listener bound to one ImageView. The view forwards touches to onTouchEvent, the
 * GestureDetector reports confirmed single taps, and each tap is tested against the rectangle
 * where the drawable appears. A tap inside is reported to the listener as fractions of the
 * picture's width and height. A tap outside, or any tap when there is no listener or no sized
 * drawable, runs the view's performClick.
 */
package cn.torvenia.app.ui.custom.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 图片视图的点击处理: 点在图片上通知OnPhotoTapListener(相对图片的位置0..1), 点在图片外当作普通点击
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener {

	/** 点在图片上 */
	public interface OnPhotoTapListener {
		void onPhotoTap(android.view.View view, float x, float y);
	}

	private final ImageView imageView;
	private final GestureDetector detector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		detector = new GestureDetector(imageView.getContext(), this);
	}

	void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down keeps the detector receiving the gesture, so it can later confirm
		// the single tap.
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		RectF rect = getDisplayRect();
		if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
			// Example: with a rectangle at left 0, top 100, width 1080 and height 720, a tap at
			// (540, 460) is reported as (0.5, 0.5).
			photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
					(e.getY() - rect.top) / rect.height());
		} else {
			imageView.performClick();
		}
		return true;
	}

	/** 图片在视图中显示的区域 */
	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		// A missing drawable, or one without an intrinsic size (such as a plain colour drawable),
		// gives null, and the tap is then treated as outside the picture.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		Matrix matrix = imageView.getImageMatrix();
		matrix.mapRect(rect);
		// The image matrix maps into the content area, so the padding offset converts the
		// rectangle to view coordinates, where the touch points are.
		rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
		return rect;
	}
}
