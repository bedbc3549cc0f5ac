/*
 * A GridView subclass with only the constructor that layout inflation calls; it adds no behaviour
 * of its own.
 */
package cn.torvenia.app.ui.custom.pdgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 栏目编辑: 服务栏目的格子(点击移入用户栏目)
 */
public class OtherGridView extends GridView {

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
