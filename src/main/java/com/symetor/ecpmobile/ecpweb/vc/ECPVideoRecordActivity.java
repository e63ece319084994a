/*
 * Records one or more MP4 clips from a camera previewed on a TextureView, with a countdown for
 * each clip, and returns the saved file paths to the caller as a JSON array string. The
 * TextureView listener opens the back camera once its surface exists. preView sizes the view and
 * starts the preview, prepareRecorder unlocks the camera and hands it to a MediaRecorder, and
 * stopRecord stops the recorder and locks the camera again. A Handler counts the limit down one
 * second at a time and stops the clip at zero. The back key, the back button and single-clip mode
 * finish with result code 5 carrying the list, eventId and webId.
 */
package com.symetor.ecpmobile.ecpweb.vc;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;

import app.files.CameraUtils;
import app.files.DeviceEnvironment;
import app.files.RandomUtil;
import app.files.ToastUtils;

import webbridge.DrawableIds;
import webbridge.LayoutIds;
import webbridge.StringIds;
import webbridge.StyleIds;
import webbridge.ViewIds;

import java.io.File;
import java.util.List;

import app.config.AppContext;

import app.logging.Logger;

public class ECPVideoRecordActivity extends ECPBaseVC implements DialogInterface.OnCancelListener {

    /**
     * Message codes for timerHandler: TIMER_MSG starts a countdown and TIMER_DEC_MSG is one tick
     * of it.
     */
    private static final int TIMER_MSG = 3332;
    private static final int TIMER_DEC_MSG = 3333;

    private ImageButton recordButton;
    private TextView timerText;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private boolean recording = false;
    /**
     * Holds seconds from the intent until init multiplies it by 1000; from then on it holds
     * milliseconds.
     */
    private int timeLimitMs = 60 * 1000;
    /**
     * Paths of the clips that stopped without error, in recording order; its toString is the data
     * extra of the result.
     */
    private JSONArray recordedFiles = new JSONArray();
    private String videoPath;
    private String saveDir;
    private CamcorderProfile videoProfile;
    private int remainingMs;
    private boolean recordOnlyOne = false; // 只录制一个
    private TextView tipButton;
    private String promptText;
    private TextureView textureView;
    private ImageButton switchCameraButton;
    private String eventId;
    private int webId;
    /**
     * Rotation from CameraUtils.setCameraDisplayOrientation, also passed to the recorder as its
     * orientation hint.
     */
    private int cameraRotation = 0;
    /**
     * Non-null while the prompt dialog is showing; showTipDialog uses it to toggle the dialog.
     */
    private Dialog tipDialog = null;

