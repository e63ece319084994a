/*
 * Records landscape video clips from the device camera into a directory passed by the launching
 * intent, and returns a JSON list of the finished clips to the caller. init reads the intent
 * extras and parses optional text prompts. Once the preview TextureView's surface is ready, its
 * listener calls preView, which opens a camera, picks a camcorder profile and starts the preview.
 * A record click prepares a MediaRecorder on the unlocked camera and starts it along with the
 * countdown handler. stopRecord, reached by a second click or by the countdown reaching zero,
 * releases the recorder and appends the clip's path, duration and size to recordResults, which
 * back or exit returns with result code 5.
 */
package com.symetor.ecpmobile.ecpweb.vc;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;
import com.symetor.ecpmobile.ecpweb.bean.TextData;
import com.symetor.ecpmobile.ecpweb.view.TextContentPopup;

import app.files.CameraUtils;
import app.files.DeviceEnvironment;
import app.files.FileUtils;
import app.files.RandomUtil;
import app.files.ToastUtils;

import app.config.AppContext;

import webbridge.DrawableIds;
import webbridge.LayoutIds;
import webbridge.StringIds;
import webbridge.ViewIds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ECPVideoRecordLandActivity extends ECPBaseVC {

    /**
     * Message codes for timerHandler: the first shows the full limit and schedules the first tick,
     * the second is the one-second tick.
     */
    private static final int MSG_START_TIMER = 3332;
    private static final int MSG_TIMER_TASK = 3333;
    /**
     * Result code passed to setResult in onBackPressed, carrying the recordResults JSON, eventId
     * and webId.
     */
    private static final int RESULT_CODE_RECORD = 5;

    private TextureView previewView;
    private RelativeLayout popupContainer;
    private ImageButton recordButton;
    private ImageButton switchCameraButton;
    private ImageButton tipButton;
    private ImageButton closeTextButton;
    private ImageButton backButton;
    private View recordingIndicator;
    private RelativeLayout textContentLayout;
    private TextView textContentView;
    private TextView timeText;

    private MediaRecorder mediaRecorder;
    private Camera camera;

    private TextContentPopup textPopup;

    private String eventId;
    private String textExtra;
    private boolean isRecording = false;
    private JSONArray recordResults;
    private CamcorderProfile camcorderProfile;

    private String outputDir;
    private String outputPath;
    /**
     * Holds seconds from the intent between reading it in init and the conversion to milliseconds
     * there; milliseconds everywhere else.
     */
    private int timeLimitMillis = 60 * 1000;
    /**
     * Reset to the limit when a recording starts and reduced by 1000 per tick; stopRecord derives
     * the clip duration as the limit minus this value.
     */
    private int remainingMillis;
    /**
     * Rotation returned by CameraUtils.setCameraDisplayOrientation in preView, reused as the
     * MediaRecorder orientation hint so the saved file matches the preview.
     */
    private int cameraOrientation = 0;
    private int webId;

    /**
     * Created on the activity's thread, so ticks run on the UI thread and may touch views
     * directly. With a 3000 ms limit, ticks after 1 s and 2 s show 2000 and 1000 remaining, and
     * the tick at 3 s reaches 0 and stops the recording.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_TIMER:
                    timeText.setText(RandomUtil.formatTime(timeLimitMillis));
                    remainingMillis = timeLimitMillis;
                    // Only the first tick is scheduled here; each later tick is scheduled by the
                    // previous one while time remains.
                    timerHandler.sendEmptyMessageDelayed(MSG_TIMER_TASK, 1000);
                    recordingIndicator.setVisibility(View.VISIBLE);
                    break;
                case MSG_TIMER_TASK:
                    remainingMillis -= 1000;
                    if(remainingMillis>0){
                        timeText.setText(RandomUtil.formatTime(remainingMillis));
                        timerHandler.sendEmptyMessageDelayed(MSG_TIMER_TASK, 1000);
                    }else{
                        timeText.setText("00:00");
                        recordingIndicator.setVisibility(View.GONE);
                        // A recording stopped here has remainingMillis at 0, so its stored
                        // duration equals the full limit.
                        stopRecord();
                    }
                    break;
            }
        }
    };

    private void setRecordIcon(int res) {
        recordButton.setImageResource(res);
    }

    /**
     * Looks up the layout's views through ViewIds and routes their clicks to onViewClick; the exit
     * button is registered only by id and has no field.
     */
    @Override
    protected void findViews() {
        super.findViews();
        recordButton = (ImageButton) findViewById(ViewIds.recordButton);
        timeText = (TextView) findViewById(ViewIds.timeText);
        popupContainer = (RelativeLayout) findViewById(ViewIds.popupContainer);
        previewView = (TextureView) findViewById(ViewIds.previewView);
        switchCameraButton = (ImageButton) findViewById(ViewIds.switchCameraButton);
        textContentLayout = (RelativeLayout) findViewById(ViewIds.textContentLayout);
        textContentView = (TextView) findViewById(ViewIds.textContentView);
        closeTextButton = (ImageButton) findViewById(ViewIds.closeTextButton);
        backButton = (ImageButton) findViewById(ViewIds.backButton);
        recordingIndicator = findViewById(ViewIds.recordingIndicator);
        tipButton = (ImageButton) findViewById(ViewIds.tipButton);
        setViewOnClickListener(recordButton);
        setViewOnClickListener(switchCameraButton);
        setViewOnClickListener(closeTextButton);
        setViewOnClickListener(backButton);
        setViewOnClickListener(tipButton);
        setViewOnClickListener(ViewIds.exitButton);
    }

    @Override
    protected String[] getRequestPermisions() {
        return new String[]{Manifest.permission.CAMERA,
                              Manifest.permission.RECORD_AUDIO,
                              Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();
        outputDir = intent.getStringExtra("path");
        eventId = intent.getStringExtra("eventId");
        textExtra = intent.getStringExtra("text");
        // The extra is in seconds, defaulting to 60.
        timeLimitMillis = intent.getIntExtra("TimeLimitSec", 60);
        webId = intent.getIntExtra("webId", -1);
        // A zero or negative limit falls back to 60 seconds; this must run before the conversion
        // below.
        if(timeLimitMillis <= 0){
            timeLimitMillis = 60;
        }

        recordResults = new JSONArray();

        // A missing or empty path falls back to the app storage directory, so outputDir is
        // non-empty before prepareRecorder builds file names.
        if (TextUtils.isEmpty(outputDir)) {
            outputDir = AppContext.getInstance().getStorageDir().getAbsolutePath();
        }

        timeText.setText("00:00");

        // Converts seconds to milliseconds, e.g. 30 becomes 30000, which the timer and duration
        // arithmetic rely on.
        timeLimitMillis = timeLimitMillis * 1000;
        previewView.setSurfaceTextureListener(new PreviewSurfaceListener());

        // parseTextItem treats a null or empty array as no prompts and hides the tip button.
        List<TextData> textItems = parseTextItem(JSON.parseArray(textExtra));

        textPopup = new TextContentPopup(this, popupContainer, textItems);
        // Selecting a popup item opens the centered text box; dismissing the popup restores the
        // tip button that the tip click hid.
        textPopup.setOnPopupListener(new TextContentPopup.OnPopupListener() {
            @Override
            public void onClick(String title) {
                showTextContent(title);
            }

            @Override
            public void onDismiss() {
                tipButton.setVisibility(View.VISIBLE);
            }
        });

        textContentLayout.setVisibility(View.GONE);
    }

    /**
     * Each JSON object becomes a TextData with title, content and id. getIntValue yields 0 for a
     * missing id, and the tip button is shown only when at least one item exists.
     */
    private List<TextData> parseTextItem(JSONArray textArray) {
        List<TextData> items = new ArrayList<>();
        if (textArray == null || textArray.size() <= 0) {
            tipButton.setVisibility(View.GONE);
        } else {
            tipButton.setVisibility(View.VISIBLE);
            for (int i = 0; i < textArray.size(); i++) {
                JSONObject jsonObject = textArray.getJSONObject(i);
                TextData item = new TextData();
                item.setTitle(jsonObject.getString("title"));
                item.setContent(jsonObject.getString("content"));
                item.setId(jsonObject.getIntValue("id"));
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.recordLandscape;
    }

    /**
     * Used for hardware back and for both exit and back buttons. The data extra is the JSON array
     * text, "[]" when no clip finished.
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("data", recordResults.toString());
        resultIntent.putExtra("eventId", eventId);
        resultIntent.putExtra("webId", webId);
        setResult(RESULT_CODE_RECORD, resultIntent);
        this.finish();
    }

    /**
     * The recorder is released before the camera because releaseMediaRecorder calls camera.lock()
     * and needs the camera still set. Pending timer messages are removed so no tick can reach
     * stopRecord after teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaRecorder();
        releaseCamera();
        timerHandler.removeMessages(MSG_START_TIMER);
        timerHandler.removeMessages(MSG_TIMER_TASK);
    }

    /**
     * TextureView预览回调
     */
    class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            preView(false);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    /**
     * 切换前后摄像头
     */
    private void changeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        releaseMediaRecorder();
        preView(true);
    }

    /**
     * 准备MediaRecorder
     */
    private boolean prepareRecorder() {
        mediaRecorder = new MediaRecorder();
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(camcorderProfile);
        mediaRecorder.setOrientationHint(cameraOrientation);
        // The file name is seven random characters plus ".mp4" inside outputDir, so each recording
        // gets a new file rather than overwriting the last one.
        outputPath = outputDir+File.separator+ RandomUtil.randomString(7) + ".mp4";
        mediaRecorder.setOutputFile(outputPath);

        try {
            // On failure the recorder is released, which also relocks the camera for preview, and
            // false tells the caller to show the failure toast.
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        }
        return true;
    }


    /**
     * The record button toggles between start and stop. Switching cameras is ignored during
     * recording, and exit and back both return results through onBackPressed.
     */
    @Override
    public void onViewClick(View view, int id) {
        if (id == ViewIds.recordButton) {
            if (isRecording) {
                stopRecord();
            } else {
                // isRecording and the stop icon are set only after start succeeds, so a failed
                // prepare leaves the screen in its idle state.
                if (prepareRecorder()) {
                    mediaRecorder.start();
                    timerHandler.sendEmptyMessage(MSG_START_TIMER);
                    setRecordIcon(DrawableIds.stopIcon);
                    isRecording = true;
                } else {
                    // A second release here does nothing, because prepareRecorder already cleared
                    // mediaRecorder when it failed.
                    releaseMediaRecorder();
                    ToastUtils.showToast(this, getString(StringIds.recordFailed));
                }
            }
        } else if (id == ViewIds.switchCameraButton) {
            if (isRecording) {
                return;
            }
            changeCamera();
        } else if (id == ViewIds.exitButton || id == ViewIds.backButton) {
            onBackPressed();
        } else if (id == ViewIds.tipButton) {
            textPopup.show();
            tipButton.setVisibility(View.GONE);
        } else if (id == ViewIds.closeTextButton) {
            textContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 释放相机资源
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // -1 in the shared static marks that this screen holds no camera.
        CameraUtils.cameraId = -1;
    }

    /**
     * 释放MediaRecorder
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for example
     * when stopped almost immediately. In that case the partial file is deleted and no result is
     * added.
     */
    private void stopRecord() {
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            stopped = false;
        }
        releaseMediaRecorder();
        camera.lock();
        setRecordIcon(DrawableIds.recordIcon);
        isRecording = false;
        timeText.setText("00:00");
        recordingIndicator.setVisibility(View.GONE);
        // Removes the pending tick so the countdown does not continue after a manual stop.
        timerHandler.removeMessages(MSG_TIMER_TASK);
        if (!stopped) {
            new File(outputPath).delete();
            return;
        }
        JSONObject recordResult = new JSONObject();
        recordResult.put("path", outputPath);
        // Counts only completed ticks. Stopping after three ticks of a 60000 ms limit leaves 57000
        // remaining, so the duration is 3000 ms, always a whole number of seconds.
        recordResult.put("duration", timeLimitMillis-remainingMillis);
        recordResult.put("fileSize", FileUtils.getFileSize(outputPath));
        recordResults.add(recordResult);
    }

    /**
     * 打开camera，默认打开前置摄像头设置参数，开启预览
     * @param switchVideo true:切换摄像头，false:默认打开前置摄像头
     * @return 是否成功开启预览
     */
    public boolean preView(boolean switchVideo) {
        if (camera != null) {
            return true;
        }
        try {
            if (switchVideo) {
                if (CameraUtils.cameraId == 0) {
                    camera = CameraUtils.openFrontCamera();
                    CameraUtils.cameraId = 1;
                } else if (CameraUtils.cameraId == 1) {
                    camera = CameraUtils.openBackCamera();
                    CameraUtils.cameraId = 0;
                }
            } else {
                camera = CameraUtils.openFrontCamera();
                CameraUtils.cameraId = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(StringIds.cameraOpenFailed));
            return false;
        }

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        cameraOrientation = CameraUtils.setCameraDisplayOrientation(camera, rotation, CameraUtils.cameraId);

        try {
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> previewList = params.getSupportedPreviewSizes();
            List<Camera.Size> pictureList = params.getSupportedPictureSizes();
            // The loop takes the first quality the device has, so CIF wins whenever present. A
            // device lacking CIF but offering 480P and 720P gets 480P.
            int[] supportQuality={CamcorderProfile.QUALITY_CIF,
                    CamcorderProfile.QUALITY_480P,
                    CamcorderProfile.QUALITY_720P,
                    CamcorderProfile.QUALITY_1080P};
            int recorderQuality = CamcorderProfile.QUALITY_CIF;
            for (int quality:supportQuality) {
                if(CamcorderProfile.hasProfile(quality)){
                    recorderQuality = quality;
                    break;
                }
            }
            camcorderProfile = CamcorderProfile.get(recorderQuality);

            // Preview and picture sizes are both chosen by CameraUtils.getOptimalPreviewSize
            // against the profile's frame size, so the preview matches what the recorder produces.
            Camera.Size previewSize = CameraUtils.getOptimalPreviewSize(
                    previewList, camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            Camera.Size pictureSize = CameraUtils.getOptimalPreviewSize(
                    pictureList, camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPictureSize(pictureSize.width, pictureSize.height);

            //设置对焦模式
            List<String> focusList = params.getSupportedFocusModes();
            // Continuous video focus is preferred. Otherwise the first supported mode is used, and
            // only an empty list falls back to the continuous mode.
            if (focusList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusList.size() > 0) {
                params.setFocusMode(focusList.get(0));
            } else {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            camera.setParameters(params);

            // Any parameter or preview failure shows the camera toast and returns false, without
            // retrying.
            camera.setPreviewTexture(previewView.getSurfaceTexture());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(StringIds.cameraOpenFailed));
            return false;
        }
        return true;
    }

    /**
     * Orders the screen sides so width is the longer one, then sizes a centered box at half the
     * width minus 40 px and 7/11 of the height. On 1920x1080 that gives 920 by 687.
     */
    public void showTextContent(String title) {
        int width = DeviceEnvironment.getScreenWidth(this);
        int height = DeviceEnvironment.getScreenHeight(this);
        if(width < height){
            // The second getScreenWidth call returns the same value held in width, which becomes
            // the shorter side.
            int temp = DeviceEnvironment.getScreenWidth(this);
            width = height;
            height = temp;
        }
        int contentWidth = width / 2 - 40;
        int contentHeight = height * 7 / 11;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textContentLayout.setLayoutParams(params);
        textContentLayout.setVisibility(View.VISIBLE);
        // The box shows the string passed from the popup's onClick, which is the item title.
        textContentView.setText(title);
    }
}
