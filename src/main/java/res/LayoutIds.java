/*
 * Resource ids for the keyboard popup and for its two layouts, one for characters and one for
 * digits.
 */
package res;

import com.symetor.ecpmobile.drs.R;

/**
 * 密码键盘的布局
 */
public final class LayoutIds {
    public static final int keyboardPopup = R.layout.keyboard_popup;
    public static final int charKeyboard = R.layout.keyboard_char;
    public static final int digitKeyboard = R.layout.keyboard_digit;
}
