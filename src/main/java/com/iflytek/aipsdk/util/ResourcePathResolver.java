/*
 * Turns a resource reference into a spec string fo|file|offset|length: type 2 treats it as a
 * filesystem path, type 0 as an asset name and type 1 as a raw resource name, both read from
 * inside the installed package file. Any other type, an empty path, a missing file or a failure
 * opening the resource gives null.
 */
package com.iflytek.aipsdk.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import app.logging.Logger;

import java.io.File;

public class ResourcePathResolver {
	public static String resolvePath(Context context, int type,
			String resoucePath) {
		String rst = null;
		if (type == 2) {
			rst = buildFileSpec(resoucePath);
		} else if (type == 0 || type == 1) {
			rst = buildAssetSpec(context, type, resoucePath);
		}
		return rst;
	}

	// Spec format: "fo|<file>|<offset>|<length>"
	private static String buildFileSpec(String resourcePath) {
		String rst = null;

		if (TextUtils.isEmpty(resourcePath)) {
			return rst;
		}

		File file = new File(resourcePath);
		if (file.exists()) {
			boolean isFile = file.isFile();
			if (isFile) {
				long fileSize = file.length();
				// Example: a 4096-byte file at /tmp/a.bin gives fo|/tmp/a.bin|0|4096.
				rst = "fo|" + resourcePath + "|0|" + fileSize;
			}
		}

		return rst;
	}

	private static String buildAssetSpec(Context context, int type,
			String resourcePath) {

		String rest = null;
		boolean isEmptyStr = TextUtils.isEmpty(resourcePath);
		if (isEmptyStr || (context == null)) {
			return rest;
		}

		AssetFileDescriptor afd = null;
		// Assets and raw resources are read in place, so the spec names the package file plus the
		// descriptor's start offset and length.
		String packageResoucePath = context.getPackageResourcePath();
		long startOffset;
		long length;
		try {
			if (type == 0) {
				// openFd only works on uncompressed assets; otherwise it throws and the result
				// stays null.
				afd = context.getAssets().openFd(resourcePath);
			} else {
				// An unknown name gives id 0, so openRawResourceFd throws and the catch leaves the
				// result null.
				int resId = context.getResources().getIdentifier(resourcePath,
						"raw", context.getPackageName());
				afd = context.getResources().openRawResourceFd(resId);
			}

			startOffset = afd.getStartOffset();
			length = afd.getLength();

			rest = "fo|" + packageResoucePath + "|" + startOffset + "|" + length;

		} catch (Exception e) {
			Logger.printException(e);
		} finally {
			// The descriptor can be closed once offset and length are read, since the spec refers
			// to the package file.
			if (afd != null) {
				try {
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rest;
	}

}
