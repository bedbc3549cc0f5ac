/*
 * Holds the push content reply as three strings: a success flag, a page URL and a function name
 * for what to open.
 */
package cn.torvenia.app.common.entity;

/**
 * 推送内容(getPushInfo) url要打开的网页 function要打开的功能(user qrcode ar search)
 */
public class PushDetailEntity {

    private String success;
    private String url;
    private String function;

    public String getSuccess() {
        return success;
    }

    public String getUrl() {
        return url;
    }

    public String getFunction() {
        return function;
    }
}
