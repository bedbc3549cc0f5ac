/*
 * A vertical LinearLayout holding a hidden header tip, a scrolling view created by the subclass,
 * and a hidden footer tip. Touches pass through detect. Past the slop, a downward move with the
 * content at its top sets pulling to 1, and an upward move with the content at its bottom sets -1,
 * each only if the mode allows it. The gesture is then taken from the content. Moves update the
 * tip text. Releasing at least the threshold away calls the matching listener method and sets
 * refreshing, which blocks new pulls until onRefreshComplete hides both tips.
 */
package cn.torvenia.app.ui.custom.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器: 内部视图滚到顶部时下拉, 滚到底部时上拉, 拉过一段距离松开即通知监听器,
 * 刷新中显示提示, 直到调用onRefreshComplete()
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 允许的拉动方向 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean start() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean end() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 下拉与上拉分别回调 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView header, footer;
	private final int touchSlop, threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	/** 1下拉 -1上拉 0未拉动 */
	private int pulling;
	/** 构造完成后, 布局中写在本控件里的子视图放进内部视图 */
	private boolean built;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold is 60 dp in pixels, for example 150 px at density 2.5.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = createTip(context);
		footer = createTip(context);
		// createRefreshableView runs inside this constructor, before any subclass fields are
		// initialised, so it may use only its arguments, as the subclasses here do.
		refreshableView = createRefreshableView(context, attrs);
		// The wrapped view takes the same attrs, including any android:id, so its id is cleared
		// and only the container keeps the layout's id.
		refreshableView.setId(View.NO_ID);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// built is set only after the three addView calls above, so those three reach the
		// LinearLayout itself.
		built = true;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// After construction, children declared in the layout go into the wrapped view when it is
		// a ViewGroup but not an AdapterView, since AdapterView rejects addView. Example: a
		// ScrollView receives them, while for a list they land in this layout after the footer.
		// The index is not passed on.
		if (built && refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
			((ViewGroup) refreshableView).addView(child, params);
		} else {
			super.addView(child, index, params);
		}
	}

	private TextView createTip(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int p = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(p, p, p, p);
		tv.setVisibility(GONE);
		return tv;
	}

	/** 被包装的列表/网格/滚动视图(用布局中的属性创建) */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶部 */
	protected boolean isReadyForPullStart() {
		return !refreshableView.canScrollVertically(-1);
	}

	/** 内容已在底部 */
	protected boolean isReadyForPullEnd() {
		return !refreshableView.canScrollVertically(1);
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** 显示刷新中的提示(不通知监听器) */
	public void setRefreshing(boolean doScroll) {
		// Blocks new pulls through detect and shows the header without telling the listener; only
		// onRefreshComplete undoes this.
		refreshing = true;
		header.setText("正在刷新...");
		header.setVisibility(VISIBLE);
	}

	/** 刷新或加载结束, 收起提示 */
	public void onRefreshComplete() {
		refreshing = false;
		// Clearing pulling makes the next gesture start detection from scratch.
		pulling = 0;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return detect(ev);
	}

	/** 按下时记下位置; 移动超过一点且内容已到顶(底)时开始下拉(上拉) */
	private boolean detect(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pulling == 0) {
			float dy = ev.getY() - downY;
			// Example: with a slop of 24 px, a move of 30 px down with the content at its top and
			// mode PULL_FROM_START sets 1. With BOTH, the downward case is checked first.
			if (dy > touchSlop && mode.start() && isReadyForPullStart()) {
				pulling = 1;
			} else if (dy < -touchSlop && mode.end() && isReadyForPullEnd()) {
				pulling = -1;
			}
		}
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling == 0) {
			detect(ev);
			if (pulling == 0) {
				// Claiming the down event while pulls are possible keeps later moves coming here
				// when no child consumed the down.
				return ev.getAction() == MotionEvent.ACTION_DOWN && mode != Mode.DISABLED && !refreshing;
			}
		}
		float dy = ev.getY() - downY;
		// Multiplying by the direction makes a move in the pull's direction positive. Example: an
		// upward pull with dy -200 gives 200, which meets a threshold of 150.
		boolean far = pulling * dy >= threshold;
		TextView tip = pulling > 0 ? header : footer;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			tip.setText(far ? "松开刷新" : pulling > 0 ? "下拉刷新" : "上拉加载更多");
			tip.setVisibility(VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			// With no listener, even a far release behaves like a short one and just hides the
			// tips.
			if (far && listener != null) {
				refreshing = true;
				tip.setText(pulling > 0 ? "正在刷新..." : "正在加载...");
				if (pulling > 0) {
					listener.onPullDownToRefresh(this);
				} else {
					listener.onPullUpToRefresh(this);
				}
				// pulling is cleared but refreshing stays true, so the tip text stays visible
				// until onRefreshComplete.
				pulling = 0;
			} else {
				onRefreshComplete();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			break;
		}
		return true;
	}
}
