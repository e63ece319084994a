/*
 * Explains Android runtime permissions to the user and requests them, built on the support
 * library's ContextCompat/ActivityCompat checks and on AlertDialogHelper dialogs. A request first
 * goes through buildPermissionMessage, which turns the permission names into a numbered
 * explanation shown in a one-button dialog, and the system request runs only when that button is
 * clicked. After a denial, callers can look up the permission needing a rationale, show a
 * per-permission tip with getPermissionTip, and send the user to settings.
 * jumpToPermissionSettings picks a vendor settings screen by manufacturer, and every failure along
 * that path falls back to openAppDetailSettings.
 */
package app.files;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import dialog.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
	/**
	 * Callback for the non-positive button of showPermissionDeniedDialog.
	 */
	public interface PermissionCancelListener {
		void onPermissionCancleClick();
	}
	/**
	 * Matches by substring, so full names like android.permission.CAMERA and bare names both work,
	 * and the first matching branch wins.
	 */
	public static String buildPermissionMessage(List<String> permissionsList) {
		StringBuilder builder = new StringBuilder();
		int index = 0;
		boolean hasKnownPermission = false;
		// Example: READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA gives two entries,
		// storage as 1 and camera as 2, because the second storage name finds the existing entry
		// and is skipped.
		for (String permisson : permissionsList) {
			if (permisson.contains("CALL_PHONE")) {
				builder.append("\n").append(++index).append(".拨打电话权限，用于在APP中直接拨打电话；");
			} else if (permisson.contains("EXTERNAL_STORAGE")) {
				// Storage, location, SMS and contacts look for their own text already in the
				// builder, so related names share one entry; the other branches append each time
				// they match.
				if (builder.indexOf("存储权限") < 0) {
					builder.append("\n").append(++index).append(".存储权限，用于APP正常运行所必须的应用程序及过程数据存储；");
				}
			} else if (permisson.contains("RECORD_AUDIO")) {
				builder.append("\n").append(++index).append(".录音权限，用于APP中语音通话、音频消息、录音等场景；");
			} else if (permisson.contains("CAMERA")) {
				builder.append("\n").append(++index).append(".相机权限，用于视频通话、拍照、扫码、录制视频等应用场景中；");
			} else if (permisson.contains("ACCESS_COARSE_LOCATION") || permisson.contains("ACCESS_FINE_LOCATION")) {
				if (builder.indexOf("位置信息权限") < 0) {
					builder.append("\n").append(++index).append(".位置信息权限，用于考勤定位、位置分享等场景，根据位置信息提供地域信息服务；");
				}
			} else if (permisson.contains("READ_PHONE_STATE")) {
				builder.append("\n").append(++index).append(".设备信息权限，用于设备用户身份检测和机型适配等场景，部分型号手机的设备信息权限包含在拨打电话权限中，需开启电话权限才可正常使用；");
			} else if (permisson.contains("SEND_SMS") || permisson.contains("READ_SMS")) {
				// the leading dot keeps the location and device entries from matching
				if (builder.indexOf(".信息权限") < 0) {
					builder.append("\n").append(++index).append(".信息权限，用于发送短信功能；");
				}
			} else if (permisson.contains("WRITE_CONTACTS") || permisson.contains("READ_CONTACTS")) {
				if (builder.indexOf("通讯录权限") < 0) {
					builder.append("\n").append(++index).append(".通讯录权限，用于访问通讯录、获取通讯录列表等场景；");
				}
			} else {
				continue;
			}
			hasKnownPermission = true;
		}
		// An empty list or one with no recognised names yields null, which the request methods
		// treat as "request without a dialog".
		if (!hasKnownPermission) {
			return null;
		}
		String message = "用户您好，为了业务功能正常使用，APP正在向您申请以下权限:";
		return message+ builder.toString();
	}

	/**
	 * MANUFACTURER is upper-cased so that any casing of the three handled brands matches; every
	 * other brand gets the standard app details screen.
	 */
	public static void jumpToPermissionSettings(Context context, String packageName) {
		String brand = android.os.Build.MANUFACTURER;//厂商
		switch (brand.toUpperCase()) {
			case "MEIZU":
				jumpMeizu(context, packageName);
				break;
			case "XIAOMI":
				jumpXiaoMi(context, packageName);
				break;
			case "HUAWEI":
				jumpHuawei(context, packageName);
				break;
			default:
				openAppDetailSettings(context);
				break;
		}
	}

	/**
	 * Each vendor helper checks that the explicit component or action resolves before starting it,
	 * and any exception or missing activity falls back to the generic details screen.
	 */
	private static void jumpHuawei(Context context, String packageName) {
		try {
			Intent intent = new Intent();
			intent.putExtra("packageName", packageName);
			ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
			intent.setComponent(comp);
			if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL) == null) {
				openAppDetailSettings(context);
				return;
			}
			// NEW_TASK lets a non-Activity context start the settings activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			openAppDetailSettings(context);
		}
	}


	private static void jumpMeizu(Context context, String packageName) {
		try {
			Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("packageName", packageName);
			if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL) == null) {
				openAppDetailSettings(context);
				return;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			openAppDetailSettings(context);
		}
	}

	private static void jumpXiaoMi(Context context, String packageName) {
		try {
			Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			intent.setComponent(componentName);
			intent.putExtra("extra_pkgname", packageName);
			if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL) == null) {
				openAppDetailSettings(context);
				return;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			openAppDetailSettings(context);
		}
	}

	/**
	 * Returns null rather than an empty list when every permission is granted; if a check throws,
	 * the names collected before it are returned.
	 */
	public static List<String> getDeniedPermissions(Activity activity, String[] permissions) {
		List<String> result = new ArrayList<>();
		try {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					result.add(permission);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.size() > 0 ? result : null;
	}

	/**
	 * Checks run in a fixed order and the first match wins; null, empty or unrecognised names give
	 * an empty string, which showPermissionDeniedDialog replaces with a generic text.
	 */
	public static String getPermissionTip(String permissionName) {
		if (TextUtils.isEmpty(permissionName)) {
			return "";
		}
		if (permissionName.contains("CALL_PHONE")) {
			return "拨打电话权限未授权，该权限用于拨打电话。拒绝授权后，将无法APP中直接拨打电话功能。详见平台隐私政策。";
		}
		if (permissionName.contains("EXTERNAL_STORAGE")) {
			return "存储权限未授权，该权限用于APP正常运行所必须的应用程序及过程数据存储。拒绝授权后，将无法正常使用APP。详见平台隐私政策。";
		}
		if (permissionName.contains("RECORD_AUDIO")) {
			return "录音权限未授权，该权限用于APP中语音通话、音频消息、录音等场景。拒绝授权后，将导致这部分功能无法正常使用。详见平台隐私政策。";
		}
		if (permissionName.contains("CAMERA")) {
			return "相机权限未授权，该权限用于视频通话、拍照、扫码、录制视频等应用场景中。拒绝授权后，以上功能将无法正常使用。详见平台隐私政策。";
		}
		if (permissionName.contains("ACCESS_COARSE_LOCATION") || permissionName.contains("ACCESS_FINE_LOCATION")) {
			return "位置信息权限未授权，该权限用于考勤定位、位置分享等场景，根据位置信息提供地域信息服务。拒绝授权后，平台相关功能将无法正常使用。详见平台隐私政策。";
		}
		if (permissionName.contains("READ_PHONE_STATE")) {
			return "设备信息权限未授权，该权限用于设备用户身份检测和机型适配等场景，部分型号手机的设备信息权限包含在拨打电话权限中，需开启电话权限才可正常使用。拒绝授权后，将无法正常使用APP。详见平台隐私政策。";
		}
		if (permissionName.contains("SEND_SMS") || permissionName.contains("READ_SMS")) {
			return "信息权限未授权，该权限用于发送短信功能。拒绝授权后，将无法在APP中直接发送短信。详见平台隐私政策。";
		}
		if (permissionName.contains("WRITE_CONTACTS") || permissionName.contains("READ_CONTACTS")) {
			return "通讯录权限未授权，该权限用于访问通讯录、获取通讯录列表等场景。拒绝授权后，以上功能将无法正常使用。详见平台隐私政策。";
		}
		return "";
	}


	//打开app的详细设置界面
	public static void openAppDetailSettings(Context context) {
		try {
			Intent localIntent = new Intent();
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The two conditions cover every SDK level, so an action is always set; a failed start
			// is only logged.
			if (Build.VERSION.SDK_INT >= 9) {
				localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
			} else if (Build.VERSION.SDK_INT <= 8) {
				localIntent.setAction(Intent.ACTION_VIEW);
				localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
			}
			context.startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Determine whether you have been granted a particular permission.
	 *
	 * @param permission the name of the permission being checked.
	 * @return {@code true} if the permission has been granted, or {@code false} otherwise.
	 */
	public static boolean hasPermission(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns true when a request was started, either directly or behind the explanation dialog,
	 * and false when the permission is already granted.
	 */
	public static boolean requestPermissionIfNeeded(Activity activity, String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			List<String> permissions = new ArrayList<>();
			permissions.add(permission);
			requestPermissionsWithDialog(activity, permissions, requestCode);
			return true;
		}
		return false;
	}

	/**
	 * Always uses request code 1, so results must be matched against that value.
	 */
	public static void requestPermissions(final Activity activity, final List<String> permissions) {
		requestPermissionsWithDialog(activity, permissions, 1);
	}

	/**
	 * Null or empty lists do nothing; with a message the system request waits for the dialog
	 * button, so closing the dialog without it means no request is made.
	 */
	public static void requestPermissionsWithDialog(final Activity activity, final List<String> permissions, int requestCode) {
		if (permissions == null || permissions.size() == 0) {
			return;
		}
		final String message = buildPermissionMessage(permissions);
		if (!TextUtils.isEmpty(message)) {

			AlertDialogHelper.showSingleButtonDialog(activity, "权限申请说明", message, "下一步", false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
				}
			});
		} else {
			ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
		}
	}

	/**
	 * Same flow as requestPermissionsWithDialog, but the caller supplies the dialog text and an
	 * empty text requests directly.
	 */
	public static void requestPermissionsWithMessage(final Activity activity, final List<String> permissions, int requestCode, String message) {
		if (permissions == null || permissions.size() == 0) {
			return;
		}
		if (!TextUtils.isEmpty(message)) {

			AlertDialogHelper.showSingleButtonDialog(activity, "权限申请说明", message, "下一步", false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
				}
			});
		} else {
			ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
		}
	}

	/**
	 * Returns the first permission for which the system advises a rationale, or null when none
	 * does.
	 */
	public static String findPermissionNeedingRationale(final Activity activity, String[] permissions) {

		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return permission;
			}
		}
		return null;
	}

	public static void showPermissionDeniedDialog(final Context context, String denyPermission, final PermissionCancelListener cancelListener) {
		String tip = getPermissionTip(denyPermission);
		AlertDialogHelper.showTwoButtonDialog(context, "提示", TextUtils.isEmpty(tip) ? "部分权限未授权，会影响功能正常使用" : tip, "忽略", "设置权限", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// -1 is DialogInterface.BUTTON_POSITIVE; any other button value goes to the cancel
				// listener, which may be null.
				if (which == -1) {
					openAppDetailSettings(context);
				} else {
					if (cancelListener != null) {
						cancelListener.onPermissionCancleClick();
					}
				}
			}
		});

	}
}
