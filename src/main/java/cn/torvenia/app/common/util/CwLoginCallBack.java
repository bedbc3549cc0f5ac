package cn.torvenia.app.common.util;

import java.util.Map;

/**
 * @see: cn.torvenia.app.common.util
 * @class: CwLoginCallBack
 * @describe: (登陆回调)
 */
public interface CwLoginCallBack {
    /**
     * onSuccess receives string key-value pairs, while onError receives only a message.
     */
    void onSuccess(Map<String, String> map);

    void onError(String text);
}
