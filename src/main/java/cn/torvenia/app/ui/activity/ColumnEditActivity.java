/*
 * Lets the user move columns between their own grid and a grid of other columns, loading both
 * lists from the database ordered by title_index. A tap snapshots the tapped cell as a bitmap,
 * adds the item to the other grid's adapter while that adapter is told setVisible(false), and
 * after 50 ms marks the item for removal in the source adapter. The snapshot is then animated from
 * the tapped cell to the last visible cell of the target grid. When the animation ends, the target
 * adapter is made visible again and the source adapter removes the marked item. The isMove flag
 * blocks taps from the first tap until that point. On the back button or the back key, both tables
 * are replaced with the adapters' current lists.
 */
package cn.torvenia.app.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.dao.ColumnCustomDao;
import cn.torvenia.app.common.dao.ColumnLocServicesDao;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.custom.pdgrid.DragAdapter;
import cn.torvenia.app.ui.custom.pdgrid.DragGrid;
import cn.torvenia.app.ui.custom.pdgrid.OtherAdapter;
import cn.torvenia.app.ui.custom.pdgrid.OtherGridView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class ColumnEditActivity extends CustomActivity {

	private DragGrid userGridView;
	private OtherGridView otherGridView;
	private List<ColumnCustomDao> listEntity1;
	private List<ColumnLocServicesDao> listEntity2;
	private ImageView btnBack;
	/** 是否在移动 */
	private boolean isMove = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_column_edit_items);
		initView();
	};

	public void initView() {
		listEntity1 = new ArrayList<ColumnCustomDao>();
		listEntity2 = new ArrayList<ColumnLocServicesDao>();
		userGridView = (DragGrid) findViewById(R.id.zxing_btn_ok);
		otherGridView = (OtherGridView) findViewById(R.id.ccwb_home_list_loadmore_pb);
		btnBack = (ImageView) findViewById(R.id.automatic);

		initCustomColumn();
		initServiceColumn();
		initColumn();
		btnBack.setOnClickListener(onClickListener);
	};

	/**
	 * 初始化本地栏目
	 */
	private void initCustomColumn() {
		try {
			listEntity1 = CustomApplication.db.findAll(Selector.from(ColumnCustomDao.class).orderBy("title_index"));
			listEntity2 = CustomApplication.db.findAll(Selector.from(ColumnLocServicesDao.class).orderBy("title_index"));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backs the user grid. It receives listEntity1, and getChannnelLst returns the list that is
	 * saved.
	 */
	private DragAdapter adapter1;

	private void initColumn() {
		adapter1 = new DragAdapter(this, listEntity1);
		userGridView.setAdapter(adapter1);
		userGridView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Backs the other grid. It receives listEntity2, and getChannnelLst returns the list that is
	 * saved.
	 */
	private OtherAdapter adapter2;

	private void initServiceColumn() {
		adapter2 = new OtherAdapter(this, listEntity2);
		otherGridView.setAdapter(adapter2);
		otherGridView.setOnItemClickListener(onItemClickListener);
	}

	/** GridView 的onItemClick监听器 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
			// Taps are ignored while a move is pending or its animation is running. Otherwise a
			// second tap could change the lists before the pending setRemove/remove pair has
			// finished.
			if (isMove) {
				return;
			}
			switch (parent.getId()) {
				case R.id.zxing_btn_ok :
					// Taps at positions 0 and 1 of the user grid do nothing, so the first two
					// columns cannot leave that grid.
					if (position != 0 && position != 1) {
						final ImageView moveImageView = getView(view);
						if (moveImageView != null) {
							TextView newTextView = (TextView) view.findViewById(R.id.brokenews_tv_id);
							final int[] startLocation = new int[2];
							newTextView.getLocationInWindow(startLocation);
							final ColumnCustomDao channel = ((DragAdapter) parent.getAdapter()).getItem(position);// 获取点击的频道内容
							adapter2.setVisible(false);
							// 添加到最后一个
							adapter2.addItem(channel);
							isMove = true;
							// The delay lets the target grid take the added item before its last
							// visible child is used as the end point.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									try {
										int[] endLocation = new int[2];
										// 获取终点的坐标
										otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
										moveAnim(moveImageView, startLocation, endLocation, userGridView);
										// Only marks the position. The item leaves adapter1 in
										// onAnimationEnd through adapter1.remove().
										adapter1.setRemove(position);
									} catch (Exception localException) {
										// Clears isMove if the end point cannot be found, so later
										// taps are not blocked.
										isMove = false;
									}
								}
							}, 50L);
						}
					}
					break;
				case R.id.ccwb_home_list_loadmore_pb :
					final ImageView moveImageView = getView(view);
					if (moveImageView != null) {
						TextView newTextView = (TextView) view.findViewById(R.id.brokenews_tv_id);
						final int[] startLocation = new int[2];
						newTextView.getLocationInWindow(startLocation);
						final ColumnLocServicesDao channel = ((OtherAdapter) parent.getAdapter()).getItem(position);// 获取点击的频道内容
						adapter1.setVisible(false);
						// 添加到最后一个
						adapter1.addItem(channel);
						isMove = true;
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									int[] endLocation = new int[2];
									// 获取终点的坐标
									userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
									moveAnim(moveImageView, startLocation, endLocation, otherGridView);
									adapter2.setRemove(position);
								} catch (Exception localException) {
									isMove = false;
								}
							}
						}, 50L);
					}
					break;
			}
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				CustomApplication.db.deleteAll(ColumnCustomDao.class);
				CustomApplication.db.deleteAll(ColumnLocServicesDao.class);
				// The adapters hold the lists after moves, so the fields are reloaded from them
				// before saving.
				listEntity1 = adapter1.getChannnelLst();
				listEntity2 = adapter2.getChannnelLst();
				CustomApplication.db.saveAll(listEntity1);
				CustomApplication.db.saveAll(listEntity2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				try {
					CustomApplication.db.deleteAll(ColumnCustomDao.class);
					CustomApplication.db.deleteAll(ColumnLocServicesDao.class);
					// Same save as the back button: empty both tables, then save what the adapters
					// hold.
					listEntity1 = adapter1.getChannnelLst();
					listEntity2 = adapter2.getChannnelLst();
					CustomApplication.db.saveAll(listEntity1);
					CustomApplication.db.saveAll(listEntity2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
		}
		return false;
	}

	/**
	 * 点击移动动画效果处理
	 * 
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param clickGridView
	 */
	private void moveAnim(View moveView, int[] startLocation, int[] endLocation, final GridView clickGridView) {
		int[] initLocation = new int[2];
		moveView.getLocationInWindow(initLocation);
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// TranslateAnimation takes absolute deltas, so the window coordinates move the snapshot
		// from the tapped text to the last target cell over 300 ms.
		TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
		moveAnimation.setDuration(300L);// 动画时间
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// isMove is already set when the tap adds the item. It is set again here and
				// cleared in onAnimationEnd, so it covers the 50 ms delay and the whole flight.
				isMove = true;
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				// clickGridView is the source grid. For a tap in the DragGrid, adapter2 received
				// the item and adapter1 drops the position given to setRemove. For example, a tap
				// at position 3 ends with adapter1.remove() after setRemove(3).
				if (clickGridView instanceof DragGrid) {
					adapter2.setVisible(true);
					adapter2.notifyDataSetChanged();
					adapter1.remove();
				} else {
					adapter1.setVisible(true);
					adapter1.notifyDataSetChanged();
					adapter2.remove();
				}
				isMove = false;
			}
		});
	}

	/**
	 * 获取移动的VIEW，放入对应ViewGroup布局容器
	 * 
	 * @param viewGroup
	 * @param view
	 * @param initLocation
	 * @return
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		// The snapshot is placed in the full-window container, with initLocation as its left and
		// top margins.
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * 创建移动的ITEM对应的ViewGroup布局容器
	 */
	private ViewGroup getMoveViewGroup() {
		// A new full-window LinearLayout is added to the decor view on each call, so the flying
		// snapshot can be drawn above both grids.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * 获取点击的Item的对应View，
	 * 
	 * @param view
	 * @return
	 */
	private ImageView getView(View view) {
		// The old cache is destroyed and caching enabled so the capture reflects the cell as now
		// drawn. The bitmap is copied before caching is disabled, because disabling caching
		// destroys the cache.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	void saveChannel() {
	}
}
