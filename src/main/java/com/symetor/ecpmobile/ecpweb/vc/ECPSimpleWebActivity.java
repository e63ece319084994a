/*
 * Shows a single web page in an embedded WebView, taking the page title and address from the
 * launching intent's "title" and "url" extras. init configures the view once. It installs a
 * WebViewClient that sends tel:, native: and unknown schemes to a phone call, an in-app action or
 * another app, lets file, http and https load in place, and asks the user before continuing past a
 * certificate error. It then removes several JavaScript bridges, applies the WebSettings and loads
 * the address after passing it through WebLauncher.resolveUrl. The activity's pause, resume and
 * destroy callbacks are forwarded to the same WebView, and the back button walks the page history
 * before closing the screen.
 */
package com.symetor.ecpmobile.ecpweb.vc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;
import com.symetor.ecpmobile.ecpweb.view.ECPWebviewProxy;

import app.files.AppUtil;
import app.files.IntentUtils;
import app.files.ToastUtils;

import app.config.AppContext;

import app.logging.Logger;

import dialog.AlertDialogHelper;

import java.net.URLDecoder;
import java.util.Set;

import theme.ColorIds;

import webbridge.ViewIds;
import webbridge.LayoutIds;
import webbridge.StringIds;
import webbridge.WebLauncher;

public class ECPSimpleWebActivity extends ECPBaseVC {


    /**
     * Both fields are filled by findViews. init and the click handlers use them without null
     * checks, so findViews has to run before them.
     */
    private TextView titleView;
    private ECPWebviewProxy webView;


    @Override
    protected void findViews() {
        titleView = (TextView) getViewById(ViewIds.title);
        webView = (ECPWebviewProxy) getViewById(ViewIds.webView);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.simpleWeb;
    }

