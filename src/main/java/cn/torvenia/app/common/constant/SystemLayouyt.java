/*
 * Declares an empty public class with no fields, constants or methods.
 */
package cn.torvenia.app.common.constant;

public class SystemLayouyt {
}
