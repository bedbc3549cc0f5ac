package cn.torvenia.app.ui.custom.head;

/**
 * 自定义头部
 */
public class CcwbHeaderView {
}
