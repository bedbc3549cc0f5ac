/*
 * Declares the callbacks an implementer supplies for file upload results, video recording start
 * and end, pull-to-refresh, QR decoding from an image, sharing, header bar setup and web view
 * window setup; several receive their settings as a JSON string.
 */
package cn.torvenia.app.common.javascript;

import android.app.Activity;

public interface JavaScriptCallBack {
    //文件上传失败回调
    void fileUploadError(String type, String message);

    //文件上传完成回调
    void fileUploadFinish(String type, String message);

    //开始录制视频
    void startAppRecordCallBack();

    //结束录制视频
    void endAppRecordCallBack();

    //页面下拉刷新
    void autoRefresh();

    //图片二维码识别
    void imageQRCode(String url);

    //设置是否可以进行下拉刷新
    void setCanRefresh(boolean bool);


    //通用化设置返回显示内容
    void commonBack(Activity actTopic);
    //设置webView窗口
    void setWebviewWindows(String json);

    //设置Head显示和隐藏的回调
    void setHeadBarVisible(boolean isVisible);

    //调取客户端分享接口
    void commonShare(String json);
    //调用配置标题头brackground和按钮的顔色
    void cwHeadBarConfig(String json);
}
