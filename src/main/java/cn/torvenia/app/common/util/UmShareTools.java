/*
 * Keeps an activity and opens the system share chooser with a plain-text intent. The subject is
 * the title, and the body is the title, content and url on separate lines.
 */
package cn.torvenia.app.common.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享: 标题、内容和链接交给系统的分享选择框
 */
public class UmShareTools {

    private final Activity activity;

    public UmShareTools(Activity activity) {
        this.activity = activity;
    }

    /**
     * 打开分享
     *
     * @param imageUrl 配图地址(文字分享不带图)
     */
    public void configPlatforms(String title, String content, String url, String imageUrl) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }
}
