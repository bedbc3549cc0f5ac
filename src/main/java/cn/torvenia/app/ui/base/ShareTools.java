/*
 * Shares the link in a ShareEntity to one of five platforms through the Umeng SDK and shows a
 * toast for the outcome. Each public method only chooses the platform; share() builds the web card
 * from the entity's data. A successful share also finishes the host activity, and the host should
 * call onDestroy to release the SDK.
 */
package cn.torvenia.app.ui.base;

import android.app.Activity;
import android.widget.Toast;

import cn.torvenia.app.common.entity.ShareEntity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享(微信朋友圈、微信好友、微博、QQ、QQ空间) 通过友盟分享ShareEntity中的链接 分享完成后关闭分享窗口
 */
public class ShareTools {
    private Activity activity;
    private ShareEntity shareEntity;

    public ShareTools(Activity activity, ShareEntity shareEntity) {
        this.activity = activity;
        this.shareEntity = shareEntity;
    }

    // 微信朋友圈
    public void ShareWx() {
        share(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    // 微信好友
    public void ShareWxFriend() {
        share(SHARE_MEDIA.WEIXIN);
    }

    public void ShareWeiBo() {
        share(SHARE_MEDIA.SINA);
    }

    public void ShareQQ() {
        share(SHARE_MEDIA.QQ);
    }

    public void ShareQQZone() {
        share(SHARE_MEDIA.QZONE);
    }

    private void share(SHARE_MEDIA platform) {
        // The entity and its data must be non-null by the time any share method is called.
        ShareEntity.DataBean data = shareEntity.getData();
        UMWeb web = new UMWeb(data.getShare_url());
        web.setTitle(data.getTitle());
        web.setDescription(data.getSummary());
        // The thumbnail is optional: a null or empty picture path shares the link without an
        // image.
        if (data.getShare_pic_path() != null && data.getShare_pic_path().length() > 0) {
            web.setThumb(new UMImage(activity, data.getShare_pic_path()));
        }
        // The share runs asynchronously, and its outcome comes back on umShareListener.
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(umShareListener).share();
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            // Only success closes the activity; errors and cancellations leave it open.
            activity.finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享已取消", Toast.LENGTH_SHORT).show();
        }
    };

    public void onDestroy() {
        // Releases the SDK resources held for this activity.
        UMShareAPI.get(activity).release();
    }
}
