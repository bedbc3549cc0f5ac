package cn.torvenia.app.ui.base;

/**
 * 不用屏幕与版本信息的页面的基类(右滑返回与Activity栈同CustomActivity)
 */
public class CustomBaseActivity extends CustomActivity {
}
