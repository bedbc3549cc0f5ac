/*
 * Shows one news article and the comments, related items and poll attached to it. initView reads
 * the intent extras and stored preferences and sets up the views and WebView, then getData posts a
 * detail request. When that request succeeds, initData fills the header, loads the article HTML
 * with asset styles and scripts, builds the related-news rows, and fires the reply and vote
 * requests. Replies live in listReply and are paged through pageIndex and pageSiez. Vote choices
 * change option counts locally before addVote posts them; on success the vote id is saved to the
 * database and result bars replace the form, and on failure the counts are rolled back.
 */
package cn.torvenia.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.dao.VoteDao;
import cn.torvenia.app.common.entity.NewsDetailEntity;
import cn.torvenia.app.common.entity.NewsDetailEntity.RecommendNews;
import cn.torvenia.app.common.entity.ReplyEntity;
import cn.torvenia.app.common.entity.VoteEntity;
import cn.torvenia.app.common.javascript.JavaScriptCallBackBase;
import cn.torvenia.app.common.javascript.JavaScriptManage;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.common.util.SystemCall;
import cn.torvenia.app.common.util.UmShareTools;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.custom.imageview.RoundedImageView;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase.Mode;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshScrollView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Login state is the UID field: an empty string means no user. UID is read at start and again on
 * every activity result, and it gates favourite, reply, join and reply-to-reply actions.
 */
public class NewsDetailActivity extends CustomActivity {

	private LinearLayout layoutLoad;
	private RelativeLayout layoutHead;
	private Intent i;
	private ScrollView scrollView;
	private PullToRefreshScrollView pullScrollView;
	private ImageView imagePic;
	private TextView tvType;
	private TextView tvNewsTitle;
	private TextView tvNewsFrom, tvRelatedname;
	private TextView tvNewsTime, tvNewsClickNum;
	private ImageView imgLook;
	private WebView webView;
	private LinearLayout layoutRelated, layoutVote;
	private LinearLayout layoutCount;
	private LinearLayout layoutReply;
	private Button btnFav;
	private Button btnReply;
	private Button btnSharp;

