/*
 * Holds the id of the popup animation style as a plain constant.
 */
package res;

import com.symetor.ecpmobile.drs.R;

/**
 * 密码键盘的样式
 */
public final class StyleIds {
    public static final int popupAnimation = R.style.popupAnimation;
}
