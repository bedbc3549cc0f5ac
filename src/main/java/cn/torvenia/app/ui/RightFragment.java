/*
 * Side panel showing the user's avatar, nickname and signature, with entries for subscriptions,
 * replies, favorites, tips and sign-out. onCreate inflates the view once and onCreateView returns
 * it. initView resets the panel to a signed-out look and, when a user id is stored, calls getData.
 * getData fetches profile JSON, caches it under user_info, and falls back to that cache on network
 * failure. initData then fills the texts and loads the avatar from a local file cache or by
 * download. When onActivityResult receives 203 or 204, initView reruns so the panel matches the
 * current login state.
 */
package cn.torvenia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.MyInfoEntity;
import cn.torvenia.app.common.util.DownLoadCall;
import cn.torvenia.app.common.util.DownLoadUtil;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.ui.custom.badgeview.BadgeView;
import cn.torvenia.app.ui.custom.imageview.RoundedImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * 个人信息
 */
@SuppressLint("ValidFragment")
public class RightFragment extends Fragment {
	/**
	 * 头像
	 */
	private RoundedImageView btnUserHead;
	/**
	 * 昵称
	 */
	private TextView tvNick;
	/**
	 * 标签
	 */
	private TextView tvSign;
	/**
	 * 个人信息实体
	 */
	private MyInfoEntity entity;
	/**
	 * 气泡
	 */
	private BadgeView bv1, bv2;
	/**
	 * 栏目订阅、评论
	 */
	private LinearLayout layout1, layout2,
	/**
	 * 注销
	 */
	layout4,
	/**
	 * 收藏
	 */
	layout3,
	/**
	 * 爆料
	 */
	layout5;

	/**
	 * Built in onCreate and returned unchanged by onCreateView.
	 */
	private View view;
	/**
	 * Supplied by the four-argument constructor. It is null after the no-argument constructor
	 * until onCreate's fallback assigns getActivity().
	 */
	private Activity activity;
	private Context context;
	/**
	 * center and left are used only by exit, which clears their UID fields on sign-out.
	 */
	private HomeCenter center;
	private LeftFragment left;
	/**
	 * Leaves activity, center and left null. onCreate recovers activity, but sign-out still needs
	 * center and left.
	 */
	public RightFragment(){
		
	}

	public RightFragment(Activity activity, Context context, HomeCenter center,
			LeftFragment left) {
		this.activity = activity;
		this.context = context;
		this.center = center;
		this.left = left;
	}

