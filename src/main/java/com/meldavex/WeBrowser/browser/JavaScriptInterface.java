/*
 * Lets page scripts pass a JSON string to the browser: SendJson wraps it in a ShareTask and posts
 * it through the browser's handler instead of acting on it inside the bridge call.
 */
package com.meldavex.WeBrowser.browser;

import android.content.Context;

/**
 * 以androidBridge名义注入网页的js接口
 */
public class JavaScriptInterface {
	final WeBrowser browser;
	Context context;

	JavaScriptInterface(WeBrowser browser, Context context) {
		this.browser = browser;
		this.context = context;
	}

	public void SendJson(String json) {
		browser.handler.post(new ShareTask(this, json));
	}

}
