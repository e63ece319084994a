/*
 * Runnable that logs a JavaScript snippet and then evaluates it in the given WebView, discarding
 * the result.
 */
package app.webview;

import android.webkit.WebView;

import app.logging.Logger;

public class ScriptRunnable implements Runnable {
	private WebView webView;
	private String script;
	public ScriptRunnable(WebView webview,String script){
		this.webView = webview;
		this.script = script;
	}
	@Override
	public void run() {
		Logger.debug(script);
		webView.evaluateJavascript(script,null);
	}

}
