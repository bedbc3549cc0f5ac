/*
 * Lets the caller supply both result strings and receive whichever one matches the outcome.
 */
package cn.torvenia.app.common.util;

/**
 * 下载结果回调 downLoadCall收到downLoadSuccess()或downLoadFailure()的返回值
 */
public interface DownLoadCall {

	String downLoadSuccess();

	String downLoadFailure();

	void downLoadCall(String rs);
}
