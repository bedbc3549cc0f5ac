package cn.torvenia.app.ui;

/**
 * 权限
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Custom permission name, namespaced under the app package cn.torvenia.app.ui.
		 */
		public static final String JPUSH_MESSAGE="cn.torvenia.app.ui.permission.JPUSH_MESSAGE";
		/**
		 * Held by this app alone: a receiver registered with it hears only this app's broadcasts.
		 */
		public static final String APP_BROADCAST="cn.torvenia.app.ui.permission.APP_BROADCAST";
	}
}
