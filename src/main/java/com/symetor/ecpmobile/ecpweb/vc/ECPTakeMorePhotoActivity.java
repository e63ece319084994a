/*
 * Runs a full-screen camera preview that captures one or many JPEG photos and returns their paths
 * to the caller. init reads the save location, target width, single-photo flag and the eventId and
 * webId tags from the intent, then registers this class as the surface callback. surfaceCreated
 * opens the camera and surfaceDestroyed releases it. A shutter tap calls takePicture,
 * onPictureTaken keeps the raw bytes and shows confirm and retake, and confirm scales, rotates and
 * writes the image through savePicture. Multi-photo mode collects each saved path and restarts the
 * preview. Single-photo mode writes to the given file plus a thumbnail and leaves at once, and
 * onBackPressed returns the paths as a JSON array with result code 10.
 */
package com.symetor.ecpmobile.ecpweb.vc;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;

import app.files.BitmapUtils;
import app.files.CameraUtils;
import app.files.RandomUtil;
import app.files.ToastUtils;
import app.files.FileUtils;

import app.secure.CryptoUtils;

import app.logging.Logger;

import webbridge.ViewIds;
import webbridge.LayoutIds;
import webbridge.StringIds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ECPTakeMorePhotoActivity extends ECPBaseVC implements PictureCallback, Callback {

    // 拍照
    private ImageButton shutterButton;
    private SurfaceView surfaceView;
    private ImageButton confirmButton;
    private ImageButton retakeButton;
    private ImageButton switchCameraButton;
    private Camera camera;
    /**
     * Holds the raw JPEG bytes of the last capture. It is set in onPictureTaken and never cleared,
     * so confirm only guards against there having been no capture at all.
     */
    private byte[] pictureData;

    /**
     * These are the picture size chosen in openCamera. savePicture decodes to this size and
     * computes its scale ratio against pictureWidth.
     */
    private int pictureWidth;
    private int pictureHeight;

    /**
     * The 1920 starting value is always replaced in init: by the "width" extra when it is
     * positive, otherwise by 1280.
     */
    private int targetWidth = 1920;
    private SurfaceHolder surfaceHolder;
    /**
     * In single-photo mode this is the full output file path. Otherwise it is a directory that
     * each generated fileName is appended to.
     */
    private String savePath;
    private int webId;

    /**
     * Holds the paths confirmed in this session, in capture order. onBackPressed serialises them
     * into the result.
     */
    private List<String> photoPaths = new ArrayList<String>();

    private String eventId;

    private boolean singlePic = false;

    private String fileName;
    /**
     * fileName is regenerated on every savePicture call. photoSaved marks that the current picture
     * was written, so retake knows there is a file to delete; it is cleared by each new shutter
     * press.
     */
    private boolean photoSaved = false;

    // 相机显示方向，保存图片时反向旋转
    private int orientation = 0;

    /**
     * Wires every button to the base click handling and registers this activity as the
     * SurfaceHolder callback. The camera itself is opened later, in surfaceCreated, once the
     * surface exists.
     */
    private void initViews() {
        shutterButton = (ImageButton) findViewById(ViewIds.takePhotoButton);
        confirmButton = (ImageButton) findViewById(ViewIds.confirmButton);
        retakeButton = (ImageButton) findViewById(ViewIds.retakeButton);
        switchCameraButton = (ImageButton) findViewById(ViewIds.switchCameraButton);

        setViewOnClickListener(retakeButton);
        setViewOnClickListener(shutterButton);
        setViewOnClickListener(confirmButton);
        setViewOnClickListener(switchCameraButton);
        setViewOnClickListener(ViewIds.cameraBackButton);
        surfaceView = (SurfaceView) findViewById(ViewIds.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private boolean savePicture(byte[] data) {
        Bitmap bitmap = null;
        // Names are seven random characters, an underscore and four random alphanumerics, for
        // example abcdefg_1a2b.jpg. The name is set before decoding so the error path can still
        // write to it.
        String randomStr = RandomUtil.randomString(7) + "_" + CryptoUtils.randomAlphanumeric(4);
        fileName = randomStr + ".jpg";
        try {
            bitmap = BitmapUtils.decodeSampledBitmap(data, 0, data.length, pictureWidth, pictureHeight);
            // 计算比例并生成变换矩阵
            float ratio = this.targetWidth * 1.0f / pictureWidth;
            Matrix matrix = new Matrix();
            if (ratio < 1.0f) {
                matrix.setScale(ratio, ratio);
            }
            if (this.orientation != 0) {
                matrix.postRotate(-orientation);
            }
            // 压缩图片
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The transformed image is redrawn onto a fresh ARGB_8888 bitmap with filtering, and
            // that copy is what gets written.
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, 0, 0, paint);

            if (singlePic) {
                // Single-photo mode writes straight to the caller's path and records that path as
                // fileName.
                fileName = this.savePath;
                BitmapUtils.saveBitmapWithQuality(outBitmap, savePath, Bitmap.CompressFormat.JPEG, 80);

                matrix.reset();
                // The thumbnail is always 800 pixels wide with the same aspect ratio. A 1280x720
                // image scales by 0.625 to 800x450, and an image narrower than 800 is enlarged.
                int thumImageWidth = 800;
                int width = outBitmap.getWidth();
                // 计算缩放比例
                float scaleWidth = ((float) thumImageWidth) / width;
                matrix.setScale(scaleWidth, scaleWidth);
                // 得到新的图片
                Bitmap newbm = Bitmap.createBitmap(outBitmap, 0, 0, outBitmap.getWidth(), outBitmap.getHeight(), matrix, true);

                String thumbnailPath = "";
                // The suffix goes before the last dot, so /x/photo.jpg becomes
                // /x/photo_thumbnail.jpg. A path with no dot, or whose last dot is at index 0,
                // gets _thumbnail.jpg appended instead.
                int lastDocIndex = this.savePath.lastIndexOf(".");
                if (lastDocIndex > 0) {
                    String extension = this.savePath.substring(lastDocIndex);
                    String prefix = this.savePath.substring(0, lastDocIndex);
                    thumbnailPath  = prefix + "_thumbnail" + extension;
                } else {
                    thumbnailPath  = this.savePath + "_thumbnail" + ".jpg";
                }
                BitmapUtils.saveBitmapWithQuality(newbm, thumbnailPath, Bitmap.CompressFormat.JPEG, 80);
                if (newbm!=null&&!newbm.isRecycled()) newbm.recycle();
            } else {
                BitmapUtils.saveBitmapWithQuality(outBitmap, savePath + File.separator + fileName,
                    Bitmap.CompressFormat.JPEG, 80);
            }
            if (!bitmap.isRecycled()) bitmap.recycle();
            if(outBitmap!=null && !outBitmap.isRecycled()) outBitmap.recycle();
            return true;
        } catch (Throwable e) {
            if (bitmap != null) {
                BitmapUtils.saveBitmapWithQuality(bitmap, savePath + File.separator + fileName,
                    Bitmap.CompressFormat.JPEG, 80);
                if (!bitmap.isRecycled()) bitmap.recycle();
            }
            return false;
        }
    }

    private void onSinglePicSaved() {
        // Leaving through onBackPressed delivers the result intent, which carries the single saved
        // path.
        onBackPressed();
    }

    private void setButtonsClickable(boolean clickable) {
        this.retakeButton.setClickable(clickable);
        this.confirmButton.setClickable(clickable);
    }

    /**
     * A true argument is a toggle, not a choice: it opens the other camera according to
     * CameraUtils.cameraId, a static value shared across instances, and flips that value between 0
     * and 1. false opens the default camera and resets the id to 0. The method returns true at
     * once if a camera is already open, so switching requires releasing and nulling it first.
     */
    public boolean openCamera(boolean frontCamera) {
        if (this.camera != null) return true;
        try {
            if (frontCamera) {
                if (CameraUtils.cameraId == 0) {
                    camera = CameraUtils.openFrontCamera();
                    CameraUtils.cameraId = 1;
                } else if (CameraUtils.cameraId == 1) {
                    camera = CameraUtils.openBackCamera();
                    CameraUtils.cameraId = 0;
                }
            } else {
                camera = CameraUtils.openDefaultCamera();
                CameraUtils.cameraId = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.show(this, getString(StringIds.openCameraFailed));
            return false;
        }

        // The orientation chosen for the current screen rotation is kept so savePicture can rotate
        // captured images by its negative.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int displayOrientation = CameraUtils.setCameraDisplayOrientation(camera, rotation, CameraUtils.cameraId);
        this.orientation = displayOrientation;
        try {
            Camera.Parameters parameters = this.camera.getParameters();

            List<Size> previewList = parameters.getSupportedPreviewSizes();
            List<Size> pictureList = parameters.getSupportedPictureSizes();

            // The 720p camcorder frame size is the target for both the preview size and the
            // picture size.
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            Size optimalPreview = CameraUtils.getOptimalPreviewSize(previewList, profile.videoFrameWidth,
                profile.videoFrameHeight);
            Size optimalPicture = CameraUtils.getOptimalPreviewSize(pictureList, profile.videoFrameWidth,
                profile.videoFrameHeight);

            parameters.setPreviewSize(optimalPreview.width, optimalPreview.height);
            parameters.setPictureSize(optimalPicture.width, optimalPicture.height);
            pictureWidth = optimalPicture.width;
            pictureHeight = optimalPicture.height;

            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-video focus is preferred; otherwise the first supported mode is used.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                // Autofocus mode is supported 自动聚焦模式
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.size() > 0) {
                parameters.setFocusMode(focusModes.get(0));
            } else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            this.camera.setParameters(parameters);
        } catch (Exception e) {
            Logger.error("test", e);
            ToastUtils.show(this, getString(StringIds.openCameraFailed));
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.takeMorePhoto;
    }

    @Override
    protected String[] getRequestPermisions() {
        // CAMERA covers preview and capture, and external storage write covers saving JPEGs under
        // savePath.
        return new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        this.savePath = intent.getStringExtra("path");
        // An empty or missing "path" falls back to the app's external directory. Removing the
        // trailing separator keeps savePath + separator + fileName from doubling it.
        if (TextUtils.isEmpty(this.savePath)) {
            savePath = FileUtils.getAppExternalDir().getAbsolutePath();
        }
        savePath = FileUtils.removeTrailingSeparator(savePath);
        this.eventId = intent.getStringExtra("eventId");
        int width = intent.getIntExtra("width", 0);
        this.targetWidth = width > 0 ? width : 1280;
        intent.getIntExtra("height", 0);
        this.singlePic = intent.getBooleanExtra("singlePic", false);
        // webId defaults to -1 when absent. Like eventId, it is only echoed back in the result.
        this.webId = intent.getIntExtra("webId", -1);
        initViews();
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onBackPressed() {
        // Every exit goes through here, so the caller always gets result code 10 with eventId and
        // webId. data is either a JSON array string such as ["/dir/abcdefg_1a2b.jpg"] or an empty
        // string when nothing was confirmed.
        Intent data = new Intent();
        data.putExtra("eventId", this.eventId);
        data.putExtra("webId", this.webId);
        if (!this.photoPaths.isEmpty()) {
            data.putExtra("data", ((JSONArray) JSON.toJSON(photoPaths)).toString());
        } else {
            data.putExtra("data", "");
        }
        setResult(10, data);
        finish();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The camera stops its preview after takePicture, so the frame stays frozen while confirm
        // and retake are shown. Both buttons restart the preview afterwards.
        this.pictureData = data;
        this.retakeButton.setVisibility(View.VISIBLE);
        this.confirmButton.setVisibility(View.VISIBLE);
        this.setButtonsClickable(true);
    }

    @Override
    public void onViewClick(View v, int id) {
        if (id == ViewIds.takePhotoButton) { // 拍摄
            // The shutter stays disabled until confirm or retake, so a second takePicture cannot
            // start before this callback arrives.
            this.shutterButton.setClickable(false);
            try {
                this.camera.takePicture(null, null, this);
                this.photoSaved = false;
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == ViewIds.confirmButton) { // 确认
            if (pictureData == null) {
                ToastUtils.show(this, getString(StringIds.noPictureData));
                return;
            }
            if (!this.savePicture(pictureData)) {
                ToastUtils.show(this, getString(StringIds.savePictureFailed));
                return;
            }
            // Single mode records the fixed path and returns at once. Multi mode records the
            // generated file, restarts the preview and hides the decision buttons for the next
            // shot.
            if (singlePic) {
                photoPaths.add(savePath);
                onSinglePicSaved();
            } else {
                photoPaths.add(savePath + File.separator + fileName);
                camera.startPreview();
                shutterButton.setClickable(true);
                this.retakeButton.setVisibility(View.GONE);
                this.confirmButton.setVisibility(View.GONE);
                this.photoSaved = true;
            }
        } else if (id == ViewIds.retakeButton) { // 重拍
            // A file is deleted only if it was marked as saved: the whole savePath in single mode,
            // otherwise the file last named by savePicture. photoPaths is left unchanged.
            if (this.photoSaved) {
                if (this.singlePic) {
                    FileUtils.deleteRecursively(new File(savePath));
                } else {
                    FileUtils.deleteRecursively(new File(savePath + File.separator + fileName));
                }
            }
            camera.startPreview();
            shutterButton.setClickable(true);
            this.retakeButton.setVisibility(View.GONE);
            this.confirmButton.setVisibility(View.GONE);
        }else if(id == ViewIds.switchCameraButton){
            // The camera is released and nulled first, because openCamera returns early while one
            // is open. openCamera(true) then opens the opposite camera, and the preview is
            // reattached and restarted.
            if(this.camera!=null){
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
            openCamera(true);
            if (this.camera == null) return;
            try {
                this.camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.camera.startPreview();
        }else if(id == ViewIds.cameraBackButton){
            onBackPressed();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is restarted on every change in the surface's size or format, as long as a
        // camera is open.
        if (this.camera != null) this.camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opening with false always starts on the default camera, so a switched camera reverts
            // whenever the surface is recreated.
            if (this.camera == null) openCamera(false);
            if (this.camera == null) return;
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing and nulling the camera here lets surfaceCreated reopen it the next time the
        // surface appears.
        if (this.camera == null) return;
        this.camera.stopPreview();
        this.camera.release();
        this.camera = null;
    }

}
