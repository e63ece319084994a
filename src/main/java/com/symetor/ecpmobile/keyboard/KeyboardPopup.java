/*
 * Shows a keyboard in a PopupWindow: a container that holds one of three keyboards at a time
 * (letters, symbols, digits), plus toolbar buttons for switching keyboard, toggling shuffled order
 * and finishing. The constructor builds all three keyboards, passes them the same listener, and
 * swaps the popup's window manager for a proxy before anything is shown. Each addView through that
 * proxy sets FLAG_SECURE on the popup window, which stops its content from appearing in
 * screenshots or on non-secure displays. display() always starts in normal order on the letter
 * keyboard. Toolbar clicks are dispatched by the button's current text, so the labels set by
 * showKeyboard and refreshKeyboard also decide what the next click does.
 */
package com.symetor.ecpmobile.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import res.KeyboardClickListener;
import res.LayoutIds;
import res.StyleIds;
import res.ViewIds;

public class KeyboardPopup extends PopupWindow implements View.OnClickListener, InvocationHandler {
    //  键盘的乱序标识
    private boolean shuffled = false;
    //  字母键盘、数字键盘与符号键盘的容器
    private RelativeLayout keyboardContainer;
    //  各种键盘
    private HKeyboardCharView charKeyboard;
    private HKeyboardDigitView digitKeyboard;
    private HKeyboardSymbolView symbolKeyboard;

    private RelativeLayout keyRowContainer;
    //  绑定PopupWindow的View
    private View anchorView;
    //  切换符号键盘与字母键盘
    private TextView modeToggle;
    //  切换数字键盘、字母键盘
    private TextView layoutToggle;
    //  关闭整个键盘按钮
    private TextView doneButton;
    //  乱序/正序切换按钮
    private TextView orderToggle;
    //  监听器
    private KeyboardClickListener keyboardListener;
    //  y轴偏移
    private int yOffset = 0;
    //  原始的WindowManager
    private Object originalWindowManager = null;

    /**
     * context must be an Activity, because of the cast below; any other Context throws
     * ClassCastException.
     */
    public KeyboardPopup(Context context, View anchor, boolean shuffled, KeyboardClickListener listener) {

        super(context);
        //  初始化监听器
        keyboardListener = listener;
        //  获取屏幕显示参数
        DisplayMetrics dm = new DisplayMetrics();
        Activity baseActivity = (Activity) context;
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (anchor == null) {
            //  获取根view，用来显示
            anchorView = baseActivity.getWindow().getDecorView();
            //  没有物理返回键时向上偏移
            if (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
                // Lifts the popup by 42 scaled pixels when there is no hardware back key, assuming
                // an on-screen navigation bar; at scaledDensity 3 that is 126.
                yOffset = (int) (dm.scaledDensity * 42);
            }
        } else {
            anchorView = anchor;
        }

        //  获取popwindows布局的view
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.keyboardPopup, null);
        //  符切换按钮
        modeToggle = contentView.findViewById(ViewIds.symbolSwitch);
        //  字母字数切换按钮
        layoutToggle = contentView.findViewById(ViewIds.digitSwitch);
        //  关闭按钮
        doneButton = contentView.findViewById(ViewIds.doneKey);
        //  乱序切换按钮
        orderToggle = contentView.findViewById(ViewIds.orderSwitch);

        modeToggle.setOnClickListener(this);
        layoutToggle.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        orderToggle.setOnClickListener(this);

