/*
 * Binds a custom popup keyboard to one input element inside a WebView. Typed keys build up in
 * typedText, and each change rewrites the element's value through JavaScript. When there is no
 * cipherKey the real text is written, escaped. When there is one, asterisks are written instead,
 * and getValue() returns the text encrypted and Base64-encoded. show() stores the binder in the
 * WebView tag and registers its focus and key listeners; close() releases it and removes them.
 * Focus changes and the back key show and hide the popup.
 */
package keepalive;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import cn.symetor.secapi.Light_Crypt;

import com.symetor.ecpmobile.keyboard.KeyboardPopup;

import java.lang.reflect.Method;

import input.InputCallback;
import res.KeyboardClickListener;

/**
 * @类名: 给 webview 自定义密码键盘
 */

public class WebViewKeyboardBinder implements View.OnFocusChangeListener,KeyboardClickListener, View.OnTouchListener, View.OnKeyListener {

    private WebView webView;
    private String inputId;
    /**
     * The page only ever sees a mask when cipherKey is set; the real characters exist only in this
     * buffer.
     */
    private StringBuffer typedText=new StringBuffer();
    private KeyboardPopup keyboard;
    private InputCallback listener;
    /**
     * Whether cipherKey is empty decides both the masking in onInput/onDelete and the encryption
     * in getValue().
     */
    private String cipherIv, cipherKey;

    /**
     * The popup reports key presses back to this binder through the KeyboardClickListener methods.
     * randow is passed to it unchanged.
     */
    public WebViewKeyboardBinder(View target, boolean randow, String cipherIv,String cipherKey, InputCallback listener) {
        this.keyboard=new KeyboardPopup(target.getContext(), target, randow, this);
        this.listener=listener;
        this.cipherIv=cipherIv;
        this.cipherKey=cipherKey;
    }

    /**
     * Builds one asterisk per typed character, so a length of 3 gives "***".
     */
    private String buildMask(int len) {
        StringBuffer m = new StringBuffer();
        for (int i = 0; i < len; i++) {
            m.append("*");
        }
        return m.toString();
    }

