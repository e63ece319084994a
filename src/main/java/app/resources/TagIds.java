package app.resources;

import com.symetor.ecpmobile.drs.R;

/**
 * View tag keys and header view ids.
 */
public final class TagIds {
    public final static int PLACEHOLDER = R.id.PLACEHOLDER;
    public final static int ORIGINAL_TAG = R.id.ORIGINAL_TAG;
    public final static int URL = R.id.URL;
    public final static int HOLDER_TAG = R.id.HOLDER_TAG;
    public final static int POSITION_TAG = R.id.POSITION_TAG;
    public final static int showText = R.id.showText;
    public final static int tv_left = R.id.tv_left;
    public final static int tv_right = R.id.tv_right;
    public final static int tv_title = R.id.tv_title;
    public final static int ll_right_container = R.id.ll_right_container;
}
