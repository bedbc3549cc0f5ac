/*
 * Gallery subclass for header focus images that adds only a one-argument constructor.
 */
package cn.torvenia.app.ui.custom.gallery;

import android.content.Context;
import android.widget.Gallery;

/**
 * 列表头部的焦点图画廊
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {

	public CustomGallery(Context context) {
		super(context);
	}
}
