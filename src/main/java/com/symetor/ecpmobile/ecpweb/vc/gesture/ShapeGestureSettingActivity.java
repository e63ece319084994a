/*
 * Sets, changes or clears a user's gesture with a small state machine held in step and chosen by
 * the "type" extra. Type 0 starts at step 0 to set a first gesture; types 1 and 2 start at step
 * -1, which checks the stored shape under the same retry rule as CheckShapeGestureActivity. After
 * a passed check, type 2 clears the shape and reports 91258 TRUE, while other types move to step
 * 1. A new shape is then entered and confirmed at step 2, stored under "Shape%s" and reported as
 * 91257 "success". The screen closes on messages 91257, 91258 or 91259, or on back, cancel or
 * forget.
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

public class ShapeGestureSettingActivity extends ECPBaseVC implements
		ChunkFileManager.MessageListener,GestureLockView.OnGestureFinishListener {

	private int            type            = 0;             // change the gesture
														   // password (type=1)
	private int            step            = 0;
	private String         userId;
	/**
	 * Holds the first entry of the new shape until step 2 compares the confirmation against it.
	 */
	private String         firstInput      = "";
	private Button cancelBtn;
	private Button forgetBtn;
	private TextView   statusView;
	private TextView messageView;
	private GestureLockView gestureLockView;
	private TextView   titleView    ;
	private boolean isShowForget;
	
	private int getGuestCount(String userId) {
		
		
		// The same key and default of 4 as CheckShapeGestureActivity, so failed attempts on either
		// screen use up the same count.
		return (AppContext.getInstance().getPrefs()
				.getInt("_guest_count_" + userId, 4));
	}

	/**
	 * 显示临时消息，两秒后清除
	 * 
	 */
	private void showResMessageTemporarily(int resId) {
		messageView.setText(resId);
		BackgroundExecutor.getInstance().postDelayed(
				new Runnable() {
					public void run() {
						messageView.setText("");
					}
				}, 2000L);
	}
	private void showTextTemporarily(String text) {
		messageView.setText(text);
		BackgroundExecutor.getInstance().postDelayed(
				new Runnable() {
					public void run() {
						messageView.setText("");
					}
				}, 2000L);
	}

	private void saveGuestCount(String userId, int count) {
		AppContext.getInstance().getPrefs()
				.putInt("_guest_count_" + userId, count);
	}

	@Override
	public void onShapeEntered(String shape) {
		// Short shapes are rejected at every step without changing step or the retry counter.
		if (shape.length() < 5) {
			showResMessageTemporarily(StringIds.v);
			gestureLockView.showError();
			BackgroundExecutor.getInstance().postDelayed(new Runnable() {

				@Override
				public void run() {
					gestureLockView.reset();
				}
			}, 500);
		}else{
			if (step == -1) {
				// Read on each attempt, so a missing stored shape reads as "" and never matches a
				// shape of five or more characters.
				String tmpShape = AppContext.getInstance().getPrefs()
						.getString(String.format("Shape%s", userId), "");
				
				if (shape.equals(tmpShape)) {
					AppContext.getInstance().getPrefs()
							.remove("_guest_count_" + userId);
					
					if(type != 2){
						ToastUtils.show(this, getString(StringIds.i));
					}else {
						ToastUtils.show(this, getString(StringIds.f));
					}
					statusView.setText(StringIds.n);
					gestureLockView.reset();
					if (type == 2) {
						
						// Clearing removes both the shape and the counter, then reports TRUE with
						// code 91258, which handleMessage also finishes on.
						AppContext.getInstance().getPrefs()
						.remove(String.format("Shape%s", userId));
						AppContext.getInstance().getPrefs().remove("_guest_count_" + userId);
						
						ChunkFileManager.getInstance().sendResult(
								true, 0, 91258,
								Boolean.TRUE);
					} else {
						step = 1;
					} 

				} else {
					gestureLockView.showError();
					// Example: from the default 4, one wrong shape stores 3 and shows 3 in the
					// message; at 0 the shape is removed and "fail" is sent.
					int retryCount = getGuestCount(userId) - 1;
					saveGuestCount(userId, retryCount);
					// The counter is left stored at its new value here; it is removed again only
					// when a later check passes or a new shape is saved at step 2.
					if (retryCount <= 0) {
						AppContext.getInstance().getPrefs()
								.remove(String.format("Shape%s", userId));
						showResMessageTemporarily(StringIds.h);
						
						ChunkFileManager.getInstance().sendResult(
								true, 0, 91257,
								"fail");
					} else {
						showTextTemporarily(String.format(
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
			} else if (step == 1) {
				// After a passed check, the first entry of the new shape is kept and the screen
				// moves on to confirmation.
				firstInput = shape;
				statusView.setText(StringIds.o);
				gestureLockView.reset();
				step = 2;
			} else if (step == 2) {
				// A mismatch drops back to step 1, so the user must enter the new shape twice
				// again; firstInput is overwritten there.
				if (firstInput.equals(shape)) {
					
					AppContext.getInstance().getPrefs()
							.remove("_guest_count_" + userId);
					AppContext.getInstance().getPrefs()
							.putString(String.format("Shape%s", userId), shape);
					
					// The screen is not finished here; handleMessage closes it when message 91257
					// arrives.
					ChunkFileManager.getInstance().sendResult(
							true, 0, 91257,
							"success");
					ToastUtils.show(this, getString(StringIds.g));
				} else {
					showResMessageTemporarily(StringIds.j);
					gestureLockView.showError();
					statusView.setText(StringIds.n);
					gestureLockView.reset();
					step = 1;
				}
			} else if (step == 0) {
				// A first setting skips step 1 but does the same thing, going straight to
				// confirmation.
				firstInput = shape;
				statusView.setText(StringIds.o);
				gestureLockView.reset();
				step = 2;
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
		case 91257:
		case 91258:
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
		statusView =  getViewById(ViewIds.e0);
		messageView =  getViewById(ViewIds.f0);
		titleView =  getViewById(ViewIds.t);
		gestureLockView =  getViewById(ViewIds.S);
		gestureLockView.setOnGestureFinishListener(this);
		cancelBtn = getViewById(ViewIds.b);
		forgetBtn = getViewById(ViewIds.d);
		setViewOnClickListener(cancelBtn);
		setViewOnClickListener(forgetBtn);
		
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.c;
	}

	@Override
	protected void init() {
		userId = getIntent().getStringExtra("userid");
		isShowForget = getIntent().getBooleanExtra("isShowForget", false);
		if(isShowForget){
			forgetBtn.setVisibility(View.VISIBLE);
		}else {
			forgetBtn.setVisibility(View.GONE);
		}
		// Any type other than 1 or 2, including a missing extra, is treated as a first setting.
		type = getIntent().getIntExtra("type", 0);
		if (type == 2) {
			//验证原手势后清除
			titleView.setText(StringIds.w);
			statusView.setText(StringIds.p);
			step = -1;
			firstInput = "";
		}else if(type == 1){
			titleView.setText(StringIds.b);
			//需要验证原先的密码	
			statusView.setText(StringIds.p);
			step = -1;
			firstInput = "";
		} else {
			//第一次设置
			titleView.setText(StringIds.t);
			statusView.setText("");
			step = 0;
			firstInput = "";
		}
		
		// Registered last, so messages are handled only once the views and step are set up;
		// onDestroy removes it.
		ChunkFileManager.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ChunkFileManager.getInstance().removeListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			// Back and cancel report "cancel" with code 91257 even when type is 2.
			ChunkFileManager.getInstance().sendResult(
					true, 0, 91257,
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
					true, 0, 91257,
					"cancel");
			finish();
		}else if(acId == ViewIds.d){
			ChunkFileManager.getInstance().sendResult(
					true, 0, 91257,
					"forget");
			finish();
		}
		
	}

}
