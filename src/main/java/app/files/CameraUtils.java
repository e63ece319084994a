package app.files;

import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Opens the front/back camera, turns the preview to the display and picks a preview size.
 */
public final class CameraUtils {

    /** Id of the camera opened last (0 back, 1 front on most devices). */
    public static int cameraId = 0;

    public static Camera openFrontCamera() {
        return open(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static Camera openBackCamera() {
        return open(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static Camera openDefaultCamera() {
        cameraId = 0;
        return Camera.open(cameraId);
    }

    private static Camera open(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                return Camera.open(i);
            }
        }
        return null;
    }

    /** Sets the preview orientation for the display rotation and returns the degrees set. */
    public static int setCameraDisplayOrientation(Camera camera, int displayRotation, int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        return result;
    }

    /** The size whose aspect ratio is nearest to width:height, of those the nearest in height. */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        double target = (double) Math.max(width, height) / Math.min(width, height);
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        int bestHeightDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs((double) Math.max(size.width, size.height) / Math.min(size.width, size.height) - target);
            int heightDiff = Math.abs(Math.min(size.width, size.height) - Math.min(width, height));
            if (ratioDiff < bestRatioDiff - 0.01 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && heightDiff < bestHeightDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestHeightDiff = heightDiff;
            }
        }
        return best;
    }
}
