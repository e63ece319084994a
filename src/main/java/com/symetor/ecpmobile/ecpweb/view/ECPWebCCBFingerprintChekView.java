/*
 * Shows a fingerprint prompt overlay that starts scanning once it is attached to a window and
 * reports the outcome through AuthCallback. FingerprintManager results come back in
 * onFingerAuthResult, which updates the hint, counts down failed attempts in a counter shared by
 * all instances, and either restarts scanning or calls the callback. The close button or a cancel
 * result calls onCancel, removes the view from parentView and clears the callback.
 */
package com.symetor.ecpmobile.ecpweb.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import task.BackgroundExecutor;
import fingerprint.FingerprintListeners;
import fingerprint.FingerprintManager;
import app.logging.Logger;

import webbridge.LayoutIds;
import webbridge.ViewIds;

public class ECPWebCCBFingerprintChekView extends RelativeLayout implements View.OnClickListener, FingerprintListeners.Listener {

   private FingerprintManager fingerprintManager;

   /**
    * Static, so remaining attempts are shared by every instance and carry over between prompts;
    * the count goes back to 5 on success, when attempts run out, or when a view is built with type
    * true.
    */
   private static int retryCount = 5;

   private TextView hintView;
   private AuthCallback callback;
   private Object callbackData;

   private ViewGroup parentView;

   public interface AuthCallback {
      void onResult(boolean success, int type, Object data);
      void onCancel(boolean cancel);
   }

   /**
    * parentView must be the group this view is added to, since close and cancel remove it from
    * there; on API 28 and above the view is still built but set GONE.
    */
   public ECPWebCCBFingerprintChekView(Context context,boolean type,ViewGroup parentView) {
      super(context);
      if (type){
         retryCount=5;
      }
      this.parentView=parentView;
      LayoutInflater.from(context).inflate(LayoutIds.FINGERPRINT_CHECK,this);
      hintView = (TextView) findViewById(ViewIds.HINT);
      View closeButtonView = findViewById(ViewIds.CLOSE);
      closeButtonView.setOnClickListener(this);
      // Listening on the whole view consumes taps so they do not reach views underneath; onClick
      // acts only on the close button.
      setOnClickListener(this);
      showHint("请验证指纹");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         // API 28 及以上隐藏此模块
         setVisibility(View.GONE);
      }
   }

   private void showErrorHint(String error) {
      hintView.setTextColor(0xFFFF4444);
      hintView.setText(error);

      // After one second the hint returns to the default colour and prompt, so an error shows only
      // briefly and overwrites any showHint made in that second.
      BackgroundExecutor.getInstance().postDelayed(new Runnable() {
         @Override
         public void run() {
            hintView.setTextColor(0xFF333333);
            hintView.setText("请验证指纹");
         }
      },1000);
   }


   @Override
   public void onFingerAuthResult(boolean success, int errCode) {
      Logger.info("onFingerAuthResult success = " + success + ", code = " + errCode);
      if (success) {
      /// 指纹成功
      if (callback != null) {
         showHint("指纹验证成功");
         callback.onResult(true, 0,callbackData);
         retryCount=5;
      }
   } else {
      if (errCode == 1) {
         // Each errCode 1 result uses up one attempt: from 5, the first failure shows 4 left and
         // restarts scanning a second later; the fifth reaches 0, resets the count, stops scanning
         // and reports failure with type 1.
         retryCount=retryCount-1;
         if (retryCount>0){
            /// 指纹验证失败了
            showErrorHint("指纹验证失败,还有"+retryCount+"次");
            fingerprintManager.cancel();
            BackgroundExecutor.getInstance().postDelayed(new Runnable() {
               @Override
               public void run() {
                  // Restarting only while the view still has a window token keeps a prompt that
                  // was removed meanwhile from scanning again.
                  if (getWindowToken() != null) {
                     fingerprintManager.start(getContext(), ECPWebCCBFingerprintChekView.this);
                  }
               }
            },1000);
         }else {
            retryCount=5;
            /// 指纹验证失败了
            fingerprintManager.cancel();
            showErrorHint("指纹验证失败");
            if (callback != null) {
               callback.onResult(false, 1,callbackData);
            }
         }

      } else if (errCode == 2) {
         /// 指纹验证超时
         hintView.setTextColor(0xFFFF4444);
         hintView.setText("指纹验证超时");
         // This branch reports type 2 with an empty string in place of callbackData and leaves the
         // view in place.
         callback.onResult(false, 2,"");
      } else if (errCode == 3
         || errCode == 4) {
         /// 指纹操作被取消
         showErrorHint("指纹操作已取消");
         fingerprintManager.cancel();
         if (callback != null) {
            callback.onCancel(true);
         }
         // Clearing callback after removal means later success or failure results no longer reach
         // it.
         parentView.removeView(this);
         callback = null;
      }
   }
   }

   public void setCallback(AuthCallback callback, Object callbackData) {
      /// 保存指纹回调
      this.callback = callback;
      // callbackData is handed back unchanged in onResult for success and for final failure.
      this.callbackData = callbackData;
   }


   public void showHint(String text) {
      hintView.setTextColor(0xFF333333);
      hintView.setText(text);
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // A new manager is made on each attach, so the field is null until the view is first
      // attached; onFingerAuthResult and onDetachedFromWindow use it.
      fingerprintManager = new FingerprintManager(getContext());
      fingerprintManager.start(getContext(),
         this);
   }

   @Override
   protected void onDetachedFromWindow() {
      fingerprintManager.cancel();
      super.onDetachedFromWindow();
   }

   @Override
   public void onClick(View v) {
      /// 点击全屏，放一个空点击拦截事件，不让底下的系统界面相应事件
      if (v.getId()== ViewIds.CLOSE){
         if (callback != null) {
            callback.onCancel(true);
         }
         parentView.removeView(this);
         callback = null;
      }
   }
}
