/*
 * Detects the soft keyboard by comparing the visible window frame with the root view's height on
 * each global layout, and reports only changes of state to a listener.
 */
package cn.torvenia.app.ui.custom.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听: 比较窗口可见区域与内容视图的高度(页面需adjustResize)
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View contentView;
    private KeyBoardListener keyBoardListener;
    private boolean isShow = false;

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        // Listening starts as soon as the object is built, before any listener is set.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = contentView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        // Anything taller than a quarter of the screen counts as a keyboard. Example: a 2000-pixel
        // root with the visible bottom at 1200 gives 800, which is over 500, so the keyboard
        // counts as shown.
        boolean show = keyboardHeight > screenHeight / 4;
        // Reports only when the state flips, so a keyboard that changes height while open is not
        // reported again.
        if (show != isShow) {
            isShow = show;
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardChange(show, show ? keyboardHeight : 0);
            }
        }
    }
}
