/*
 * File helpers for audio output: checking a requested format and writing a WAV header, resolving
 * and caching an msclib directory under the app's files directory, creating parent directories,
 * and copying the first bytes of a MemoryFile to a path in 1024-byte blocks. cacheDir is static
 * state filled by the first getMsclibPath call and reused afterwards.
 */
package com.iflytek.aipsdk.util;

import android.content.Context;
import android.os.MemoryFile;
import android.text.TextUtils;

import app.player.WavWriter;
import app.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * Empty means not yet resolved; once set, later getMsclibPath calls return it and ignore their
	 * context.
	 */
	private static String cacheDir = "";

	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists())
			file.delete();
	}

	/**
	 * Empty or null format and pcm succeed with no file work; wav succeeds only if the header
	 * write does; any other format is logged and returns false.
	 */
	public static boolean checkFormat(String format, String file, int channelNum) {
		boolean success = false;
		// The do-while(false) lets each case break out to the single return.
		do {
			if (TextUtils.isEmpty(format)) {
				success = true;
				break;
			}
			if ("pcm".equals(format)) {
				success = true;
				break;
			}
			if ("wav".equals(format)) {
				success = writeWavHeader(file, channelNum);
				break;
			}
			// Stack trace index 2 is the caller of checkFormat, so the logged line number is the
			// caller's.
			Logger.error("AIPSDK",
					"[" + Thread.currentThread().getName() + "][FileUtil][formatPcm] [Line "
							+ Thread.currentThread().getStackTrace()[2].getLineNumber()
							+ "] format not supported");
		} while (false);
		return success;
	}

	public static String getMsclibPath(Context context) {
		if (!TextUtils.isEmpty(cacheDir)) {
			return cacheDir;
		}
		String path = context.getFilesDir().getAbsolutePath();
		// Example: a files directory /data/x/files gains a slash and becomes
		// /data/x/files/msclib/.
		if (!path.endsWith("/")) {
			path += '/';
		}
		path += "msclib/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		cacheDir = path;

		return path;
	}

	public static void mkdirsForPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		// A path without a trailing slash is treated as a file, so only its parent directory is
		// created.
		if (!path.endsWith("/")) {
			file = file.getParentFile();
		}
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Returns true only if constructing the WavWriter and writing its header raise no IOException.
	 */
	public static boolean writeWavHeader(String file, int channelNum) {
		boolean success = false;
		File wavFile = new File(file);
		try {
			WavWriter wavWriter = new WavWriter(wavFile, channelNum);
			wavWriter.writeHeader();
			success = true;
		} catch (IOException e) {
			Logger.printException(e);
		}

		return success;
	}

	/**
	 * Returns false for a null MemoryFile, an empty path or any exception; an existing file at
	 * path is deleted before the copy.
	 */
	public static boolean saveMemoryFile(MemoryFile mullfile, long size, String path) {
		boolean rst = false;
		if (mullfile != null) {
			if (!TextUtils.isEmpty(path)) {
				long grab = 0L;
				int blockSize = 1024;
				FileOutputStream fos = null;
				try {
					byte[] buff = new byte[blockSize];
					FileUtil.deleteFile(path);
					FileUtil.mkdirsForPath(path);
					fos = new FileOutputStream(path);
					// Example: size 2500 copies 1024 bytes at offset 0, 1024 at offset 1024, then
					// 452 at offset 2048, and grab ends at 2500.
					while (grab < size) {
						if (size - grab > blockSize)
							mullfile.readBytes(buff, (int) grab, 0, blockSize);
						else {
							mullfile.readBytes(buff, (int) grab, 0,
									(int) (size - grab));
						}
						if (size - grab > blockSize) {
							fos.write(buff);
						} else {
							// blockSize shrinks to the remainder only on the last pass, so grab
							// lands exactly on size and the loop ends.
							blockSize = (int) (size - grab);
							fos.write(buff, 0, blockSize);
						}
						grab += blockSize;
					}
					rst = true;
				} catch (Exception e) {
					Logger.printException(e);
				} finally {
					// A failure while closing is swallowed and does not change rst.
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ioe) {
						}
					}
				}
			}
		} 
		return rst;
	}
}
