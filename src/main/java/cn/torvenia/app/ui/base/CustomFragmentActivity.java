package cn.torvenia.app.ui.base;

/**
 * 带Fragment/子视图的主页面的基类(右滑返回与Activity栈同CustomActivity)
 */
public class CustomFragmentActivity extends CustomActivity {
}
