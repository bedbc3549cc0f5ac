/*
 * Backs an expandable list where each group is a MyReplyEntity and its children are the
 * ReplyEntity items in that group's reply list. Group rows show the entry's id and title. Child
 * rows show id, user name, time, reply text and a head picture, which one BitmapUtils made at
 * construction fetches over HTTP. Reply text goes through convertNormalStringToSpannableString,
 * which swaps short bracket tokens for 18dp face images from the application's face map. The
 * adapter holds the caller's list itself, not a copy, so adds or removes on it change what the
 * counts and getters return at once.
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

public class MyReplyListAdapter extends BaseExpandableListAdapter {
	Activity activity;
	private List<MyReplyEntity> groupArray;

	private LayoutInflater mInflater;
	private Context context;
	private BitmapUtils bitmapUtils;

	public MyReplyListAdapter(Activity activity,Context context, List<MyReplyEntity> list) {
		this.activity = activity;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.groupArray = list;
		bitmapUtils = new BitmapUtils(activity);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Positions outside the group's reply list throw IndexOutOfBoundsException, and a group
		// whose getReplylist() returns null throws NullPointerException here and in
		// getChildrenCount.
		return this.groupArray.get(groupPosition).getReplylist().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which fits hasStableIds returning false: an id names a slot, not
		// a particular reply.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupArray.get(groupPosition).getReplylist().size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		ReplyEntity tne = groupArray.get(groupPosition).getReplylist().get(childPosition);
		ViewHolderChild holder = null;
		
		// A row is inflated only when the list offers none to recycle; its views are found once
		// and kept in a ViewHolderChild tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.light_reply_child_list_items, null);
			holder = new ViewHolderChild(); 
			holder.tvID = (TextView)convertView.findViewById(R.id.user_detail_tv_id);
			holder.tvName = (TextView)convertView.findViewById(R.id.user_detail_tv_nickname);
			holder.tvTime = (TextView)convertView.findViewById(R.id.user_detail_tv_time);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.user_detail_tv_content);
			holder.imghead = (ImageView)convertView.findViewById(R.id.user_detail_reply_head);
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolderChild)convertView.getTag();
		}
		// Every field and tag is set on each bind, so a recycled row keeps nothing from the reply
		// it showed before; tvID's tag holds the group's id, while tvTitle and tvName hold the
		// group position.
		holder.tvID.setText(tne.getId());
		holder.tvID.setTag(groupArray.get(groupPosition).getId());
		holder.tvTitle.setTag(groupPosition);
		
		holder.tvTitle.setText(convertNormalStringToSpannableString(tne.getReplyinfo()));
 		holder.tvName.setText(tne.getUserName());
		holder.tvName.setTag(groupPosition);
		holder.tvTime.setText(tne.getReplyTime());
		
		// A new config per bind sets the default head bitmap as both the loading and the failure
		// drawable, so the view shows it until the download lands or if it fails.
		BitmapDisplayConfig aboutconfig = new BitmapDisplayConfig();
		aboutconfig.setLoadFailedDrawable(new BitmapDrawable(holder.imghead.getResources(), CustomApplication.userhead));
		aboutconfig.setLoadingDrawable(new BitmapDrawable(holder.imghead.getResources(), CustomApplication.userhead));
		Log.e("pic","http://replies.news.example/"+tne.getHeadPic());
		bitmapUtils.display(holder.imghead,"http://replies.news.example/"+tne.getHeadPic() , aboutconfig);
		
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
	public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {	
		MyReplyEntity ne = groupArray.get(groupPosition);	
		ViewHolderGP holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.light_reply_group_list_items, null);
			holder = new ViewHolderGP();
			holder.tvID = (TextView)convertView.findViewById(R.id.user_detail_tv_id);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.reply_news_title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolderGP)convertView.getTag();
		}
		// tvID's tag holds the group position and tvTitle's tag the reply count, both rewritten on
		// every bind of a recycled row.
		holder.tvID.setText(ne.getId());
		holder.tvID.setTag(groupPosition);
		holder.tvTitle.setText(ne.getTitle());
		holder.tvTitle.setTag(ne.getReplycount());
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

	static class ViewHolderGP {
		public TextView tvTitle;
		public TextView tvID;
	}
	
	static class ViewHolderChild {
		public TextView tvTitle;
		public TextView tvID;
		public TextView tvName;
		public TextView tvTime;
		public RelativeLayout layout;
		public ImageView imghead;
	}
	
	/**
	 * Matches '[' and then the shortest run of one or more non-whitespace characters up to the
	 * next ']'. "[a b]" does not match because of the space, and "[]" does not match because at
	 * least one character is needed.
	 */
	private Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	
	// 将文本中的 [xx] 表情标记替换为表情图片
	private CharSequence convertNormalStringToSpannableString(String hackTxt)
	{
		// hackTxt must not be null, since startsWith on null throws NullPointerException.
		String hackTxts =  hackTxt;
		
		// Text that both starts with '[' and ends with ']', such as "[smile]", gets one trailing
		// space, so the last span ends one character before the text does.
		if (hackTxt.startsWith("[") && hackTxt.endsWith("]"))
		{
			hackTxts =  hackTxt+ " ";
		}
		SpannableString value = SpannableString.valueOf(hackTxts);

		Matcher localMatcher = EMOTION_URL.matcher(value);
		 
		while (localMatcher.find())
		{
			String str2 = localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			 
			// Only matches shorter than 8 characters, brackets included, are tried. "[smile]" runs
			// from 0 to 7, a length of 7, so it can become an image; "[laughing]" has length 10
			// and stays as text.
			if (m - k < 8)
			{
				// The key is the whole match with its brackets, and the value is a drawable
				// resource id; tokens not in the map stay as plain text.
				if (CustomApplication.app.getFaceMap().containsKey(str2))
				{
					int face = CustomApplication.app.getFaceMap().get(str2);
					Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), face);
					bitmap =  ImageUtil.zoomBitmap(bitmap,  SystemConfig.dip2px(activity, 18),  SystemConfig.dip2px(activity, 18));
					 
					if(bitmap != null)
					{
						ImageSpan localImageSpan =  new ImageSpan(activity,bitmap, ImageSpan.ALIGN_BASELINE);
						// EXCLUSIVE_EXCLUSIVE ties the image to exactly k..m, so it stands in for
						// those characters on screen while the string itself is unchanged.
						value.setSpan(localImageSpan, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}																														   				   
				}									
			}			
		}				
		return value;
	}
	
}
