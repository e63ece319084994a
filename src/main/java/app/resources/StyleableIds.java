package app.resources;

import com.symetor.ecpmobile.drs.R;

/**
 * Styleable attribute arrays and indexes (R.styleable).
 */
public final class StyleableIds {
    public final static int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;
    public final static int maxHeight = R.styleable.MaxHeightScrollView_maxHeight;
}
