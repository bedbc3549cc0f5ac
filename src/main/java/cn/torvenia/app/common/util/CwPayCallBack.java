package cn.torvenia.app.common.util;

/**
 * @see: cn.torvenia.app.common.util
 * @class: CwPayCallBack
 * @describe: (支付回调)
 */
public interface CwPayCallBack {
    /**
     * Both outcomes carry only a text message.
     */
    void onSuccess(String text);

    void onError(String text);
}
