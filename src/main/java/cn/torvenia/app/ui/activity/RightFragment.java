/*
 * Builds the side panel that shows the signed-in user's nickname, signature and head image, plus
 * entries for column editing, replies, favourites, broke news and logout. The view is inflated
 * once in onCreate, and onCreateView only returns it. initView resets the panel to the logged-out
 * look and, when a "user_id" is stored, getData fetches the profile. The fetched JSON is cached
 * under "user_info" and used again when the network fails. initData fills the texts, then either
 * reuses a stored head image or starts a download whose result dlc applies. Entries that need a
 * login open LoginActivity with request code 203, and results for 203 or 204 rebuild the panel
 * through initView.
 */
package cn.torvenia.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.custom.badgeview.BadgeView;
import cn.torvenia.app.ui.custom.imageview.RoundedImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

@SuppressLint("ValidFragment")
public class RightFragment extends Fragment {

	private View view;

	private BadgeView bv1;
	private BadgeView bv2;

	private TextView tvNick;
	private TextView tvSign;
	private RoundedImageView btnUserHead;

	/**
	 * The profile last parsed. initView replaces it with an empty entity, and dlc checks that
	 * empty state after a logout.
	 */
	private MyInfoEntity entity;

	private String UID = "";
	private String downHead = "";

	private LinearLayout layout1; // 专栏编辑
	private LinearLayout layout2; // 评论回复
	private LinearLayout layout3; // 我的收藏
	private LinearLayout layout4; // 退出登录
	private LinearLayout layout5; // 我爆的料

	private DownLoadCall dlc = new DownLoadCall() {
		@Override
		public String downLoadSuccess() {
			return "true";
		}

		@Override
		public String downLoadFailure() {
			return "false";
		}

		@Override
		public void downLoadCall(String rs) {
			// 下载完成前已注销(entity 已换成空的)时显示默认头像
			if (rs.equals("true") && entity.getHead() != null) {
				String fileName = entity.getHead();
				// Keeps the text after the last slash, so "a/b/c.jpg" gives "c.jpg". A path with
				// no slash is kept whole.
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
				
				Bitmap bitmap = BitmapFactory.decodeFile("/mnt/sdcard/示例新闻/headimg/" + fileName);
				btnUserHead.setImageBitmap(bitmap);
				// The saved name lets initData reuse the stored file and skip downloading it
				// again.
				SystemConfig.setSharedPreferences(getActivity(), "Image_Name", fileName);
			} else {
				btnUserHead.setImageResource(R.drawable.icon_userhead);
			}
		}
	};

