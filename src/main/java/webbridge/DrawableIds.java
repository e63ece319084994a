/*
 * Re-exports drawable resource ids for the web container's menu, header, progress and recording
 * UI, so callers reference them without the R class.
 */
package webbridge;

import com.symetor.ecpmobile.drs.R;

/**
 * Drawables of the web container (R.drawable).
 */
public final class DrawableIds {
    public static final int menu_collect = R.drawable.menu_collect;
    public static final int menu_find = R.drawable.menu_find;
    public static final int menu_share = R.drawable.menu_share;
    public static final int menu_shoppingstore = R.drawable.menu_shoppingstore;
    public static final int menu_news = R.drawable.menu_news;
    public static final int menu_refresh = R.drawable.menu_refresh;
    public static final int menu_setting = R.drawable.menu_setting;
    public static final int menu_scan = R.drawable.menu_scan;
    public static final int header_back_icon = R.drawable.header_back_icon;
    public static final int progress_background = R.drawable.progress_background;
    /**
     * DRAWABLE_RECORD_IDLE and recordIcon hold the same record_idle id, and DRAWABLE_RECORD_ACTIVE
     * and stopIcon the same record_active id; changing one member of a pair does not change the
     * other.
     */
    public static final int DRAWABLE_RECORD_IDLE = R.drawable.record_idle;
    public static final int DRAWABLE_RECORD_ACTIVE = R.drawable.record_active;
    public static final int recordIcon = R.drawable.record_idle;
    public static final int stopIcon = R.drawable.record_active;
    /**
     * The remaining record_* ids are separate resources from record_idle and record_active,
     * despite the similar field names.
     */
    public static final int recordIconDrawable = R.drawable.record_icon;
    public static final int startDrawable = R.drawable.record_start;
    public static final int recordDrawable = R.drawable.record_mic;
    public static final int pauseDrawable = R.drawable.record_pause;
    public static final int completeDrawable = R.drawable.record_complete;
    public static final int loadingDrawable = R.drawable.record_loading;
    public static final int recordingDrawable = R.drawable.record_recording;
    public static final int pulseDrawable = R.drawable.record_pulse;
}
