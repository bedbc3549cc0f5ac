/*
 * Adds nothing to the imageview package's RoundedImageView; it only makes the same view usable
 * under this package name.
 */
package cn.torvenia.app.ui.custom.roundimg;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像(新版页面, 与旧版的相同)
 */
public class RoundedImageView extends cn.torvenia.app.ui.custom.imageview.RoundedImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
