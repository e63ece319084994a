/*
 * Handles the browser-side callbacks of an ECPWebview. It turns JavaScript prompt() calls into
 * commands run through reflection, offers a photo-or-album picker for file inputs, and turns page
 * media requests into Android runtime permission requests. A file chooser stores the page's
 * callback in filePathCallback; deliverFileResult answers it once and then clears it. A media
 * permission request waits in pendingPermissionRequest while the host activity asks the user, and
 * onRequestPermissionsResult settles it after this object has registered itself with the host as a
 * callback. Progress, titles and console output go to the ECPWebview and to the optional
 * WebViewListener.
 */
package com.symetor.ecpmobile.ecpweb.internal;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;
import com.symetor.ecpmobile.ecpweb.cmd.BaseCommand;
import com.symetor.ecpmobile.ecpweb.view.ECPWebview;

import app.files.BitmapUtils;
import app.files.FileUtils;
import app.files.IntentUtils;
import app.files.JsonUtils;
import app.files.PermissionHelper;

import webbridge.StringIds;
import webbridge.WebViewController;
import webbridge.WebViewListener;

import app.webview.ActivityResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.logging.Logger;

public class ECPWebChromeClient extends WebChromeClient implements ActivityResultListener {
    /**
     * Supplies the activity used for dialogs, intents and permission prompts, and takes this
     * object as its result callback during a permission request.
     */
    private WebViewController host;
    /**
     * Set by onShowFileChooser and answered once in deliverFileResult or in the dialog's cancel
     * handler.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Starts at -1, is taken from the view in the constructor, and may be replaced through
     * setConfig; onJsPrompt passes it to every command.
     */
    private int webId = -1;
    private boolean errorPageEnabled = false;
    private String packageName = "";
    private ECPWebview webView;
    private WebViewListener pageListener = null;
    /**
     * The media request waiting for the user's answer, with the number of Android permissions
     * asked for it, which onRequestPermissionsResult compares against the granted count.
     */
    private PermissionRequest pendingPermissionRequest;
    private int pendingPermissionCount = 0;
    /**
     * Absolute path of the photo file the camera was told to write; null when the album was
     * chosen, so deliverFileResult can tell the two cases apart.
     */
    private String pendingPhotoPath;

    public ECPWebChromeClient(WebViewController host, ECPWebview webView) {
        this.host = host;
        this.webView = webView;
        this.webId = webView.getWebId();
        // onJsPrompt joins this package name with "CMD" and the prompt message to find the class
        // of each command.
        this.packageName = BaseCommand.class.getPackage().getName();
    }

