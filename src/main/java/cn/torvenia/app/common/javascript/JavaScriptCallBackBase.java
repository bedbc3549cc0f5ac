/*
 * Gives each JavaScriptCallBack method listed here an empty body, so a page subclass overrides
 * only the callbacks it handles and the rest are silently ignored. Being abstract, it is only used
 * through such subclasses.
 */
package cn.torvenia.app.common.javascript;

import android.app.Activity;

/**
 * JavaScriptCallBack的空实现 页面只覆盖自己需要的回调
 */
public abstract class JavaScriptCallBackBase implements JavaScriptCallBack {

    @Override
    public void fileUploadError(String type, String message) {
    }

    @Override
    public void fileUploadFinish(String type, String message) {
    }

    @Override
    public void startAppRecordCallBack() {
    }

    @Override
    public void endAppRecordCallBack() {
    }

    @Override
    public void autoRefresh() {
    }

    @Override
    public void imageQRCode(String url) {
    }

    @Override
    public void setCanRefresh(boolean bool) {
    }

    /**
     * Does nothing here, so a page that must react to this has to override it.
     */
    @Override
    public void commonBack(Activity actTopic) {
    }

    @Override
    public void setWebviewWindows(String json) {
    }

    @Override
    public void setHeadBarVisible(boolean isVisible) {
    }

    @Override
    public void commonShare(String json) {
    }

    @Override
    public void cwHeadBarConfig(String json) {
    }
}
