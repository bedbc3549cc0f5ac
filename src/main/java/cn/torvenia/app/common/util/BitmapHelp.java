/*
 * Has no members besides a private constructor, so no instance of it can ever be created.
 */
package cn.torvenia.app.common.util;

public class BitmapHelp {
    private BitmapHelp() {
    }
}
