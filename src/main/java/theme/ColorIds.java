/*
 * Exposes the status bar colour resource id outside the R class.
 */
package theme;

import com.symetor.ecpmobile.drs.R;

/**
 * Colours (R.color).
 */
public final class ColorIds {
    public static final int statusBar = R.color.statusBar;
}
