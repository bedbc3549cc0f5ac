/*
 * Shows a four-image welcome sequence in a ViewPager and then moves on to HomeActivity, passing
 * along the "welcomeAction" extra from the launch intent. initView first builds a footer overlay
 * holding three frame-animated layouts, which start hidden. It then inflates one page view per bg
 * entry into listView and only then attaches the adapter, which serves those prebuilt views by
 * position. Tapping the last page's image, or invoking pass, calls intoHome, which starts
 * HomeActivity and finishes this screen. Each page change sets the footer and the text view by
 * page index and hides the three animated layouts again.
 */
package cn.torvenia.app.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvenia.app.ui.base.CustomActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomPicActivity extends CustomActivity {

	/**
	 * Launch intent kept so intoHome can copy its "welcomeAction" extra onward.
	 */
	private Intent i;
	/**
	 * Prebuilt page views indexed by pager position; filled once in initView and never changed
	 * afterwards, so the adapter's count equals bg.length.
	 */
	private List<View> listView;
	private Animation rotate;

	private ViewPager viewPager;
	private WelcomePagerAdapter adapter;
	private RelativeLayout welcome_pic_layout_foot;
	private RelativeLayout welcome_pic_layout_bianpao_1;
	private RelativeLayout welcome_pic_layout_bianpao_2;
	private RelativeLayout welcome_pic_layout_bianpao_3;
	private TextView welcome_pic_tv_tiaoguo;

	/**
	 * Reassigned on every createView call, so after initView it refers to the last page's image.
	 */
	private ImageView welcome_pic_page_img_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_bak_platform_item_simple);
		initView();
	}

	/**
	 * Page images in display order; its length fixes the page count and which page is last (with
	 * four entries, index 3).
	 */
	private int[] bg = { R.drawable.ccwb_newyear_img_1,
			R.drawable.ccwb_newyear_img_2, R.drawable.ccwb_newyear_img_3,
			R.drawable.ccwb_newyear_img_4 };

	private void initView() {
		
		i = getIntent();
		listView = new ArrayList<View>();
		adapter = new WelcomePagerAdapter();

		viewPager = (ViewPager) findViewById(R.id.tools_reply);
		welcome_pic_layout_foot = (RelativeLayout) findViewById(R.id.tools_del);
		welcome_pic_tv_tiaoguo = (TextView) findViewById(R.id.umeng_socialize_switcher);

		// The footer is built before any page can be selected, so the three layout fields read in
		// onPageSelected are already set.
		welcome_pic_layout_foot.addView(createBianPaoView());

		for (int i = 0; i < bg.length; i++) {

			// Passing bg.length lets createView spot the last page, e.g. i = 3, length 4 gives 4 -
			// 1 == 3.
			listView.add(createView(bg[i], i, bg.length));
		}

		// listView is filled before the adapter is attached, so getCount already returns the full
		// page count on the first layout.
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	private View createView(int bg, int i, int length) {

		View view = getLayoutInflater().inflate(
				R.layout.umeng_bak_at_list_item, null);
		welcome_pic_page_img_pic = (ImageView) view
				.findViewById(R.id.tools_copy);
		welcome_pic_page_img_pic.setImageResource(bg);
		// only the last page leads into the home screen
		if (length - 1 == i) {
			welcome_pic_page_img_pic.setOnClickListener(intoClickListener);
		}
		return view;
	}

	private View.OnClickListener intoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			intoHome();
		}
	};

	private void intoHome() {
		Intent intent = new Intent(WelcomPicActivity.this, HomeActivity.class);
		// If the launch intent lacks this extra, getStringExtra yields null and null is forwarded.
		intent.putExtra("welcomeAction", i
				.getStringExtra("welcomeAction"));
		startActivity(intent);
		// Finishing removes the welcome pages from the back stack.
		finish();
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int page) {
			// Pages 0 to 2 keep the footer visible and page 3 hides it; the text view is shown
			// only on page 0. The default case touches only the footer, for indices beyond 3.
			switch (page) {
			case 0:
				welcome_pic_layout_foot.setVisibility(View.VISIBLE);
				welcome_pic_tv_tiaoguo.setVisibility(View.VISIBLE);
				break;
			case 1:
				welcome_pic_layout_foot.setVisibility(View.VISIBLE);
				welcome_pic_tv_tiaoguo.setVisibility(View.GONE);
				break;
			case 2:
				welcome_pic_layout_foot.setVisibility(View.VISIBLE);
				welcome_pic_tv_tiaoguo.setVisibility(View.GONE);
				break;
			case 3:
				welcome_pic_layout_foot.setVisibility(View.GONE);
				welcome_pic_tv_tiaoguo.setVisibility(View.GONE);
				break;
			default:
				welcome_pic_layout_foot.setVisibility(View.VISIBLE);
				break;
			}
			// Run after the switch for every page, so these layouts stay hidden whichever case
			// matched.
			welcome_pic_layout_bianpao_1.setVisibility(View.GONE);
			welcome_pic_layout_bianpao_2.setVisibility(View.GONE);
			welcome_pic_layout_bianpao_3.setVisibility(View.GONE);
		}
	};

	public class WelcomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listView.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the View itself, because instantiateItem returns the view as its
			// key object.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the cached view for this position, relying on positions mapping to the same
			// views that instantiateItem added.
			container.removeView(listView.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same cached View instance is re-added rather than re-inflated, so page state
			// such as the last page's click listener persists.
			container.addView(listView.get(position),
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return listView.get(position);
		}
	}

	private View createBianPaoView() {
		View view = getLayoutInflater().inflate(
				R.layout.umeng_bak_at_list, null);

		welcome_pic_layout_bianpao_1 = (RelativeLayout) view
				.findViewById(R.id.pull_to_refresh_image);
		welcome_pic_layout_bianpao_2 = (RelativeLayout) view
				.findViewById(R.id.pull_to_refresh_sub_text);
		welcome_pic_layout_bianpao_3 = (RelativeLayout) view
				.findViewById(R.id.test_webview);

		ImageView welcome_pic_img_huo_1 = (ImageView) view
				.findViewById(R.id.pull_to_refresh_text);
		ImageView welcome_pic_img_huo_2 = (ImageView) view
				.findViewById(R.id.slidingmenumain);
		ImageView welcome_pic_img_huo_3 = (ImageView) view
				.findViewById(R.id.PauseButton);

		// The casts require each ImageView's drawable to be an AnimationDrawable, otherwise a
		// ClassCastException is thrown; the animations are started once here, before their layouts
		// are hidden.
		AnimationDrawable animationDrawable1 = (AnimationDrawable) welcome_pic_img_huo_1
				.getDrawable();
		AnimationDrawable animationDrawable2 = (AnimationDrawable) welcome_pic_img_huo_2
				.getDrawable();
		AnimationDrawable animationDrawable3 = (AnimationDrawable) welcome_pic_img_huo_3
				.getDrawable();

		animationDrawable1.start();
		animationDrawable2.start();
		animationDrawable3.start();

		welcome_pic_layout_bianpao_1.setVisibility(View.GONE);
		welcome_pic_layout_bianpao_2.setVisibility(View.GONE);
		welcome_pic_layout_bianpao_3.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Public with a single View parameter, the signature a layout onClick attribute needs; goes
	 * straight to the home screen.
	 */
	public void pass(View v) {
		intoHome();
	}

	/**
	 * Waits 2000 ms on a new thread and then calls intoHome from that thread; any exception,
	 * including interruption, is silently dropped.
	 */
	private void runForwardTo() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					intoHome();
				} catch (Exception e) {

				}
			}
		};
		new Thread(r).start();
	}

}
