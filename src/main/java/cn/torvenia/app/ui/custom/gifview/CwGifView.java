/*
 * An ImageView that starts the ccwb_load_view animation as soon as it is built. Each of the three
 * constructors runs the same setup after its superclass constructor, so views inflated from XML
 * and views made in code animate alike.
 */
package cn.torvenia.app.ui.custom.gifview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.torvenia.app.ui.R;

import org.xutils.image.ImageOptions;

public class CwGifView extends ImageView {

    private ImageOptions imageOptions;

    public CwGifView(Context context) {
        super(context);
        initImageView();
    }

    public CwGifView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initImageView();
    }

    public CwGifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImageView();
    }

    private void initImageView() {
        // startAnimation is called on the view itself, so the whole image moves as the animation
        // resource defines.
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ccwb_load_view);
        this.startAnimation(hyperspaceJumpAnimation);
    }
}
