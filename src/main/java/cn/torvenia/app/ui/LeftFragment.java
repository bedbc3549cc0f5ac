/*
 * Builds the left-hand menu panel: a fragment whose view is inflated in onCreate from the host
 * activity passed to its three-argument constructor and then returned unchanged from onCreateView.
 * init reads the stored user ID and wires seven menu rows to one click listener that switches on
 * the clicked view's ID and opens the matching screen. The first row opens the news-submission
 * screen directly when a user ID is present, or otherwise the login screen for result with request
 * code 203; onActivityResult rereads the user ID when it receives that code.
 */
package cn.torvenia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.ui.custom.zxing.CaptureActivity;

/**
 * 左侧菜单
 */
@SuppressLint("ValidFragment")
public class LeftFragment extends Fragment {

	/**
	 * Set only by the three-argument constructor; with the no-argument constructor it stays null,
	 * the inflate in onCreate throws, and the fallback skips inflation.
	 */
	private Activity activity = null;
	private Context context = null;
	private HomeCenter center = null;
	/**
	 * Public, and empty when no one is logged in; the first menu row tests it to choose between
	 * login and submission.
	 */
	public String UID = "";// 用户UID

	/**
	 * Created once in onCreate and handed back by every onCreateView call.
	 */
	private View view = null;

	public LeftFragment() {
	}

	public LeftFragment(Activity a, Context c, HomeCenter center) {
		this.activity = a;
		this.context = c;
		this.center = center;
	}

	private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6,
			layout7;

	private EditText edtSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view already built in onCreate instead of inflating into container; it is
		// null if inflation did not happen.
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the first inflate or init throws, the catch repeats both steps once, but only when a
		// host activity exists.
		try {

			if (!SystemConfig.isNight) {
				view = activity.getLayoutInflater().inflate(
						R.layout.light_home_center, null);
			} else {
				view = activity.getLayoutInflater().inflate(
						R.layout.light_home_center, null);
			}
			init();
		} catch (Exception e) {
			if (activity != null) {
				if (!SystemConfig.isNight) {
					view = activity.getLayoutInflater().inflate(
							R.layout.light_home_center, null);
				} else {
					view = activity.getLayoutInflater().inflate(
							R.layout.light_home_center, null);
				}
				init();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void init() {
		// A failure reading preferences falls back to an empty ID, which the click listener treats
		// as logged out.
		try {
			UID = SystemConfig.getSharedPreferences(activity, "user_id");
		} catch (Exception e) {
			UID = "";
		}

		layout1 = (LinearLayout) view.findViewById(R.id.home_center_img_deal);
		layout2 = (LinearLayout) view.findViewById(R.id.login_layout_name);
		layout3 = (LinearLayout) view.findViewById(R.id.forget_edt_email);
		layout4 = (LinearLayout) view.findViewById(R.id.home_center_btn_left);
		layout5 = (LinearLayout) view.findViewById(R.id.home_center_btn_column);
		layout6 = (LinearLayout) view.findViewById(R.id.fav_lv_listview);
		layout7 = (LinearLayout) view.findViewById(R.id.home_center_hsv_title);
		edtSearch = (EditText) view.findViewById(R.id.reply_layout_content);
		// All seven rows share one listener, which tells them apart by view ID.
		layout1.setOnClickListener(onClickListener);
		layout2.setOnClickListener(onClickListener);
		layout3.setOnClickListener(onClickListener);
		layout4.setOnClickListener(onClickListener);
		layout5.setOnClickListener(onClickListener);
		layout6.setOnClickListener(onClickListener);
		layout7.setOnClickListener(onClickListener);

	}

	/**
	 * 按钮监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			Intent i = null;
			switch (v.getId()) {
			case R.id.home_center_img_deal:
				if (UID.equals("") || UID == null) {
					i = new Intent(activity, LoginActivity.class);
					// Request code 203 pairs with the check in onActivityResult, which reloads UID
					// after the login screen returns.
					activity.startActivityForResult(i, 203);// 未登录时先登录
				} else {
					i = new Intent(activity, BrokeNewsActivity.class);
					activity.startActivity(i);
				}
				break;
			case R.id.login_layout_name:
				i = new Intent(activity, CaptureActivity.class);
				activity.startActivity(i);
				break;
			// This row opens the submission screen without the login check that the first row
			// applies.
			case R.id.forget_edt_email:
				i = new Intent(activity, BrokeNewsActivity.class);
				activity.startActivity(i);
				break;
			case R.id.home_center_btn_left:
				i = new Intent(activity, RecommendAppActivity.class);
				activity.startActivity(i);
				break;
			case R.id.home_center_btn_column:
				i = new Intent(activity, SettingActivity.class);
				activity.startActivity(i);
				break;
			case R.id.fav_lv_listview:
				i = new Intent(activity, SearchNewsList.class);
				activity.startActivity(i);
				break;
			case R.id.home_center_hsv_title:
				i = new Intent(activity, AppRegisterActivity.class);
				activity.startActivity(i);
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("static-access")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rereads the ID for any result code, so a cancelled login simply yields whatever is still
		// stored under user_id.
		if (requestCode == 203) {
			UID = SystemConfig.getSharedPreferences(activity, "user_id");
		}
	}
}
