/*
 * Declares an empty class that has no fields or methods.
 */
package cn.torvenia.app.ui.baidupush;

public class PushMessageReceiver {
}
