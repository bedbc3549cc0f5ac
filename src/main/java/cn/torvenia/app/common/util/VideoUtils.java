/*
 * Declares a public utility class that has no fields or methods.
 */
package cn.torvenia.app.common.util;

public class VideoUtils {
}
