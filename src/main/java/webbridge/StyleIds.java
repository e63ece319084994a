/*
 * Exposes the tip dialog style resource id outside the R class.
 */
package webbridge;

import com.symetor.ecpmobile.drs.R;

/**
 * Styles (R.style).
 */
public final class StyleIds {
    public static final int TIP_DIALOG_STYLE = R.style.TIP_DIALOG_STYLE;
}
