/*
 * Shows the static about screen by inflating its layout on creation.
 */
package cn.torvenia.app.ui;

import android.os.Bundle;

import cn.torvenia.app.ui.base.CustomActivity;

/**
 * 关于软件
 */
public class AboutActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_about_layout);
	}

}
