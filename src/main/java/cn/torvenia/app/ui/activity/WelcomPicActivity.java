/*
 * Runs a four-page swipe-through guide and then hands off to HomeActivity. initView inflates every
 * page up front into listView, and WelcomePagerAdapter only attaches and detaches those cached
 * views, so no page is ever rebuilt. A footer with three frame animations is built once and added
 * before the pages. The page-change listener then sets the footer and skip text for each page and
 * keeps the three containers hidden. The guide is left through intoHome, reached from the last
 * page's image or from pass, and intoHome forwards the launching intent's welcomeAction extra.
 */
package cn.torvenia.app.ui.activity;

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

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新年版引导页
 */
public class WelcomPicActivity extends CustomActivity {

	private ViewPager viewPager;
	private WelcomePagerAdapter adapter;
	/**
	 * Page views built once in initView. The adapter's count and every position index into this
	 * list, so it must be filled before the adapter is set.
	 */
	private List<View> listView;
	private RelativeLayout welcome_pic_layout_bianpao_1,
			welcome_pic_layout_bianpao_2, welcome_pic_layout_bianpao_3,
			welcome_pic_layout_foot;
	private ImageView welcome_pic_page_img_pic;
	private Intent i;
	private TextView welcome_pic_tv_tiaoguo;
	/**
	 * One page per drawable. The array's length sets the page count and the index that gets the
	 * exit click (3 for these four).
	 */
	private int[] bg = { R.drawable.ccwb_newyear_img_1,
			R.drawable.ccwb_newyear_img_2, R.drawable.ccwb_newyear_img_3,
			R.drawable.ccwb_newyear_img_4 };

	private Animation rotate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_pic_layout);
		initView();
	}

	private void initView() {
		i = getIntent();
		listView = new ArrayList<View>();
		adapter = new WelcomePagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.welcome_pic_page);
		welcome_pic_layout_foot = (RelativeLayout) findViewById(R.id.welcome_pic_layout_foot);
		welcome_pic_tv_tiaoguo = (TextView) findViewById(R.id.welcome_pic_tv_tiaoguo);
		welcome_pic_layout_foot.addView(createBianPaoView());
		// The loop variable i hides the Intent field i. Inside the loop it is only the page index.
		for (int i = 0; i < bg.length; i++) {
			listView.add(createView(bg[i], i, bg.length));
		}
		// Set after the list is filled, so getCount already reports every page when the pager
		// first lays out.
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	public class WelcomePagerAdapter extends PagerAdapter {
		public WelcomePagerAdapter() {
		}

		@Override
		public int getCount() {
			return listView.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. It stays in listView and is added back when its page
			// returns.
			container.removeView(listView.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listView.get(position), ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return listView.get(position);
		}

	}

	/**
	 * Inflates one page with no parent and shows the given image. Only the page whose index equals
	 * max - 1 gets intoClickListener; with four images that is index 3. Each call overwrites
	 * welcome_pic_page_img_pic, so after the loop it holds the last page's image view.
	 */
	private View createView(int bg, int index, int max) { // 这个视图就是每个page的视图
		View view = getLayoutInflater().inflate(R.layout.welcome_pic_items_layout, null);
		welcome_pic_page_img_pic = (ImageView) view.findViewById(R.id.welcome_pic_page_img_pic);
		welcome_pic_page_img_pic.setImageResource(bg);
		if ((max - 1) == index) {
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


	/**
	 * Copies welcomeAction into the HomeActivity intent; it is null when the launching intent
	 * lacks it. Then it finishes, so Back does not return to the guide.
	 */
	private void intoHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("welcomeAction", i.getStringExtra("welcomeAction"));
		startActivity(intent);
		finish();
	}


	/**
	 * Each of the three images must carry an AnimationDrawable, or the casts throw. The animations
	 * start at once while their containers are hidden, so they are only seen once a container is
	 * made visible.
	 */
	private View createBianPaoView() {
		View view = getLayoutInflater().inflate(R.layout.welcome_pic_foot_layout, null);
			welcome_pic_layout_bianpao_1 = (RelativeLayout) view.findViewById(R.id.welcome_pic_layout_bianpao_1);
			welcome_pic_layout_bianpao_2 = (RelativeLayout) view.findViewById(R.id.welcome_pic_layout_bianpao_2);
			welcome_pic_layout_bianpao_3 = (RelativeLayout) view.findViewById(R.id.welcome_pic_layout_bianpao_3);

			ImageView welcome_pic_img_huo_1 = (ImageView) view.findViewById(R.id.welcome_pic_img_huo_1);
			ImageView welcome_pic_img_huo_2 = (ImageView) view.findViewById(R.id.welcome_pic_img_huo_2);
			ImageView welcome_pic_img_huo_3 = (ImageView) view.findViewById(R.id.welcome_pic_img_huo_3);

			AnimationDrawable animationDrawable1 = (AnimationDrawable) welcome_pic_img_huo_1.getDrawable();
			AnimationDrawable animationDrawable2 = (AnimationDrawable) welcome_pic_img_huo_2.getDrawable();
			AnimationDrawable animationDrawable3 = (AnimationDrawable) welcome_pic_img_huo_3.getDrawable();
			animationDrawable1.start();
			animationDrawable2.start();
			animationDrawable3.start();

			welcome_pic_layout_bianpao_1.setVisibility(View.GONE);
			welcome_pic_layout_bianpao_2.setVisibility(View.GONE);
			welcome_pic_layout_bianpao_3.setVisibility(View.GONE);
			return view;

	}


	/**
	 * Leaves the same way as tapping the last page. The public View parameter is the signature a
	 * layout onClick attribute requires.
	 */
	public void pass(View v) {
		intoHome();

	}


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

		Thread beginThread = new Thread(r);
		beginThread.start();
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 0 shows the footer and the skip text, pages 1 and 2 show only the footer, and
			// page 3 hides both. Any other index shows the footer and leaves the skip text
			// unchanged.
			switch (arg0) {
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
			// Runs after every selection, so the three containers stay hidden whichever page is
			// shown.
			welcome_pic_layout_bianpao_1.setVisibility(View.GONE);
			welcome_pic_layout_bianpao_2.setVisibility(View.GONE);
			welcome_pic_layout_bianpao_3.setVisibility(View.GONE);

		}
	};
}
