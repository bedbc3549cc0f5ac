/*
 * Backs a list of ReplyEntity rows: nickname, time, id, a rounded avatar loaded over HTTP, and
 * reply text in which short bracketed tags become emotion images. getView binds through a recycled
 * ViewHolder and passes the reply text through convertNormalStringToSpannableString. That method
 * scans the text with EMOTION_URL and looks each short match up in the app-wide face map. For each
 * hit, it lays an 18dp image span over the tag's characters.
 */
package cn.torvenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.ReplyEntity;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.custom.imageview.RoundedImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private List<ReplyEntity> list;
	private BitmapUtils fb;
	/**
	 * Matches '[' then one or more non-space characters taken lazily, then ']', so "[ab][cd]"
	 * yields two matches rather than one.
	 */
	private Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

	public ReplyListAdapter(Activity ac, Context c, List<ReplyEntity> l) {

		this.mInflater = LayoutInflater.from(c);
		this.context = c;
		this.activity = ac;
		this.list = l;

		fb = new BitmapUtils(ac);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ReplyEntity post = list.get(position);
		if (convertView == null) {
			if (SystemConfig.isNight) {
				convertView = mInflater.inflate(
						R.layout.light_news_reply_list_item, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.light_news_reply_list_item, null);
			}

			viewHolder = new ViewHolder();

			viewHolder.imgPic = (RoundedImageView) convertView
					.findViewById(R.id.user_detail_reply_head);
			viewHolder.tvReply = (TextView) convertView
					.findViewById(R.id.user_detail_tv_content);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.user_detail_tv_nickname);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.user_detail_tv_time);
			viewHolder.tvId = (TextView) convertView
					.findViewById(R.id.user_detail_tv_id);

			convertView.setTag(viewHolder);
		} else {
			// Recycled rows reuse the holder stored in their tag; new rows are inflated and looked
			// up once.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvId.setText(post.getId());
		viewHolder.tvReply
				.setText(convertNormalStringToSpannableString(post
						.getReplyinfo()));
		viewHolder.tvTitle.setText(post.getUserName());
		viewHolder.tvTime.setText(post.getReplyTime());
		// The position tag lets a click handler map the row back to its ReplyEntity.
		viewHolder.tvId.setTag(position);
		// Only a failure drawable is set, using the default user head bitmap; avatars are decoded
		// no larger than 100 by 100.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(new BitmapDrawable(
				viewHolder.imgPic.getResources(), CustomApplication.userhead));
		config.setBitmapMaxSize(new BitmapSize(100, 100));
		fb.display(viewHolder.imgPic, "http://user.newsportal.example/" + post.getHeadPic(),
				config);
		Log.e("head", "http://user.newsportal.example/" + post.getHeadPic());
		return convertView;
	}

	// replaces short [tag] sequences with their emotion images
	private CharSequence convertNormalStringToSpannableString(String msg) {
		String hackTxt;
		// msg must not be null; a message that both starts with '[' and ends with ']' gets one
		// trailing space, so the text never ends exactly where a tag's span ends.
		if (msg.startsWith("[") && msg.endsWith("]")) {
			hackTxt = msg + " ";
		} else {
			hackTxt = msg;
		}

		SpannableString value = SpannableString.valueOf(hackTxt);

		Matcher localMatcher = EMOTION_URL.matcher(value);

		while (localMatcher.find()) {
			// Group 0 is the whole match including the brackets, so face map keys must be in
			// bracketed form such as "[xx]".
			int k = 0;

			String str2 = localMatcher.group(k);
			int m = localMatcher.start();
			int n = localMatcher.end();

			// Only matches shorter than 8 characters, brackets included, are considered: "[abcde]"
			// (7) is checked, "[abcdef]" (8) is left as text.
			if (n - m < 8) {

				if (CustomApplication.app.getFaceMap().containsKey(str2)) {
					int face = CustomApplication.app.getFaceMap().get(str2);
					// Each matching tag decodes and scales its own bitmap on every bind; nothing
					// here caches it.
					Bitmap localBitmap = BitmapFactory.decodeResource(
							activity.getResources(), face);
					localBitmap = ImageUtil.zoomBitmap(localBitmap,
							SystemConfig.dip2px(activity, 18),
							SystemConfig.dip2px(activity, 18));
					// If scaling yields null, the tag stays as plain text.
					if (localBitmap != null) {

						// The 1 is ImageSpan's baseline alignment, so the 18dp icon sits on the
						// text baseline.
						ImageSpan localImageSpan = new ImageSpan(activity,
								localBitmap, 1);
						// The span covers exactly the tag's characters; exclusive edges keep text
						// typed next to it out of the span.
						value.setSpan(localImageSpan, m, n,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}

	static class ViewHolder {
		public TextView tvId;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvReply;
		public RoundedImageView imgPic;
	}

}
