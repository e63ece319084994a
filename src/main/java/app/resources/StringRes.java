package app.resources;

import com.symetor.ecpmobile.drs.R;

/** String resources named in code; the key entries are hidden values (no decoded text here). */
public class StringRes {
    public static final int KEY_NAME = R.string.KEY_NAME;
    public static final int LOG_KEY = R.string.LOG_KEY;
    public static final int GOOD_KEY_INDEX = R.string.GOOD_KEY_INDEX;
    public static final int defaultKey = R.string.defaultKey;
    public static final int chooserTitle = R.string.chooserTitle;
    public static final int fileChooserTitle = R.string.chooserTitle;
}