    @Override
    protected boolean useDefaultStatusBarTextColor() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void init() {
        // The extraView is hidden before anything loads, and nothing else in this class shows it
        // again.
        findViewById(ViewIds.extraView).setVisibility(View.GONE);
        AppUtil.setStatusBarColor(this, getResources().getColor(ColorIds.statusBar));
        Intent intent = getIntent();
        // url starts empty so that a null intent still reaches resolveUrl with a non-null string.
        // If the intent exists but has no "url" extra, getStringExtra returns null instead.
        String url = "";
        if (intent != null) {
            titleView.setText(intent.getStringExtra("title"));
            url = intent.getStringExtra("url");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                final Context context = view.getContext();
                // Each listed primary SslError code maps to its own message. Any code not listed
                // falls back to the generic sslInvalid text.
                int sslErrorResourceId = 0;
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        sslErrorResourceId = StringIds.sslNotYetValid;
                        break;
                    case SslError.SSL_EXPIRED:
                        sslErrorResourceId = StringIds.sslExpired;
                        break;
                    case SslError.SSL_IDMISMATCH:
                        sslErrorResourceId = StringIds.sslIdMismatch;
                        break;
                    case SslError.SSL_UNTRUSTED:
                        sslErrorResourceId = StringIds.sslUntrusted;
                        break;
                    case SslError.SSL_DATE_INVALID:
                        sslErrorResourceId = StringIds.sslDateInvalid;
                        break;
                    default:
                        sslErrorResourceId = StringIds.sslInvalid;
                        break;
                }
                // The message is the mapped text followed by ",url=" and the failing address. The
                // load stays on hold until the handler is answered: only the positive button calls
                // proceed, and every other button cancels.
                AlertDialogHelper.showConfirmDialog(context, context.getString(StringIds.sslErrorTitle), context.getString(sslErrorResourceId)+",url="+error.getUrl(),
                        context.getString(StringIds.sslErrorCancel), context.getString(StringIds.sslErrorConfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE){
                                    handler.proceed();
                                }else{
                                    handler.cancel();
                                }
                            }
                        });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("url overload=" + url);

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("tel".equalsIgnoreCase(scheme)) {

                    // tel: links need CALL_PHONE. Without it, the permission is requested from
                    // whichever activity ECPBaseApplication reports as current, with request code
                    // 1, and the link is consumed without dialling. Nothing in this class retries
                    // the call after the grant.
                    if (ContextCompat.checkSelfPermission(ECPSimpleWebActivity.this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ECPBaseApplication.getInstance().getCurrentActivity(), new String[]{Manifest.permission.CALL_PHONE},
                                1);
                        return true;
                    }


                    // ACTION_CALL dials straight away. A failure to start it is only logged, and
                    // the method still returns true so the WebView never tries to load the tel:
                    // address.
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.error("打开自定义协议失败:" + url, e);
                        e.printStackTrace();
                    }
                } else if ("native".equalsIgnoreCase(scheme)) {
                    try {
                        String action = uri.getHost();
                        Bundle bundle = new Bundle();
                        Set<String> keys = uri.getQueryParameterNames();
                        if (keys != null) {
                            for (String key : keys) {
                                String value = uri.getQueryParameter(key);
                                value = URLDecoder.decode(value);
                                bundle.putString(key, value);
                            }
                        }
                        IntentUtils.handleNativeAction(ECPBaseApplication.getInstance().getCurrentActivity(),action,bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception in building or dispatching the action returns false, which
                        // lets the WebView try to load the native: address itself.
                        return false;
                    }
                    return true;
                } else if ("file".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)
                        || "https".equalsIgnoreCase(scheme)) {
                    // The base WebViewClient returns false here, so these schemes load inside this
                    // WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    try {
                        // Any other scheme is handed to whichever app claims it, in a new task. If
                        // nothing can open it, a toast reports the failure. Both paths return
                        // true.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(ECPSimpleWebActivity.this,"链接打开失败");
                        return true;
                    }
                }
                return true;
            }
        });

        // These names are bridges that some Android versions register on every WebView. Removing
        // them keeps page script from calling into them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Long presses on the page are delivered to this activity's own long-click listener, which
        // is inherited from ECPBaseVC.
        webView.setOnLongClickListener(this);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (AppContext.getInstance().getDebugMode()) {
            // setWebContentsDebuggingEnabled is static, so in debug mode it enables remote
            // inspection of every WebView in the process, not only this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings settings = webView.getSettings();

        // Mixed-content mode and third-party cookie control exist only from API 21, hence the
        // version guard. Older devices keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            //允许WebView设置cookie
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        //开启JavaScript
        settings.setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setSupportMultipleWindows(false);

        settings.setGeolocationEnabled(true);
        //禁止保存密码
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        //支持html5
        settings.setDatabaseEnabled(true);

        settings.setSupportZoom(true);
        // File access, including file URLs reaching other files and other origins, is switched on
        // only when AppContext enables it. Otherwise the platform defaults stay.
        if (AppContext.getInstance().isFileAccessEnabled()) {
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }

        settings.setMediaPlaybackRequiresUserGesture(false);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setAppCacheEnabled(true);

        // The raw extra is resolved before loading, and the resolved value is what gets logged and
        // loaded.
        url = WebLauncher.resolveUrl(url);
        Logger.debug("simpleWeb load=" + url);
        webView.loadUrl(url);
    }


    @Override
    protected void onDestroy() {
        // super runs first, then the WebView is destroyed. Any exception from destroy is printed
        // and swallowed, so closing the screen does not crash.
        super.onDestroy();
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Pausing and resuming are forwarded so the WebView's own processing follows the activity
        // lifecycle. Errors are printed and ignored, as in onDestroy.
        super.onPause();
        try {
            if (webView != null) {
                webView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                webView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewClick(View v, int id) {
        // A tap on back steps one page back while the WebView has history, and closes the activity
        // only from the first page.
        if (id == ViewIds.backButton) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected boolean onViewLongClick(View v, int id) {
        // A long press on back closes the screen at once and skips the page history. The handled
        // flag still comes from the base class.
        if(id==ViewIds.backButton){
            finish();
        }
        return super.onViewLongClick(v, id);
    }

    @Override
    protected void setListeners() {
        // Back is registered for both click and long-click, so onViewClick and onViewLongClick
        // both receive it.
        setViewOnClickListener(ViewIds.backButton);
        setViewOnLongClickListener(ViewIds.backButton);
    }
}
