/*
 * Marks three public methods with JavascriptInterface so that, once an instance is registered on a
 * WebView, page scripts can call them by name.
 */
package com.symetor.ecpmobile.ecpweb.internal;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

/**
 * js与java数据交互的接口类
 */
public class ECPJSInterface implements Serializable {


	private static final long serialVersionUID = -3446041810533672279L;


	@JavascriptInterface
	public void callAndroid(String function, String args) {
		
	}
	
	@JavascriptInterface
	public void callShell(String function, String args) {
		
	}

	@JavascriptInterface
	public void reloadWebview() {
		
	}

}
