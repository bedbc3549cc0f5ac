/*
 * Single-method callback: changeScreen takes no arguments and returns nothing.
 */
package cn.torvenia.app.ui.custom.media.callback;

public interface FullScreenCallBack {

    void changeScreen();

}