    /**
     * Worked example with a 30 s limit: TIMER_MSG shows the full limit and sets remainingMs to
     * 30000. Each TIMER_DEC_MSG, one second later, subtracts 1000, so the 30th tick reaches 0,
     * stops the clip and restarts the preview. Each tick schedules the next, so removing
     * TIMER_DEC_MSG ends the chain.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TIMER_MSG:
                    timerText.setText(RandomUtil.formatTime(timeLimitMs));
                    remainingMs = timeLimitMs;
                    timerHandler.sendEmptyMessageDelayed(TIMER_DEC_MSG, 1000);
                    break;
                case TIMER_DEC_MSG:
                    remainingMs -= 1000;
                    if (remainingMs > 0) {
                        timerText.setText(RandomUtil.formatTime(remainingMs));
                        timerHandler.sendEmptyMessageDelayed(TIMER_DEC_MSG, 1000);
                    } else {
                        timerText.setText("00:00");
                        camera.stopPreview();
                        stopRecord();
                        camera.startPreview();
                        // In single-clip mode a clip that times out ends the screen with the same
                        // result as a manual stop.
                        if (recordOnlyOne) {
                            Intent data = new Intent();
                            data.putExtra("data", recordedFiles.toString());
                            data.putExtra("eventId", eventId);
                            data.putExtra("webId", webId);
                            setResult(5, data);
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a fresh recorder for one clip. The camera must be unlocked before setCamera so the
     * recorder can use it, and the setters run sources, then profile, then output file, then
     * prepare, in the order MediaRecorder requires. On any failure the partly built recorder is
     * released, which relocks the camera, and false is returned.
     */
    private boolean prepareRecorder() {
        try {
            mediaRecorder = new MediaRecorder();
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(videoProfile);
            // Set after setProfile so it replaces the profile's bitrate: 1024 * 1024 = 1048576
            // bits per second.
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mediaRecorder.setOrientationHint(cameraRotation);
            // Each clip gets a new name of seven random characters plus .mp4 under saveDir, so
            // each clip has its own file.
            videoPath = saveDir + File.separator + RandomUtil.randomString(7)
                    + ".mp4";
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.prepare();
        } catch (Throwable t) {
            t.printStackTrace();
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    private void setRecordIcon(int resId) {
        recordButton.setImageResource(resId);
    }

    /**
     * Works as a toggle: if a dialog is showing, a tap dismisses it and returns. Otherwise it
     * builds a dialog anchored to the top with the prompt text, full screen width and a quarter of
     * the screen height (585 px on a 2340 px screen), moved down by a 0.1 vertical margin.
     */
    private void showTipDialog() {

        if (tipDialog != null) {
            try {
                tipDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tipDialog = null;
            return;
        }

        View view = LayoutInflater.from(this).inflate(LayoutIds.TIP_DIALOG_LAYOUT, null);
        tipDialog = new Dialog(this, StyleIds.TIP_DIALOG_STYLE);
        TextView textView = (TextView) view.findViewById(ViewIds.TIP_TEXT);
        textView.setText(promptText);

        tipDialog.setContentView(view);
        Window dialogWindow = tipDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        lp.verticalMargin = 0.1f;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = getResources().getDisplayMetrics().heightPixels * 1 / 4;
        dialogWindow.setAttributes(lp);
        tipDialog.setCancelable(true);
        tipDialog.setCanceledOnTouchOutside(true);
        // Cancelling by the back key or a touch outside clears tipDialog through onCancel, so the
        // next tap opens a fresh dialog.
        tipDialog.setOnCancelListener(this);
        tipDialog.show();
    }

    /**
     * Releases the current camera and any recorder, then calls preView(true) to open the other
     * camera by flipping cameraId.
     */
    private void changeCamera() {
        try {
            if (null != camera) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            releaseMediaRecorder();
            preView(true);
        } catch (Exception e) {
            Logger.error("切换相机失败", e);
            ToastUtils.showToast(ECPVideoRecordActivity.this,
                    getString(StringIds.SWITCH_CAMERA_FAILED));
        }
    }

    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            // -1 marks that no camera is held; the next preView(false) sets it back to 0.
            CameraUtils.cameraId = -1;
        } catch (Exception e) {
            Logger.error("释放录制视频失败", e);
            ToastUtils.showToast(ECPVideoRecordActivity.this,
                    getString(StringIds.RELEASE_RECORDER_FAILED));
        }
    }

    /**
     * Reset and then release free the recorder, and the camera is locked again afterwards so this
     * activity, not the recorder, owns it. Nothing happens when no recorder exists.
     */
    private void releaseMediaRecorder() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                camera.lock();
            }
        } catch (Exception e) {
            Logger.error("释放录制视频失败", e);
            ToastUtils.showToast(ECPVideoRecordActivity.this,
                    getString(StringIds.RELEASE_RECORDER_FAILED));
        }
    }

    /**
     * The icon is reset first whatever the outcome, and recording is cleared on both paths so the
     * next tap starts a new clip.
     */
    private void stopRecord() {
        setRecordIcon(DrawableIds.DRAWABLE_RECORD_IDLE);
        try {
            // stop() throws if no valid data was recorded. In that case the clip is not added to
            // the list and the recorder is released.
            mediaRecorder.stop();
            releaseMediaRecorder();
            camera.lock();
            // Only a clip that stopped without error is added to the result list.
            recordedFiles.add(videoPath);
            recording = false;
        } catch (Exception e) {
            releaseMediaRecorder();
            recording = false;
            Logger.error("关闭录制视频失败", e);
            ToastUtils.showToast(ECPVideoRecordActivity.this,
                    getString(StringIds.RELEASE_RECORDER_FAILED));
        }
    }

    /**
     * Opens the default back camera as soon as the TextureView's surface is ready; size changes
     * and frame updates are ignored.
     */
    class TextureListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                              int width, int height) {
            preView(false);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells the TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

    }

    @Override
    protected void findViews() {
        recordButton = findViewById(ViewIds.RECORD_BUTTON);
        timerText = findViewById(ViewIds.TIMER_TEXT);
        textureView = findViewById(ViewIds.PREVIEW_VIEW);
        switchCameraButton = findViewById(ViewIds.VIDEO_SWITCH_BUTTON);
        tipButton = findViewById(ViewIds.TIP_BUTTON);
        setViewOnClickListener(recordButton);
        setViewOnClickListener(switchCameraButton);
        setViewOnClickListener(tipButton);
        setViewOnClickListener(ViewIds.VIDEO_BACK_BUTTON);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.RECORD_VIDEO_LAYOUT;
    }

    @Override
    protected String[] getRequestPermisions() {
        return new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();
        saveDir = intent.getStringExtra("path");
        eventId = intent.getStringExtra("eventId");
        promptText = intent.getStringExtra("text");
        // Read as seconds: a TimeLimitSec of 30 becomes 30000 ms at the end of init. Zero or
        // negative values fall back to 60 s.
        timeLimitMs = intent.getIntExtra("TimeLimitSec", 60);
        recordOnlyOne = intent.getBooleanExtra("recordOnlyOne", false);
        if (timeLimitMs <= 0) {
            timeLimitMs = 60;
        }
        // Unlike the other extras, webId defaults to -1 when it is absent.
        webId = intent.getIntExtra("webId", -1);
        recordedFiles = new JSONArray();
        // An empty path falls back to the app's storage directory.
        if (TextUtils.isEmpty(saveDir)) {
            saveDir = AppContext.getInstance().getStorageDir().getAbsolutePath();
        }
        // The tip button is shown only when prompt text was passed.
        if (TextUtils.isEmpty(promptText)) {
            tipButton.setVisibility(View.GONE);
        } else {
            tipButton.setVisibility(View.VISIBLE);
            tipButton.setText("提示");
        }
        timerText.setText("00:00");
        // The conversion comes after the fallback check above, which works in seconds.
        timeLimitMs *= 1000;// 转成毫秒
        textureView.setSurfaceTextureListener(new TextureListener());
    }

    /**
     * Leaving by the back key or the back button still returns every clip recorded so far with
     * result code 5, or an empty JSON array if there are none.
     */
    @Override
    public void onBackPressed(){
        Intent data = new Intent();
        data.putExtra("data", recordedFiles.toString());
        data.putExtra("eventId", eventId);
        data.putExtra("webId", webId);
        setResult(5, data);
        finish();
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        tipDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is released before the camera because releasing it relocks the camera.
        // Pending timer messages are removed so no tick reaches a released camera.
        releaseMediaRecorder();
        releaseCamera();
        timerHandler.removeMessages(TIMER_MSG);
        timerHandler.removeMessages(TIMER_DEC_MSG);
    }

    @Override
    public void onViewClick(View v, int viewId) {
        if (viewId==ViewIds.RECORD_BUTTON){
            // A tap while recording stops the clip. In multi-clip mode the screen stays open, the
            // timer display resets, and the countdown chain is cut by removing its pending tick.
            if (recording) {
                stopRecord();
                if (recordOnlyOne) {
                    Intent data = new Intent();
                    data.putExtra("data", recordedFiles.toString());
                    data.putExtra("eventId", eventId);
                    data.putExtra("webId", webId);
                    setResult(5, data);
                    finish();
                } else {
                    timerText.setText("00:00");
                    timerHandler.removeMessages(TIMER_DEC_MSG);
                }
            } else {
                // Starting needs a prepared recorder; the countdown and the active icon begin only
                // after start succeeds.
                if (prepareRecorder()) {
                    try {
                        mediaRecorder.start();
                        timerHandler.sendEmptyMessage(TIMER_MSG);
                        setRecordIcon(DrawableIds.DRAWABLE_RECORD_ACTIVE);
                        recording = true;
                    } catch (Exception e) {
                        Logger.error("释放录制视频失败", e);
                        ToastUtils.showToast(ECPVideoRecordActivity.this,
                                getString(StringIds.RELEASE_RECORDER_FAILED));
                    }
                } else {
                    setRecordIcon(DrawableIds.DRAWABLE_RECORD_IDLE);
                    releaseMediaRecorder();
                    ToastUtils.showToast(ECPVideoRecordActivity.this,
                            getString(StringIds.RELEASE_RECORDER_FAILED));
                }
            }
        }else if(viewId==ViewIds.VIDEO_SWITCH_BUTTON){
            // Switching is refused while recording, because the recorder holds the camera.
            if (recording) {
                return;
            }
            changeCamera();
        }else if(viewId==ViewIds.TIP_BUTTON){
            showTipDialog();
        }else if(viewId==ViewIds.VIDEO_BACK_BUTTON){
            onBackPressed();
        }
    }

    /**
     * Returns true at once if a camera is held; otherwise it opens front or back the same way
     * openCamera does in the photo screen. It then picks a recording profile, fits preview and
     * picture sizes to it, resizes the TextureView to the preview's aspect ratio and centres it
     * vertically, sets focus, and starts the preview on the view's SurfaceTexture. Any failure
     * shows a toast and returns false.
     */
    public boolean preView(boolean front) {
        if (null != camera) {
            return true;
        }
        try {
            if (front) {// 后置切换前置
                if (CameraUtils.cameraId == 0) { // 后置切换前置
                    camera = CameraUtils.openFrontCamera();
                    CameraUtils.cameraId = 1;
                } else if (CameraUtils.cameraId == 1) {// 前置切换后置
                    camera = CameraUtils.openBackCamera();
                    CameraUtils.cameraId = 0;
                }
            } else {// 默认后置
                camera = CameraUtils.openDefaultCamera();
                CameraUtils.cameraId = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(ECPVideoRecordActivity.this,
                    getString(StringIds.CAMERA_OPEN_FAILED));
            return false;
        }
        int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        cameraRotation = CameraUtils.setCameraDisplayOrientation(camera, displayRotation, CameraUtils.cameraId);
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

            int[] qualities = new int[]{
                    CamcorderProfile.QUALITY_480P,
                    CamcorderProfile.QUALITY_720P,
                    CamcorderProfile.QUALITY_1080P
            };
            // The loop takes the first profile the device has, in the order 480p, 720p, 1080p, so
            // 480p wins whenever present; 480p is also the default when none is found.
            int qualityIndex = CamcorderProfile.QUALITY_480P;
            for (int i = 0; i < qualities.length; i++) {
                if (CamcorderProfile.hasProfile(qualities[i])) {
                    qualityIndex = qualities[i];
                    break;
                }
            }
            videoProfile = CamcorderProfile.get(qualityIndex);
            Camera.Size previewSize = CameraUtils.getOptimalPreviewSize(previewSizes, videoProfile.videoFrameWidth,
                    videoProfile.videoFrameHeight);
            Camera.Size pictrueSize = CameraUtils.getOptimalPreviewSize(pictureSizes, videoProfile.videoFrameWidth,
                    videoProfile.videoFrameHeight);
            // Worked example: a screen width of 1080 and a 1280x720 preview give a view height of
            // 1080 * 1280 / 720 = 1920; on a 2340 px screen the top margin is (2340 - 1920) / 2 =
            // 210, which centres the view.
            int screenWidth = DeviceEnvironment.getScreenWidth(this);
            int screenHeight = (int) (((float) screenWidth) * previewSize.width / previewSize.height);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            layoutParams.topMargin = (DeviceEnvironment.getScreenHeight(this) - screenHeight) / 2;
            textureView.setLayoutParams(layoutParams);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictrueSize.width, pictrueSize.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-video focus is preferred; otherwise the first reported mode is used.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.size() > 0) {
                parameters.setFocusMode(focusModes.get(0));
            } else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
        } catch (Exception e) {
            Logger.error("启动相机失败", e);
            ToastUtils.showToast(ECPVideoRecordActivity.this,
                    getString(StringIds.CAMERA_OPEN_FAILED));
            return false;
        }
        return true;
    }
}
