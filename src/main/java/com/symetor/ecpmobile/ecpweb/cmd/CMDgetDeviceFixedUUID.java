/*
 * Returns a 36-character device identifier that is kept in several stores, so it survives the loss
 * of any one of them. getFixedUuid checks, in order, the plain prefs, the secure prefs, the backup
 * prefs, a hidden file in the Documents folder and a hidden file at the external storage root, and
 * accepts the first value of exactly 36 characters. A value found in a later store is copied into
 * some of the other stores, depending on the branch. Only when no store holds a value is a new one
 * derived from the device and written to all five.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import app.files.DeviceEnvironment;
import app.files.FileUtils;

import app.config.AppContext;

import java.io.File;

/**
 * 获取设备唯一识别码  (设备重置后不会发生改变)
 */
public class CMDgetDeviceFixedUUID extends BaseCommand {

    private String getFixedUuid() {
        AppContext appContext = AppContext.get();

        final String prefs_key = "__uuidfixed_ecp_";

        String fixed_uuid = appContext.getPrefs().getString(prefs_key);
        // Length 36 is the validity rule for every store; a value of any other length counts as
        // absent, and the next store is tried.
        if (!TextUtils.isEmpty(fixed_uuid) && fixed_uuid.length() == 36) {
            return fixed_uuid;
        }

        // The hidden file name is the prefs key with a leading dot, placed in the Documents
        // folder.
        String docDir = FileUtils.getFileInExternalStorage(Environment.DIRECTORY_DOCUMENTS) + File.separator;
        String docsUuidFile = docDir + "." + prefs_key;

        String secure_fixed_uuid = appContext.getSecurePrefs().getString(prefs_key, null);
        if (!TextUtils.isEmpty(secure_fixed_uuid) && secure_fixed_uuid.length() == 36) {
            appContext.getPrefs().putString(prefs_key, secure_fixed_uuid);
            // The Documents copy is refreshed here only on API level 29 and above.
            if (Build.VERSION.SDK_INT >= 29) {
                FileUtils.writeText(docsUuidFile, secure_fixed_uuid);
            }
            return secure_fixed_uuid;
        }

        String backup_fixed_uuid = appContext.getBackupPrefs().getString(prefs_key, null);
        if (!TextUtils.isEmpty(backup_fixed_uuid) && backup_fixed_uuid.length() == 36) {
            appContext.getPrefs().putString(prefs_key, backup_fixed_uuid);
            if (Build.VERSION.SDK_INT >= 29) {
                FileUtils.writeText(docsUuidFile, backup_fixed_uuid);
            }
            return backup_fixed_uuid;
        }

        String doc_fixed_uuid = FileUtils.readTextFile(docsUuidFile);
        if (!TextUtils.isEmpty(doc_fixed_uuid) && doc_fixed_uuid.length() == 36) {
            appContext.getSecurePrefs().putString(prefs_key, doc_fixed_uuid);
            appContext.getBackupPrefs().putString(prefs_key, doc_fixed_uuid);
            appContext.getPrefs().putString(prefs_key, doc_fixed_uuid);
            return doc_fixed_uuid;
        }

        String extDir = FileUtils.getExternalStorageRoot().getAbsolutePath() + File.separator;
        String extFile = extDir + "." + prefs_key;

        String ext_fixed_uuid = FileUtils.readTextFile(extFile);
        if (!TextUtils.isEmpty(ext_fixed_uuid) && ext_fixed_uuid.length() == 36) {
            appContext.getSecurePrefs().putString(prefs_key, ext_fixed_uuid);
            appContext.getBackupPrefs().putString(prefs_key, ext_fixed_uuid);
            appContext.getPrefs().putString(prefs_key, ext_fixed_uuid);
            //for android 10
            if (Build.VERSION.SDK_INT >= 29) {
                FileUtils.writeText(docsUuidFile, ext_fixed_uuid);
            }
            return ext_fixed_uuid;
        }

        // A new value starts from DeviceEnvironment.getDeviceUuid with colons removed and the
        // model appended; if that is null or empty, it starts from the model plus a fixed string.
        String appid = DeviceEnvironment.getDeviceUuid();
        if (appid == null || appid.length() == 0) {
            appid = Build.MODEL;
            appid += "e807f1fcf82d132f9bb018ca6738a19fwqer";
        } else {
            appid = appid.replace(":", "");
            appid += Build.MODEL;
        }
        appid = appid.replaceAll(" ", "");

        // A value shorter than 36 after spaces are removed gets a 37-character padding string, so
        // the substring below always has enough characters. For example, a 20-character value
        // becomes 57 characters and is cut back to 36.
        if (appid.length() < 36) {
            appid += "1eb0ff08ee659e7ca83ec9f3ee20c579qawws";
        }

        fixed_uuid = appid.substring(0, 36);

        //save to prefs and files
        appContext.getPrefs().putString(prefs_key, fixed_uuid);
        appContext.getSecurePrefs().putString(prefs_key, fixed_uuid);
        appContext.getBackupPrefs().putString(prefs_key, fixed_uuid);
        FileUtils.writeText(extFile, fixed_uuid);
        // Unlike the recovery branches, this path writes the Documents file without the API level
        // check.
        FileUtils.writeText(docsUuidFile, fixed_uuid);

        return fixed_uuid;
    }

    @Override
    public JSONObject execute(JSONObject jsonObject, int id, String eventId) {
        String fixed_uuid = getFixedUuid();
        return buildResult(true, fixed_uuid);
    }

}
