/*
 * Matches any URL containing "#/"; a null URL never matches.
 */
package cn.torvenia.app.common.constant;

/**
 * 返回时需特殊处理的地址: 本地商城等单页应用(#/路由)用goBackOrForward(-1)后退
 */
public class UrlException {

    public static boolean isException(String url) {
        return url != null && url.contains("#/");
    }
}
