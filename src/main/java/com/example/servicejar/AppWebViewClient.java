/*
 * Keeps navigation inside ApplyActivity's WebView: every followed URL loads in the same view, and
 * returning true stops the system from opening it elsewhere.
 */
package com.example.servicejar;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class AppWebViewClient extends WebViewClient {

	final ApplyActivity activity;

	AppWebViewClient(ApplyActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
