/*
 * Lets the user write a comment on a news item, optionally as a reply to another user, insert
 * emoticons from a paged grid, and post it. The news id, reply id and user name come from the
 * launching intent. The user id comes from shared preferences and is read again after returning
 * from LoginActivity. An emoticon pick turns the grid position into one index used for both keys
 * and the face map's values, then inserts the key text with an inline image drawn over it.
 * isFaceShow records whether the emoticon panel or the soft keyboard is in front. On a successful
 * post the sent text is returned to the caller with result code 100, and the activity finishes.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.adapter.FaceAdapter;
import cn.torvenia.app.ui.adapter.FacePageAdeapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.custom.view.CirclePageIndicator;
import cn.torvenia.app.ui.custom.view.JazzyViewPager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Function 评论
 */
public class ReplyActivity extends CustomActivity {
	private InputMethodManager imm;

	Intent i;
	Button btnSend;
	EditText edtContent;
	LinearLayout faceLinearLayout;
	ImageButton btnFace;
	WindowManager.LayoutParams params;
	boolean tag = false;
	private JazzyViewPager faceViewPager;
	private List<String> keys;
	private int currentPage = 0;
	private boolean isFaceShow = false;

	/**
	 * An empty UID means nobody is logged in. send is only reached when UID is neither null nor
	 * empty.
	 */
	private String UID = "", NID = "", RID = "", UNAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_reply_layout);
		init();
	}

	private void init() {
		i = getIntent();
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		NID = i.getStringExtra("news_id");
		RID = i.getStringExtra("reply_id");
		UNAME = i.getStringExtra("user_name");

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		params = getWindow().getAttributes();
		initView();
	}

	@Override
	protected void onPause() {
		// Hides both the keyboard and the emoticon panel and clears isFaceShow, so the flag
		// matches the screen when the activity resumes.
		imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
		faceLinearLayout.setVisibility(View.GONE);
		isFaceShow = false;
		super.onPause();
	}

	private void initView() {
		btnSend = (Button) findViewById(R.id.friend_msg_btn_send);
		edtContent = (EditText) findViewById(R.id.image_post_edt_content);
		btnFace = (ImageButton) findViewById(R.id.face_btn);
		faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);

		// keys is copied from the same map whose values() are later indexed by position. Emoticon
		// text and image line up only because a map's keySet and values iterate in the same order
		// while the map is not changed.
		Set<String> keySet = CustomApplication.app.getFaceMap().keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);

		btnFace.setOnClickListener(faceClickListener);
		btnSend.setOnClickListener(sendOnClickListener);
		edtContent.setOnClickListener(edtClickListener);
		initFacePage();
	}

	private View.OnClickListener edtClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			faceLinearLayout.setVisibility(View.GONE);
			isFaceShow = false;
			btnFace.setImageResource(R.drawable.icon_face);
		}
	};

	// 监听发送消息的按钮
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null or empty user id sends the user to log in instead of posting.
			if (UID != null && !UID.equals("")) {
				send();
			} else {
				login();
			}
		}
	};

	private void login() {
		Toast.makeText(this, "请登陆.", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(this, LoginActivity.class);
		// Request code 3 is not checked on return. onActivityResult re-reads the user id for any
		// result.
		this.startActivityForResult(i, 3);
	}

	private void initFacePage() {
		// 每页一个表情GridView
		List<View> views = new ArrayList<View>();
		// Builds two pages, each one a GridView from getGridView for that page index.
		for (int i = 0; i < 2; ++i) {
			views.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(views, faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPage);
		faceViewPager
				.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);
		// currentPage feeds the absolute emoticon index computed in the grid's item-click handler,
		// so it must follow every page change.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isFaceShow) {
				// 隐藏软键盘显示表情大布局
				imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
				try {
					// Blocks the UI thread for 80 ms between hiding the keyboard and showing the
					// panel.
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				faceLinearLayout.setVisibility(View.VISIBLE);
				isFaceShow = true;
				btnFace.setImageResource(R.drawable.icon_keybord);
			} else {
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
				btnFace.setImageResource(R.drawable.icon_face);
				// Closing the panel brings the keyboard back, so one of the two is always offered
				// after a toggle.
				imm.showSoftInput(edtContent, 0);
			}
		}
	};

	// 表情Gridview
	@SuppressWarnings("deprecation")
	private GridView getGridView(int page) {
		GridView gridView = new GridView(this);
		// Seven columns per row. The face adapter for each page fills the cells.
		gridView.setNumColumns(7);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setCacheColorHint(0);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(new FaceAdapter(this, page));
		gridView.setOnTouchListener(forbidenScroll());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With NUM emoticons per page at positions 0 to NUM-1, the cell at position NUM
				// acts as backspace.
				if (position == CustomApplication.NUM) {
					int selection = edtContent.getSelectionStart();
					String text = edtContent.getText().toString();
					// If the character before the cursor is ']', everything back to the last '['
					// is deleted, removing a whole emoticon key. For example, "ab[xy]" with the
					// cursor at 6 deletes from 2 to 6 and leaves "ab". Otherwise one character is
					// removed. At cursor 0 nothing happens.
					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);
						if ("]".equals(text2)) {
							int start = text.lastIndexOf("[", selection - 1);
							int end = selection;
							edtContent.getText().delete(start, end);
						} else {
							edtContent.getText().delete(selection - 1,
									selection);
						}
					}
				} else {
					// 计算表情在全部表情中的位置
					int count = currentPage * CustomApplication.NUM + position;
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							(Integer) CustomApplication.app.getFaceMap()
									.values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Each scale factor is the target size divided by the raw size. For
						// example, if dip2px returns 36 for a 48-pixel image, both factors are
						// 0.75.
						int newHeight = SystemConfig.dip2px(
								ReplyActivity.this, 24);
						int newWidth = SystemConfig
								.dip2px(ReplyActivity.this, 24);
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 压缩后图片的宽和高以及kB大小均会变化
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(
								ReplyActivity.this, newBitmap);
						String emojiStr = keys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The span runs from the first '[' to the first ']' inclusive. The key
						// text stays in the field with the image drawn over it, which is what lets
						// the backspace cell find the brackets.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						edtContent.getText().insert(
								edtContent.getSelectionStart(), spannableString);
					} else {
						// If the image cannot be decoded, the plain key text is inserted at the
						// cursor and the cursor is moved past it.
						String ori = edtContent.getText().toString();
						int index = edtContent.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, keys.get(count));
						edtContent.setText(stringBuilder.toString());
						edtContent.setSelection(index
								+ keys.get(count).length());
					}
				}
			}
		});
		return gridView;
	}

	// 防止乱pageview乱滚动
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE keeps the grid from scrolling. Other actions return false,
				// so taps still reach the item-click listener.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	// 登录返回后重新读取用户
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores the request and result codes. If the user backs out of login, UID stays empty
		// and the next send asks for login again.
		UID = SystemConfig.getSharedPreferences(this, "user_id");
	}

	/**
	 * Kept as a field so onSuccess can return the exact text that was posted.
	 */
	String txt = "";

	private void send() {
		// The "回复" prefix and user name are added only when both the reply id and the user name
		// are non-empty; otherwise the field text is sent as is.
		if (RID.length() > 0 && UNAME.length() > 0) {
			txt = "回复" + UNAME + ":" + edtContent.getText().toString();
		} else {
			txt = edtContent.getText().toString();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("reply_info", txt);
		requestParams.addBodyParameter("memberid", UID);
		requestParams.addBodyParameter("reply_id", RID);
		requestParams.addBodyParameter("news_id", NID);
		// String.format with no arguments returns the literal unchanged.
		String url = String.format("http://news.paper.example/ios/news2_0/addNewsReply.wb");
		Log.e("URL", url);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ReplyActivity.this, "网络不给力,请稍后再试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							// The success toast and the result are issued for any successful HTTP
							// response; the response body is not read.
							Toast.makeText(ReplyActivity.this, "评论成功,等待后台审核",
									Toast.LENGTH_SHORT).show();
							// This intent only carries reply_info back to the caller with result
							// code 100. It is not started.
							Intent i = new Intent(ReplyActivity.this,
									NewsDetailActivity.class);
							i.putExtra("reply_info", txt);
							setResult(100, i);
							finish();
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
						}
					}
				});
	}

}