	private View.OnClickListener userHeadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty user id sends the user to login with code 203, which onActivityResult uses
			// to rebuild the panel.
			if (UID.equals("") || UID == null) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(i, 203);
			} else {
				Intent i = new Intent(getActivity(), UserDetailActivity.class);
				getActivity().startActivityForResult(i, 204);
			}
		}
	};

	private View.OnClickListener columnEditClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), ColumnEditActivity.class);
			// Request code 1 is not handled in onActivityResult, so returning from column editing
			// does not rebuild the panel.
			getActivity().startActivityForResult(i, 1);
		}
	};

	private View.OnClickListener replyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (UID.equals("") || UID == null) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(i, 203);
			} else {
				Intent i = new Intent(getActivity(), ReplyListActivity.class);
				getActivity().startActivityForResult(i, 201);
			}
		}
	};
	private View.OnClickListener brokeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (UID.equals("") || UID == null) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(i, 203);
			} else {
				Intent i = new Intent(getActivity(), MyBrokeNewsActivity.class);
				getActivity().startActivityForResult(i, 201);
			}
		}
	};

	private View.OnClickListener favClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (UID.equals("") || UID == null) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(i, 203);
			} else {
				Intent i = new Intent(getActivity(), MyFavActivity.class);
				getActivity().startActivityForResult(i, 201);
			}
		}
	};

	private View.OnClickListener exitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exit();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		UID = SystemConfig.getSharedPreferences(getActivity(), "user_id");
		// The inflater is not used; the view made in onCreate is returned, and the stored user id
		// is read again first.
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated with no parent. If this or initView throws, inflating is tried
		// again only while an activity is attached, and then initView runs again.
		try {
			view = getActivity().getLayoutInflater().inflate(R.layout.light_home_right_layout, null);
			initView();
		} catch (Exception e) {
			if (this.getActivity() != null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.light_home_right_layout, null);
			}
			initView();
		}
	}

	private void initView() {
		entity = new MyInfoEntity();

		try {
			UID = SystemConfig.getSharedPreferences(getActivity(), "user_id");
		} catch (Exception e) {
			e.printStackTrace();
		}

		btnUserHead = (RoundedImageView) view.findViewById(R.id.home_left_head);
		layout1 = (LinearLayout) view.findViewById(R.id.home_right_layout1);
		layout2 = (LinearLayout) view.findViewById(R.id.home_right_layout2);
		layout3 = (LinearLayout) view.findViewById(R.id.home_right_layout3);
		layout4 = (LinearLayout) view.findViewById(R.id.home_right_layout4);
		layout5 = (LinearLayout) view.findViewById(R.id.home_right_layout5);
		tvNick = (TextView) view.findViewById(R.id.home_left_tv_name);
		tvSign = (TextView) view.findViewById(R.id.home_left_tv_sg);
		btnUserHead.setOnClickListener(userHeadClickListener);
		layout1.setOnClickListener(columnEditClickListener);
		layout2.setOnClickListener(replyClickListener);
		layout3.setOnClickListener(favClickListener);
		layout4.setOnClickListener(exitClickListener);
		layout5.setOnClickListener(brokeClickListener);

		// The logged-out look is set first, so the panel shows it until the profile data arrives.
		btnUserHead.setImageResource(R.drawable.icon_userhead);
		tvNick.setText("请登录");
		tvSign.setText("");

		// A profile request is made only when a user id is stored.
		if (!(UID.equals("") || UID == null)) {
			getData();
		}
	}

	private void initData() {
		bv1 = new BadgeView(getActivity(), layout2);
		bv2 = new BadgeView(getActivity(), layout3);
		// Both badges get position 5; their content is not set here.
		bv1.setBadgePosition(5);
		bv2.setBadgePosition(5); 
		
		tvNick.setText(entity.getLogin_name());
		tvSign.setText(entity.getSign_word());
		tvSign.setVisibility(View.VISIBLE);

		String imgName = SystemConfig.getSharedPreferences(getActivity(), "Image_Name");
		String fileName = entity.getHead();
		Log.e("headPIC", entity.getHead());
		fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
		// A head path that is empty or ends with "/" gives an empty file name, so the default icon
		// is shown.
		if (fileName.length() == 0) {
			btnUserHead.setImageResource(R.drawable.icon_userhead);
		} else {
			// The stored image is used only when its saved name matches the current head file and
			// the file is still there; otherwise the image is downloaded.
			if (imgName.equals(fileName)) {
				File f = new File("/mnt/sdcard/示例新闻/headimg/" + imgName);
				if (f.exists()) {
					Bitmap bitmap = ImageUtil.getSmallBitmap("/mnt/sdcard/示例新闻/headimg/" + imgName);
					btnUserHead.setImageBitmap(bitmap);
				} else {
					imgDown();
				}
			} else {
				imgDown();
			}
		}
	}

	private void imgDown() {
		String fileName = entity.getHead();
		fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
		// The local file is named after the last part of the head path, and the remote address is
		// a fixed prefix followed by the full head path.
		DownLoadUtil dlu = new DownLoadUtil(getActivity(), "/mnt/sdcard/示例新闻/headimg/" + fileName,"http://portal.example/" + entity.getHead(), dlc);
		dlu.downLoad();
	}

	private void exit() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("系统提示");
		dialog.setMessage("是否要注销？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the stored user id and then feeding request code 203 to the host
				// activity is what makes the logged-out state take effect. The host must be a
				// HomeActivity for the cast to work.
				SystemConfig.setSharedPreferences(getActivity(), "user_id", "");
				((HomeActivity) getActivity()).onActivityResult(203, 0, null);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().closeOptionsMenu();
			}
		});
		dialog.show();
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();

		// The member id is sent in the GET query.
		String url = String.format("http://portal.example/ios/shoot/myinfo.wb?memberid=%s", UID);
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String message) {
				// On failure the profile is rebuilt from the cached "user_info" JSON. If nothing
				// is cached, parsing throws and the error is only logged.
				Toast.makeText(getActivity(), "网络不给力啊", Toast.LENGTH_SHORT).show();
				String json = SystemConfig.getSharedPreferences(getActivity(), "user_info");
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
					// The raw response is cached before it is parsed, so later offline fallbacks
					// get the latest text even if this parse fails.
					SystemConfig.setSharedPreferences(getActivity(), "user_info",responseInfo.result.toString());

					entity = entity.getEntity(responseInfo.result.toString());
					initData();
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					// getActivity() is checked because the fragment may be detached by the time
					// the response arrives.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "个人信息加载失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 203 (login) and 204 (user details) both rebuild the panel from the stored user id;
		// codes 1 and 201 are ignored.
		if (requestCode == 203) {
			initView();
		} else if (requestCode == 204) {
			initView();
		}
	}
}
