/*
 * Shows the about screen by setting its layout once the superclass onCreate has run.
 */
package cn.torvenia.app.ui.activity;

import android.os.Bundle;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomActivity;

public class AboutActivity extends CustomActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_about_layout);
	}
	
}
