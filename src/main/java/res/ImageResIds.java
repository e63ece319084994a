/*
 * Maps the keyboard shift key's two drawable states to resource ids.
 */
package res;

import com.symetor.ecpmobile.drs.R;

/**
 * 密码键盘的图片
 */
public final class ImageResIds {
    public static final int shiftUpper = R.drawable.keyboard_shift_upper;
    public static final int shiftLower = R.drawable.keyboard_shift_lower;
}
