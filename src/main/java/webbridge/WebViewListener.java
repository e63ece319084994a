package webbridge;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;

import com.symetor.ecpmobile.ecpweb.view.ECPWebview;

/**
 * Callbacks from ECPWebview for page start, finish, progress and URL handling.
 */
public interface WebViewListener {

    /**
     * 页面开始加载回调
     * @param webview ECPWebview 实例
     * @param url 当前Url
     */
    void onPageStarted(ECPWebview webview, String url);

    /**
     * 页面开始加载回调
     * @param webview ECPWebview 实例
     * @param url 当前Url
     * @param favicon Image
     */
    void onPageStartedWithIcon(ECPWebview webview, String url, Bitmap favicon);

    /**
     * 页面加载完成回调
     * @param webview ECPWebview 实例
     * @param url 当前Url
     */
    void onPageFinished(ECPWebview webview, String url);

    /**
     * 加载进度回调
     * @param webview ECPWebview 实例
     * @param newProgress 进度
     */
    void onProgress(ECPWebview webview, int newProgress);

    /**
     * 重写控制webview加载的返回
     * @param webView ECPWebview 实例
     * @param url 当前Url
     * @return true webview将不加载此url;false webview加载
     */
    Boolean shouldOverrideUrl(ECPWebview webView, String url);

    /**
     * webview加载url适配内置browser
     * @param webView ECPWebview 实例
     * @param url 当前Url
     * @return 如果为null，webview正常加载此url；否则webview不加载此url
     */
    WebResourceResponse shouldInterceptRequest(ECPWebview webView, String url);

}
