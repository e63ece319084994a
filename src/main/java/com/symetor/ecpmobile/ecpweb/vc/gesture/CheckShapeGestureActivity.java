/*
 * Checks an entered gesture against the one stored for the "userid" extra and reports the outcome
 * through ChunkFileManager.sendResult with code 91256 and a string of "success", "fail", "cancel"
 * or "forget". A retry counter in prefs for each user starts at 4 and drops by one on each wrong
 * shape. At zero, both the stored shape and the counter are removed. The activity finishes itself
 * on back, cancel or forget, and otherwise when handleMessage sees 91256 or 91259. The listener
 * added in init is removed in onDestroy.
 */
package com.symetor.ecpmobile.ecpweb.vc.gesture;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;
import com.symetor.ecpmobile.ecpweb.view.gesture.GestureLockView;

import app.files.ToastUtils;

import webbridge.LayoutIds;
import webbridge.StringIds;
import webbridge.ViewIds;

import app.config.AppContext;

import task.BackgroundExecutor;

public class CheckShapeGestureActivity extends ECPBaseVC implements
		ChunkFileManager.MessageListener, GestureLockView.OnGestureFinishListener {

	private String userId;//账号
	private TextView   titleView;
	private TextView  messageView;
	private GestureLockView gestureLockView;   //手势view
	private Button cancelBtn;
	private Button forgetBtn;
	/**
	 * Read once in init and empty when nothing is stored; since shapes under five characters are
	 * rejected first, an empty value makes every attempt a mismatch.
	 */
	private String tmpShape;          //保存本地的手势串
	private boolean isShowForget;
	
	/**
	 * 获取剩余尝试次数
	 * 
	 */
	private int getGuestCount(String userId) {
		
		// The key is the prefix plus userId, so a missing "userid" extra gives the key
		// "_guest_count_null"; a user with no stored count gets 4 tries.
		return (AppContext.getInstance().getPrefs()
			.getInt("_guest_count_" + userId, 4));
	}

	/**
	 * 显示获取消息，指定显示在标题下
	 * 
	 */
	private void showMessageTemporarily(String message) {
		titleView.setText(message);
		// The title is emptied 2000 ms after each call.
		BackgroundExecutor.getInstance().postDelayed(
				new Runnable() {
					public void run() {
						titleView.setText("");
					}
				}, 2000L);
	}

	private void saveGuestCount(String userId, int count) {
		AppContext.getInstance().getPrefs()
				.putInt("_guest_count_" + userId, count);
	}

	@Override
	public void onShapeEntered(String shape) {
		// Shapes shorter than five characters are rejected without touching the retry counter; the
		// reset is delayed 500 ms so the error state stays visible.
		if (shape.length() < 5) {
			showMessageTemporarily(getResources().getString(StringIds.v));
			gestureLockView.showError();
			BackgroundExecutor.getInstance().postDelayed(new Runnable() {
	
				@Override
				public void run() {
					gestureLockView.reset();
				}
			}, 500);
			
		}else{
			if (shape.equals(tmpShape)) {
				
				gestureLockView.reset();
				ToastUtils.show(this, getString(StringIds.k));
				
				// Success removes the counter so the next check starts again at 4; finishing is
				// left to handleMessage.
				AppContext.getInstance().getPrefs().remove("_guest_count_" + userId);
				ChunkFileManager.getInstance().sendResult(true, 0, 91256,
						"success");
			} else {
				gestureLockView.showError();
				
				// Example: a stored 4 becomes 3 and the message shows 3; the fourth wrong shape in
				// a row brings it to 0.
				int retryCount = getGuestCount(userId) - 1;
				saveGuestCount(userId, retryCount);
				if (retryCount <= 0) {
					showMessageTemporarily(this.getResources().getString(
							StringIds.c));
					// clear account
					
					AppContext.getInstance().getPrefs()
					.remove(String.format("Shape%s", userId));
					AppContext.getInstance().getPrefs().remove("_guest_count_" + userId);
					ChunkFileManager.getInstance().sendResult(
							true, 0, 91256,
							"fail");
					
				} else {
					// StringIds.e is used as a format string with the remaining count as its
					// argument.
					showMessageTemporarily(String.format(
							getResources().getString(
									StringIds.e),
							retryCount));
	
					BackgroundExecutor.getInstance().postDelayed(
							new Runnable() {
	
								@Override
								public void run() {
									gestureLockView.reset();
								}
							}, 500);
				}
			}	
		}
	}

	@Override
	public void onStateChanged(boolean connected) {
	}

	@Override
	public void handleMessage(Message msg, boolean fromMe) {
		int msgId = msg.what;
		switch (msgId) {
		// Only these two message ids close the screen; every other id is ignored.
		case 91256:
		case 91259:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		titleView =  getViewById(ViewIds.T);
		messageView =  getViewById(ViewIds.t);
		gestureLockView =  getViewById(ViewIds.S);
		cancelBtn = getViewById(ViewIds.b);
		// The gesture listener is attached here, before init runs, and so before tmpShape is
		// loaded.
		gestureLockView.setOnGestureFinishListener(this);
		forgetBtn = getViewById(ViewIds.d);
		setViewOnClickListener(cancelBtn);
		setViewOnClickListener(forgetBtn);

	}

	@Override
	public int getLayoutId() {
		return LayoutIds.b;
	}


	@Override
	protected void init() {
		ChunkFileManager.getInstance().addListener(this);
		userId = getIntent().getStringExtra("userid");
		messageView.setText(StringIds.d);
		tmpShape = AppContext.getInstance().getPrefs()
			.getString(String.format("Shape%s", userId), "");
		isShowForget = getIntent().getBooleanExtra("isShowForget", false);
		if(isShowForget){
			forgetBtn.setVisibility(View.VISIBLE);
		}else {
			forgetBtn.setVisibility(View.GONE);
		}
		// A counter already at 0 or below clears the shape and reports "fail" at once, before the
		// user can draw anything.
		if (getGuestCount(userId) <= 0) {
			AppContext.getInstance().getPrefs()
			.remove(String.format("Shape%s", userId));
			ChunkFileManager.getInstance().sendResult(
					true, 0, 91256,
					"fail，retry count <=0");
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ChunkFileManager.getInstance().removeListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports "cancel" before finishing and consumes the key.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			ChunkFileManager.getInstance().sendResult(
					true, 0, 91256,
					"cancel");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewClick(View target, int acId) {
		if(acId == ViewIds.b){
			ChunkFileManager.getInstance().sendResult(
					true, 0, 91256,
					"cancel");
		finish();
		}else if(acId == ViewIds.d){
			ChunkFileManager.getInstance().sendResult(
					true, 0, 91256,
					"forget");
			finish();
		}
	}

}
