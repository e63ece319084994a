/*
 * Shows a live camera preview on a SurfaceView and, on a tap of the capture button, takes one
 * JPEG, writes it to the path given in the launching intent and returns that path to the caller.
 * The surface callbacks drive the camera's lifetime: surfaceCreated opens the back camera and
 * attaches the preview, surfaceChanged starts the preview, and surfaceDestroyed stops and releases
 * it. The switch button releases the camera and reopens the other one through openCamera, which
 * picks front or back from the static CameraUtils.cameraId that the video screen also uses.
 * onPictureTaken saves the photo, rotates it and saves it again, then finishes with result code
 * 15.
 */
package com.symetor.ecpmobile.ecpweb.vc;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;

import app.files.BitmapUtils;
import app.files.CameraUtils;
import app.files.ToastUtils;

import webbridge.LayoutIds;
import webbridge.StringIds;
import webbridge.ViewIds;

import java.io.File;
import java.util.List;

import app.logging.Logger;

public class ECPTakePictureActivity extends ECPBaseVC
		implements SurfaceHolder.Callback, Camera.PictureCallback {

	private CamcorderProfile videoProfile;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private TextView backButton;
	private ImageView captureButton;
	private ImageView switchButton;
	private LinearLayout resultLayout;
	private String filePath;
	private String eventId;
	private int webId;
	private boolean saveAlbum;
	/**
	 * Rotation returned by CameraUtils.setCameraDisplayOrientation for the open camera;
	 * onPictureTaken rotates the saved photo by this value.
	 */
	private int orientation;

	/**
	 * Returns true at once if a camera is already held, so a caller that wants the other camera
	 * must release it and set it to null first. With front true it flips cameraId between 0 and 1
	 * and opens the matching camera; otherwise it opens the default camera and records 0. Any
	 * failure to open or configure the camera shows a toast and returns false.
	 */
	public boolean openCamera(boolean front) {
		if (camera != null) {
			return true;
		}
		try {
			if (front) {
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
			ToastUtils.showToast(ECPTakePictureActivity.this,
					getString(StringIds.CAMERA_OPEN_FAILED));
			return false;
		}
		int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
		orientation = CameraUtils.setCameraDisplayOrientation(camera, displayRotation, CameraUtils.cameraId);
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
			List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
			// Preview and picture sizes are both chosen as the closest match to the 720p profile's
			// frame width and height.
			videoProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
			Camera.Size previewSize = CameraUtils.getOptimalPreviewSize(previewSizes, videoProfile.videoFrameWidth, videoProfile.videoFrameHeight);
			Camera.Size pictrueSize = CameraUtils.getOptimalPreviewSize(pictureSizes, videoProfile.videoFrameWidth, videoProfile.videoFrameHeight);
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			parameters.setPictureSize(pictrueSize.width, pictrueSize.height);
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous-video focus is preferred; otherwise the first mode the camera reports is
			// used.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (focusModes.size() > 0) {
				parameters.setFocusMode(focusModes.get(0));
			} else {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			camera.setParameters(parameters);
		} catch (Exception e) {
			Logger.error("test", e);
			ToastUtils.showToast(ECPTakePictureActivity.this,
					getString(StringIds.CAMERA_OPEN_FAILED));
			return false;
		}
		return true;
	}

	@Override
	protected void findViews() {
		surfaceView = (SurfaceView) getViewById(ViewIds.PREVIEW_VIEW);
		backButton = (TextView) getViewById(ViewIds.PICTURE_BACK_BUTTON);
		captureButton = (ImageView) getViewById(ViewIds.CAPTURE_BUTTON);
		switchButton = (ImageView) getViewById(ViewIds.PICTURE_SWITCH_BUTTON);
		resultLayout = (LinearLayout) getViewById(ViewIds.RESULT_LAYOUT);
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.TAKE_PICTURE_LAYOUT;
	}


	@Override
	protected String[] getRequestPermisions() {
		return new String[] { Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}

	@Override
	protected void init() {
		super.init();
		// The path extra is where the JPEG is written; eventId and webId are only echoed back in
		// the result, and saveAlbum also copies the photo to the gallery.
		filePath = getIntent().getStringExtra("path");
		eventId = getIntent().getStringExtra("eventId");
		webId = getIntent().getIntExtra("webId", 0);
		saveAlbum = getIntent().getBooleanExtra("saveAlbum", false);
		surfaceHolder = surfaceView.getHolder();
		// Registering this activity as the holder callback is what opens the camera once the
		// surface exists.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			// Uses the field, not the parameter; the preview stays frozen while the photo is
			// saved.
			this.camera.stopPreview();
			File file = new File(filePath);
			// Any earlier file at the path is removed before the new photo is written.
			if (file.exists()) {
				file.delete();
			}
			/* 原始尺寸 */
			Bitmap photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (BitmapUtils.saveBitmap(photoBitmap, filePath, Bitmap.CompressFormat.JPEG)) {
				// After the unrotated image is saved, a rotated copy overwrites the same path at
				// JPEG quality 80, so the file ends up rotated by orientation; if rotation returns
				// null, the unrotated save remains.
				Bitmap rotateBitmap = BitmapUtils.rotateBitmap(photoBitmap, orientation);
				if(rotateBitmap != null){
					Bitmap testBitmap = BitmapUtils.copyBitmap(rotateBitmap);
					BitmapUtils.saveBitmapWithQuality(testBitmap, filePath, Bitmap.CompressFormat.JPEG,80);
					if(!testBitmap.isRecycled()){
						testBitmap.recycle();
					}
				}
				if (saveAlbum) {// 保存到相册
					BitmapUtils.saveImageToGallery(this, new File(filePath));
				}
                resultLayout.setVisibility(View.VISIBLE);
                Intent data_intent = new Intent();
                data_intent.putExtra("webId", webId);
                data_intent.putExtra("data", filePath);
                data_intent.putExtra("eventId", eventId);
                // Result code 15 carries webId, the photo path under data, and eventId back to the
                // launcher.
                setResult(15, data_intent);
                finish();
			} else {
				ToastUtils.showToast(this,getString(StringIds.SAVE_PHOTO_FAILED));
			}
		} catch (Exception e) {
			Logger.error("保存照片失败", e);
			ToastUtils.showToast(this,getString(StringIds.SAVE_PHOTO_FAILED));
		}
	}

	@Override
	public void onViewClick(View v, int viewId) {
        if (viewId== ViewIds.CAPTURE_BUTTON) {
			try {
				// Only the JPEG callback is supplied, so onPictureTaken receives compressed JPEG
				// bytes.
				camera.takePicture(null, null, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else if (viewId==ViewIds.PICTURE_BACK_BUTTON) {
			finish();
        }else if (viewId==ViewIds.PICTURE_SWITCH_BUTTON) {
			try {
				// The old camera has to be released and set to null, because openCamera returns
				// early while one is held.
				if (null != camera) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				openCamera(true);
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		setViewOnClickListener(backButton);
		setViewOnClickListener(captureButton);
		setViewOnClickListener(switchButton);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			// The preview display was already attached in surfaceCreated; this only starts the
			// frames.
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A camera kept from a switch is reused; otherwise the default back camera is opened.
			if (null == camera) {
				openCamera(false);
			}
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			camera.stopPreview();
			camera.release();
			camera = null;
		} catch (Exception e) {
			Logger.error("拍照失败", e);
		}
	}
}
