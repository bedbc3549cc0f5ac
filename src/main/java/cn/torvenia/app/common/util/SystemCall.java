/*
 * Wraps common system intents and sound playback for one activity: taking a photo or video,
 * picking an image, opening a video, a text file or a web page, and playing a default
 * RingtoneManager sound. Capture and picker requests are started for result, so their output comes
 * back in the activity's onActivityResult under the request codes used here.
 */
package cn.torvenia.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

/**
 * @see: cn.torvenia.app.common.util
 * @class: SystemCall
 * @describe: (系统调用方法)
 */
public class SystemCall {

    private Activity ac;
    private Context context;

    /**
     * The activity starts every intent; c is used only as the data source context for sound
     * playback.
     */
    public SystemCall(Activity activity, Context c) {
        this.ac = activity;
        this.context = c;
    }

    /**
     * 播放系统声音
     *
     * @param sound type
     */
    public void PlaySound(int sound) {
        // sound is a RingtoneManager type constant. prepare() runs synchronously, and any failure
        // is only printed. The player is released when playback completes or fails.
        MediaPlayer mp = new MediaPlayer();
        mp.reset();
        try {
            mp.setDataSource(context, RingtoneManager.getDefaultUri(sound));
            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
        }
    }

    /**
     * 调用系统照相机
     */
    public void letCamera() {
        // Photo and video capture both use request code 1, so the result handler needs other state
        // to tell them apart; the image picker uses 2.
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ac.startActivityForResult(imageCaptureIntent, 1);
    }

    /**
     * 调用系统摄像机
     */
    public void letVideo() {
        Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        ac.startActivityForResult(intentVideo, 1);
    }

    /**
     * 打开视频地址路由全部
     *
     * @param filePath 路径
     */
    public void playVideo(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is fixed to video/mp4 whatever the path points to, and that type decides
        // which apps are offered.
        intent.setDataAndType(Uri.parse(filePath), "video/mp4");
        ac.startActivity(intent);
    }

    /**
     * 打开文本地址对应	路由全部
     */
    public void openText(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(filePath), "text/plain");
        ac.startActivity(intent);
    }

    /**
     * 打开图片相册
     */
    public void getSysImageGroup() {
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        // A chooser with no title is started with request code 2.
        ac.startActivityForResult(wrapperIntent, 2);
    }

    /**
     * 获取设备sdk版本
     *
     * @return the version
     */
    public static String getMobileSDK() {
        // Returns the API level as a string, for example "28", read from the older string field
        // rather than SDK_INT.
        return Build.VERSION.SDK;
    }

    /**
     * 调起浏览器  路由全部
     */
    public void letBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // startActivity throws ActivityNotFoundException when no app can handle the URI.
        ac.startActivity(intent);
    }

}
