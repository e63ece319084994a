/*
 * Base for commands called from a web page. dispatch stores the call and checks the permissions a
 * subclass lists in getPermissions, then either runs execute at once or asks the user for the
 * denied ones. Results go back through the attached ECPWebview: buildResult gives an immediate
 * JSONObject, while finish2 or finishWithData send a later notification keyed by event id and also
 * drop this command's registration with the WebViewController. attach must run first, since nearly
 * every method dereferences webView or bridge.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpweb.view.ECPWebview;

import app.files.PermissionHelper;

import dialog.AlertDialogHelper;

import app.webview.ActivityResultListener;

import webbridge.WebViewController;

import java.util.List;

public abstract class BaseCommand implements ActivityResultListener {
	/**
	 * Shared placeholder command whose execute returns null; getInstance hands out this one
	 * object.
	 */
	private static final BaseCommand instance = new BaseCommand() {
		public JSONObject execute(JSONObject params, int webId, String eventId) {
			return null;
		}
	};
	/**
	 * Static, so setUserId on any command changes the value every command sees.
	 */
	private static String userId;
	/**
	 * attach sets all four of these to the same view, and the four controllers below to the same
	 * bridge, so subclasses may use any alias.
	 */
	protected ECPWebview webView, webPage, webSession, WebSession;
	protected WebViewController bridge, host, webManager, ActivityProvider;
	/**
	 * Kept by dispatch so onRequestPermissionsResult can rerun execute with the original arguments
	 * after the user answers.
	 */
	private JSONObject params;
	private int webId;
	private String eventId;
	public abstract JSONObject execute(JSONObject params,int webId, String eventId );
	
	public String[] getPermissions() {
		return null;
	}
	public boolean checkPermissions() {
		return true;
	}
	
	
	protected void register(ActivityResultListener callback) {
		bridge.setCallback(callback);
	}

	protected void unregister(ActivityResultListener callback) {
		bridge.removeCallback(callback);
	}

	public JSONObject buildResult(boolean bSuccess, String data) {
		JSONObject ret = webView.buildResult(bSuccess, data) ;
		return ret;
	}


	/**
	 * Every completion path ends here: the command is unregistered before the page is notified, so
	 * later activity or permission results no longer reach it.
	 */
	public JSONObject finish2( String eventId, boolean bSuccess,
			String data) {
		unregister(this);
		return webView.notifyPJF(eventId, bSuccess, data);
	}
	public JSONObject finishWithMessage( String eventId, boolean bSuccess,
			String data) {
		return finish2(eventId, bSuccess, data);
	}
	public JSONObject sendCallback( String eventId, boolean bSuccess,
			String data) {
		return finish2(eventId, bSuccess, data);
	}
	public JSONObject sendResult( String eventId, boolean bSuccess,
			String data, String extra) {
		return finishWithData(eventId, bSuccess, data, extra);
	}
	public JSONObject finishWithData( String eventId, boolean bSuccess,
			String data, String extra) {
		unregister(this);
		return webView.notifyPJFWithExtra( eventId, bSuccess, data, extra);
	}
	
	/**
	 * With no permissions listed, or none denied, execute runs directly and its result is
	 * returned; otherwise the request uses code 1, which onRequestPermissionsResult checks.
	 */
	public JSONObject dispatch(JSONObject params,int webId, String eventId) {
		  this.params = params;
		  this.eventId = eventId;
		  this.webId = webId;
		  String[] permissions = getPermissions();
			if (permissions == null || permissions.length <= 0) {
			    return execute(params, webId, eventId) ;	
			}
			List<String> dinedPermissions = PermissionHelper.getDeniedPermissions((Activity) webView.getContext(), permissions);
			if (dinedPermissions == null || dinedPermissions.isEmpty()) {
				return execute(params, webId, eventId) ;
			}
			// When checkPermissions is false the command registers for the answer and reports
			// success now, finishing later; when it is true it only shows the request and
			// immediately reports failure.
			if (!checkPermissions()) {
				register(this);
				PermissionHelper.requestPermissionsWithDialog((Activity)webView.getContext(), dinedPermissions, 1);
				return buildResult(true, "");
			} else {
				PermissionHelper.requestPermissionsWithDialog((Activity)webView.getContext(), dinedPermissions, 1);
			}
		  return buildResult(false, "no permission");
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Acts only when checkPermissions is false, matching the branch in dispatch that
		// registered this command.
		if(requestCode == 1) {
			if (!checkPermissions()) {
				String permission = null;
				// Finds the first denied permission; if every entry is granted, execute reruns
				// with the saved arguments and its return value is dropped.
				for (int i = 0; i < grantResults.length; i++) {
				  if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
					  permission = permissions[i];
					  break;
				  }
			    }
				if (TextUtils.isEmpty(permission)){
					this.execute(this.params, this.webId, this.eventId);
					return;
				}
				String permissionTip = PermissionHelper.getPermissionTip(permission);
				String message = "部分权限未授权，会影响功能正常使用";
				if (!TextUtils.isEmpty(permissionTip)) {
					message = permissionTip+"权限未授权，会影响功能正常使用";
				}
	        	// Either button ends the command with a failure notice; the positive one opens the
	        	// app's settings page first.
	        	AlertDialogHelper.showConfirmDialog(bridge.getActivity(),
					"提示", message, "忽略",
					"设置权限", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								 PermissionHelper.openAppDetailSettings(ECPBaseApplication.getInstance());
								 finish2(BaseCommand.this.eventId, false, "go to set permission ");
							} else {
								 finish2(BaseCommand.this.eventId, false, "no permission ");
							}
						}
					});
	        }
		}
		
	}

	



	public void attach(WebViewController bridge, ECPWebview webView) {
		this.webView = this.webPage = this.webSession = this.WebSession = webView;
		this.bridge = this.host = this.webManager = this.ActivityProvider = bridge;
		
	}

	public static BaseCommand getInstance() {
		return instance;
	}

	public void setUserId(String userId) {
		BaseCommand.userId = userId;
	}
}
