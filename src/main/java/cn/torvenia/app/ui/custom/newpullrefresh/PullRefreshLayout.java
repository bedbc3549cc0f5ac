/*
 * Turns a downward drag into a refresh request when the content child is scrolled to its top, and
 * shows a spinner while refreshing. onInterceptTouchEvent and onTouchEvent both run detect. detect
 * records the ACTION_DOWN position and sets pulling once the finger has moved down past the touch
 * slop while the content cannot scroll up; from then on the gesture is taken from the content. On
 * ACTION_UP a drag of at least the threshold calls setRefreshing(true) and then the listener. The
 * caller ends the refresh with setRefreshing(false), and no new pull can start until it does.
 */
package cn.torvenia.app.ui.custom.newpullrefresh;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新容器: 内容在顶部时下拉超过一段距离松开即刷新, 刷新中顶部显示转圈
 */
public class PullRefreshLayout extends FrameLayout {

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ProgressBar progress;
	private final int touchSlop, threshold;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;
	private boolean pulling;

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold is 70 dp in pixels, for example 175 px at density 2.5.
		threshold = (int) (70 * context.getResources().getDisplayMetrics().density);
		progress = new ProgressBar(context);
		progress.setVisibility(GONE);
		// The spinner is added here, before any children declared in the layout, so content() has
		// to skip it rather than take child 0.
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	/** 加载动画样式: 只有一种转圈, 不用记下 */
	public void setRefreshStyle(int type) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 显示或收起刷新中的转圈(可在非UI线程调用) */
	public void setRefreshing(final boolean refreshing) {
		this.refreshing = refreshing;
		Runnable show = new Runnable() {
			@Override
			public void run() {
				// Reads the field when the runnable runs, so a posted runnable shows the latest
				// value if several setRefreshing calls overlap.
				progress.setVisibility(PullRefreshLayout.this.refreshing ? VISIBLE : GONE);
				progress.bringToFront();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			post(show);
		}
	}

	/** 内容视图(布局中写在本控件里的第一个视图) */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != progress) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return detect(ev);
	}

	/** 按下时记下位置; 内容在顶部且向下移动超过一点时开始下拉 */
	private boolean detect(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !pulling) {
			View content = content();
			// With no content child the pull is allowed. canScrollVertically(-1) being false means
			// the content is at its top.
			pulling = ev.getY() - downY > touchSlop && (content == null || !content.canScrollVertically(-1));
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling && !detect(ev)) {
			// Claiming ACTION_DOWN while not refreshing keeps the rest of the gesture coming here
			// when no child consumed the down.
			return ev.getAction() == MotionEvent.ACTION_DOWN && !refreshing;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			pulling = false;
			// Example: a drag of 150 px against a threshold of 175 px only ends the pull, with no
			// refresh and no listener call.
			if (ev.getY() - downY >= threshold) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			pulling = false;
		}
		return true;
	}
}
