/*
 * Hides ApplyActivity's progress bar when message 3 arrives on the looper of the thread that
 * created this handler.
 */
package com.example.servicejar;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ActivityHandler extends Handler {

	final ApplyActivity activity;

	ActivityHandler(ApplyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 3: the page has loaded
		if (msg.what == 3) {
			activity.progressBar.setVisibility(View.GONE);
		}
	}
}