        keyRowContainer = contentView.findViewById(ViewIds.keyRowContainer);
        //  设置宽和高
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, -2);
        // Margins are raw pixels (30), not scaled by density.
        params1.topMargin = 30;
        params1.bottomMargin = 30;
        keyRowContainer.setLayoutParams(params1);


        //  获取键盘容器
        keyboardContainer = contentView.findViewById(ViewIds.keyboardContainer);
        //  初始化各种键盘
        charKeyboard = new HKeyboardCharView(context, (float) (3 * dm.density));
        digitKeyboard = new HKeyboardDigitView(context, (float) (3 * dm.density));
        symbolKeyboard = new HKeyboardSymbolView(context, (float) (3 * dm.density));

        charKeyboard.setKeyboardClickListener(listener);
        digitKeyboard.setKeyboardClickListener(listener);
        symbolKeyboard.setKeyboardClickListener(listener);

        this.shuffled = shuffled;
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        setAnimationStyle(StyleIds.popupAnimation);

        // Must happen before the first show, because the popup's window is added through this
        // field when it is shown; a later hook would miss that addView.
        hookWindowManager(this);
    }

    /**
     * orderToggle shows the current state, not the action: "乱序" while shuffled. onClick depends on
     * this pairing, since clicking "乱序" switches to normal order and clicking "正序" switches to
     * shuffled.
     */
    private void refreshKeyboard() {
        if (shuffled) {
            charKeyboard.shuffleLayout();
            charKeyboard.setUp(false);
            digitKeyboard.shuffleDigits();
            symbolKeyboard.shuffleSymbols();
            orderToggle.setText("乱序");
        } else {
            charKeyboard.resetLayout();
            digitKeyboard.resetDigits();
            symbolKeyboard.resetSymbols();
            orderToggle.setText("正序");
            charKeyboard.setUp(false);
        }
    }

    /**
     * 0 shows letters, 1 symbols, 2 digits; any other value changes nothing. The toggle labels are
     * always set to the two keyboards not currently shown, e.g. type 1 gives "abc" and "123".
     */
    private void showKeyboard(int keyboardType) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (keyboardType == 0) {
            modeToggle.setText("符");
            layoutToggle.setText("123");
            keyboardContainer.removeAllViews();
            keyboardContainer.addView(charKeyboard, layoutParams);
        } else if (keyboardType == 1) {
            modeToggle.setText("abc");
            layoutToggle.setText("123");
            keyboardContainer.removeAllViews();
            keyboardContainer.addView(symbolKeyboard, layoutParams);
        } else if (keyboardType == 2) {
            modeToggle.setText("符");
            layoutToggle.setText("abc");
            keyboardContainer.removeAllViews();
            keyboardContainer.addView(digitKeyboard, layoutParams);
        }
    }

    /**
     * If the private mWindowManager field is missing or null, or reflection fails, the popup keeps
     * its own window manager and runs without the secure flag; the error is only printed.
     */
    private void hookWindowManager(PopupWindow popup) {
        try {
            Field mWindowManager = PopupWindow.class.getDeclaredField("mWindowManager");
            mWindowManager.setAccessible(true);
            originalWindowManager = mWindowManager.get(popup);
            if (originalWindowManager == null) {
                return;
            }
            // The proxy implements only the WindowManager interface, and every call reaches invoke
            // below on this instance.
            Object windowManager = Proxy.newProxyInstance(
                    Handler.class.getClassLoader(), new Class[]{WindowManager.class},
                    this
            );
            mWindowManager.set(popup, windowManager);

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Only the bits in mask are replaced and all other flags are kept. With value and mask both
     * FLAG_SECURE, that bit is set; with value 0 it would be cleared.
     */
    private void setMaskedFlags(LayoutParams layoutParams, int value, int mask) {
        if (layoutParams == null) {
            return;
        }
        try {
            int originalFlags = layoutParams.flags;
            layoutParams.flags = (originalFlags & ~mask) | (value & mask);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /*
     *   添加禁止截图功能
     */
    private void addSecureFlag(LayoutParams layoutParams) {
        setMaskedFlags(layoutParams, LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
    }

    /**
     * 显示键盘
     */
    public void display() {
        try {
            // Resetting here means each display starts in normal order, whatever order was chosen
            // during the previous showing.
            shuffled = false;
            refreshKeyboard();
            showKeyboard(0);
            setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showAtLocation(anchorView, Gravity.BOTTOM, 0, yOffset);

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Only the two-argument addView is changed: the flag is set on its LayoutParams before the
     * call is passed on, and all other calls go through unchanged. A failure while setting the
     * flag is printed, and the call still goes to the original manager.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        try {
            String methodName = method.getName();
            //  判断方法是不是add的方法 判断参数数量
            if ("addView".equals(methodName) && args != null && args.length == 2) {
                LayoutParams layoutParams = (LayoutParams) args[1];
                addSecureFlag(layoutParams);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return method.invoke(originalWindowManager, args);
    }

    @Override
    public void onClick(View v) {
        // Every registered button is a TextView, and the action depends on its current text. An
        // unrecognised text does nothing.
        String buttonText = ((TextView) v).getText().toString();
        if ("符".equals(buttonText)) {
            //  切换到符号键盘
            showKeyboard(1);
        } else if ("abc".equals(buttonText)) {
            showKeyboard(0);
        } else if ("123".equals(buttonText)) {
            //  切换到数字键盘
            showKeyboard(2);
        } else if ("完成".equals(buttonText)) {
            if (null != keyboardListener) {
                //  完成按钮点击
                keyboardListener.onDone();
            }
            // The listener is told before the popup is dismissed, and dismissal happens even when
            // no listener is set.
            dismiss();
        } else if ("乱序".equals(buttonText)) {
            //  切换为正序
            shuffled = false;
            refreshKeyboard();
        } else if ("正序".equals(buttonText)) {
            //  切换为乱序
            shuffled = true;
            refreshKeyboard();
        }
    }


    /**
     * Passes straight through to PopupWindow, so this path gets no refresh or keyboard selection
     * the way display() does.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }


}
