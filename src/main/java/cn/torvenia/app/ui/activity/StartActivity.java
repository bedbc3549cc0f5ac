/*
 * Declares StartActivity as an empty class with no members.
 */
package cn.torvenia.app.ui.activity;

public class StartActivity {}
