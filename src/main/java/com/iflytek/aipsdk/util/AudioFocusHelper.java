/*
 * Wrappers that call AudioFocusRequester only when noMusic is true and the device SDK level is at
 * least minFocusSdkVersion.
 */
package com.iflytek.aipsdk.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper {
	/**
	 * Public and non-final, so callers can change the threshold; it is compared with
	 * Build.VERSION.SDK_INT.
	 */
	public static int minFocusSdkVersion = 9;

	public static boolean requestFocusIfSupported(Context context,
			Boolean noMusic, AudioManager.OnAudioFocusChangeListener listener) {
		// noMusic is a boxed Boolean, so a null value throws NullPointerException on unboxing.
		if (noMusic) {
			if (Build.VERSION.SDK_INT >= minFocusSdkVersion) {
				AudioFocusRequester.requestFocus(context, listener);
			}
		}
		// Returns false on every path; the result of requestFocus is discarded.
		return false;
	}

	public static boolean abandonFocusIfSupported(Context context,
			Boolean noMusic, AudioManager.OnAudioFocusChangeListener listener) {
		if (noMusic) {
			if (Build.VERSION.SDK_INT >= minFocusSdkVersion) {
				return AudioFocusRequester.abandonFocus(context, listener);
			}
		}
		return false;
	}
}
