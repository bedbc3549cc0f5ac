/*
 * Single-method callback that passes the isshow flag to the setDanmakushow implementer.
 */
package cn.torvenia.app.ui.custom.media.callback;

public interface DanmukuSwitchListener {
    void setDanmakushow(boolean isshow);
}
