/*
 * Shows the light news detail layout; onCreate only sets the content view. The fields hold widget
 * references, reply paging values, news and user identifiers, text settings and bitmap display
 * configs, each at the default shown.
 */
package cn.torvenia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.torvenia.app.common.entity.NewsDetailEntity;
import cn.torvenia.app.common.entity.ReplyEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshScrollView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CopyOfNewsDetailActivity extends CustomActivity{

	Button btnReply, btnFav, btnSharp;
	TextView tvNewsFrom, tvType;
	LinearLayout layoutCount, layoutLoad, layoutReply, layoutRelated;
	ImageView imagePic;

	/**
	 * Matches a bracketed token of non-whitespace characters, non-greedily. "[smile]" captures
	 * "smile", and "[a][b]" yields two separate matches instead of one spanning both.
	 */
	private Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	/**
	 * Reply paging starts at page 1, with page size 5.
	 */
	private int pageIndex = 1;
	private int pageSiez = 5;

	String UID = "";
	String NID = "";
	/**
	 * The reply count is kept as the text "0" rather than as a number.
	 */
	String RCOUNT = "0";
	
	String font = "";
	int textsize = 14;
	BitmapUtils fb;
	BitmapDisplayConfig config;
	BitmapDisplayConfig config2;
	Intent i;
	ScrollView scrollView;
	PullToRefreshScrollView pullScrollView;

	NewsDetailEntity entity;
	ArrayList<ReplyEntity> listReply;

	TextView tvNewsTitle, tvNewsTime, tvNewsInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_news_detail_layout);
		
	}
}
