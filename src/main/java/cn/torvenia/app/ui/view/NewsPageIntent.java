/*
 * Turns a clicked list item, a reply-history entry or a push message into an Intent for the
 * matching detail screen. Each method first branches on a string section code compared with
 * equals, so a null code throws and a code such as "01" matches no numbered case. initNewsList and
 * initMyReplyList then branch on the item's runtime class and copy its fields into Intent extras.
 * They start the screen only when SystemConfig.checkNet approves, and initNewsList afterwards
 * records the item's id once through the shared CustomApplication.db. initPushIntent launches from
 * raw push fields, while pushIntent builds the same Intents but only returns them.
 */
package cn.torvenia.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.dao.LookNewsDao;
import cn.torvenia.app.common.entity.LiveEntity;
import cn.torvenia.app.common.entity.MyReplyEntity;
import cn.torvenia.app.common.entity.NewsListEntity;
import cn.torvenia.app.common.entity.NewsPicEntity;
import cn.torvenia.app.ui.activity.LiveDetailActivity;
import cn.torvenia.app.ui.activity.NewWebDetailActivity;
import cn.torvenia.app.ui.activity.NewsDetailActivity;
import cn.torvenia.app.ui.activity.NianYeFanWebDetailActivity;
import cn.torvenia.app.ui.activity.ShowPicActivity;
import cn.torvenia.app.ui.activity.TopicActivity;
import cn.torvenia.app.ui.base.CustomApplication;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * 用于不同稿件跳转
 */
public class NewsPageIntent {

