/*
 * Re-exports string resource ids for the web container: the photo chooser, certificate error
 * dialog texts, camera and recording failure messages, and a set of single-letter strings.
 */
package webbridge;

import com.symetor.ecpmobile.drs.R;

/**
 * Strings of the web container (R.string).
 */
public final class StringIds {
    public static final int chooserTitle = R.string.chooserTitle;
    public static final int takePhotoLabel = R.string.takePhotoLabel;
    public static final int chooseAlbumLabel = R.string.chooseAlbumLabel;
    /**
     * The err* and ssl* groups are distinct resources with overlapping topics (errExpired and
     * sslExpired, for example), so changing one string's text leaves its counterpart as it was.
     */
    public static final int sslTitle = R.string.sslTitle;
    public static final int errDateInvalid = R.string.errDateInvalid;
    public static final int errExpired = R.string.errExpired;
    public static final int errIdMismatch = R.string.errIdMismatch;
    public static final int errNotYetValid = R.string.errNotYetValid;
    public static final int errUntrusted = R.string.errUntrusted;
    public static final int errGeneric = R.string.errGeneric;
    public static final int proceedButton = R.string.proceedButton;
    public static final int cancelButton = R.string.cancelButton;
    public static final int sslNotYetValid = R.string.sslNotYetValid;
    public static final int sslExpired = R.string.sslExpired;
    public static final int sslIdMismatch = R.string.sslIdMismatch;
    public static final int sslUntrusted = R.string.sslUntrusted;
    public static final int sslDateInvalid = R.string.sslDateInvalid;
    public static final int sslInvalid = R.string.sslInvalid;
    /**
     * sslErrorTitle, sslErrorConfirm and sslErrorCancel are separate ids from sslTitle,
     * proceedButton and cancelButton above.
     */
    public static final int sslErrorTitle = R.string.sslErrorTitle;
    public static final int sslErrorConfirm = R.string.sslErrorConfirm;
    public static final int sslErrorCancel = R.string.sslErrorCancel;
    /**
     * Each single-letter field here holds the string resource of the same name.
     */
    public static final int t = R.string.t;
    public static final int b = R.string.b;
    public static final int w = R.string.w;
    public static final int d = R.string.d;
    public static final int p = R.string.p;
    public static final int n = R.string.n;
    public static final int o = R.string.o;
    public static final int v = R.string.v;
    public static final int i = R.string.i;
    public static final int f = R.string.f;
    public static final int k = R.string.k;
    public static final int g = R.string.g;
    public static final int j = R.string.j;
    public static final int e = R.string.e;
    public static final int h = R.string.h;
    public static final int c = R.string.c;
    /**
     * The upper-case and camel-case failure fields below name different resources;
     * CAMERA_OPEN_FAILED, cameraOpenFailed and openCameraFailed are three ids.
     */
    public static final int CAMERA_OPEN_FAILED = R.string.CAMERA_OPEN_FAILED;
    public static final int SAVE_PHOTO_FAILED = R.string.SAVE_PHOTO_FAILED;
    public static final int RELEASE_RECORDER_FAILED = R.string.RELEASE_RECORDER_FAILED;
    public static final int SWITCH_CAMERA_FAILED = R.string.SWITCH_CAMERA_FAILED;
    public static final int cameraOpenFailed = R.string.cameraOpenFailed;
    public static final int recordFailed = R.string.recordFailed;
    public static final int openCameraFailed = R.string.openCameraFailed;
    public static final int noPictureData = R.string.noPictureData;
    public static final int savePictureFailed = R.string.savePictureFailed;
    /**
     * m and r hold take_phone_camera_error and take_phone_save_failed; unlike the fields above,
     * their names differ from the resource names.
     */
    public static final int m = R.string.take_phone_camera_error;
    public static final int r = R.string.take_phone_save_failed;
}
