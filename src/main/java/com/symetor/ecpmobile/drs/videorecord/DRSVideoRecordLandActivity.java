/*
 * Records one landscape video with the camera while the user steps through a list of text prompts
 * from the "text" intent extra, optionally reading each one aloud through a TTS engine. init reads
 * the intent extras and starts location, and the TextureView callback then opens the camera
 * through preView. The capture button drives doRecordBtnClick: the first tap starts MediaRecorder,
 * and later taps move to the next prompt and store its start and end offsets in textData.
 * stopRecord fills result with the file path, thumbnail, duration, times and size. onBackPressed
 * returns result as JSON with result code 5.
 */
package com.symetor.ecpmobile.drs.videorecord;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.drs.bean.LocationInfo;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;
import com.symetor.ecpmobile.ecpdb.ECPDBException;
import com.iflytek.aipsdk.util.SpeechError;

import app.files.CameraUtils;
import app.files.DeviceEnvironment;
import app.files.FileUtils;
import app.files.JsonUtils;
import app.files.PermissionHelper;
import app.files.RandomUtil;
import app.files.ToastUtils;
import app.voice.GpsSwitchListener;
import app.voice.GpsSwitchMonitor;
import app.voice.TtsEngine;
import app.config.AppContext;
import speech.synth.TtsListener;
import app.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class DRSVideoRecordLandActivity extends ECPBaseVC implements GpsSwitchListener, TtsListener {
    /**
     * One button starts recording, advances prompts, finishes and retakes; its image is swapped to
     * show which of these the next tap will do.
     */
    private ImageView captureButton;  // 拍摄按钮
    private TextView tvLocation;
    private TextView tvRecordTime;
    private TextView tvRecordDate;
    private RelativeLayout container;
    private TextureView surfaceView;
    private ImageButton ibCameraChange;  // 切换摄像头
    private Camera mCamera;  // 相机
    private MediaRecorder mMediaRecorder;  // 视频录制
    private boolean isRecording = false;  // 初始化为未在录制视频
    /**
     * Both are set to the recording start time; currentTime is the zero for prompt offsets, and
     * lastTime holds the last accepted advance for the 3-second tap guard.
     */
    private long currentTime = 0, lastTime = 0;  // 记录点击时间，防止重复点击
    /**
     * Holds seconds, then milliseconds, during init; while recording, mTicker overwrites it with
     * the elapsed milliseconds, which stopRecord stores as "duration" before zeroing it.
     */
    private int recordTotalTime = 60000;  // 视频最大可录时间（默认60秒）
    /**
     * Copied from recordTotalTime at the end of init (seconds times 1000) and passed to
     * setMaxDuration.
     */
    private int recordLimitTime = 60000;  // 视频最大可录时间（毫秒）
    /**
     * Output directory for the mp4 and its thumbnail; init falls back to the app's external
     * directory when the extra is empty.
     */
    private String path;  // 保存路径
    /**
     * Full path of the current mp4, rebuilt for each recording; the thumbnail path, the retake
     * deletion and result's "path" all derive from it.
     */
    private String fileName;  // 视频录制完文件名
    /**
     * Passed back unchanged in the result intent; -1 when the extra is absent.
     */
    private int webId;
    /**
     * Set by preView from display rotation and camera id, then used as the recorder's orientation
     * hint.
     */
    private int degree = 0;  // 旋转角度
    /**
     * True after stopRecord; the next capture tap then asks to retake instead of recording.
     */
    private boolean completed = false;  // 视频录制是否完成
    private String thumbnailPath;  // 视频缩略图保存路径
    /**
     * Collects address, coordinates, path, thumbnail, duration, start and end times and file size
     * for the caller; cleared on retake.
     */
    private JSONObject result = new JSONObject();  // 返回值
    /**
     * Filled only by MyLocationListener; an empty "address" blocks recording in doRecordBtnClick.
     */
    private JSONObject gpsInfo = new JSONObject();  // 位置信息，用于判断是否有位置数据
    private TextView tvContent;
    private RelativeLayout tv_container;
    private ImageButton ib_close;
    private TextView tv_back;
    /**
     * Popup listing the prompts; its adapter's selected index is the current prompt during
     * recording.
     */
    private DRSVideoTextItemWindow videoTextItemWindow;
    /**
     * Both handlers run on the main looper, so the tickers they post can touch views.
     */
    private Handler mCalHandler = new Handler(Looper.getMainLooper());
    private Handler mDateCalHandler = new Handler(Looper.getMainLooper());
    //视频开始录制时间（秒）
    private long startRecordTime;
    //视频结束结束录制时间（秒）
    private long endRecordTime;
    private TextView tv_sd_size;
    /**
     * The 720p profile chosen in preView; doPrepareVideoRecorder uses it, so a preview must have
     * started before recording.
     */
    private CamcorderProfile profile;
    /**
     * Prompt objects parsed from the "text" extra, never null after init; recording adds
     * "starttime" and "endtime" in milliseconds from start, and onBackPressed adds "path".
     */
    private JSONArray textData;
    private String eventId;
    private LocationClient mLocClient;
    private View llBack;
    private View red_point;
    private GpsSwitchMonitor gps_presenter;
    private View all_container;
    private LinearLayout ib_show_text_item;

    private boolean isShowPosition = true;//语音播放的时候是否能够打开弹框
    private TtsEngine helper;
    private boolean isSpeak;
    private int speaker, speed;//发音人,语速
    /**
     * False only until mTicker's first run; after that every tick counts, including in later
     * recordings.
     */
    boolean isFirst;

    /**
     * Tick counter for mTicker's elapsed time; -1 makes the first counted tick show zero, and a
     * retake resets it to -1.
     */
    int count = -1;
    private int permissionsRequestTime = 0;

    /**
     * 切换摄像头
     */
    private void changeCamera() {
        // The camera must be released and nulled first, because preView returns early while
        // mCamera is set.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("切换相机失败", e);
            }
        }
        releaseMediaRecorder();
        // 重新预览
        preView(true);
    }


    /**
     * 初始化视频编码器
     */
    private boolean doPrepareVideoRecorder() {
        try {
            // MediaRecorder can only drive the camera after unlock; releaseMediaRecorder locks it
            // again.
            mCamera.unlock();

            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            // Sources must be set before setProfile; the bitrate set after the profile overrides
            // its value with 1,048,576 bits per second.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setProfile(profile);
            mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mMediaRecorder.setOrientationHint(degree);// 录制视频时的旋转角度
            // A random three-character name in the output directory, for example "<path>/ab1.mp4";
            // a trailing separator on path is removed first.
            fileName = FileUtils.removeTrailingSeparator(path) + File.separator + RandomUtil.generateRandomString(3) + ".mp4";
            mMediaRecorder.setOutputFile(fileName);
            mMediaRecorder.setMaxDuration(recordLimitTime);
            // When the limit from setMaxDuration is hit, recording stops through the same path as
            // a manual stop.
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && isRecording) {
                        stopRecord();
                    }
                }
            });
            mMediaRecorder.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        }
    }

    /**
     * 录制按钮点击处理
     */
    private void doRecordBtnClick() {
        // Without an address no recording starts: if location is on, the location request is
        // restarted and the tap fails; otherwise the user is asked to turn location on.
        if (TextUtils.isEmpty(gpsInfo.getString("address"))) {
            if (gps_presenter.isLocationEnabled(this)) {
                startBaiduLocation();
                ToastUtils.showToast(this, "录像失败");
            } else {
                showDialog();
            }
            return;
        }

        // The current location is copied into result on every tap, so the returned coordinates are
        // those known at the last tap.
        result.put("address",gpsInfo.getString("address"));
        result.put("longitude",gpsInfo.getString("longitude"));
        result.put("latitude",gpsInfo.getString("latitude"));

        // This local count comes from the popup's selected index and is separate from the field
        // count used by the timer.
        int count = videoTextItemWindow.getAdapter().getSelectedIndex();

        if (!isRecording) {
            if (doPrepareVideoRecorder()) {
                try {
                    mMediaRecorder.start();
                    // Elapsed time restarts at zero; both tickers run until stopRecord removes
                    // them.
                    recordTotalTime = 0;
                    tvRecordTime.setText("00:00:00");
                    mCalHandler.post(mTicker);
                    mDateCalHandler.post(mDateTicker);
                    startRecordTime = System.currentTimeMillis() / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("开启录制失败", e);
                    releaseMediaRecorder();
                    ToastUtils.showToast(this, "录像失败");
                    return;
                }
                completed = false;

                //开始录制时设置文本播放时间为0
                currentTime = lastTime = System.currentTimeMillis();
                // With zero or one prompt there is no next prompt, so the button shows the finish
                // image at once.
                if ((textData.size() - 1) <= 0) {
                    captureButton.setImageResource(R.drawable.complete_record);
                } else {
                    captureButton.setImageResource(R.drawable.next_recrd);
                }
                videoTextItemWindow.uploadPosition(0);
                if (textData.size() > 0) {
                    JSONObject obj = textData.getJSONObject(0);
                    if (obj != null) {
                        // The first prompt always starts at offset 0 ms.
                        obj.put("starttime", 0);
                        showTextContent(JsonUtils.getStringOrDefault(obj, "content", ""));
                    }
                }
                // Starts the red dot blinking through the handler below.
                handler.sendEmptyMessage(MSG_WHAT_RECORD_START);
                isRecording = true;
                completed = false;
            } else {
                releaseMediaRecorder();
                ToastUtils.showToast(this, "录像失败");
            }
        } else {//开始录制之后每次点击跳转下一文本框
            // Example with 3 prompts and prompt 0 selected: count becomes 1, prompt 0 gets
            // "endtime" = diff and prompt 1 gets "starttime" = diff.
            count = count + 1;
            long diff = System.currentTimeMillis() - currentTime;
            // Taps less than 3000 ms after the start or the last accepted advance return before
            // the popup moves, so repeated taps cannot skip prompts.
            if (System.currentTimeMillis() - lastTime < 3 * 1000) {
                return;
            }
            lastTime = System.currentTimeMillis();


            videoTextItemWindow.uploadPosition(count);
            // Index of the prompt being left; it is -1 only when nothing is selected and there are
            // no prompts, a case the checks below skip.
            final int finalCount = count - 1;
            if (count < textData.size()) {
                textData.getJSONObject(finalCount).put("endtime", diff);

                // 显示新的文本内容
                showTextContent(textData.getJSONObject(count).getString("content"));
                textData.getJSONObject(count).put("starttime", diff);
            }

            // Reaching the last prompt switches the button to the finish image, so the next
            // accepted tap asks to stop.
            if (count == (textData.size() - 1)) {
                captureButton.setImageResource(R.drawable.complete_record);
            }
            // Triggered by a tap past the last prompt (3 prompts, prompt 2 selected gives count
            // 3), or by any accepted tap when there are no prompts.
            if (count == textData.size() || textData.size() == 0) {
                //设置最后一条的时间
                if (textData.size() != 0)
                    textData.getJSONObject(finalCount).put("endtime", diff);

                DRSLandSpaceDialog.showDialog(DRSVideoRecordLandActivity.this, false, true, "", "是否停止录制并保存", "确定", new DRSLandSpaceDialog.DialogButtonClick() {
                    @Override
                    public void onConfirmClick() {
                        captureButton.setClickable(false);
                        tv_container.setVisibility(View.GONE);
                        stopRecord();
                        ToastUtils.showToast(DRSVideoRecordLandActivity.this, "视频保存成功");
                        if (isSpeak)
                            helper.stop();
                    }

                    @Override
                    public void onCancelClick() {
                        // Cancelling restores the highlight to the last prompt and keeps
                        // recording; its "endtime" is overwritten by a later tap.
                        videoTextItemWindow.uploadPosition(finalCount);
                    }
                });

            }
        }
    }

    /**
     * Fills gpsInfo and the location label from fixes that carry an address, and logs each such
     * fix to the database.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location != null) {
                // The default-locale NumberFormat with grouping off sets the locale's decimal
                // separator and fraction-digit limit in the stored coordinate strings.
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setGroupingUsed(false);
                if (location.getAddress() != null) {
                    gpsInfo.put("address", location.getAddress().address);
                    gpsInfo.put("longitude", numberFormat.format(location.getLongitude()));
                    gpsInfo.put("latitude", numberFormat.format(location.getLatitude()));
                    tvLocation.setText(location.getAddress().address);

                    // The stored row keeps province and city, not the full street address shown on
                    // screen.
                    long timestamp = System.currentTimeMillis();
                    LocationInfo sLocationInfo = new LocationInfo();
                    sLocationInfo.setTime(new Timestamp(timestamp));
                    sLocationInfo.setAddress(location.getProvince() + " " + location.getCity());
                    sLocationInfo.setLatitude(location.getLatitude());
                    sLocationInfo.setLongitude(location.getLongitude());
                    try {
                        AppContext.getInstance().getDatabase().insert(sLocationInfo);
                    } catch (ECPDBException ecpdbException) {
                        ecpdbException.printStackTrace();
                    }

                    // The client stops after the first fix with an address, so the 30-second scan
                    // interval only repeats while no address has arrived.
                    if (mLocClient != null) {
                        mLocClient.stop();
                    }
                }
            }
        }
    }

    private final int MSG_WHAT_UPDATE_RECORD_TIME_FLASHBACK = 3333;
    private final int MSG_WHAT_RECORD_START = 3332;
    private final int MSG_WHAT_BLINK_RED_POINT = 3336;
    /**
     * Blinks the recording dot: start shows it, then each message flips visibility and posts the
     * opposite state 500 ms later until stopRecord removes the messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_RECORD_START:
                    red_point.setVisibility(View.VISIBLE);
                    Message message = new Message();
                    message.arg1 = 1;
                    message.what = MSG_WHAT_BLINK_RED_POINT;
                    handler.sendMessageDelayed(message, 500);
                    break;
                case MSG_WHAT_BLINK_RED_POINT:
                    Message m = new Message();
                    m.what = MSG_WHAT_BLINK_RED_POINT;
                    if (msg.arg1 == 0) {
                        red_point.setVisibility(View.VISIBLE);
                        m.arg1 = 1;
                    } else {
                        red_point.setVisibility(View.GONE);
                        m.arg1 = 0;
                    }
                    handler.sendMessageDelayed(m, 500);
                    break;
            }
        }
    };


    //秒表跳动计时处理-系统启动到现在的时间
    private final Runnable mTicker = new Runnable() {
        public void run() {
            // Aligns the next run to the next whole second of uptime, for example 12,345 ms gives
            // 13,000 ms; it reposts before doing work, so it runs until removeCallbacks.
            long time = SystemClock.uptimeMillis();
            long next = time + (1000 - time % 1000);
            mCalHandler.postAtTime(mTicker, next);
            // 首次执行时不计时
            if (isFirst) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed time is rebuilt from the tick counter: count 0 shows 1000 ms,
                        // count 4 shows 5000 ms. The value overwrites recordTotalTime; the
                        // limit read in init is kept in recordLimitTime.
                        recordTotalTime = count * 1000 + 1000;

                        tvRecordTime.setText(RandomUtil.formatTime(recordTotalTime));
                        count++;
                    }
                });
            }
            isFirst = true;
        }
    };
    //系统时间跳动
    private final Runnable mDateTicker = new Runnable() {
        public void run() {
            // Same whole-second alignment as mTicker; stopRecord reads the displayed text back to
            // get the end time, so it has whole-second precision.
            long time = SystemClock.uptimeMillis();
            long next = time + (1000 - time % 1000);
            mDateCalHandler.postAtTime(mDateTicker, next);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvRecordDate.setText(RandomUtil.dateFormat.format(new Date(System.currentTimeMillis())));
                }
            });
        }
    };

    /**
     * 获取视频缩略图
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        // Returns null if the source cannot be read or no frame is returned; getFrameAtTime with
        // no time lets the retriever choose the frame.
        Bitmap bitmap = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("获取视频缩略图异常", e);
        }
        return bitmap;
    }

    /**
     * 释放Camera
     */
    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.release();
                mCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Marks no camera as open in the CameraUtils.cameraId field that preView reads.
        CameraUtils.cameraId = -1;
    }

    private void releaseMediaRecorder() {
        // Does nothing if no recorder exists; otherwise it resets and releases it, locks the
        // camera back to this activity and clears isRecording.
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                mCamera.lock();
                isRecording = false;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("释放录制异常", e);
            }
        }
    }


    /**
     * 开始预览
     */
    public boolean preView(boolean changeCamera) {
        // Returns true without work while a camera is open, so callers that switch cameras release
        // first.
        if (mCamera != null) {
            return true;
        }
        List<String> deniedPermissions = PermissionHelper.getDeniedPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
        // A null list is treated as all permissions granted; otherwise permissions are requested
        // with code 1 and onRequestPermissionsResult calls preView again.
        if (deniedPermissions != null) {
            PermissionHelper.requestPermissionsWithMessage(this, deniedPermissions, 1, PermissionHelper.buildPermissionMessage(deniedPermissions));
            return false;
        }

        try {
            // Id 0 switches to the front camera and stores 1; id 1 switches to the back camera and
            // stores 0.
            if (changeCamera) {
                if (CameraUtils.cameraId == 0) {
                    mCamera = CameraUtils.openFrontCamera();
                    CameraUtils.cameraId = 1;
                } else if (CameraUtils.cameraId == 1) {
                    mCamera = CameraUtils.openBackCamera();
                    CameraUtils.cameraId = 0;
                }
            } else {
                // A normal open always uses the front camera.
                mCamera = CameraUtils.openFrontCamera();
                CameraUtils.cameraId = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "启动相机失败");
            return false;
        }

        // Display rotation and camera id give the preview orientation; the same degree is later
        // used as the recording orientation hint.
        int i = getWindowManager().getDefaultDisplay().getRotation();
        degree = CameraUtils.setCameraDisplayOrientation(mCamera, i, CameraUtils.cameraId);

        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();  // 获取相机支持的分辨率
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();  // 获取可选的照片尺寸

            // The 720p frame size is the target for both preview and picture sizes, and the same
            // profile is used by the recorder.
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            // 更新选择的预览尺寸
            Camera.Size previewSize = CameraUtils.getOptimalPreviewSize(previewSizes, profile.videoFrameWidth, profile.videoFrameHeight);
            Camera.Size pictureSize = CameraUtils.getOptimalPreviewSize(pictureSizes, profile.videoFrameWidth, profile.videoFrameHeight);  // 更新选择的照片尺寸

            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            // The view is resized to the chosen preview's aspect ratio before the preview starts.
            setSurfaceViewWH(previewSize);
            // 支持自动聚焦，再对焦
            List<String> listFocus = parameters.getSupportedFocusModes();
            // Continuous video focus is preferred; otherwise the first supported mode is used.
            if (listFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (listFocus.size() > 0) {
                parameters.setFocusMode(listFocus.get(0));
            } else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            mCamera.setParameters(parameters);
            // 向相机指定 TextureView 进行摄像
            mCamera.setPreviewTexture(surfaceView.getSurfaceTexture());

            mCamera.startPreview();     // 启动预览

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "启动相机失败");
            return false;
        }
        return true;
    }

    class MySurListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            preView(false);//true:切换摄像头操作 false:正常打开预览
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    /**
     * Fits the preview's aspect ratio on the screen and centers the view.
     */
    private void setSurfaceViewWH(Camera.Size previewSize) {
        int sHeight = DeviceEnvironment.getScreenHeight(DRSVideoRecordLandActivity.this);
        int sWidth = DeviceEnvironment.getScreenWidth(DRSVideoRecordLandActivity.this);

        int pHeight = previewSize.height;
        int pWidth = previewSize.width;

        // Example: a 2340x1080 screen gives 0.4615 and a 1280x720 preview gives 0.5625, so dis < 0
        // and the width becomes 1280*1080/720 = 1920, a 1920x1080 view; integer division
        // truncates.
        double screenRatio = (double) sHeight / sWidth;
        double previewRatio = (double) pHeight / pWidth;
        double dis = screenRatio - previewRatio;

        if (dis < 0) {//适应宽度
            sWidth = pWidth * sHeight / pHeight;
        } else {//适应高度
            sHeight = pHeight * sWidth / pWidth;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sWidth, sHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);
    }



    /**
     * 停止录制
     */
    private void stopRecord() {
        try {
            // End time in seconds comes from the on-screen clock text rather than the system
            // clock.
            String endTime = tvRecordDate.getText().toString();
            Date date = RandomUtil.parseDate(endTime, 1);
            endRecordTime = date.getTime() / 1000;

            if (mMediaRecorder != null) {
                mMediaRecorder.stop();

            }
            releaseMediaRecorder();
            // Locks the camera again after releaseMediaRecorder has done so; any exception here is
            // logged and stopping continues.
            mCamera.lock();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("停止录制视频异常", e);
        }
        // Cleared even when stopping failed, so the UI returns to the not-recording state.
        isRecording = false;

        red_point.setVisibility(View.GONE);
        mCalHandler.removeCallbacks(mTicker);
        mDateCalHandler.removeCallbacks(mDateTicker);

        handler.removeMessages(MSG_WHAT_UPDATE_RECORD_TIME_FLASHBACK);
        handler.removeMessages(MSG_WHAT_RECORD_START);
        handler.removeMessages(MSG_WHAT_BLINK_RED_POINT);

        result.put("path", fileName);
        //生成缩略图
        thumbnailPath = fileName.replace(".mp4", ".jpg");
        // The jpg file is opened before the frame is read; if no frame comes back, the exception
        // is logged and result gets no "thumbnail" key.
        try (FileOutputStream out = new FileOutputStream(new File(thumbnailPath))) {
            Bitmap videoThumbnail = getVideoThumbnail(fileName);
            videoThumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out);
            result.put("thumbnail", thumbnailPath);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("获取视频首贞缩略图异常", e);
        }

        // Milliseconds counted by mTicker, so it moves in whole-second steps.
        result.put("duration", recordTotalTime);
        result.put("startRecordTime", startRecordTime);
        result.put("endRecordingTime", endRecordTime);
        recordTotalTime = 0;

        // Size of the mp4 as reported by FileUtils, stored as "fileSize".
        result.put("fileSize", FileUtils.getFileSize(fileName));
        captureButton.setImageResource(R.drawable.retry_record);
        completed = true;
        captureButton.setClickable(true);
        //为了防止在录制文本播放的时候闪动
        videoTextItemWindow.getAdapter().setSelectedIndex(-1);
    }

    @Override
    protected boolean useDefaultStatusBarTextColor() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_record_land_drs;
    }

    @Override
    protected void findViews() {
        tvLocation = (TextView) getViewById(R.id.tv_location);
        captureButton = (ImageView) getViewById(R.id.button_capture);
        tvRecordTime = (TextView) getViewById(R.id.tv_record_time);
        tvRecordDate = (TextView) getViewById(R.id.tv_record_date);
        container = (RelativeLayout) getViewById(R.id.container);
        surfaceView = (TextureView) getViewById(R.id.surface);

        ibCameraChange = (ImageButton) getViewById(R.id.camera_change);

        tv_container = (RelativeLayout) getViewById(R.id.tv_container);
        tvContent = (TextView) getViewById(R.id.tv_content);
        ib_close = (ImageButton) getViewById(R.id.ib_close);

        tv_back = (TextView) getViewById(R.id.tv_back);

        tv_sd_size = (TextView) getViewById(R.id.tv_sd_size);
        llBack = getViewById(R.id.ll_back);
        red_point = getViewById(R.id.red_point);

        ib_show_text_item = (LinearLayout) getViewById(R.id.ib_show_text_item);

        all_container = getViewById(R.id.all_container);

        // The activity itself handles clicks for all six views; onClick dispatches by view id.
        captureButton.setOnClickListener(this);
        ibCameraChange.setOnClickListener(this);
        ib_close.setOnClickListener(this);
        llBack.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        ib_show_text_item.setOnClickListener(this);
    }

    /**
     * 获得GPS判断返回的结果
     *
     * @param isOpenGps 是否打开GPS
     */
    @Override
    public void gpsSwitchState(boolean isOpenGps) {
        // Location on starts a location request; off asks the user to enable it.
        if (isOpenGps) {
            startBaiduLocation();
        } else {
            showDialog();
        }
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        //隐私合规接口
        LocationClient.setAgreePrivacy(true);
        path = intent.getStringExtra("path");
        eventId = intent.getStringExtra("eventId");
        String text = intent.getStringExtra("text");
        //单位为秒
        recordTotalTime = intent.getIntExtra("TimeLimitSec", 60);
        //语音朗读
        isSpeak = "1".equals(intent.getStringExtra("autoVoice"));

        if (isSpeak) {
            helper = new TtsEngine();
            String voice = intent.getStringExtra("speaker");
            // Speaker "0" maps to 1 and any other value to 0.
            if ("0".equals(voice)) {
                speaker = 1;
            } else {
                speaker = 0;
            }
            // "speed" must be a numeric string when autoVoice is "1"; for example 2 gives (2+1)*20
            // = 60.
            int speedNum = Integer.valueOf(intent.getStringExtra("speed"));
            speed = (speedNum + 1) * 20;
            helper.useDefaultConfig();
            helper.init(this, new TtsEngine.TtsInitListener() {
                @Override
                public void voiceInit(boolean isSuccess, int code) {
                    if (!isSuccess) {
                        ToastUtils.showToast(DRSVideoRecordLandActivity.this, "语音初始化失败");
                    }
                }
            });
        }


        webId = intent.getIntExtra("webId", -1);
        // Zero or negative limits fall back to 60 seconds.
        if (recordTotalTime <= 0) {
            recordTotalTime = 60;
        }
        // Unparseable text gives an empty prompt list instead of failing.
        try {
            textData = JSON.parseArray(text);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            textData = null;
        }

        if (textData == null) {
            textData = new JSONArray();
        }

        result = new JSONObject();
        // With no prompts, the button that reopens the prompt list is hidden.
        if (textData.size() == 0) {
            ib_show_text_item.setVisibility(View.GONE);
        }

        // 初始化默认路径
        if (TextUtils.isEmpty(path)) {
            path = FileUtils.getAppExternalDir().getAbsolutePath();
        }
        FileUtils.makeDir(path);
        tvRecordTime.setText("00:00:00");
        // Converts the limit to milliseconds, for example 30 to 30,000, for both the timer field
        // and setMaxDuration.
        recordTotalTime = recordTotalTime * 1000;
        recordLimitTime = recordTotalTime;

        surfaceView.setSurfaceTextureListener(new MySurListener());

        videoTextItemWindow = new DRSVideoTextItemWindow(this, container, textData);
        //点击文本播放事件
        videoTextItemWindow.setListener(new DRSVideoTextItemWindow.OnItemClickListener() {
            @Override
            public void onClick(String text) {
                // Choosing a prompt shows the text panel again even after it was closed.
                isShowPosition = true;
                showTextContent(text);
            }

            @Override
            public void onDismiss() {
                ib_show_text_item.setVisibility(View.VISIBLE);
            }
        });

        tv_container.setVisibility(View.GONE);

        //录制时保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Available megabytes to gigabytes with one decimal: 3500 MB gives 3.418, then 34.18
        // rounds to 34, shown as 3.4.
        float f1 = Math.round(FileUtils.getAvailableSpaceMb() / 1024.0F * 10.0F) / 10.0F;

        tv_sd_size.setText("剩余内存" + f1 + "GB");


        if (DeviceEnvironment.hasNotch(this)) {
            // 设置填充大小
            int padding = DeviceEnvironment.dpToPx(this, 40.0F);
            all_container.setPadding(padding, 0, 0, 0);
        }

        {
            //============================================GPS获取【开始】============================================
            gps_presenter = new GpsSwitchMonitor(this, this);
            if (!gps_presenter.isLocationEnabled(this)) {
                showDialog();
            } else {
                startBaiduLocation();
            }
            //============================================GPS获取【结束】============================================
        }

    }

    private void showDialog() {
        // Confirm opens the system location settings with request code 0; cancel leaves location
        // off.
        DRSLandSpaceDialog.showNoteDialog(DRSVideoRecordLandActivity.this, "", "您没有打开定位开关，不能获取您的准确位置，请打开定位开关", "去设置", new DRSLandSpaceDialog.DialogButtonClick() {
            @Override
            public void onConfirmClick() {
                // 跳转到定位开关设置界面
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * 打开百度定位
     */
    private void startBaiduLocation() {
        try {
            // Any earlier client is stopped before being replaced, and each call registers a new
            // listener on the new client.
            if (mLocClient != null) {
                mLocClient.stop();
            }
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(new MyLocationListener());
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
            option.setCoorType("bd09ll");//返回百度经纬度坐标
            // 30,000 ms between requests, until the listener stops the client once it has an
            // address.
            option.setScanSpan(30000);//发起定位请求的间隔，单位ms
            option.setIsNeedAddress(true);//需要地址信息
            option.setIsNeedLocationDescribe(true);//需要地址描述
            option.setNeedDeviceDirect(false);//不需要设备方向结果
            option.setLocationNotify(false);//GPS有效时不按照1S/1次频率输出GPS结果
            option.setIgnoreKillProcess(true);//stop的时候不杀死定位服务进程
            option.setIsNeedLocationDescribe(true);//需要位置语义化结果
            option.setIsNeedLocationPoiList(true);//需要POI结果
            option.SetIgnoreCacheException(false);//收集CRASH信息
            option.setOpenGps(true);//开启Gps定位
            option.setIsNeedAltitude(false);//不需要海拔信息
            mLocClient.setLocOption(option);
            mLocClient.start();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The popup is hidden on pause; the list button or onAttachedToWindow shows it again.
        if (videoTextItemWindow != null && videoTextItemWindow.isShowing()) {
            videoTextItemWindow.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle data) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When there are prompts, the list opens as soon as the window is attached and the reopen
        // button is hidden.
        if (textData != null && !textData.isEmpty()) {
            if (!videoTextItemWindow.isShowing()) {
                videoTextItemWindow.show();
            }

            ib_show_text_item.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches the request from preView; any result of -1 (denied) leaves the camera
        // closed.
        if (requestCode == 1) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult == -1) {
                    granted = false;
                }
            }
            if (granted) {
                //存储卡，录音机，定位，相机
                startBaiduLocation();
                // Repeats the work that was skipped while permissions were missing.
                preView(false);
                if (videoTextItemWindow != null && !videoTextItemWindow.isShowing()) {
                    videoTextItemWindow.show();
                }

                ib_show_text_item.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        final Intent it = new Intent();
        // Not recording: returns at once with success false when no file was recorded.
        if (!isRecording) {
            String outputFile;
            if (result == null) {
                result = new JSONObject();
                outputFile = "";
            } else {
                outputFile = result.getString("path");
            }
            if (TextUtils.isEmpty(outputFile)) {
                result.put("success", false);
                it.putExtra("data", result.toJSONString());
                it.putExtra("eventId", eventId);
                it.putExtra("webId", webId);
                setResult(5, it);
                this.finish();
                return;
            }


            File file = new File(outputFile);
            // Only an existing, non-empty file counts as success; every prompt then gets the video
            // path, and the prompts are returned under "text".
            if (file.exists() && file.length() > 0) {
                ToastUtils.showToast(this, "录像保存成功");
                for (int i = 0; i < textData.size(); i++) {
                    textData.getJSONObject(i).put("path", result.getString("path"));
                }
                result.put("text", textData);
                result.put("success", true);
            } else {
                result.put("success", false);
            }

            it.putExtra("data", result.toJSONString());
            it.putExtra("eventId", eventId);
            it.putExtra("webId", webId);
            setResult(5, it);
            this.finish();
        } else {
            //还在录制中
            DRSLandSpaceDialog.showDialog(DRSVideoRecordLandActivity.this, false, true, "", "是否退出录制，退出后需要重新录制该视频", "确定", new DRSLandSpaceDialog.DialogButtonClick() {
                @Override
                public void onConfirmClick() {
                    stopRecord();
                    //如果有文件删除文件
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    result.put("success", false);

                    it.putExtra("data", result.toJSONString());
                    it.putExtra("eventId", eventId);
                    it.putExtra("webId", webId);
                    setResult(5, it);
                    finish();
                }

                @Override
                public void onCancelClick() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.button_capture:
                // After a finished recording, confirming deletes the mp4 and jpg, clears result
                // and the timer counter, then starts a new recording at once.
                if (completed) { //重拍
                    DRSLandSpaceDialog.showDialog(DRSVideoRecordLandActivity.this, false, true, "", "您确定要重录吗？", "确定", new DRSLandSpaceDialog.DialogButtonClick() {
                        @Override
                        public void onConfirmClick() {
                            File file = new File(fileName);
                            File thumbnailFile = new File(thumbnailPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            if (thumbnailFile.exists()) {
                                thumbnailFile.delete();
                            }
                            result.clear();
                            isRecording = false;
                            count = -1;
                            doRecordBtnClick();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                } else {
                    doRecordBtnClick();
                }

                break;
            case R.id.camera_change:
                // Switching cameras is refused while recording.
                if (isRecording) {
                    ToastUtils.showToast(this, "请先停止录制再切换");
                    return;
                }
                changeCamera();
                break;
            case R.id.ib_close://关闭文本内容界面
                isShowPosition = false;
                tv_container.setVisibility(View.GONE);
                break;
            case R.id.ib_show_text_item:
                if (!videoTextItemWindow.isShowing()) {
                    videoTextItemWindow.show();
                }
                ib_show_text_item.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is released before the camera because releaseMediaRecorder locks the
        // camera.
        releaseMediaRecorder();
        releaseCamera();
        handler.removeMessages(MSG_WHAT_RECORD_START);
        handler.removeMessages(MSG_WHAT_UPDATE_RECORD_TIME_FLASHBACK);
        handler.removeMessages(MSG_WHAT_BLINK_RED_POINT);
        mCalHandler.removeCallbacks(mTicker);
        mDateCalHandler.removeCallbacks(mDateTicker);
        if (helper != null) {
            helper.release();
        }

        if (mLocClient != null) {
            mLocClient.stop();
        }

        if (gps_presenter != null)
            gps_presenter.stop();
    }

    /**
     * 语音播放回调
     */
    @Override
    public void onSpeakBegin() {
        // The speech callbacks only log; none of them change recording state.
        Logger.info("开始播放");
    }

    @Override
    public void onSpeakPaused() {
        Logger.info("onSpeakPaused");
    }

    @Override
    public void onSpeakResumed() {
        Logger.info("onSpeakResumed");
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        Logger.info("onBufferProgress");
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
        Logger.info("onSpeakProgress");
    }

    @Override
    public void onCompleted(SpeechError error) {
        Logger.info("播放完成");
    }

    @Override
    public void onBufferCompleted(String text, int error) {
        Logger.info("onBufferCompleted");
    }

    public void showTextContent(final String text) {
        // False after the text panel is closed, until a prompt is chosen from the list; speech
        // below still runs while the panel is hidden.
        if (isShowPosition) {
            int width = DeviceEnvironment.getScreenWidth(this);
            int height = DeviceEnvironment.getScreenHeight(this);
            // Width is taken as the longer screen side whatever the current orientation.
            if (width < height) {
                width = DeviceEnvironment.getScreenHeight(DRSVideoRecordLandActivity.this);
                height = DeviceEnvironment.getScreenWidth(DRSVideoRecordLandActivity.this);
            }
            // The panel takes half that width minus 40 px; for example 2340 gives 1130.
            width = width / 2 - 40;
            height = height * 7 / 11;
            final RelativeLayout.LayoutParams params4Text = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params4Text.topMargin = 150;
            params4Text.bottomMargin = 150;
            params4Text.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_container.setLayoutParams(params4Text);
            tv_container.setVisibility(View.VISIBLE);
            // Removes bracketed markers such as "[n1]" or "[=ab]" from the shown text only; the
            // raw text is passed to speech synthesis.
            tvContent.setText(text.replaceAll("\\[[a-z][a-z0-9]*]|\\[=[a-z0-9]*]", ""));
        }

        if (isSpeak) {
            // Any speech in progress is stopped before the new text is spoken.
            if (helper != null && helper.isReady()) {
                helper.stop();
            }
            // Synthesis is posted 1000 ms later, and isSpeak being true means init has created
            // helper.
            tv_container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    helper.synthesize(text, 1, speed, speaker, DRSVideoRecordLandActivity.this);
                }
            }, 1000);
        }
    }

    @Override
    public void onPreError(int error) {

    }

}