	/** 初始化新闻列表 */
	public void initNewsList(Object nlist, String newsType, Activity activity) {
		// ldn gets its id in every branch that opens an item, through setNewsid. Types 5 to 7
		// open nothing and return before the lookup at the end.
		LookNewsDao ldn = new LookNewsDao();
		// The section code picks the family of screens. Within a section, a non-empty item URL
		// opens a web view screen and an empty one opens a native screen. For example, a
		// NewsListEntity with url "" in section "1" opens NewsDetailActivity.
		if (newsType.equals("1")) {// 非热点版新闻
			// Picture items are checked first. Any other object is cast to NewsListEntity, so an
			// item of a different class in this section throws ClassCastException.
			if (nlist instanceof NewsPicEntity) {
				NewsPicEntity entity = (NewsPicEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = null;
				// getUrl() is dereferenced directly, so the item must carry a non-null URL; an
				// empty string is the signal for the native screen.
				if (entity.getUrl().length() > 0) {
					it = new Intent(activity, NewWebDetailActivity.class);
				} else {
					it = new Intent(activity, NewsDetailActivity.class);
				}
				// Both possible screens receive the same five extras, including news_url even when
				// it is empty.
				it.putExtra("news_url", entity.getUrl());
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_Type", entity.getNews_type());
				it.putExtra("reply_count", entity.getReplyCount());
				it.putExtra("news_pic", entity.getPicpath());
				// The screen opens only when checkNet returns true. The viewed-item record at the
				// end of the method is still written when it returns false.
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			} else {
				NewsListEntity entity = (NewsListEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = null;
				if (entity.getUrl().length() > 0) {
					it = new Intent(activity, NewWebDetailActivity.class);
				} else {
					it = new Intent(activity, NewsDetailActivity.class);
				}
				it.putExtra("news_id", entity.getId());
				it.putExtra("reply_count", entity.getReplyCount());
				it.putExtra("news_Type", entity.getNews_type());
				it.putExtra("news_pic", entity.getPicpath());
				it.putExtra("news_url", entity.getUrl());
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			}
		} else if (newsType.equals("2")) {// 综合资讯版
			// Unlike section "1", the web screen here gets only news_url and news_id. Reply count,
			// type and picture go only to the native screen.
			if (nlist instanceof NewsPicEntity) {
				NewsPicEntity entity = (NewsPicEntity) nlist;
				ldn.setNewsid(entity.getId());
				if (entity.getUrl().length() > 0) {
					Intent it = new Intent(activity, NewWebDetailActivity.class);
					it.putExtra("news_url", entity.getUrl());
					it.putExtra("news_id", entity.getId());
					if (SystemConfig.checkNet(activity, activity)) {
						activity.startActivity(it);
					}
				} else {
					Intent it = new Intent(activity, NewsDetailActivity.class);
					it.putExtra("news_id", entity.getId());
					it.putExtra("news_Type", entity.getNews_type());
					it.putExtra("reply_count", entity.getReplyCount());
					it.putExtra("news_pic", entity.getPicpath());
					if (SystemConfig.checkNet(activity, activity)) {
						activity.startActivity(it);
					}
				}
			} else {
				NewsListEntity entity = (NewsListEntity) nlist;
				ldn.setNewsid(entity.getId());
				if (entity.getUrl().length() > 0) {
					Intent it = new Intent(activity, NewWebDetailActivity.class);
					it.putExtra("news_id", entity.getId());
					it.putExtra("news_url", entity.getUrl());
					if (SystemConfig.checkNet(activity, activity)) {
						activity.startActivity(it);
					}
				} else {
					Intent it = new Intent(activity, NewsDetailActivity.class);
					it.putExtra("news_id", entity.getId());
					it.putExtra("reply_count", entity.getReplyCount());
					it.putExtra("news_Type", entity.getNews_type());
					it.putExtra("news_pic", entity.getPicpath());
					if (SystemConfig.checkNet(activity, activity)) {
						activity.startActivity(it);
					}
				}
			}
		} else if (newsType.equals("3")) {// 直播中客户端
			// Live items are tested before picture items. All three item classes open
			// LiveDetailActivity whatever the URL, and they add news_ids and user_type to the id,
			// type and url.
			if (nlist instanceof LiveEntity) {
				LiveEntity entity = (LiveEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = new Intent(activity, LiveDetailActivity.class);
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_Type", entity.getNewstype());
				it.putExtra("news_ids", entity.getNewsid());
				it.putExtra("user_type", entity.getUser_type());
				it.putExtra("news_url", entity.getUrl());
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			} else if (nlist instanceof NewsPicEntity) {
				NewsPicEntity entity = (NewsPicEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = new Intent(activity, LiveDetailActivity.class);
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_Type", entity.getNews_type());
				it.putExtra("news_ids", entity.getNewsid());
				it.putExtra("user_type", entity.getUser_type());
				it.putExtra("news_url", entity.getUrl());
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			} else {
				NewsListEntity entity = (NewsListEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = new Intent(activity, LiveDetailActivity.class);
				it.putExtra("news_url", entity.getUrl());
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_Type", entity.getNews_type());
				it.putExtra("news_ids", entity.getNewsid());
				it.putExtra("user_type", entity.getUser_type());
				it.putExtra("news_url", entity.getUrl());
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			}
		} else if (newsType.equals("4")) {// 专题版
			// Topic items open TopicActivity when there is no URL. They carry only url, id and
			// type, with no reply count or picture.
			if (nlist instanceof NewsPicEntity) {
				NewsPicEntity entity = (NewsPicEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = null;
				if (entity.getUrl().length() > 0) {
					it = new Intent(activity, NewWebDetailActivity.class);
				} else {
					it = new Intent(activity, TopicActivity.class);
				}
				it.putExtra("news_url", entity.getUrl());
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_Type", entity.getNews_type());
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			} else {
				NewsListEntity entity = (NewsListEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = null;
				if (entity.getUrl().length() > 0) {
					it = new Intent(activity, NewWebDetailActivity.class);
				} else {
					it = new Intent(activity, TopicActivity.class);
				}
				it.putExtra("news_url", entity.getUrl());
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_Type", entity.getNews_type());
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			}
		} else if (newsType.equals("5")) {// 精华广场
			// No cast happens in sections 5 to 7, so these sections accept any item object without
			// error.
			return;
		} else if (newsType.equals("6")) {// 晋中二手车
			return;
		} else if (newsType.equals("7")) {// 晋中折扣团
			return;
		} else if (newsType.equals("8")) {// 主题图片
			// Picture-theme items open ShowPicActivity when there is no URL. They also carry
			// news_ids and news_title, which sections 1, 2, 4 and 9 do not send.
			if (nlist instanceof NewsPicEntity) {
				NewsPicEntity entity = (NewsPicEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = null;
				if (entity.getUrl().length() > 0) {
					it = new Intent(activity, NewWebDetailActivity.class);
				} else {
					it = new Intent(activity, ShowPicActivity.class);
				}
				it.putExtra("news_url", entity.getUrl());
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_ids", entity.getNewsid());
				it.putExtra("news_Type", entity.getNews_type());
				it.putExtra("reply_count", entity.getReplyCount());
				it.putExtra("news_title", entity.getTitle());
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			} else {
				NewsListEntity entity = (NewsListEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = null;
				if (entity.getUrl().length() > 0) {
					it = new Intent(activity, NewWebDetailActivity.class);
				} else {
					it = new Intent(activity, ShowPicActivity.class);
				}
				it.putExtra("news_url", entity.getUrl());
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_ids", entity.getNewsid());
				it.putExtra("news_Type", entity.getNews_type());
				it.putExtra("reply_count", entity.getReplyCount());
				it.putExtra("news_title", entity.getTitle());
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			}
		} else if (newsType.equals("9")) {
			if (nlist instanceof NewsPicEntity) {
				NewsPicEntity entity = (NewsPicEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = null;
				// Section "9" mirrors section "1", except that a non-empty URL opens
				// NianYeFanWebDetailActivity instead of NewWebDetailActivity.
				if (entity.getUrl().length() > 0) {
					it = new Intent(activity,
							NianYeFanWebDetailActivity.class);
				} else {
					it = new Intent(activity, NewsDetailActivity.class);
				}
				it.putExtra("news_url", entity.getUrl());
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_Type", entity.getNews_type());
				it.putExtra("reply_count", entity.getReplyCount());
				it.putExtra("news_pic", entity.getPicpath());
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			} else {
				NewsListEntity entity = (NewsListEntity) nlist;
				ldn.setNewsid(entity.getId());
				Intent it = null;
				if (entity.getUrl().length() > 0) {
					it = new Intent(activity,
							NianYeFanWebDetailActivity.class);
				} else {
					it = new Intent(activity, NewsDetailActivity.class);
				}
				it.putExtra("news_id", entity.getId());
				it.putExtra("reply_count", entity.getReplyCount());
				it.putExtra("news_Type", entity.getNews_type());
				it.putExtra("news_pic", entity.getPicpath());
				it.putExtra("news_url", entity.getUrl());
				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			}

		} else {// 其他版面

			// Every code not listed above lands here, including unknown ones, and the cast runs
			// without an instanceof check. Only NewsListEntity items work here, and no news_pic
			// extra is sent.
			NewsListEntity entity = (NewsListEntity) nlist;
			ldn.setNewsid(entity.getId());
			Intent it = null;
			if (entity.getUrl().length() > 0) {
				it = new Intent(activity, NewWebDetailActivity.class);
			} else {
				it = new Intent(activity, NewsDetailActivity.class);
			}
			it.putExtra("news_url", entity.getUrl());
			it.putExtra("news_id", entity.getId());
			it.putExtra("reply_count", entity.getReplyCount());
			it.putExtra("news_Type", entity.getNews_type());
			if (SystemConfig.checkNet(activity, activity)) {
				activity.startActivity(it);
			}
		}
		// 记录已浏览的新闻，未保存过时才写入
		try {
			// The lookup finds an existing row whose newsid column equals the id just set, so
			// reopening an item does not add a second row.
			LookNewsDao look = (LookNewsDao) CustomApplication.db
					.findFirst(Selector.from(LookNewsDao.class).where("newsid",
							"=", ldn.getNewsid()));
			// findFirst returns null when no row matches, and only then is ldn inserted with the
			// id set in the chosen branch.
			if (look == null) {
				CustomApplication.db.save(ldn);
			}
		} catch (DbException e) {
			// A database failure is printed and swallowed. Navigation has already been attempted,
			// so the user sees no error and the item simply stays unrecorded.
			e.printStackTrace();
		}

	}

	/** 初始化我的回复列表 */
	public void initMyReplyList(Object nlist, String newsType, Activity activity) {
		// Reply entries open a screen only for section "1", section "8" and codes outside "1" to
		// "8". Sections 2 to 7 do nothing, and this method writes no viewed-item record.
		if (newsType.equals("1")) {// 非热点版新闻

			// An object that is not a MyReplyEntity is silently ignored here instead of throwing.
			if (nlist instanceof MyReplyEntity) {
				MyReplyEntity entity = (MyReplyEntity) nlist;
				Intent it = new Intent(activity, NewsDetailActivity.class);
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_Type", entity.getNewstype());
				// reply_count is sent as the fixed string "0" rather than read from the entity,
				// and no news_pic extra is set.
				it.putExtra("reply_count", "0");

				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			}
		} else if (newsType.equals("2")) {// 综合资讯版

		} else if (newsType.equals("3")) {// 视频中客户端

		} else if (newsType.equals("4")) {// 专题版

		} else if (newsType.equals("5")) {// 精华广场

		} else if (newsType.equals("6")) {// 晋中二手车

		} else if (newsType.equals("7")) {// 晋中折扣团
		} else if (newsType.equals("8")) {// 主题图片

			if (nlist instanceof MyReplyEntity) {
				MyReplyEntity entity = (MyReplyEntity) nlist;
				Intent it = new Intent(activity, ShowPicActivity.class);
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_ids", entity.getNewsid());

				it.putExtra("news_Type", entity.getNewstype());
				// Here reply_count is an empty string, which differs from the "0" sent by the
				// other reply branches.
				it.putExtra("reply_count", "");
				it.putExtra("news_title", entity.getTitle());

				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			}
		} else {// 其他版面

			// news_Type comes from the entity, not from the newsType argument that chose this
			// branch.
			if (nlist instanceof MyReplyEntity) {
				MyReplyEntity entity = (MyReplyEntity) nlist;
				Intent it = new Intent(activity, NewsDetailActivity.class);
				it.putExtra("news_id", entity.getId());
				it.putExtra("news_Type", entity.getNewstype());
				it.putExtra("reply_count", "0");

				if (SystemConfig.checkNet(activity, activity)) {
					activity.startActivity(it);
				}
			}
		}

	}

	/** 推送消息跳转 */
	public void initPushIntent(Context activity, String id, String ids,
			String newsType, String newsTitle) {
		// This method takes a Context rather than an Activity, so it uses the one-argument
		// checkNet overload. Extras come from the raw push fields, and the section code itself is
		// copied into news_Type.
		if (newsType.equals("1")) {// 非热点版新闻

			// Sections "1" and "2" build identical Intents for NewsDetailActivity, with reply
			// count "0" and an empty picture path.
			Intent it = new Intent(activity, NewsDetailActivity.class);
			it.putExtra("news_id", id);
			it.putExtra("news_Type", newsType);
			it.putExtra("reply_count", "0");
			it.putExtra("news_pic", "");

			if (SystemConfig.checkNet(activity)) {
				activity.startActivity(it);
			}
		} else if (newsType.equals("2")) {// 综合资讯版

			Intent it = new Intent(activity, NewsDetailActivity.class);
			it.putExtra("news_id", id);
			it.putExtra("news_Type", newsType);
			it.putExtra("reply_count", "0");
			it.putExtra("news_pic", "");

			if (SystemConfig.checkNet(activity)) {
				activity.startActivity(it);
			}

		} else if (newsType.equals("3")) {// 视频中客户端

			// Only the live and picture sections pass ids, as news_ids.
			Intent it = new Intent(activity, LiveDetailActivity.class);
			it.putExtra("news_id", id);
			it.putExtra("news_Type", newsType);
			it.putExtra("news_ids", ids);
			if (SystemConfig.checkNet(activity)) {
				activity.startActivity(it);
			}
		} else if (newsType.equals("4")) {// 专题版

			// Topic pushes send only id and type, like topic list items that have no URL.
			Intent it = new Intent(activity, TopicActivity.class);
			it.putExtra("news_id", id);
			it.putExtra("news_Type", newsType);
			if (SystemConfig.checkNet(activity)) {
				activity.startActivity(it);
			}
		} else if (newsType.equals("5")) {// 精华广场

		} else if (newsType.equals("6")) {// 晋中二手车

		} else if (newsType.equals("7")) {// 晋中折扣团
		} else if (newsType.equals("8")) {// 主题图片
			// Sections 5 to 7 and any unknown code open nothing, so a push with such a code is
			// dropped without notice.
			Intent it = new Intent(activity, ShowPicActivity.class);
			it.putExtra("news_id", id);
			it.putExtra("news_ids", ids);
			// The literal "8" equals newsType in this branch, so news_Type matches what the other
			// branches pass.
			it.putExtra("news_Type", "8");
			it.putExtra("reply_count", "0");
			it.putExtra("news_title", newsTitle);

			if (SystemConfig.checkNet(activity)) {
				activity.startActivity(it);
			}
		}

	}

	/** 推送消息跳转 */
	public Intent pushIntent(Context activity, String id, String ids,
			String newsType, String newsTitle) {
		// it stays null for sections 5 to 7 and any code outside "1" to "8", so callers must check
		// the result before starting it.
		Intent it = null;
		if (newsType.equals("1")) {// 非热点版新闻

			it = new Intent(activity, NewsDetailActivity.class);
			it.putExtra("news_id", id);
			it.putExtra("news_Type", newsType);
			it.putExtra("reply_count", "0");
			it.putExtra("news_pic", "");

		} else if (newsType.equals("2")) {// 综合资讯版

			it = new Intent(activity, NewsDetailActivity.class);
			it.putExtra("news_id", id);
			it.putExtra("news_Type", newsType);
			it.putExtra("reply_count", "0");
			it.putExtra("news_pic", "");
		} else if (newsType.equals("3")) {// 视频中客户端

			it = new Intent(activity, LiveDetailActivity.class);
			it.putExtra("news_id", id);
			it.putExtra("news_Type", newsType);
			it.putExtra("news_ids", ids);
		} else if (newsType.equals("4")) {// 专题版

			it = new Intent(activity, TopicActivity.class);
			it.putExtra("news_id", id);
			it.putExtra("news_Type", newsType);
		} else if (newsType.equals("5")) {// 精华广场

		} else if (newsType.equals("6")) {// 晋中二手车

		} else if (newsType.equals("7")) {// 晋中折扣团
		} else if (newsType.equals("8")) {// 主题图片
			it = new Intent(activity, ShowPicActivity.class);
			it.putExtra("news_id", id);
			it.putExtra("news_ids", ids);
			it.putExtra("news_Type", "8");
			it.putExtra("reply_count", "0");
			it.putExtra("news_title", newsTitle);
		}
		// No network check or launch happens here. The extras match initPushIntent case by case,
		// so a change to one mapping needs the same change in both methods.
		return it;

	}

}
