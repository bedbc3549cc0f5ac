/*
 * Builds a side menu whose seven rows each open a screen from the hosting activity. The view is
 * inflated once in onCreate, and onCreateView only hands back that same instance, rereading the
 * stored user id each time. That user id decides whether the first row goes to LoginActivity or to
 * BrokeNewsActivity. When onActivityResult receives request code 203, it rereads the id so the
 * next tap takes the other path.
 */
package cn.torvenia.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.custom.zxing.CaptureActivity;

/**
 * 主界面左菜单
 */
@SuppressLint("ValidFragment")
public class LeftFragment extends Fragment {
	/**
	 * Menu rows found in init from view; all share the single onClickListener, which tells them
	 * apart by view id.
	 */
	private LinearLayout layout1,layout2,layout3,layout4,layout5,layout6,layout7;
	private EditText edtSearch;
	private View view;
	/**
	 * An empty string is treated as no signed-in user by the first row's check.
	 */
	public  String UID = "";
	/**
	 * Every branch launches through getActivity(), so a row must not be tapped while the fragment
	 * is detached.
	 */
	private   View.OnClickListener onClickListener=new View.OnClickListener() {
		public void onClick(View v){
			Intent i;
			switch(v.getId()){
			case R.id.home_left_layout1:
				// Without a stored user id the login screen is started for result code 203; with
				// one, BrokeNewsActivity opens directly.
				if("".equals(UID) || UID==null){
					i = new Intent(getActivity(),LoginActivity.class);
					// Started on the activity rather than the fragment, so the activity's own
					// onActivityResult receives code 203.
					getActivity().startActivityForResult(i, 203);	
				}else{
					i = new Intent(getActivity(),BrokeNewsActivity.class);
					getActivity().startActivity(i);
				}				
				break;			
			case R.id.home_left_layout2:
				i = new Intent(getActivity(),CaptureActivity.class);
				getActivity().startActivity(i);
				break;
			// Opens the same screen as row 1's signed-in path, but with no login check.
			case R.id.home_left_layout3:
				i = new Intent(getActivity(),BrokeNewsActivity.class);
				getActivity().startActivity(i);
				break;
			case R.id.home_left_layout4:
				i = new Intent(getActivity(),RecommendAppActivity.class);
				getActivity().startActivity(i);
				break;
			case R.id.home_left_layout7:
				i = new Intent(getActivity(),AppRegisterActivity.class);
				getActivity().startActivity(i);
				break;
			case R.id.home_left_layout5:
				i = new Intent(getActivity(),SettingActivity.class);
				getActivity().startActivity(i);
				break;
			
			case R.id.home_left_layout6:
				i = new Intent(getActivity(),SearchNewsList.class);
				getActivity().startActivity(i);
				break;
			}
		}
	};
		
	/**
	 * Inflater and container go unused; the view comes from onCreate, which must have succeeded or
	 * null is returned.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UID = SystemConfig.getSharedPreferences(getActivity(), "user_id");
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On any exception the same inflation and init are retried once, but only while attached;
		// otherwise view stays null.
		try{
			if(SystemConfig.isNight){
				view = getActivity().getLayoutInflater().inflate(R.layout.light_home_left_layout,null);				
			}else{
				view = getActivity().getLayoutInflater().inflate(R.layout.light_home_left_layout,null);			
			}
			init();
		}catch(Exception e){
			if(getActivity()!=null){
				if(SystemConfig.isNight){
					view = getActivity().getLayoutInflater().inflate(R.layout.light_home_left_layout,null);				
				}else{
					view = getActivity().getLayoutInflater().inflate(R.layout.light_home_left_layout,null);			
				}
				init();
			}
		}
		
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * view must already be inflated, or the findViewById calls throw NullPointerException.
	 */
	private void init(){
		try{
			UID = SystemConfig.getSharedPreferences(getActivity(), "user_id");
		}catch(Exception e){
			UID="";
		}
		layout1 = (LinearLayout) view.findViewById(R.id.home_left_layout1);
		layout2 = (LinearLayout) view.findViewById(R.id.home_left_layout2);
		layout3 = (LinearLayout) view.findViewById(R.id.home_left_layout3);
		layout4 = (LinearLayout) view.findViewById(R.id.home_left_layout4);
		layout5 = (LinearLayout) view.findViewById(R.id.home_left_layout5);
		layout6 = (LinearLayout) view.findViewById(R.id.home_left_layout6);
		layout7 = (LinearLayout) view.findViewById(R.id.home_left_layout7);
		edtSearch = (EditText) view.findViewById(R.id.search_list_edt_title);
		layout1.setOnClickListener(onClickListener);
		layout2.setOnClickListener(onClickListener);
		layout3.setOnClickListener(onClickListener);
		layout4.setOnClickListener(onClickListener);
		layout5.setOnClickListener(onClickListener);
		layout6.setOnClickListener(onClickListener);
		layout7.setOnClickListener(onClickListener);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only 203, the login request code, refreshes UID; any other code is ignored.
		switch(requestCode){
			case 203:
				UID = SystemConfig.getSharedPreferences(getActivity(), "user_id");
			break;
		}
	}

}
