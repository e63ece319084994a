/*
 * Shows a camera preview, takes one JPEG, crops it to the frame drawn by takePhoneView, rotates it
 * to match the display and writes it to savePath, then returns the outcome to the caller. The
 * surface callbacks own the camera: surfaceCreated opens it, surfaceChanged configures it and
 * starts the preview, and surfaceDestroyed and onPause release it and set it to null. onResume
 * reopens the camera when the surface outlived a pause. Every exit sets result code 1, with a
 * boolean "result" extra, plus "path" on success.
 */
package com.symetor.ecpmobile.ecpweb.vc;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;
import com.symetor.ecpmobile.ecpweb.view.TakePhoneView;

import app.files.BitmapUtils;
import app.files.CameraUtils;
import app.files.DeviceEnvironment;
import app.files.FileUtils;
import app.files.IntentUtils;
import app.files.ToastUtils;

import webbridge.LayoutIds;
import webbridge.StringIds;
import webbridge.ViewIds;

import java.io.File;
import java.util.List;

import app.config.AppContext;

import app.logging.Logger;

public class TakePhoneActivity extends ECPBaseVC implements
		 SurfaceHolder.Callback, Camera.PictureCallback {
	private TextView noteView;
	private TakePhoneView takePhoneView;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Null whenever the camera is released or failed to open; the preview paths check this, but
	 * onViewClick does not, so a null camera there throws and is caught as a capture error.
	 */
	private Camera camera;
	private CamcorderProfile profile;
	/**
	 * Taken from the "path" extra, or a random .jpg name under the app storage dir when the extra
	 * is absent or empty; any existing file there is deleted before each save.
	 */
	private String savePath;
	private String noteMessage;
	/**
	 * Set only by configureCamera from CameraUtils.setCameraDisplayOrientation; it stays 0 if
	 * configuration never ran, and the saved picture is then not rotated.
	 */
	private int rotation;
	
	@Override
	protected void init() {
		super.init();
		savePath = IntentUtils.getStringExtra(getIntent(), "path", "");
		if (TextUtils.isEmpty(savePath)) {
			savePath = (AppContext.getInstance().getStorageDir().getAbsolutePath()) + "/" + FileUtils.randomFileName() + ".jpg";
		}
		// A ratio of 0, which is also the value when the extra is missing, leaves takePhoneView at
		// its own default.
		float ratio = IntentUtils.getFloatExtra(getIntent(), "ratio", 0);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		setViewOnClickListener(ViewIds.H);
		setViewOnClickListener(ViewIds.J);
		// The default text applies only when the extra is absent; an explicitly empty "noteMsg"
		// hides the note view.
		noteMessage = IntentUtils.getStringExtra(getIntent(), "noteMsg", "请保持光线充足，放于取景框内");
		if (!TextUtils.isEmpty(noteMessage)) {
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(noteMessage);
		} else {
			noteView.setVisibility(View.GONE);
		}
		if (ratio != 0) {
			takePhoneView.setRatio(ratio);
		}
	}
	
	@Override
	public void onViewClick(View v, int viewId) {
		if (viewId == ViewIds.H) {
			Intent intent = new Intent();
			// Both click outcomes and onPictureTaken use result code 1, so callers must read the
			// "result" extra to tell success from failure.
			intent.putExtra("result", false);
			setResult(1, intent);
			finish();
		} else if (viewId == ViewIds.J) {
			try {
				// Only the JPEG callback is given, so onPictureTaken receives compressed bytes.
				camera.takePicture(null, null, this);
			} catch (Exception e) {
				Logger.d("拍照异常", e);
				ToastUtils.show(this, getString(StringIds.m));
			}
		}
	}
	
	@Override
	public int getLayoutId() {
		return LayoutIds.e;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera albumCamera) {
		try {
			camera.stopPreview();
			if (savePath != null) {
				File file = new File(savePath);
				if (file.exists()) {
					file.delete();
				}
				
				// If decodeByteArray returns null, or the crop rectangle falls outside the bitmap
				// so createBitmap throws, the outer catch returns result false.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				int surfaceWidth = surfaceView.getWidth();
				int surfaceHeight = surfaceView.getHeight();
				// The surface is centered inside takePhoneView, so the white margins are
				// subtracted before screen crop coordinates are scaled to bitmap pixels. Example:
				// a 1080x1440 surface in a 1920-high view gives topWhiteHeight 240; with a
				// 4032-high bitmap the scale is 2.8, so cropTop 540 maps to y = 2.8 * 300 = 840.
				int leftWhiteWidth = (takePhoneView.getViewWidth() - surfaceWidth) / 2;
				int topWhiteHeight = (takePhoneView.getHeight() - surfaceHeight) / 2;
				float cropTop = takePhoneView.getCropTop();
				float cropLeft = takePhoneView.getCropLeft();
				Bitmap needBitmap = Bitmap.createBitmap(bitmap,  (int) (bitmap.getWidth() * 1.0f / surfaceWidth * (cropLeft - leftWhiteWidth)), 
					(int) ((bitmap.getHeight() * 1.0f / surfaceHeight) * (cropTop - topWhiteHeight)), 
					(int) (bitmap.getWidth() * takePhoneView.getDefaultMaxWidth() * 1.0f / surfaceWidth),
					(int) (bitmap.getHeight() * takePhoneView.getDefaultMaxHight() * 1.0f / surfaceHeight));
				// The first write is the cropped, unrotated image; if it fails, the caller gets
				// result false and a toast.
				boolean saveBitmap = BitmapUtils.saveBitmap(needBitmap, savePath, Bitmap.CompressFormat.JPEG);
				Intent intent = new Intent();
				if (!saveBitmap) {
					intent.putExtra("result", false);
					ToastUtils.show(this, getString(StringIds.r));
				} else {
					// The rotated copy overwrites the same path at quality 80. If rotateBitmap
					// returns null, the unrotated file stays and result is still true.
					Bitmap rotateBitmap = BitmapUtils.rotateBitmap(needBitmap, rotation);
					if (rotateBitmap != null) {
						Bitmap bitmapCopy = BitmapUtils.copyBitmap(rotateBitmap);
						
						BitmapUtils.saveBitmapWithQuality(bitmapCopy, savePath, Bitmap.CompressFormat.JPEG, 80);
						if (!bitmapCopy.isRecycled()) {
							bitmapCopy.recycle();
						}
					}
					intent.putExtra("result", true);
					intent.putExtra("path", file.getAbsolutePath());
				}
				
				setResult(1, intent);
				finish();
			}
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.putExtra("result", false);
			setResult(1, intent);
			finish();
			Logger.d("保存照片失败", e);
			ToastUtils.show(this, getString(StringIds.r));
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Runs on every size or format change, so the camera is reconfigured and the preview
		// restarted each time.
		startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
		    // Camera.open() returns null when there is no back-facing camera; setPreviewDisplay
		    // then throws and the error is only logged.
		    camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("takephoto", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	  try {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	  } catch (Exception e) {
		  e.printStackTrace();
		  Logger.d("takephoto", e);
	  }
	}

	private void startPreview() {
		try {
			if (camera != null) {
				configureCamera();
				camera.startPreview();
				// Autofocus is cancelled right after starting so the chosen focus mode drives
				// focusing.
				camera.cancelAutoFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("takephoto", e);
		}
	}

	private void configureCamera() {
		try {
	  	  int deviceRotation = getWindowManager().getDefaultDisplay().getRotation();
		  // This must run while the preview is stopped, which is why startPreview calls
		  // configureCamera before startPreview.
		  rotation = CameraUtils.setCameraDisplayOrientation(camera, deviceRotation, CameraUtils.cameraId);
		  Camera.Parameters parameters = camera.getParameters();
		  List<Camera.Size> supportPreviewSize = parameters.getSupportedPreviewSizes();
		  List<Camera.Size> supportCaptureSize = parameters.getSupportedPictureSizes();
		  profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
		  // Preview and picture sizes are both matched against the 1080p camcorder frame size, so
		  // their aspect ratios stay close and the crop math in onPictureTaken holds.
		  Camera.Size bestPreviewSize = CameraUtils.getOptimalPreviewSize(supportPreviewSize, profile.videoFrameWidth, profile.videoFrameHeight);
		  Camera.Size bestCaptureSize = CameraUtils.getOptimalPreviewSize(supportCaptureSize, profile.videoFrameWidth, profile.videoFrameHeight);
		  parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
		  parameters.setPictureSize(bestCaptureSize.width, bestCaptureSize.height);
		  
		  //计算SurfaceView高和宽
		  int screenHeight = DeviceEnvironment.getScreenHeight(this);
		  int statusHeight = DeviceEnvironment.getStatusBarHeight(this);
		  int needHeight = screenHeight - statusHeight;
		  int screenWidth = DeviceEnvironment.getScreenWidth(this);
		  
		  // The surface fills the height below the status bar at the capture aspect ratio unless
		  // that is too wide. Example: a 1920x1080 capture with needHeight 2280 gives width 4053,
		  // more than a 1080 screen, so the surface becomes 1080 wide and 1080 * 1080 / 1920 = 607
		  // high.
		  int surfaceHeight = needHeight;
		  int surfaceWidth = (int) (needHeight * bestCaptureSize.width * 1.0f / bestCaptureSize.height);
		  if (needHeight * bestCaptureSize.width * 1.0f / bestCaptureSize.height > screenWidth) {
			  surfaceWidth = screenWidth;
			  surfaceHeight = (int) (bestCaptureSize.height * 1.0f / bestCaptureSize.width * screenWidth);
		  }
		  FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight);
		  layoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		  surfaceView.setLayoutParams(layoutParam);

		  List<String> supportedFocusModes = parameters.getSupportedFocusModes();
		  // Continuous-video focus is preferred; otherwise the first supported mode is used.
		  if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {//持续对焦
			  parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		  } else if (supportedFocusModes.size() > 0) {
			  parameters.setFocusMode(supportedFocusModes.get(0));
		  } else {
			  parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		  }
		  
		  camera.setParameters(parameters);
		} catch (Exception e) {
			// Any failure skips setParameters, so the camera keeps its earlier parameters and
			// rotation may keep its old value.
			ToastUtils.show(this, getString(StringIds.m));
		}
	}

	@Override
	protected void findViews() {
		surfaceView = (SurfaceView) findViewById(ViewIds.a0);
		takePhoneView = (TakePhoneView) findViewById(ViewIds.m0);
		noteView = getViewById(ViewIds.j0);
	}

	@Override
	protected String[] getRequestPermisions() {
		return new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// surfaceCreated does not fire again when the surface survives a pause, so the camera
		// released in onPause is reopened here by hand.
		if (camera == null && surfaceHolder != null && surfaceHolder.getSurface() != null
				&& surfaceHolder.getSurface().isValid()) {
			surfaceCreated(surfaceHolder);
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause so that it is free while this activity is in the
		// background.
		super.onPause();
		 try {
			 if (camera != null) {
				 camera.release();
				 camera = null;
			 }
		   } catch (Exception e) {
			   e.printStackTrace();
			   Logger.d("takephoto", e);
		   }
	}
}
