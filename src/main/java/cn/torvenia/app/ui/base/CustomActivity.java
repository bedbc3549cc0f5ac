/*
 * Base activity that wires swipe-back support into the lifecycle, registers itself with AppManager
 * for as long as it lives, and offers screen metrics and the app version name. Subclasses must
 * call through to super in onCreate, onPostCreate and onDestroy so the helper and the stack stay
 * in step.
 */
package cn.torvenia.app.ui.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jude.swipbackhelper.SwipeBackHelper;

/**
 * Activity基类 右滑返回 Activity栈 屏幕与版本信息
 */
public class CustomActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.onCreate(this);
        // Paired with removeActivity in onDestroy; AppManager.finishActivity(Class) only sees
        // activities that passed through here.
        AppManager.addActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
        AppManager.removeActivity(this);
    }

    /**
     * 屏幕宽度 像素
     */
    public int getWidth() {
        // Read from the current resources on each call, so the value follows orientation changes.
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度 像素
     */
    public int getHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕密度
     */
    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * 应用版本名
     */
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields an empty string rather than an exception.
            return "";
        }
    }
}