    /**
     * Hides any system soft keyboard, then tries two reflective setters that stop it from
     * reappearing on focus. Either setter may be missing, so each runs in its own try and any
     * failure is ignored.
     */
    private void suppressSoftInput(WebView wvInput) {
        InputMethodManager imm = (InputMethodManager) wvInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(wvInput.getWindowToken(), 0);
        int sdk = Build.VERSION.SDK_INT;
        // The reflective calls are made only when the SDK level is above 10.
        if (sdk > 10) {
            try {
                Method method = EditText.class.getMethod(
                        "setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(wvInput, false);
            } catch (Exception e) {
            }
            try {
                Method method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(wvInput, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * javascript 语句需要对 "\" "'"进行转义.
     * @param s
     * @return
     */
    private String escapeForJs(String s) {
        // Escapes only backslash and single quote, because the value is placed inside a
        // single-quoted JavaScript literal. For example, a'b\ becomes a\'b\\.
        StringBuffer sb = new StringBuffer();
        char[] chars = s.toCharArray();
        for (char c : chars) {
            if ('\\' == c) {
                sb.append("\\\\");
            } else if ('\'' == c) {
                sb.append("\\");
                sb.append("'");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * If the WebView already has a binder in its tag, the call does nothing, so a second show()
     * before close() keeps the first binder and its settings.
     */
    public static void show(View anchor, WebView target, String id,boolean randow,String cipherIv,String cipherKey, InputCallback listener){

        // The WebView tag marks an existing binder. A second show on the same WebView does
        // nothing until close() clears the tag.
        if(target.getTag()==null || !(target.getTag() instanceof WebViewKeyboardBinder)){
            WebViewKeyboardBinder binder = new WebViewKeyboardBinder(anchor, randow, cipherIv,cipherKey, listener);
            binder.setWebView(target);
            binder.setInputId(id);
            target.setTag(binder);
            target.setOnFocusChangeListener(binder);
            target.setOnKeyListener(binder);
            binder.showKeyboard();
            // Clearing the element makes the page match the new binder's empty buffer.
            target.evaluateJavascript("javascript:document.getElementById('" + id + "').value=''", null);
        }
    }

    /**
     * Clearing the tag lets a later show() bind a new binder.
     */
    public static void close(WebView webView){
        // Does nothing when the tag holds no binder. Removing the listeners keeps a released
        // binder, whose keyboard is now null, from receiving focus or key events.
        Object object=webView.getTag();
        if(object!=null && object instanceof WebViewKeyboardBinder){
            WebViewKeyboardBinder binder=(WebViewKeyboardBinder)object;
            binder.release();
            webView.setTag(null);
            webView.setOnFocusChangeListener(null);
            webView.setOnKeyListener(null);
        }
    }

    @Override
    public void onInput(String key) {
        // Each key press rewrites the whole value, not just the new character.
        typedText.append(key);
        if (TextUtils.isEmpty(this.cipherKey)) {
            webView.evaluateJavascript("javascript:document.getElementById('" + inputId + "').value='" + escapeForJs(typedText.toString()) + "'", null);
            return;
        }
        webView.evaluateJavascript("javascript:document.getElementById('" + inputId + "').value='" + buildMask(typedText.length()) + "'", null);
    }

    @Override
    public void onDone(){
        if(listener!=null){
            listener.onInputResult();
        }
    }

    @Override
    public void onDelete() {
        // Deleting on an empty buffer changes nothing, but the value is still rewritten.
        int len = typedText.length();
        if (len > 0) {
            typedText.delete(len - 1, len);
        }
        if (TextUtils.isEmpty(this.cipherKey)) {
            webView.evaluateJavascript("javascript:document.getElementById('" + inputId + "').value='" + escapeForJs(typedText.toString()) + "'", null);
            return;
        }
        webView.evaluateJavascript("javascript:document.getElementById('" + inputId + "').value='" + buildMask(typedText.length()) + "'", null);
    }

    /**
     * 对象释放
     */
    public void release(){
        // Dismissing the popup and dropping the references ends the binder's use; close() calls
        // this before clearing the tag.
        try{
            if(keyboard!=null)
                keyboard.dismiss();
            keyboard=null;
            listener=null;
            inputId=null;
            cipherKey=null;//密码key
            cipherIv=null;//密码向量
            inputId=null;//webview 返回的input name;
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * With no cipherKey the plain text is returned. With a key, an empty buffer gives "".
     * Otherwise the UTF-8 bytes are encrypted by Light_Crypt.cryptData with mode argument 1 and
     * the stored IV and key, then Base64-encoded as URL-safe with no line wrap. Any failure
     * returns null.
     */
    public String getValue() {
        String rtv = typedText.toString();
        if (TextUtils.isEmpty(this.cipherKey)) {
            return rtv;
        }
        if (TextUtils.isEmpty(rtv)) {
            return "";
        }
        try {
            byte[] inputBA = rtv.getBytes("utf-8");
            byte[] encryptBA = Light_Crypt.cryptData(1, this.cipherIv, this.cipherKey, inputBA);
            return Base64.encodeToString(encryptBA, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setInputId(String inputId) {
        this.inputId = inputId;
    }

    public void showKeyboard(){
        try{
            if(keyboard!=null)
                keyboard.display();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus the system keyboard is suppressed before the popup is shown, so the two do not
        // appear together.
        if(hasFocus){
            suppressSoftInput(this.webView);
            keyboard.display();
        }else{
            keyboard.dismiss();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed only to close an open popup. Otherwise it returns false, so the normal
        // back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboard!=null && keyboard.isShowing()) {
            keyboard.dismiss();
            return true;
        }
        return false;
    }
    /**
     * @描述 密码键盘触摸事件返回false
     * @返回值 boolean
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false means this listener never consumes a touch.
        return false;
    }
}
