/*
 * Re-exports layout resource ids for the web container's screens and dialogs, such as web pages,
 * fingerprint check, camera and recording views.
 */
package webbridge;

import com.symetor.ecpmobile.drs.R;

/**
 * Layouts of the web container (R.layout).
 */
public final class LayoutIds {
    public static final int network_web = R.layout.network_web;
    public static final int fragment_ecp_web = R.layout.fragment_ecp_web;
    public static final int ecp_webview_layout = R.layout.ecp_webview_layout;
    public static final int simpleWeb = R.layout.simple_web;
    public static final int c = R.layout.c;
    public static final int b = R.layout.b;
    public static final int FINGERPRINT_CHECK = R.layout.fingerprint_check;
    public static final int navigationDialog = R.layout.navigation_dialog;
    public static final int TAKE_PICTURE_LAYOUT = R.layout.take_picture;
    public static final int takeMorePhoto = R.layout.take_more_photo;
    /**
     * The field e holds the take_phone layout id; its name does not follow the resource name as
     * most other fields do.
     */
    public static final int e = R.layout.take_phone;
    public static final int RECORD_VIDEO_LAYOUT = R.layout.record_video;
    public static final int TIP_DIALOG_LAYOUT = R.layout.tip_dialog;
    public static final int recordLandscape = R.layout.record_landscape;
    public static final int recordPopupLayout = R.layout.record_popup;
}
