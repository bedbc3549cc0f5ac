/*
 * Composes a comment on a news item, optionally as a reply to another user, and posts it to the
 * comment endpoint. The news id, reply id and replied-to user name come from the launching intent,
 * and the user id from shared preferences. A button toggles between the soft keyboard and a
 * two-page emoji panel. The isFaceShow flag and the button icon are kept in step with the panel's
 * visibility. Tapping an emoji inserts its bracketed key with an image span at the cursor, and a
 * delete cell removes a whole bracketed token. Sending needs a stored user id, otherwise it opens
 * login; success returns the text to the caller with result code 100.
 */
package cn.torvenia.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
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
 * 发表评论
 */
public class ReplyActivity extends CustomActivity {
	Button btnSend;
	EditText edtContent;
	ImageButton btnFace;
	LinearLayout faceLinearLayout;
	private JazzyViewPager faceViewPager;
	/**
	 * Copied from the face map's key set; an index is used into both this list and the map's
	 * values array, so the match relies on keySet and values of the same unchanged map iterating
	 * in the same order.
	 */
	private List<String> keys;
	private InputMethodManager imm;
	WindowManager.LayoutParams params;
	Intent intent;
	boolean tag = false;

	/**
	 * Tracks the selected emoji page; grid positions are offset by it to find the emoji index.
	 */
	private int currentPage = 0;

	/**
	 * Every handler that shows or hides the emoji panel also updates this flag and the toggle
	 * button's icon.
	 */
	private boolean isFaceShow = false;
	private String UID = "";
	private String NID = "";
	private String RID = "";
	private String UNAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_reply_head_view);
		init();
	}

	private void init() {
		intent = getIntent();
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		// Extras are read once here; send uses the reply id and user name to decide whether to
		// prefix the text.
		NID = intent.getStringExtra("news_id");
		RID = intent.getStringExtra("reply_id");
		UNAME = intent.getStringExtra("user_name");
		imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		params = this.getWindow().getAttributes();
		initView();
	}

	@Override
	protected void onPause() {
		// Leaving the screen closes both the keyboard and the emoji panel, so they are closed
		// again on return.
		imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
		faceLinearLayout.setVisibility(View.GONE);
		isFaceShow = false;
		super.onPause();
	}

	private void initView() {
		btnSend = (Button) findViewById(R.id.recommend_app_tv_pb);
		edtContent = (EditText) findViewById(R.id.recommend_app_tv_id);
		btnFace = (ImageButton) findViewById(R.id.recommend_app_pb_down);
		faceViewPager = (JazzyViewPager) findViewById(R.id.iv_login_email);
		faceLinearLayout = (LinearLayout) findViewById(R.id.login_layout_email);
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
			btnFace.setImageResource(R.drawable.ic_launcher);
		}
	};

	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The user id is read again at send time, so a login made after this screen opened is
			// picked up on the next tap.
			UID = SystemConfig.getSharedPreferences(ReplyActivity.this, "user_id");
			if (UID == null || UID.equals("")) {
				login();
			} else {
				send();
			}
		}
	};

	private void login() {
		Toast.makeText(this, "请登陆.", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(this, LoginActivity.class);
		startActivityForResult(i, 3);
	}

	private View.OnClickListener faceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Showing the panel hides the keyboard first and pauses 80 ms on the UI thread before
			// the panel appears; hiding it does the reverse and brings the keyboard back.
			if (!isFaceShow) {
				imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				faceLinearLayout.setVisibility(View.VISIBLE);
				isFaceShow = true;
				btnFace.setImageResource(R.drawable.icon_app_downloading);
			} else {
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
				btnFace.setImageResource(R.drawable.ic_launcher);
				imm.showSoftInput(edtContent, 0);
			}
		}
	};

	private void initFacePage() {
		List<View> views = new ArrayList<View>();
		// Builds exactly two pages; the loop index becomes the page index given to FaceAdapter.
		for (int i = 0; i < 2; ++i) {
			views.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(views, faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPage);

		faceViewPager
				.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.register_edt_email);
		indicator.setViewPager(faceViewPager);

		adapter.notifyDataSetChanged();
		// The panel starts hidden; only the toggle button opens it.
		faceLinearLayout.setVisibility(View.GONE);
		// The listener keeps currentPage in step with the page shown, which the grid click handler
		// needs for its index math.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						currentPage = position;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		// Each grid lays out its cells in seven columns.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Blocks move gestures so the grid itself does not scroll; taps still reach the item click
		// handler.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to CustomApplication.NUM is the delete cell; smaller positions
				// are emoji on the current page.
				if (position == CustomApplication.NUM) {// 删除图标
					int selection = edtContent.getSelectionStart();
					String text = edtContent.getText().toString();
					// If the character before the cursor is ']', the whole token is deleted back
					// to the previous '['. For example, "hi[ab]" with the cursor at 6 finds '[' at
					// 2 and deletes 2 to 6, leaving "hi". Otherwise only one character is removed,
					// and nothing happens at position 0.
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
					// Converts a page-local position to a global index, e.g. with NUM at 20,
					// position 3 on page 1 gives 23.
					int count = currentPage * CustomApplication.NUM + position;
					// 生成ImageSpan对象
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							(Integer) (CustomApplication.app
									.getFaceMap().values().toArray())[count]);
					// The bitmap is scaled to 24 dp square whatever its raw size, e.g. a 48 px
					// image with a 72 px target gets a scale of 1.5 on each axis.
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = SystemConfig.dip2px(
								ReplyActivity.this, 24);
						int newWidth = SystemConfig.dip2px(
								ReplyActivity.this, 24);
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
								rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(
								ReplyActivity.this, newBitmap);
						// The span covers the key from its first '[' through its first ']', so the
						// text keeps the key while the field shows the image.
						String emojiStr = keys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						edtContent.getText().insert(
								edtContent.getSelectionStart(), spannableString);
					} else {
						// Without a decodable bitmap, the plain key text is inserted at the cursor
						// and the cursor is moved to just after it.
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
		return gv;
	}

	/**
	 * 禁止表情网格滚动
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			// Consuming ACTION_MOVE stops scrolling; returning false for other actions lets taps
			// through.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Held in a field so the success callback returns the exact text that was posted.
	 */
	String txt = "";

	private void send() {
		// The reply prefix and user name are added only when both the reply id and the user name
		// are non-empty.
		if (RID.length() > 0 && UNAME.length() > 0) {
			txt = "回复" + UNAME + ":"
					+ edtContent.getText().toString();
		} else {
			txt = edtContent.getText().toString();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		// The text, user id, reply id and news id are posted as form body parameters.
		requestParams.addBodyParameter("reply_info", txt);
		requestParams.addBodyParameter("memberid", UID);
		requestParams.addBodyParameter("reply_id", RID);
		requestParams.addBodyParameter("news_id", NID);
		String url = String
				.format("http://news.portal.example/ios/news2_0/addNewsReply.wb");
		Log.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the screen stays open with the typed text intact, so the user
						// can send again.
						Toast.makeText(ReplyActivity.this, "网络不给力,请稍后再试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							// Any successful HTTP response is treated as accepted without reading
							// the body, and the text goes back to the caller under result code
							// 100.
							Toast.makeText(ReplyActivity.this, "评论成功,等待后台审核",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ReplyActivity.this,
									NewsDetailActivity.class);
							intent.putExtra("reply_info", txt);
							setResult(100, intent);
							finish();
						} catch (Exception e) {
							Log.e("HTTPERROR", e.toString());
						}
					}
				});
	}

}