	/**
	 * Starts as an empty instance so getEntity can be called on it. getData then replaces it with
	 * the parsed detail, which the image click and share handlers read.
	 */
	private NewsDetailEntity entity;
	/**
	 * Display config for the header picture: placeholder, failure drawable and a 480x300 size cap.
	 * config2 only sets a failure drawable for reply avatars.
	 */
	private BitmapDisplayConfig config;
	private JavaScriptManage js;
	private BitmapUtils fb;
	private VoteEntity vote;
	private BitmapDisplayConfig config2;
	/**
	 * Matches a bracketed run of non-whitespace, taking the shortest match, so "[a][b]" yields two
	 * matches rather than one.
	 */
	private Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	/**
	 * Reply page counter. getReplyData resets it to 1 and addReplyData advances it. Each request
	 * asks for pageSiez (2) replies.
	 */
	private int pageIndex = 1;
	private int pageSiez = 2;
	private String UID = "";
	private String NTYPE = "";
	private String NID = "";
	private String NPIC = "";
	private String RCOUNT = "0";
	private String font = "";
	/**
	 * Replies currently shown. It is set by getReplyData and appended to by addReplyData, so later
	 * pages depend on the first page having loaded.
	 */
	private ArrayList<ReplyEntity> listReply;
	/**
	 * Pixel font size written into the page's html style rule. initView sets it from the font
	 * preference.
	 */
	private int textsize = 14;
	/**
	 * Asset folder prefix used to build the stylesheet and script URLs injected into the article
	 * HTML.
	 */
	private String JsPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_news_web_detail_layout);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		
		JsPath = "file:///android_asset/";
		// The bridge callback first steps back through WebView history and finishes the activity
		// only when there is no page to return to.
		js = new JavaScriptManage(this, getApplicationContext(), 0, new JavaScriptCallBackBase() {
			@Override
			public void commonBack(Activity activity) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		font = SystemConfig.getSharedPreferences(this, "font_size");
		i = getIntent();
		// getStringExtra returns null for any key the caller did not put. The related-news
		// launcher, for example, sends no picture extra.
		NID = i.getStringExtra("news_id");
		NPIC = i.getStringExtra("news_pic");
		RCOUNT = i.getStringExtra("reply_count");
		NTYPE = i.getStringExtra("news_Type");
		entity = new NewsDetailEntity();
		UID = SystemConfig.getSharedPreferences(this, "user_id");

		layoutLoad = (LinearLayout) findViewById(R.id.page_loading);
		layoutHead = (RelativeLayout) findViewById(R.id.home_center_head);
		pullScrollView = (PullToRefreshScrollView) findViewById(R.id.home_center_layout_content);
		imagePic = (ImageView) findViewById(R.id.news_detail_img_pic);
		tvType = (TextView) findViewById(R.id.news_detail_tv_imgtype);
		tvNewsTitle = (TextView) findViewById(R.id.news_detail_tv_title);
		tvNewsFrom = (TextView) findViewById(R.id.news_detail_tv_from);
		tvNewsTime = (TextView) findViewById(R.id.news_detail_tv_time);
		imgLook = (ImageView) findViewById(R.id.news_detail_img_look);
		tvRelatedname = (TextView) findViewById(R.id.news_detail_tv_relatedname);
		tvNewsClickNum = (TextView) findViewById(R.id.news_detail_tv_look);
		webView = (WebView) findViewById(R.id.news_detail_web_content);
		layoutRelated = (LinearLayout) findViewById(R.id.news_detail_layout_related);
		layoutVote = (LinearLayout) findViewById(R.id.news_detail_layout_vote);
		layoutCount = (LinearLayout) findViewById(R.id.user_detail_layout_count);
		layoutReply = (LinearLayout) findViewById(R.id.news_detail_layout_reply);
		btnFav = (Button) findViewById(R.id.user_detail_btn_fav);
		btnReply = (Button) findViewById(R.id.user_detail_btn_reply);
		btnSharp = (Button) findViewById(R.id.user_detail_btn_sharp);

		imagePic.setOnClickListener(imgClickListener);
		btnFav.setOnClickListener(onClickListener);
		btnReply.setOnClickListener(onClickListener);
		btnSharp.setOnClickListener(onClickListener);
		// The refresh listener is registered, but the mode is set to DISABLED next.
		// onPullUpToRefresh can therefore only reach onLoadMore once a pull mode is enabled.
		pullScrollView.setOnRefreshListener(lvRefreshListener);
		pullScrollView.setMode(Mode.DISABLED);
		scrollView = pullScrollView.getRefreshableView();
		// The content stays hidden and the loading view stays visible until getData's success
		// callback swaps them.
		scrollView.setVisibility(View.GONE);
		layoutLoad.setVisibility(View.VISIBLE);
		tvType.setVisibility(View.GONE);
		imagePic.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// JavaScript is enabled and the bridge is exposed to page scripts under the name
		// "Android".
		webView.addJavascriptInterface(js, "Android");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// Wide viewport, overview mode and every zoom control are off, so the article lays out at
		// the WebView's own width with no pinch zoom.
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		// The three recognised preference values map to 14, 16 and 18 px. Any other value,
		// including an empty one, falls back to 14.
		if (font.equals("小")) {
			textsize = 14;
		} else if (font.equals("中")) {
			textsize = 16;
		} else if (font.equals("大")) {
			textsize = 18;
		} else {
			textsize = 14;
		}
		getData();
	}

	/**
	 * Favourite and reply first require a logged-in user and otherwise send the user to login.
	 * Share only checks the network.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_detail_btn_fav:
				// UID is never null in the shown code, because it starts as "" and is reassigned
				// only from the preference lookup.
				if (UID.equals("") || UID == null) {
					login();
				} else {
					addFav();
				}
				break;
			case R.id.user_detail_btn_reply:
				if (UID.equals("") || UID == null) {
					login();
				} else {
					writeReply();
				}
				break;
			case R.id.user_detail_btn_sharp:
				if (SystemConfig.checkNet(NewsDetailActivity.this,
						NewsDetailActivity.this)) {
					sharkNews();
				}
				break;
			}
		}
	};
	/**
	 * Opens the picture viewer for this article. The news id is passed under both "news_id" and
	 * "news_ids", along with the title from the loaded entity.
	 */
	private OnClickListener imgClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(NewsDetailActivity.this,
					ShowPicActivity.class);
			i.putExtra("news_id", NID);
			i.putExtra("news_ids", NID);
			i.putExtra("news_Type", NTYPE);
			i.putExtra("reply_count", RCOUNT);
			i.putExtra("news_title", entity.getNewsTitle());
			startActivity(i);
		}
	};

	/**
	 * Replaces the browser's JavaScript alert with a native dialog that cannot be cancelled. The
	 * page script waits until result.confirm() runs on the OK button, and returning true marks the
	 * alert as handled.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					NewsDetailActivity.this).setTitle("系统提示")
					.setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			alert.setCancelable(false);
			alert.create();
			alert.show();
			return true;
		}
	};
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.contains("action=true")) {
				SystemCall sc = new SystemCall(NewsDetailActivity.this,
						NewsDetailActivity.this);
				sc.letBrowser(url);
			} else {
				joinAction(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ScrollView> lvRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			onLoadMore();
		}
	};

	/**
	 * Uses request code 3. onActivityResult re-reads UID for any result, so a finished login takes
	 * effect on the next action.
	 */
	private void login() {
		Toast.makeText(this, "请登陆.", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(this, LoginActivity.class);
		startActivityForResult(i, 3);
	}

	/**
	 * Uses request code 100. onActivityResult reloads the first reply page when the result code is
	 * also 100.
	 */
	private void writeReply() {
		Intent i = new Intent(this, NewsReplyListActivity.class);
		i.putExtra("news_id", NID);
		startActivityForResult(i, 100);
	}

	/**
	 * Shares the title wrapped in corner brackets, the share URL for this type and id, and the
	 * first picture path, or "" when there is none. Any exception is printed and the share is
	 * skipped.
	 */
	private void sharkNews() {
		try {
			String content = entity.getNewsTitle();
			String url = SystemConfig.ShareConfig.getShareUrl(NTYPE, NID);
			content = "「" + content + "」";
			UmShareTools ust = new UmShareTools(this);
			String pic = entity.getListPic().size() > 0 ? entity.getListPic().get(0).getPicpath() : "";
			ust.configPlatforms(tvNewsTitle.getText().toString(), content, url,
					pic);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only from getData's success callback, once entity holds parsed data. It creates fb,
	 * which createReplyView also needs, so reply rows can only be built after this method has run.
	 */
	private void initData() {
		config = new BitmapDisplayConfig();
		config.setLoadingDrawable(new BitmapDrawable(imagePic.getResources(),
				CustomApplication.galleryload));
		config.setLoadFailedDrawable(new BitmapDrawable(imagePic.getResources(),CustomApplication.galleryload));
		config.setBitmapMaxSize(new BitmapSize(480, 300));
		config2 = new BitmapDisplayConfig();
		config2.setLoadFailedDrawable(new BitmapDrawable(imagePic.getResources(), CustomApplication.userhead));
		fb = new BitmapUtils(this);
		tvNewsTitle.setText(entity.getNewsTitle());
		tvType.setVisibility(View.GONE);
		// The header image is shown only when the first picture has a non-empty path. That path is
		// appended to a fixed host to form the image URL.
		if (entity.getListPic().size() > 0 && entity.getListPic().get(0).getPicpath().length() > 0) {
			imagePic.setVisibility(View.VISIBLE);
			fb.display(imagePic, "http://www.paper.example/" + entity.getListPic().get(0).getPicpath(), config);
		}
		tvNewsFrom.setText(entity.getNewsFrom());
		tvNewsTime.setText(entity.getNewsTime());
		try {
			// The click count is shown only at 500 or more. For example, "499" hides it, "1200"
			// shows it, and a non-numeric value such as "" also hides it through the catch.
			if (Integer.parseInt(entity.getClicknum()) >= 500) {
				imgLook.setVisibility(View.VISIBLE);
				tvNewsClickNum.setVisibility(View.VISIBLE);
				tvNewsClickNum.setText(entity.getClicknum());
			} else {
				imgLook.setVisibility(View.GONE);
				tvNewsClickNum.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			imgLook.setVisibility(View.GONE);
			tvNewsClickNum.setVisibility(View.GONE);
		}
		// Empty base URL. The HTML fragment is prefixed with the asset stylesheet, jQuery,
		// SystemCall.js and a rule setting the html font size, for example "html{font-size:16px}"
		// for the medium setting, and loaded as UTF-8.
		webView.loadDataWithBaseURL(
				"",
				" <link type=\"text/css\" rel=\"stylesheet\" href=\""+JsPath+"detail.css\"/> "
				+ " <script type=\"text/javascript\" src=\""+JsPath+"jquery-1.10.2.min.js\"></script>"
				+ "<script type=\"text/javascript\" src=\""+JsPath+"SystemCall.js\"></script> "
				+ "<style type=\"text/css\">html{font-size:"+textsize+"px}</style>" + entity.getNewsInfo().toString(),
				"text/html", "UTF-8","");
		// A null or empty list hides the related heading. Otherwise old rows are cleared and one
		// row is added per item.
		ArrayList<RecommendNews> listNews = entity.getListNews();
		if (listNews != null) {
			layoutRelated.removeAllViews();
			if (listNews.size() == 0) {
				tvRelatedname.setVisibility(View.GONE);
			}
			for (int i = 0; i < listNews.size(); i++) {
				layoutRelated.addView(createRelatedView(listNews.get(i)));
			}
		} else {
			tvRelatedname.setVisibility(View.GONE);
		}
		// Replies and the vote load in parallel only after the article is ready, so both can rely
		// on NID and fb.
		getReplyData();
		getVoteData();
	}

	/**
	 * The clicked URL only selects this path. JoinActionActivity receives just the news id, and
	 * only for a logged-in user.
	 */
	private void joinAction(String url) {
		if (UID.equals("") || UID == null) {
			login();
		} else {

			Intent i = new Intent(this, JoinActionActivity.class);
			i.putExtra("news_id", NID);
			startActivity(i);
		}
	}

	private FrameLayout.LayoutParams imgLayout(String imgpic) {
		String[] px = SystemConfig.getImagePX(imgpic);
		int getWidth = Integer.parseInt(SystemConfig.getSharedPreferences(this,"devicewidth"));
		float density = Float.parseFloat(SystemConfig.getSharedPreferences(this,"density"));
		float width = Float.parseFloat(px[0]) * density;
		float height = Float.parseFloat(px[1]) * density;
		float showscale = getWidth / width;
		float showheight=0;
		Log.e("asdasd", ""+showheight);
		int newHeight = (int) (height * showscale);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				newHeight);
		lp.gravity = Gravity.CENTER;
		return lp;
	}

	/**
	 * Rebuilds the whole reply section from the list. An empty list shows a single placeholder row
	 * that leads to login or the reply screen.
	 */
	private void initReplyList(ArrayList<ReplyEntity> list) {
		layoutReply.removeAllViews();
		if (list.size() == 0) {
			layoutReply.addView(createReplyNo());
		}
		for (int i = 0; i < list.size(); i++) {
			layoutReply.addView(createReplyView(list.get(i)));
		}
	}

	/**
	 * The RecommendNews object is stored as the view tag, and rnOnClickListener reads it back from
	 * there.
	 */
	private View createRelatedView(RecommendNews rn) {
		View v = this.getLayoutInflater().inflate(
				R.layout.light_related_layout, null);

		TextView tvTitle = (TextView) v.findViewById(R.id.news_detail_tv_related);
		tvTitle.setText(rn.getNewsTitle());
		v.setTag(rn);
		v.setOnClickListener(rnOnClickListener);
		return v;
	}

	/**
	 * Opens another instance of this activity for the related item. It keeps the current type,
	 * sets the reply count to "0" and passes no picture.
	 */
	private OnClickListener rnOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RecommendNews rn = (RecommendNews) v.getTag();
			Intent i = new Intent(NewsDetailActivity.this,
					NewsDetailActivity.class);
			i.putExtra("news_id", rn.getId());
			i.putExtra("news_Type", NTYPE);
			i.putExtra("reply_count", "0");
			startActivity(i);
		}
	};

	/**
	 * Builds one reply row. The avatar URL is a fixed host plus the head path, using config2's
	 * failure drawable. The hidden id TextView carries the reply id, which replyClickListener
	 * reads back from the row.
	 */
	private View createReplyView(ReplyEntity re) {
		View v = this.getLayoutInflater().inflate(
				R.layout.light_news_detail_list_item, null);
		RoundedImageView imgHead = (RoundedImageView) v
				.findViewById(R.id.user_detail_reply_head);
		TextView tvName = (TextView) v
				.findViewById(R.id.user_detail_tv_nickname);
		TextView tvContent = (TextView) v
				.findViewById(R.id.user_detail_tv_content);
		TextView tvTime = (TextView) v.findViewById(R.id.user_detail_tv_time);
		TextView tvID = (TextView) v.findViewById(R.id.user_detail_tv_id);

		Log.e("headPIC","http://static.example/"+re.getHeadPic());
		fb.display(imgHead, "http://static.example/"+re.getHeadPic(), config2);
		
		tvName.setText(re.getUserName());
		// The reply text goes through the emotion converter, so bracketed tags found in the face
		// map appear as inline images.
		tvContent
				.setText(convertNormalStringToSpannableString(re.getReplyinfo()));

		tvTime.setText(re.getReplyTime());
		tvID.setText(re.getId());

		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				writeReply();
			}
		});
		v.setOnLongClickListener(onLongClickListener);
		return v;
	}

	/**
	 * The placeholder shown when there are no replies. Tapping it behaves like the reply button:
	 * login first if needed, then open the reply list.
	 */
	private View createReplyNo() {
		View noReply = this.getLayoutInflater().inflate(
				R.layout.light_news_detail_noreply_layout, null);
		noReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UID.equals("") || UID == null) {
					login();
				} else {
					writeReply();
				}

			}
		});
		return noReply;
	}

	private OnLongClickListener onLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			createPopWin(v);
			return true;
		}
	};
	/**
	 * One shared popup reference. Each long press replaces it, and the copy and reply icons
	 * dismiss whichever popup is current.
	 */
	PopupWindow popPage;

	private void createPopWin(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		View view = LayoutInflater.from(this).inflate(
				R.layout.tools_popupwindow, null);
		ImageView imgCopy = (ImageView) view.findViewById(R.id.tools_copy);
		ImageView imgReply = (ImageView) view.findViewById(R.id.tools_reply);
		// Both icons carry the pressed reply row as their tag, so their listeners can find that
		// row's name, id and content views.
		imgCopy.setTag(v);
		imgReply.setTag(v);
		imgCopy.setOnClickListener(copyClickListener);
		imgReply.setOnClickListener(replyClickListener);

		popPage = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		popPage.setBackgroundDrawable(new BitmapDrawable());
		popPage.setOutsideTouchable(true);
		popPage.setFocusable(true);
		int viewWidth = SystemConfig.dip2px(this, 55);
		// showAsDropDown anchors below the row. The negative offset of row height plus 30dp lifts
		// the popup above the row, and the x offset of getWidth()/2 minus 55dp shifts it
		// horizontally.
		int viewHeight = v.getBottom() - v.getTop()
				+ SystemConfig.dip2px(this, 30);
		popPage.showAsDropDown(v, getWidth() / 2 - viewWidth, -viewHeight);
	};

	private OnClickListener copyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			View parent = (View) v.getTag();
			TextView tvContent = (TextView) parent
					.findViewById(R.id.user_detail_tv_content);
			// The content is a SpannableString whose image spans cover the original tag text, so
			// toString copies the raw "[tag]" text rather than images, including any appended
			// trailing space.
			SystemConfig.copyString(NewsDetailActivity.this, tvContent
					.getText().toString());
			Toast.makeText(NewsDetailActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			popPage.dismiss();
		}
	};
	private OnClickListener replyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a user this only shows a toast and does not open login, unlike the other
			// reply paths. The popup is dismissed either way.
			if (UID.equals("") || UID == null) {
				Toast.makeText(NewsDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
			} else {

				View parent = (View) v.getTag();
				TextView tvName = (TextView) parent
						.findViewById(R.id.user_detail_tv_nickname);
				TextView tvID = (TextView) parent
						.findViewById(R.id.user_detail_tv_id);
				// Replies to a specific comment using request code 100. It passes the reply id and
				// nickname taken from the row's TextViews.
				Intent i = new Intent(NewsDetailActivity.this,
						ReplyActivity.class);
				i.putExtra("news_id", NID);
				i.putExtra("reply_id", tvID.getText().toString());
				i.putExtra("user_name", tvName.getText().toString());
				startActivityForResult(i, 100);
			}
			popPage.dismiss();
		}
	};

	/**
	 * The "" + prefix turns a null NID or NTYPE into the text "null" in the request body. On
	 * failure, or when parsing throws, the loading view stays up and nothing retries.
	 */
	private void getData() {
		HttpUtils fh = new HttpUtils();
		pageIndex = 1;
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("newsid", "" + NID);
		ap.addBodyParameter("newstype", "" + NTYPE);
		String url = String.format("http://api.example/ios/news2_0/getNewsDetail.wb");
		Log.e("URL", url);
		fh.send(HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(NewsDetailActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				scrollView.setVisibility(View.GONE);
				layoutLoad.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					Log.e("json", arg0.result.toString());
					// getEntity returns a new object parsed from the response text, and that
					// object replaces the field.
					entity = entity.getEntity(arg0.result.toString());
					scrollView.setVisibility(View.VISIBLE);
					layoutLoad.setVisibility(View.GONE);
					initData();

				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
					layoutLoad.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The server's msg text is shown whether or not success equals the string "true". Parse errors
	 * are only logged.
	 */
	private void addFav() {
		HttpUtils fh = new HttpUtils();
		pageIndex = 1;
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("news_id", NID);
		ap.addBodyParameter("memberid", UID);
		String url = String.format("http://api.example/ios/news2_0/addNewsFav.wb");
		Log.e("URL", url);
		fh.send(HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(NewsDetailActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {

				try {
					JSONObject obj = new JSONObject(arg0.result.toString());
					if (obj.optString("success").equals("true")) {
						Toast.makeText(getApplicationContext(),
								obj.optString("msg"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}

			}
		});
	}

	/**
	 * Always requests page 1 of pageSiez replies and replaces listReply with the result,
	 * discarding any pages appended earlier.
	 */
	private void getReplyData() {
		HttpUtils fh = new HttpUtils();
		pageIndex = 1;
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("pagesize", "" + pageSiez);
		ap.addBodyParameter("pageindex", "" + pageIndex);
		ap.addBodyParameter("news_id", NID);
		String url = String.format("http://api.example/ios/news2_0/getNewsReply.wb");
		Log.e("URL", url);
		fh.send(HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(NewsDetailActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					ReplyEntity reply = new ReplyEntity();
					listReply = reply.getListEntity(arg0.result.toString());
					initReplyList(listReply);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private void addReplyData() {
		HttpUtils fh = new HttpUtils();
		// The counter is advanced before sending, so the request asks for the next page, for
		// example 1 becomes 2. onFailure steps it back so a retry asks for the same page. A parse
		// error leaves it advanced.
		pageIndex = pageIndex + 1;
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("pagesize", "" + pageSiez);
		ap.addBodyParameter("pageindex", "" + pageIndex);
		ap.addBodyParameter("news_id", NID);
		String url = String.format("http://api.example/ios/news2_0/getNewsReply.wb");
		Log.e("URL", url);
		fh.send(HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pageIndex = pageIndex - 1;
				Toast.makeText(NewsDetailActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				ArrayList<ReplyEntity> l;
				ReplyEntity reply = new ReplyEntity();
				try {
					Log.e("json", arg0.result.toString());
					l = new ArrayList<ReplyEntity>();
					l = reply.getListEntity(arg0.result.toString());
					// New rows are appended to the existing list, and then every row is rebuilt
					// from the combined list.
					for (int i = 0; i < l.size(); i++) {
						listReply.add(l.get(i));
					}
					initReplyList(listReply);
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts the next-page request and ends the pull indicator right away, without waiting
			// for the response.
			case 1:
				addReplyData();
				pullScrollView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Waits 2000 ms, then posts message 1, which handlerLoadMore handles on the main thread.
	 */
	public void onLoadMore() {
		handlerLoadMore.postDelayed(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 2000);
	}

	/**
	 * The message must be non-null, because startsWith is called on it.
	 */
	private CharSequence convertNormalStringToSpannableString(String message) {
		String hackTxt;
		// When the whole message starts with "[" and ends with "]", a space is appended. For
		// example, "[smile]" becomes "[smile] ", which leaves one character after the last tag.
		if (message.startsWith("[") && message.endsWith("]")) {
			hackTxt = message + " ";
		} else {
			hackTxt = message;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);
		Matcher localMatcher = EMOTION_URL.matcher(value);
		while (localMatcher.find()) {
			String str2 = localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			// Only matches shorter than 8 characters, brackets included, are looked up. "[smile]"
			// (7) can be replaced, while "[abcdef]" (8) stays as text, as does any tag missing
			// from the face map.
			if (m - k < 8) {
				if (CustomApplication.app.getFaceMap().containsKey(str2)) {
					int face = CustomApplication.app.getFaceMap().get(str2);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							face);
					// Each face drawable is decoded and scaled to 18dp square before an ImageSpan
					// replaces the tag's character range.
					bitmap = ImageUtil.zoomBitmap(bitmap,
							SystemConfig.dip2px(this, 18),
							SystemConfig.dip2px(this, 18));
					if (bitmap != null) {
						ImageSpan localImageSpan = new ImageSpan(this, bitmap,
								ImageSpan.ALIGN_BASELINE);
						value.setSpan(localImageSpan, k, m,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}

	private void addMyReply(String info) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ReplyEntity re = new ReplyEntity();
		re.setId("");
		re.setReplyinfo(info);
		re.setMemberid(UID);
		re.setUserName(SystemConfig.getSharedPreferences(this, "user_loginname"));
		re.setReply_contnet("");
		re.setReplyTime(sdf.format(new Date()));
		re.setReplyid("");
		re.setReply_userhead("");
		re.setReply_nickname("");
		re.setReply_memberid("");

		ArrayList<ReplyEntity> list = new ArrayList<ReplyEntity>();
		list.add(re);
		for (int i = 0; i < listReply.size(); i++) {
			list.add(listReply.get(i));
		}
		listReply = list;
		initReplyList(listReply);
	}

	// 返回时刷新登录状态并重新加载回复
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-reads the user id for any result, so a login finished in LoginActivity is picked up
		// here.
		UID = SystemConfig.getSharedPreferences(this, "user_id");
		// Result 100 reloads replies only when the request code was also 100. Any other result
		// code reloads for every request. A result of 100 from the login request (code 3) reloads
		// nothing.
		if (resultCode == 100) {
			if (requestCode == 100) {
				getReplyData();
			}
		} else {
			//替换reply数据
			getReplyData();
		}
		
	}
	/**
	 * A network failure is ignored, so the vote area stays empty. Any exception during parsing or
	 * the database lookup is logged, and nothing is shown.
	 */
	private void getVoteData() {
		HttpUtils fh = new HttpUtils();
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("news_id", NID);
		String url = String.format("http://api.example/ios/news2_0/getVote.wb");
		Log.e("URL", url);
		fh.send(HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					vote = new VoteEntity();
					vote = vote.getEntity(arg0.result.toString());
					
					
					// A stored VoteDao row for this vote id means the device already voted. That
					// case shows the results, while no row shows a form: radio when type is "1",
					// checkboxes otherwise.
					VoteDao votedao = CustomApplication.db.findFirst(Selector
							.from(VoteDao.class).where("voteid", "=",
									vote.getId()));
					if (votedao == null) {

						if (vote.getType().equals("1")) {
							layoutVote.addView(createVoteRadioView());
						} else {
							layoutVote.addView(createVoteCheckBoxView());
						}
					} else {
						if (vote.getList().size() > 0) {
							showVote();
						}
					}

				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());

				}

			}
		});
	}

	/**
	 * Builds the single-choice form. Each option row is tagged with its list index, numbered from
	 * 1, and a tap submits immediately. A 30dp spacer follows the last option.
	 */
	private View createVoteRadioView() {
		View v = this.getLayoutInflater().inflate(
				R.layout.light_vote_radio_layout, null);
		TextView vote_radio_tv_question = (TextView) v
				.findViewById(R.id.vote_radio_tv_question);
		LinearLayout vote_radio_layout_question = (LinearLayout) v
				.findViewById(R.id.vote_radio_layout_question);
		vote_radio_tv_question.setText(vote.getTitle());
		for (int i = 0; i < vote.getList().size(); i++) {

			View question = this.getLayoutInflater().inflate(
					R.layout.light_vote_radio_radiobutton, null);
			TextView tvtitle = (TextView) question
					.findViewById(R.id.vote_radio_tv_question);
			tvtitle.setText((i + 1) + "."
					+ vote.getList().get(i).getTitle());
			question.setTag(i);
			question.setOnClickListener(voteClickListener);
			vote_radio_layout_question.addView(question);

			if (i == vote.getList().size() - 1) {
				vote_radio_layout_question
						.addView(new View(this),
								new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, SystemConfig
												.dip2px(this, 30)));
			}
		}

		return v;
	}

	private OnClickListener voteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the option index set in createVoteRadioView.
			int index = Integer.parseInt(v.getTag().toString());
			VoteEntity.VoteOption vo = vote.getList().get(index);
			// The option is marked and its count raised locally before the request, so showVote
			// can display the new total after success. rollbackVote reverses the count if the
			// submission fails.
			vo.setIsCheck("true");
			int click_num = Integer.parseInt(vo.getClick_num()) + 1;
			vo.setClick_num("" + click_num);
			vote.getList().set(index, vo);
			addVote("1", vote.getList().get(index).getId());
		}
	};

	/**
	 * Builds the multiple-choice form: checkbox rows tagged with their index, a 10dp spacer after
	 * the last one, then a 42dp submit button with 10dp side margins and 20dp bottom margin.
	 */
	private View createVoteCheckBoxView() {
		View v = this.getLayoutInflater().inflate(
				R.layout.light_vote_check_layout, null);
		TextView vote_check_tv_question = (TextView) v
				.findViewById(R.id.vote_check_tv_question);
		LinearLayout vote_check_layout_question = (LinearLayout) v
				.findViewById(R.id.vote_check_layout_question);
		vote_check_tv_question.setText(vote.getTitle());
		for (int i = 0; i < vote.getList().size(); i++) {
			View question = this.getLayoutInflater().inflate(
					R.layout.light_vote_check_checkbox, null);
			CheckBox checkbox = (CheckBox) question
					.findViewById(R.id.vote_checkbox_cb_question);
			
			checkbox.setText((i + 1) + "."
					+ vote.getList().get(i).getTitle());
			checkbox.setTag(i);
			checkbox.setOnCheckedChangeListener(checkedChangeListener);
			vote_check_layout_question.addView(question);

			if (i == vote.getList().size() - 1) {
				vote_check_layout_question
						.addView(new View(this),
								new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, SystemConfig
												.dip2px(this, 10)));
			}
		}
		Button btn_add_vote = new Button(this);
		btn_add_vote.setText("提  交");
		btn_add_vote.setTextSize(15);
		btn_add_vote.setTextColor(getResources().getColor(
				R.color.news_detail_title4));
		btn_add_vote.setBackgroundResource(R.drawable.btn_vote_submit);
		btn_add_vote.setOnClickListener(addVoteClickListener);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				SystemConfig.dip2px(this, 42));
		lp.setMargins(SystemConfig.dip2px(this, 10), 0, SystemConfig.dip2px(
				this, 10), SystemConfig.dip2px(this, 20));
		btn_add_vote.setLayoutParams(lp);
		vote_check_layout_question.addView(btn_add_vote);

		return v;
	}

	/**
	 * Only records each option's checked state on the shared vote entity. Nothing is sent until
	 * the submit button is pressed.
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int index = Integer.parseInt(buttonView.getTag().toString());
			VoteEntity.VoteOption vo = vote.getList().get(index);
			if (isChecked) {
				vo.setIsCheck("true");
			} else {
				vo.setIsCheck("false");
			}
			vote.getList().set(index, vo);
		}
	};

	private OnClickListener addVoteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Builds a comma-terminated id list. For example, checked options with ids 3 and 7
			// give "3,7,", and each checked option's count is raised by one locally. With nothing
			// checked, a toast asks for a choice and no request is made.
			String ids = "";
			for (int i = 0; i < vote.getList().size(); i++) {
				if (vote.getList().get(i).getIsCheck().equals("true")) {
					ids = ids + vote.getList().get(i).getId()+",";
					VoteEntity.VoteOption vo = vote.getList().get(i);
					int click_num = Integer.parseInt(vo.getClick_num()) + 1;
					vo.setClick_num("" + click_num);
					vote.getList().set(i, vo);
				}
			}
			if (ids.length() > 0) {
				addVote("2", ids);
			} else {
				Toast.makeText(NewsDetailActivity.this, "请至少选择一项", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * The optype is "1" for a single radio option id and "2" for a comma-terminated list from the
	 * checkbox form. Success saves the vote locally and switches to results. A network failure or
	 * a success value other than "true" undoes the local count increases. A parse error is only
	 * logged and keeps them.
	 */
	private void addVote(String optype, String opid) {
		HttpUtils fh = new HttpUtils();
		RequestParams ap = new RequestParams();
		ap.addBodyParameter("opid", opid);
		ap.addBodyParameter("optype", optype);
		String url = String.format("http://api.example/ios/news2_0/addVote.wb");
		Log.e("URL", url);
		fh.send(HttpMethod.POST, url, ap, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				rollbackVote(opid);
				Toast.makeText(NewsDetailActivity.this, "提交失败，请稍候再试", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result.toString());
					if (obj.optString("success").equals("true")) {
						Toast.makeText(NewsDetailActivity.this, "投票成功", Toast.LENGTH_SHORT)
								.show();
						opDBVote();
						showVote();
					} else {
						rollbackVote(opid);
						Toast.makeText(NewsDetailActivity.this, "投票失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Log.e("HTTPERROR", e.toString());
				}
			}
		});
	}

	private void rollbackVote(String opid) {
		for (int i = 0; i < vote.getList().size(); i++) {
			VoteEntity.VoteOption vo = vote.getList().get(i);
			// Both strings are wrapped in commas so ids match whole. With opid "3,7," the text
			// ",3,7,," contains ",3," and ",7," but not ",37,". Only counts are reduced; the
			// checked flags stay as they were.
			if (("," + opid + ",").contains("," + vo.getId() + ",")) {
				vo.setClick_num("" + (Integer.parseInt(vo.getClick_num()) - 1));
			}
		}
	}

	/**
	 * Inserts a row only when none exists for this vote id, so each vote is recorded once.
	 * getVoteData then shows results instead of the form on later visits.
	 */
	private void opDBVote() {
		VoteDao vd = new VoteDao();
		vd.setNewsid(NID);
		vd.setVoteid(vote.getId());
		try {
			VoteDao votedao = CustomApplication.db.findFirst(Selector.from(
					VoteDao.class).where("voteid", "=", vd.getVoteid()));

			if (votedao == null) {
				CustomApplication.db.save(vd);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the vote area with one bar per option. Bar width is the option's share of all
	 * clicks times the available width of getWidth() minus 100dp. An option with a zero share gets
	 * a 2dp stub.
	 */
	private void showVote() {
		int[] drawable_color = { R.drawable.vote_result_color_1,
				R.drawable.vote_result_color_2, R.drawable.vote_result_color_3 };
		int percent = 100;
		int width = getWidth() - SystemConfig.dip2px(this, 100);
		int sum = 0;
		try {
			// If any count fails to parse, the exception is swallowed here and sum stays 0.
			sum = getVoteCount();
		} catch (Exception e) {
		}
		layoutVote.removeAllViews();
		View v = this.getLayoutInflater().inflate(
				R.layout.light_vote_result_layout, null);
		TextView vote_result_tv_question = (TextView) v
				.findViewById(R.id.vote_result_tv_question);
		LinearLayout vote_result_layout_question = (LinearLayout) v
				.findViewById(R.id.vote_result_layout_question);
		vote_result_tv_question.setText(vote.getTitle());
		int count = 0;
		for (int i = 0; i < vote.getList().size(); i++) {
			View view = this.getLayoutInflater().inflate(
					R.layout.light_vote_result_items_layout, null);
			TextView vote_radio_tv_question = (TextView) view
					.findViewById(R.id.vote_radio_tv_question);
			View vote_result_view_percent = view
					.findViewById(R.id.vote_result_view_percent);
			TextView vote_result_tv_percent = (TextView) view
					.findViewById(R.id.vote_result_tv_percent);
			vote_radio_tv_question.setText((i + 1) + "."
					+ vote.getList().get(i).getTitle());
			// Even indexes use the second colour, odd multiples of 3 (3, 9, and so on) use the
			// third, and the remaining odd indexes use the first.
			if (i % 2 == 0) {
				vote_result_view_percent.setBackgroundResource(drawable_color[1]);
			} else if (i % 3 == 0) {
				vote_result_view_percent.setBackgroundResource(drawable_color[2]);
			} else {
				vote_result_view_percent.setBackgroundResource(drawable_color[0]);
			}
			LayoutParams lp;
			float f = Float.parseFloat(vote.getList().get(i).getClick_num())
					/ sum;
			if (f > 0) {
				lp = new LayoutParams((int) (width * f),
						SystemConfig.dip2px(this, 3));
			} else {
				lp = new LayoutParams(SystemConfig.dip2px(this, 2),
						SystemConfig.dip2px(this, 3));
			}
			LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.setMargins(SystemConfig.dip2px(this, 10), 0, 0, 0);
			// count holds the running total of percentages, truncated at each step. The last
			// option's label is derived from count so that the labels add up to 100.
			count = (int) (count + percent * f);
			if (i == vote.getList().size() - 1) {
				// the last option absorbs the rounding remainder so the total is 100%
				int lastCount = (int) (percent * f) + (percent - count);
				// A value of exactly 100 keeps the computed label and bar. This happens, for
				// example, when the last option holds every click and the earlier options add 0.
				if (lastCount == 100) {
					vote_result_tv_percent
							.setText((int) (percent * f) + "%");
					vote_result_view_percent.setLayoutParams(lp);
				} else {
					vote_result_tv_percent
							.setText(lastCount + "%");
					f = (float) lastCount / percent;
					lp = new LayoutParams((int) (width * f),
							SystemConfig.dip2px(this, 3));
					vote_result_view_percent.setLayoutParams(lp);
				}
			} else {
				vote_result_tv_percent.setText((int) (percent * f) + "%");
				vote_result_view_percent.setLayoutParams(lp);
			}
			vote_result_tv_percent.setLayoutParams(lp2);
			LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
					SystemConfig.dip2px(this, 50));
			vote_result_layout_question.addView(view, lp3);
		}

		layoutVote.addView(v);
	}

	/**
	 * Adds up every option's click count parsed as an int. A count that does not parse throws out
	 * of this method to showVote's catch.
	 */
	private int getVoteCount() {
		int count = 0;
		for (int i = 0; i < vote.getList().size(); i++) {
			count = count + Integer.parseInt(vote.getList().get(i)
					.getClick_num());
		}
		return count;
	}

}
