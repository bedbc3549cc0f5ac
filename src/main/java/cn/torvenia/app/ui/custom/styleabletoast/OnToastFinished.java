package cn.torvenia.app.ui.custom.styleabletoast;

/**
 * One method with no arguments, so it signals completion only.
 */
public interface OnToastFinished {

    /**
     * Triggered when the toast has finished it's animation
     */
    public void onToastFinished();
}
