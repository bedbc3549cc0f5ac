/*
 * Circular progress view that draws a full background ring, then an arc from the top sized by
 * progress over maxProgress. The setters only store the value and invalidate, so the change
 * appears on the next draw.
 */
package cn.torvenia.app.ui.custom.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: 灰色圆环上按 progress/maxProgress 画一段红色圆弧(从顶部顺时针)
 */
public class CcwbCircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int maxProgress = 100;
    private int progress = 0;

    public CcwbCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // Inset by the stroke width so the thick line is not cut off at the view's edges.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xFFDDDDDD);
        canvas.drawArc(bounds, 0, 360, false, paint);
        // A zero or negative maximum skips the arc and so never divides by zero. Progress above
        // the maximum is capped by Math.min. Example: progress 30 with maximum 120 sweeps 90
        // degrees.
        if (maxProgress > 0 && progress > 0) {
            paint.setColor(0xFFD03A2F);
            // Starting at -90 degrees puts the arc's start at the top, and it runs clockwise.
            canvas.drawArc(bounds, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, paint);
        }
    }
}
