/*
 * Shows a fixed layout and does nothing else; it has no listeners or data.
 */
package cn.torvenia.app.ui;

import android.os.Bundle;

import cn.torvenia.app.ui.base.CustomActivity;

public class PostReplyActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_reply_head_view);
	}
}
