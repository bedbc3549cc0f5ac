/*
 * Single-method callback: implementers supply back(), which takes no arguments and returns
 * nothing.
 */
package cn.torvenia.app.ui.custom.media.callback;

public interface VideoBackListener {
    void back();
}
