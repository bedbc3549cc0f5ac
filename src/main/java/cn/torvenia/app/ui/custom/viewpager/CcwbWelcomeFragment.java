package cn.torvenia.app.ui.custom.viewpager;

import android.support.v4.app.Fragment;

/**
 * 引导页界面
 */
public abstract class CcwbWelcomeFragment extends Fragment {
}
