/*
 * Builds the home screen's center panel: a strip of column title tabs above a ViewPager with one
 * list page per column, plus buttons that open the two sliding menus, the column editor and the
 * news report screen. initCenterView inflates the layout and initView wires the buttons.
 * initColumn then reads the saved columns in title_index order, and for each one createTitleView
 * adds a tab and, through addView, exactly one page, so tab i and page i always line up. Tapping a
 * tab and swiping to a page both go through setCheckView to highlight the tab at that index.
 * onActivityResult rebuilds tabs and pages after the column editor returns and rereads the user id
 * after login.
 */
package cn.torvenia.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.dao.ColumnCustomDao;
import cn.torvenia.app.common.entity.TitleEntity;
import cn.torvenia.app.ui.adapter.ViewPagerAdapter;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.custom.slidingmenu.SlidingMenu;
import cn.torvenia.app.ui.view.DeepListView;
import cn.torvenia.app.ui.view.DefaultListView;
import cn.torvenia.app.ui.view.LiveListView;
import cn.torvenia.app.ui.view.NewListView;
import cn.torvenia.app.ui.view.PicListView;
import cn.torvenia.app.ui.view.TopicListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class HomeCenter {

	int Tag = 0;
	private Context context;

	private Activity activity;

	private ViewGroup group;

	private ProgressDialog progressDialog;

	/**
	 * Pages in tab order, handed as they are to the ViewPagerAdapter in addTab.
	 */
	private List<View> views;
	/**
	 * Page controllers keyed by column id; a repeated id replaces the earlier map entry while
	 * views keeps both pages.
	 */
	private TreeMap<String, Object> mapEntity;
	private TreeMap<Integer, View> mapTitle;
	private List<ColumnCustomDao> list;

	private SlidingMenu slidingMenu;

	private FrameLayout flColumnView;
	private FrameLayout flCenterView;
	private RelativeLayout headView;
	private Button btnBroke;
	private Button btnColumn;
	private Button btnLeft, btnRight;
	private LinearLayout layoutTitle;
	private HorizontalScrollView hsvTitle;
	private ViewPagerAdapter adapter;
	private ViewPager viewPager;
	private int offset = 0;
	private int currIndex = 0;// 当前页卡编号

	/**
	 * Null or empty means no logged-in user; read from shared preferences at start and again after
	 * the login screen returns.
	 */
	public String UID = "";

	public HomeCenter(Activity activity, Context context, SlidingMenu slidingMenu) {
		this.activity = activity;
		this.context = context;
		this.slidingMenu = slidingMenu;
	}

	/**
	 * Must run before any other call, because it creates group, which initView searches for every
	 * widget; the returned group is the panel the host places on screen.
	 */
	public ViewGroup initCenterView() {
		UID = SystemConfig.getSharedPreferences(activity, "user_id");
		group = (ViewGroup) activity.getLayoutInflater().inflate(
				R.layout.light_forgetpwd_layout, null);
		initView();
		return group;
	}

	/**
	 * Also used to rebuild: fresh collections and removeAllViews clear the old tabs and pages
	 * before initColumn adds them again, so calling it twice does not duplicate tabs.
	 */
	private void initView() {
		views = new ArrayList<View>();
		mapEntity = new TreeMap<String, Object>();
		mapTitle = new TreeMap<Integer, View>();
		list = new ArrayList<ColumnCustomDao>();
		headView = (RelativeLayout) group.findViewById(R.id.center);
		flColumnView = (FrameLayout) group
				.findViewById(R.id.news_listitem_tv_content);
		flCenterView = (FrameLayout) group
				.findViewById(R.id.news_listitem_tv_reply);
		btnLeft = (Button) group.findViewById(R.id.news_listitem_tv_title);
		btnRight = (Button) group.findViewById(R.id.btn_back);
		btnBroke = (Button) group.findViewById(R.id.news_listitem_tv_id);
		btnColumn = (Button) group
				.findViewById(R.id.news_listitem_layout_reply);
		hsvTitle = (HorizontalScrollView) group
				.findViewById(R.id.news_listitem_layout_time);
		layoutTitle = (LinearLayout) group
				.findViewById(R.id.news_listitem_tv_time);
		viewPager = (ViewPager) group.findViewById(R.id.news_listitem_img_pic);
		layoutTitle.removeAllViews();
		btnBroke.setVisibility(View.GONE);
		btnLeft.setOnClickListener(leftOnClickListener);
		btnRight.setOnClickListener(rightonOnClickListener);
		btnBroke.setOnClickListener(brokeOnClickListener);
		btnColumn.setOnClickListener(columnOnClickListener);

		// A failure while loading columns is only printed, leaving whatever tabs and pages were
		// added before it.
		try {
			initColumn();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnClickListener brokeOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a user id the login screen opens with request code 203, whose result makes
			// onActivityResult reread the id; the report screen opens only once an id exists.
			if (UID == null || UID.equals("")) {
				Intent i = new Intent(activity, LoginActivity.class);
				activity.startActivityForResult(i, 203);
			} else {
				Intent i = new Intent(activity, BrokeNewsActivity.class);
				activity.startActivity(i);
			}

		}
	};

	private OnClickListener columnOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Request code 1 makes onActivityResult rebuild tabs and pages from the edited column
			// table.
			Intent i = new Intent(activity, ColumnEditActivity.class);
			activity.startActivityForResult(i, 1);
		}
	};

	private OnClickListener leftOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			slidingMenu.showMenu(true);
		}
	};
	private OnClickListener rightonOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			slidingMenu.showSecondaryMenu(true);
		}
	};

	private OnClickListener titleOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the tab position set in createTitleView; changing the page also fires
			// onPageSelected, which highlights again and scrolls the strip.
			int index = Integer.parseInt(v.getTag().toString());
			setCheckView(index);
			viewPager.setCurrentItem(index);
		}
	};

	/**
	 * Gives the tab whose tag equals tag the selected background and every other tab the slateblue
	 * one; a tag matching no tab leaves all tabs plain.
	 */
	private void setCheckView(int tag) {
		for (int i = 0; i < layoutTitle.getChildCount(); i++) {
			View v = layoutTitle.getChildAt(i);
			if (Integer.parseInt(v.getTag().toString()) == tag) {
				((TextView) v.findViewById(R.id.home_news_img_ad))
						.setBackgroundResource(R.drawable.right_comment);
			} else {
				((TextView) v.findViewById(R.id.home_news_img_ad))
						.setBackgroundResource(R.color.slateblue);
			}
		}

	}

	private void initColumn() {
		try {
			// On a database error list keeps the empty list made in initView, so no tabs or pages
			// are created.
			list = CustomApplication.db.findAll(Selector.from(ColumnCustomDao.class).orderBy("title_index"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < list.size(); i++) {
			ColumnCustomDao dao = list.get(i);
			// Only the first tab starts highlighted, matching addTab showing page 0.
			if (i == 0) {
				layoutTitle
						.addView(createTitleView(i, dao, R.drawable.right_comment));
			} else {
				layoutTitle
						.addView(createTitleView(i, dao, R.color.slateblue));
			}
		}
		// Runs after the loop so the adapter sees every page that addView appended.
		addTab();
	}
	
	/**
	 * Inflates one tab: the title text shows the column title and is tagged with the column id,
	 * and the second text view shows the id and is tagged with the type. The tab's own tag is its
	 * position, read back by the click listener and setCheckView. Weight 1 with 10dp side margins
	 * shares the strip width among tabs. Calling addView here keeps page order equal to tab order.
	 */
	private View createTitleView(int index, ColumnCustomDao entity,int bg) {
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(SystemConfig.dip2px(activity, 10), 0,
				SystemConfig.dip2px(activity, 10), 0);
		View v = null;
		if(SystemConfig.isNight){
			v = activity.getLayoutInflater().inflate(
					R.layout.light_home_right_layout, null);
		}else{
			v = activity.getLayoutInflater().inflate(
					R.layout.light_home_right_layout, null);
		}
		TextView tvTitle = (TextView) v.findViewById(R.id.home_news_img_ad);
		TextView tvType = (TextView) v.findViewById(R.id.home_news_img_close);
		tvType.setTag(entity.getType());
		tvType.setText(entity.getTitleID());
		tvTitle.setText(entity.getTitle());
		tvTitle.setTag(entity.getTitleID());
		tvTitle.setBackgroundResource(bg);
		v.setLayoutParams(lp);
		v.setTag(index);
		v.setOnClickListener(titleOnClickListener);
		addView(entity.getIndex(), entity.getTitleID(), entity.getType());
		return v;
	}

	/**
	 * Same tab construction as the overload above, reading title, id, type and index from a
	 * TitleEntity instead.
	 */
	private View createTitleView(int index, TitleEntity entity,int bg) {
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(SystemConfig.dip2px(activity, 10), 0,
				SystemConfig.dip2px(activity, 10), 0);
		View v = null;
		if(SystemConfig.isNight){
			v = activity.getLayoutInflater().inflate(
					R.layout.light_home_right_layout, null);
		}else{
			v = activity.getLayoutInflater().inflate(
					R.layout.light_home_right_layout, null);
		}
		TextView tvTitle = (TextView) v.findViewById(R.id.home_news_img_ad);
		TextView tvType = (TextView) v.findViewById(R.id.home_news_img_close);
		tvType.setTag(entity.getTitleType());
		tvType.setText(entity.getTitleid());
		tvTitle.setText(entity.getTitleName());
		tvTitle.setTag(entity.getTitleid());
		tvTitle.setBackgroundResource(bg);
		v.setLayoutParams(lp);
		v.setTag(index);
		v.setOnClickListener(titleOnClickListener);
		addView(entity.getTilteIndex(), entity.getTitleid(),
				entity.getTitleType());
		return v;
	}

	private void addTab() {
		// The adapter gets the views list itself, filled in the same order as the tabs.
		adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		adapter.notifyDataSetChanged();
	}

	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			setCheckView(currIndex);
			View v = layoutTitle.getChildAt(position);
			TextView view = (TextView) v
					.findViewById(R.id.home_news_img_close);
			int x=0;
			// Page 0 scrolls fully left; the formula below would give a negative offset of minus
			// 30dp there.
			if (position == 0) {
				x=0;
			} else {
				float findex=position;
				// Puts the chosen tab near the left edge: its share of the strip width minus 30dp.
				// For example, a 1000px strip with 5 tabs at position 2 gives 1000 × 2/5 = 400,
				// minus 30dp (90px at density 3) = 310. findex is a float so 2/5 is not cut to 0.
				float fx=layoutTitle.getWidth()*(findex/layoutTitle.getChildCount());
				x= (int)fx-SystemConfig.dip2px(activity, 30);
			}
			hsvTitle.scrollTo(x, v.getScrollY());

			// first and last page use touch mode 0, pages in between use 2
			if (position == 0) {
				slidingMenu.setTouchModeAbove(0);
			} else if (position == layoutTitle.getChildCount() - 1) {
				slidingMenu.setTouchModeAbove(0);
			} else {
				slidingMenu.setTouchModeAbove(2);
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Creates the page controller for a column type, appends its view to views and registers it in
	 * mapEntity by id. Types "1" to "6" each pick a class; any other value gets DefaultListView,
	 * the same as "3". type must not be null, as equals is called on it.
	 */
	public void addView(int index, String id, String type) {
		if (type.equals("1")) {
			NewListView v = new NewListView(activity, slidingMenu, id, index,
					type);
			views.add(v.createView());
			mapEntity.put(id, v);
		} else if (type.equals("2")) {
			PicListView v = new PicListView(activity, slidingMenu, id, index,
					type);
			views.add(v.createView());
			mapEntity.put(id, v);
		} else if (type.equals("3")) {
			DefaultListView vd = new DefaultListView(activity, slidingMenu, id,
					index, type);
			views.add(vd.createView());
			mapEntity.put(id, vd);
		} else if (type.equals("4")) {
			TopicListView vd = new TopicListView(activity, slidingMenu, id,
					index, type);
			views.add(vd.createView());
			mapEntity.put(id, vd);
		} else if (type.equals("5")) {
			LiveListView vd = new LiveListView(activity, slidingMenu, id,
					index, type);
			views.add(vd.createView());
			mapEntity.put(id, vd);
		} else if (type.equals("6")) {
			DeepListView vd = new DeepListView(activity, slidingMenu, id,
					index, type);
			views.add(vd.createView());
			mapEntity.put(id, vd);
		} else {
			DefaultListView vd = new DefaultListView(activity, slidingMenu, id,
					index, type);
			views.add(vd.createView());
			mapEntity.put(id, vd);
		}

	}

	/**
	 * HomeCenter is not an activity, so the host must forward its results here; request 1 rebuilds
	 * all tabs and pages, request 203 rereads the user id, and resultCode and data are not
	 * checked.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			initView();
		} else if (requestCode == 203) {
			UID = SystemConfig.getSharedPreferences(activity, "user_id");
		}
	}
}
