/*
 * SwitchCompat subclass that adds no behaviour. Its three constructors only forward to the
 * matching superclass ones, so it can be inflated from XML with or without a style attribute.
 */
package cn.torvenia.app.ui.custom.switchbutton;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class CcwbSwitchButton extends SwitchCompat {
    public CcwbSwitchButton(Context context) {
        super(context);
    }

    public CcwbSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CcwbSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
