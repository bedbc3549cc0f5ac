/*
 * Draws a light grey ring with a red arc that starts at the top and runs clockwise, its sweep
 * being progress out of 60. setProgressNotInUiThread clamps the value to 0..60 and calls
 * postInvalidate, so it can be called from a background thread.
 */
package cn.torvenia.app.ui.custom.roundpb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度(录音秒数, 满60秒一圈)
 */
public class CircleProgressBar extends View {

	private static final int MAX = 60;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * volatile so that onDraw on the UI thread sees a value written from another thread.
	 */
	private volatile int progress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	/** 可在非UI线程调用 */
	public void setProgressNotInUiThread(int progress) {
		// Example: 75 is stored as 60 and draws a full ring, while -3 is stored as 0.
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = paint.getStrokeWidth();
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.RED);
		// Example: progress 15 gives a 90-degree sweep, a quarter of the ring.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
