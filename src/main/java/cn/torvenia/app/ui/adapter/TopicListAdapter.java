/*
 * Shows replies grouped under their news item in an expandable list: each group is a MyReplyEntity
 * and its children are the ReplyEntity objects from its reply list. Group rows show the news id
 * and title; child rows show the replier, time, reply text and a head picture loaded over HTTP.
 * Reply text passes through convertNormalStringToSpannableString, which swaps short bracketed
 * tokens found in the application's face map for inline 18dp images. Both row kinds reuse recycled
 * views through holder objects kept in the view tags.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.MyReplyEntity;
import cn.torvenia.app.common.entity.ReplyEntity;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicListAdapter extends BaseExpandableListAdapter {

	private Context context;
	Activity activity;
	private LayoutInflater mInflater;
	private List<MyReplyEntity> groupArray;
	private BitmapUtils bitmapUtils;

	/**
	 * Matches the shortest run of non-space characters between square brackets, such as "[smile]",
	 * including the brackets themselves.
	 */
	private Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

	public TopicListAdapter(Activity act, Context c,
			List<MyReplyEntity> groupArray) {
		this.activity = act;
		mInflater = LayoutInflater.from(c);
		this.context = c;
		this.groupArray = groupArray;
		bitmapUtils = new BitmapUtils(activity);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are read live from the group's reply list, so counts and positions always
		// reflect its current contents.
		return groupArray.get(groupPosition).getReplylist().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupArray.get(groupPosition).getReplylist().size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ReplyEntity gp = groupArray.get(groupPosition)
				.getReplylist().get(childPosition);
		ViewHolderChild holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.light_reply_child_list_items, null);
			holder = new ViewHolderChild();
			holder.tvID = (TextView) convertView
					.findViewById(R.id.user_detail_tv_id);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.user_detail_tv_nickname);// 回复人
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.user_detail_tv_time);// 回复时间
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.user_detail_tv_content);// 回复内容
			holder.imghead = (ImageView) convertView
					.findViewById(R.id.user_detail_reply_head);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		holder.tvID.setText(gp.getId());
		// Child views carry context in their tags: the id view holds the parent group's id, while
		// the text and name views hold the group position.
		holder.tvID.setTag(groupArray.get(groupPosition).getId());
		holder.tvTitle.setTag(groupPosition);
		holder.tvTitle.setText(convertNormalStringToSpannableString(gp
				.getReplyinfo()));
		holder.tvName.setText(gp.getUserName());
		holder.tvName.setTag(groupPosition);
		holder.tvTime.setText(gp.getReplyTime());

		// 头像下载
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		// Only a failure image is set, so while loading the view keeps whatever a recycled row
		// last showed.
		config.setLoadFailedDrawable(new BitmapDrawable(holder.imghead
				.getResources(), CustomApplication.userhead));
		Log.e("pic", "http://zawa.site.example/" + gp.getHeadPic());
		bitmapUtils.display(holder.imghead, "http://zawa.site.example/"
				+ gp.getHeadPic(), config);
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return groupArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		MyReplyEntity gp = groupArray.get(groupPosition);
		ViewHolderGP holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.light_reply_group_list_items, null);
			holder = new ViewHolderGP();

			holder.tvID = (TextView) convertView
					.findViewById(R.id.user_detail_tv_id);

			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.reply_news_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderGP) convertView.getTag();
		}

		holder.tvID.setText(gp.getId());
		holder.tvID.setTag(groupPosition);

		holder.tvTitle.setText(gp.getTitle());
		// The title's tag carries the group's reply count rather than a position, unlike the id's
		// tag.
		holder.tvTitle.setTag(gp.getReplycount());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private CharSequence convertNormalStringToSpannableString(String message) {
		String hackTxt;
		// When the whole message is wrapped in brackets, a trailing space is appended so at least
		// one character follows the last bracket token.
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
			// The match length includes both brackets, so only tokens of at most seven characters
			// are tried: "[smile]" (7) is looked up, "[laughing]" (10) is left as text.
			if (m - k < 8) {
				// Face map keys include the brackets, so the matched text is used as-is.
				if (CustomApplication.app.getFaceMap().containsKey(str2)) {
					int face = CustomApplication.app.getFaceMap().get(str2);

					// The face bitmap is decoded and scaled anew for every match on every bind;
					// nothing is cached here.
					Bitmap bitmap = BitmapFactory.decodeResource(
							activity.getResources(), face);

					bitmap = ImageUtil.zoomBitmap(bitmap,
							SystemConfig.dip2px(activity, 18),
							SystemConfig.dip2px(activity, 18));

					if (bitmap != null) {
						ImageSpan localImageSpan = new ImageSpan(activity,
								bitmap, ImageSpan.ALIGN_BASELINE);
						// The span covers exactly the bracket token, so the image replaces it on
						// screen while the underlying text keeps the characters.
						value.setSpan(localImageSpan, k, m,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}

	// 存放控件二级
	static class ViewHolderChild {
		// id
		public TextView tvID;
		// 回复人
		public TextView tvName;
		// 回复时间
		public TextView tvTime;
		// 回复内容
		public TextView tvTitle;
		// 头像
		public ImageView imghead;
		public RelativeLayout layout;
	}

	// 存放控件一级
	static class ViewHolderGP {
		// id
		public TextView tvID;
		// 标题
		public TextView tvTitle;

	}
}