    /**
     * Both this chooser and the camera use request code 2, so the result carries no sign of which
     * one was launched; deliverFileResult separates them by whether a URI came back.
     */
    private void launchFileChooser(String[] acceptTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Without accept types the picker is limited to images; otherwise it opens to every type
        // and narrows the choice through EXTRA_MIME_TYPES.
        if (acceptTypes == null || acceptTypes.length == 0) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
        }
        host.getActivity().startActivityForResult(Intent.createChooser(intent, host.getActivity().getString(StringIds.chooserTitle)), 2);
    }

    private void showChooserDialog(final String[] acceptTypes) {
        // Clearing the old photo path stops a later album or cancel result from re-sending a photo
        // taken earlier.
        pendingPhotoPath = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        // Cancelling the dialog still answers the page with null, so its file input does not wait
        // forever.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
            }
        });
        builder.setTitle(host.getActivity().getString(StringIds.chooserTitle));
        String[] arr = new String[]{host.getActivity().getString(StringIds.takePhotoLabel), host.getActivity().getString(StringIds.chooseAlbumLabel)};
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Item 0 is the take-photo label and item 1 the album label; any index other than
                // 1 takes a photo.
                if (index != 1) {
                    capturePhoto();
                } else {
                    launchFileChooser(acceptTypes);
                }
            }
        });
        builder.show();
    }

    private void capturePhoto() {
        // The path is fixed before the camera starts, because deliverFileResult later reads the
        // picture back from the same file.
        File file = new File(FileUtils.getAppExternalDir() + File.separator + FileUtils.randomFileName() + ".png");
        this.pendingPhotoPath = file.getAbsolutePath();
        IntentUtils.startCamera(host.getActivity(), pendingPhotoPath, 2);
    }

    /**
     * Answers the pending file chooser. A returned URI is passed through as it is. With no URI but
     * a photo path, the photo is rotated upright, scaled and re-saved before its file URI is sent.
     * Every other outcome sends null.
     */
    public void deliverFileResult(Uri uri) {
        if (this.filePathCallback != null) {
            if (uri != null) {
                this.filePathCallback.onReceiveValue(new Uri[]{uri});
            } else if (pendingPhotoPath != null) {
                try {
                    Bitmap bitmap = BitmapUtils.decodeBitmapFromPath(pendingPhotoPath);
                    if (bitmap != null) {
                        int rotation = BitmapUtils.getExifRotation(pendingPhotoPath);
                        bitmap = BitmapUtils.copyBitmap(bitmap);

                        // Scales the width to 1280 and keeps the aspect ratio: a 4000x3000 shot
                        // gives scale 0.32 and comes out at 1280x960. A narrower photo is enlarged
                        // by the same formula.
                        float scale = 1280f / (float) bitmap.getWidth();
                        Matrix matrix = new Matrix();
                        matrix.setScale(scale, scale);
                        // The negative EXIF rotation is applied after the scale, so the picture is
                        // turned upright at its new size.
                        matrix.postRotate(0 - rotation);

                        Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        // The processed bitmap overwrites the camera file at the same path, and
                        // that path is what the page receives.
                        BitmapUtils.saveBitmapWithQuality(bmp2, pendingPhotoPath, Bitmap.CompressFormat.JPEG, 80);
                        if (!bmp2.isRecycled()) {
                            bmp2.recycle();
                        }
                        this.filePathCallback.onReceiveValue(new Uri[]{Uri.fromFile(new File(pendingPhotoPath))});
                    } else {
                        this.filePathCallback.onReceiveValue(null);
                    }
                } catch (Throwable e) {
                    // A decode or write failure still answers the callback, with null.
                    e.printStackTrace();
                    this.filePathCallback.onReceiveValue(null);
                }
            } else {
                this.filePathCallback.onReceiveValue(null);
            }

            // Cleared after every outcome, so one chooser session is never answered twice.
            this.filePathCallback = null;
        }
    }

    /**
     * Replaces the webId taken from the view in the constructor and sets whether error-like titles
     * stop the page.
     */
    public void setConfig(int webId, boolean errorPageEnabled, WebViewListener listener) {
        this.webId = webId;
        this.errorPageEnabled = errorPageEnabled;
        this.pageListener = listener;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Sends the message, line and source to the three-argument overload, which holds the
        // logging and the PJF check.
        onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
        // Returning false lets the WebView also apply its own handling of console messages.
        return false;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Logger.info("create window" + view.getUrl());
        if (isDialog) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(new WebView(view.getContext()));
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, true);
        super.onGeolocationPermissionsShowPrompt(origin, callback);

        ActivityCompat.requestPermissions(this.host.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.ACCESS_COARSE_LOCATION"}, 1);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        webView.exitFullScreenVideo();
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        BaseCommand cmd = null;
        Logger.info("js[" + message + "] =" + defaultValue);
        long start = System.currentTimeMillis();
        JSONObject params = new JSONObject();
        try {
            // JSON that fails to parse is ignored, and a null result is replaced by an empty
            // object, so a command always receives a non-null parameter object.
            params = JSON.parseObject(defaultValue);
        } catch (Exception e) {
        }
        if (params == null) {
            params = new JSONObject();
        }

        // Takes "eventId" first and falls back to "eventID" when the first key is missing.
        String eventId = params.getString("eventId");
        if (eventId == null) {
            eventId = JsonUtils.getString(params, "eventID");
        }

        try {
            // A webviewID supplied by the page wins; otherwise this client's webId is added.
            if (!params.containsKey("webviewID")) {
                params.put("webviewID", webId);
            }
            // 初始化cmd命令
            cmd = (BaseCommand) Class.forName(this.packageName + ".CMD" + message).newInstance();
            cmd.attach(this.host, webView);
            JSON rtn = cmd.dispatch(params, webId, eventId); // 执行cmd命令

            result.confirm(rtn.toJSONString()); // 返回结果
            long end = System.currentTimeMillis();
            Logger.info("js[" + message + "]t=" + (end - start) + ",r=" + rtn);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.error("not find method=" + message, e);
            // An unknown message still confirms the prompt, with a failure result from buildResult
            // that names the method, the raw parameters and the exception.
            result.confirm(this.webView.buildResult(false, "not find method=" + message + ",params=" + defaultValue + ", " + e.toString()).toJSONString());
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("exe error method=" + message, e);
            result.confirm(this.webView.buildResult(false, "exe error method=" + message + ",params=" + defaultValue + ", " + e.toString()).toJSONString());
        }
        // Always true, because the prompt has already been confirmed on every path and the WebView
        // must not show its own prompt dialog.
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        pendingPermissionRequest = request;
        // Registers this object so the host routes the runtime permission result back to
        // onRequestPermissionsResult.
        this.host.setCallback(this);
        String[] permissions = request.getResources();
        List<String> needPerms = new ArrayList<>();
        for (String permission : permissions) {
            if (permission.equals("android.webkit.resource.AUDIO_CAPTURE")) {
                if (!needPerms.contains(Manifest.permission.RECORD_AUDIO)) {
                    needPerms.add(Manifest.permission.RECORD_AUDIO);
                }
            } else if (permission.equals("android.webkit.resource.VIDEO_CAPTURE")) {
                // Video capture also needs the microphone, so RECORD_AUDIO is added even when
                // audio was not asked for separately.
                if (!needPerms.contains(Manifest.permission.CAMERA)) {
                    needPerms.add(Manifest.permission.CAMERA);
                }
                if (!needPerms.contains(Manifest.permission.RECORD_AUDIO)) {
                    needPerms.add(Manifest.permission.RECORD_AUDIO);
                }
            }
        }
        // A request holding only resources this code does not map, such as protected media IDs, is
        // denied straight away and nothing is left pending.
        if (needPerms.isEmpty()) {
            // do not contains any permission that we care
            request.deny();
            pendingPermissionCount = 0;
        } else {
            pendingPermissionCount = needPerms.size();
            // Uses request code 1, the code onRequestPermissionsResult checks for.
            PermissionHelper.requestPermissionsWithDialog(host.getActivity(), needPerms, 1);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        this.webView.setProgress(newProgress);
        // At full progress the view checks for the PJF object and a delayed message goes to
        // ChunkFileManager; both happen again for every load that reaches 100.
        if (newProgress == 100) {
            // 加载完毕后准备好PJF变量
            this.webView.checkPJF();

            final ChunkFileManager chunkCacheManager = ChunkFileManager.getInstance();
            chunkCacheManager.sendMessageDelayed(true, 0, 91252, 1, 1);
        }
        if (this.pageListener != null) {
            this.pageListener.onProgress(webView, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // With the error page enabled, a title holding "Error" or one of the two Chinese "page
        // cannot be found/opened" texts stops the load and puts the loading view back.
        if (errorPageEnabled && (title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开"))) {
            view.stopLoading();
            webView.showLoading();
        }
        if (this.pageListener != null) {
            // The title callback is passed to the listener's onPageFinished with the title in
            // place of a URL.
            this.pageListener.onPageFinished(webView, title);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending media request is handled; other results only
        // unregister this callback.
        if (requestCode == 1 && pendingPermissionRequest != null) {
            List<String> grantedPerms = new ArrayList<>();
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPerms.add(permissions[i]);
                }
            }
            // Grants only when as many permissions were granted as were asked for. For example, 2
            // asked with only CAMERA granted gives 1 != 2, so the whole request is denied.
            if (grantedPerms.size() == pendingPermissionCount) {
                // A full grant approves every resource the page originally asked for.
                pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
            } else {
                pendingPermissionRequest.deny();
            }
        }
        // Unregisters for every request code, so a later permission result needs a new
        // onPermissionRequest to be routed here again.
        this.host.removeCallback(this);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        webView.enterFullScreenVideo(view);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        this.filePathCallback = valueCallback;
        if (fileChooserParams != null) {
            showChooserDialog(fileChooserParams.getAcceptTypes());
        } else {
            showChooserDialog(null);
        }

        return true;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if ("Uncaught ReferenceError: PJF is not defined".equals(message)) {
            this.webView.setHasPJF(false);
        }
        Logger.info(String.format("weblog-[%d] %s", lineNumber, message));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