	/**
	 * 用户ID
	 */
	private String UID = "";
	/**
	 * 头像名称
	 */
	private String downHead = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is already built in onCreate, which the fragment lifecycle runs before
		// onCreateView, so inflater and container go unused.
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first attempt uses the constructor-supplied activity. If that fails, for example
		// with a null activity, the catch block switches to getActivity() and inflates again.
		try {
			view = activity.getLayoutInflater().inflate(
					R.layout.light_home_pic_list_layout, null);
			initView();
		} catch (Exception e) {
			if (activity == null) {
				activity = getActivity();
			}
			view = activity.getLayoutInflater().inflate(
					R.layout.light_home_pic_list_layout, null);
			initView();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// Each call starts with an empty entity and shows the placeholder icon and the "请登录"
		// prompt. Profile data is fetched only when a non-empty UID is stored.
		entity = new MyInfoEntity();
		try {
			UID = SystemConfig.getSharedPreferences(activity, "user_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnUserHead = (RoundedImageView) view
				.findViewById(R.id.home_left_layout2);
		layout1 = (LinearLayout) view.findViewById(R.id.home_left_title3);
		layout2 = (LinearLayout) view.findViewById(R.id.home_left_title4);
		layout3 = (LinearLayout) view.findViewById(R.id.home_left_title7);
		layout4 = (LinearLayout) view.findViewById(R.id.home_live_listview);
		layout5 = (LinearLayout) view.findViewById(R.id.home_left_title5);
		tvNick = (TextView) view.findViewById(R.id.home_left_title2);
		tvSign = (TextView) view.findViewById(R.id.home_left_layout3);
		btnUserHead.setOnClickListener(userHeadClickListener);
		layout1.setOnClickListener(columnEditClickListener);
		layout2.setOnClickListener(replyClickListener);
		layout3.setOnClickListener(favClickListener);
		layout4.setOnClickListener(exitClickListener);
		layout5.setOnClickListener(brokeClickListener);
		btnUserHead.setImageResource(R.drawable.icon_localtion);
		tvNick.setText("请登录");
		tvSign.setText("");
		if (!UID.equals("") && UID != null) {
			getData();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// New badge views are created on the reply and favorite entries each time profile data
		// arrives.
		bv1 = new BadgeView(activity, layout2);
		bv2 = new BadgeView(activity, layout3);
		bv1.setBadgePosition(BadgeView.POSITION_CENTER);
		bv2.setBadgePosition(BadgeView.POSITION_CENTER);
		tvNick.setText(entity.getLogin_name());
		tvSign.setText(entity.getSign_word());
		tvSign.setVisibility(View.VISIBLE);
		String imgName = SystemConfig.getSharedPreferences(activity,
				"Image_Name");
		String fileName = entity.getHead();
		Log.e("headPIC", entity.getHead());
		// Keeps only the last path segment of head. For example, "upload/head/abc.jpg" becomes
		// "abc.jpg". A head that is empty or ends in "/" yields an empty name and the placeholder
		// image.
		fileName = fileName.substring(fileName.lastIndexOf("/") + 1,
				fileName.length());
		if (fileName.length() == 0) {
			btnUserHead.setImageResource(R.drawable.icon_localtion);
		} else if (imgName.equals(fileName)) {
			File f = new File("/mnt/sdcard/AppData/headimg/" + imgName);
			if (f.exists()) {
				Bitmap bitmap = ImageUtil.getSmallBitmap("/mnt/sdcard/AppData/headimg/" + imgName);
				btnUserHead.setImageBitmap(bitmap);
			} else {
				imgDown();
			}

		} else {
			imgDown();
		}
	}

	/**
	 * 下载头像的回调
	 */
	private DownLoadCall dlc = new DownLoadCall() {
		// downLoadCall treats only the string "true" as success. On success it decodes the saved
		// file and records its name under Image_Name, so initData can skip the download next time.
		@Override
		public String downLoadSuccess() {
			return "true";
		}

		@Override
		public String downLoadFailure() {
			return "false";
		}

		@Override
		public void downLoadCall(String result) {
			if (result.equals("true")) {
				String fileName = entity.getHead();
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1,
						fileName.length());
				Bitmap bitmap = BitmapFactory.decodeFile("/mnt/sdcard/AppData/headimg/"
						+ fileName);
				btnUserHead.setImageBitmap(bitmap);
				SystemConfig.setSharedPreferences(activity, "Image_Name",
						fileName);
			} else {
				btnUserHead.setImageResource(R.drawable.icon_localtion);
			}
		}
	};

	/**
	 * 头像下载
	 */
	private void imgDown() {
		// The local path is the cache directory plus the last segment of head. The remote URL is
		// the portal base plus the full head path.
		String fileName = entity.getHead();
		fileName = fileName.substring(fileName.lastIndexOf("/") + 1,
				fileName.length());
		DownLoadUtil dlu = new DownLoadUtil(activity, "/mnt/sdcard/AppData/headimg/" + fileName,
				"http://portal.example/" + entity.getHead(), dlc);
		dlu.downLoad();
	}

	/**
	 * 要判断是否登陆如果没登陆跳转到登陆页面
	 */
	private View.OnClickListener userHeadClickListener = new View.OnClickListener() {
		// With no user id, LoginActivity opens with request 203; otherwise UserDetailActivity
		// opens with request 204. initView reruns for both codes.
		@Override
		public void onClick(View v) {
			if (UID.equals("") || UID == null) {
				Intent i = new Intent(activity, LoginActivity.class);
				activity.startActivityForResult(i, 203);
			} else {
				Intent i = new Intent(activity, UserDetailActivity.class);
				activity.startActivityForResult(i, 204);
			}
		}
	};
	/**
	 * 栏目订阅
	 */
	private View.OnClickListener columnEditClickListener = new View.OnClickListener() {
		// Column editing needs no login and uses request code 1.
		@Override
		public void onClick(View v) {
			Intent i = new Intent(activity, ColumnEditActivity.class);
			activity.startActivityForResult(i, 1);
		}
	};
	/**
	 * 我的立场 要判断是否登陆如果没登陆跳转到登陆页面
	 */
	private View.OnClickListener replyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Replies, tips and favorites share request code 201 and each redirects to login (203)
			// when UID is empty.
			if (UID.equals("") || UID == null) {
				Intent i = new Intent(activity, LoginActivity.class);
				activity.startActivityForResult(i, 203);
			} else {
				Intent i = new Intent(activity, ReplyListActivity.class);
				activity.startActivityForResult(i, 201);
			}
		}
	};
	/**
	 * 我的爆料 要判断是否登陆如果没登陆跳转到登陆页面
	 */
	private View.OnClickListener brokeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (UID.equals("") || UID == null) {
				Intent i = new Intent(activity, LoginActivity.class);
				activity.startActivityForResult(i, 203);
			} else {
				Intent i = new Intent(activity, MyBrokeNewsActivity.class);
				activity.startActivityForResult(i, 201);
			}
		}
	};

	/**
	 * 我的收藏 要判断是否登陆如果没登陆跳转到登陆页面
	 */
	private View.OnClickListener favClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (UID.equals("") || UID == null) {
				Intent i = new Intent(activity, LoginActivity.class);
				activity.startActivityForResult(i, 203);
			} else {
				Intent i = new Intent(activity, MyFavActivity.class);
				activity.startActivityForResult(i, 201);
			}
		}
	};
	/**
	 * 注销功能
	 */
	private View.OnClickListener exitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exit();
		}
	};

	/**
	 * 弹出注销的确认窗口
	 */
	private void exit() {
		// Confirming clears the stored user_id and the UID copies held here, in HomeCenter and in
		// LeftFragment. It then reruns initView, which restores the signed-out look and skips
		// getData because UID is now empty.
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要注销？");
		dialog.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SystemConfig.setSharedPreferences(activity, "user_id",
								"");
						UID = "";
						center.UID = "";
						left.UID = "";
						initView();
					}
				});
		dialog.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.closeOptionsMenu();
					}
				});
		dialog.show();
	}

	/**
	 * 获取个人信息
	 * 
	 */

	private void getData() {
		// 初始化异步连接类
		HttpUtils httpUtils = new HttpUtils();
		// 获取地址
		String url = String.format("http://portal.example/ios/shoot/myinfo.wb?memberid=%s", UID);
		Log.e("URL", url);
		// GET request with memberid in the query string. On success, the raw JSON is cached under
		// user_info before parsing. On network failure, the cached JSON is parsed instead. If the
		// cache is missing or unparsable, the exception is logged and the panel keeps its
		// signed-out look.
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String message) {
						Toast.makeText(activity, "网络不给力啊", Toast.LENGTH_SHORT)
								.show();
						String json = SystemConfig.getSharedPreferences(
								activity, "user_info");
						try {
							Log.e("新闻列表", json.toString());
							entity = entity.getEntity(json.toString());
							initData();
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
						}
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							Log.e("个人信息", responseInfo.result.toString());
							SystemConfig.setSharedPreferences(activity,
									"user_info",
									responseInfo.result.toString());
							entity = entity.getEntity(responseInfo.result
									.toString());
							initData();
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
							Toast.makeText(activity, "个人信息加载失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login (203) and user detail (204) can change the stored user id or profile, so initView
		// reloads the panel. Other request codes are ignored.
		if (requestCode == 203) {
			initView();
		} else if (requestCode == 204) {
			initView();
		}
	}
}
