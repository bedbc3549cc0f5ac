/*
 * Empty class declaring no fields, constructors or methods beyond the Object defaults.
 */
package cn.torvenia.app.ui.custom.pull;

public class FixPtrFrameLayout {
}
