/*
 * Keeps a process-wide stack of live activities, which CustomActivity pushes in onCreate and
 * removes in onDestroy, and finishes activities by instance or by exact class. Finishing only
 * calls finish(); the entry leaves the stack later, when that activity's onDestroy runs.
 */
package cn.torvenia.app.ui.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈 基类Activity创建时入栈 销毁时出栈
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {

    }

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Returns the live stack itself, so callers see later changes and can also modify it.
     */
    public static List<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * 结束指定的Activity(出栈在它的onDestroy里)
     */
    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束指定类的所有Activity
     */
    public static void finishActivity(Class<?> cls) {
        // Iterates over a copy so the loop is not disturbed if the stack changes while it runs.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // The class must match exactly, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }
}
