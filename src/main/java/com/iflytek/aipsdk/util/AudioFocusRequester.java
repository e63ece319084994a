/*
 * Requests and abandons transient music-stream audio focus through the system AudioManager,
 * reporting true when the call completes without an exception and false otherwise.
 */
package com.iflytek.aipsdk.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusRequester {
	public static boolean requestFocus(Context context,
			AudioManager.OnAudioFocusChangeListener listener) {
		try {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			// The status from requestAudioFocus is not checked, so true means only that no
			// exception was thrown, not that focus was granted.
			am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	public static boolean abandonFocus(Context context,
			AudioManager.OnAudioFocusChangeListener listener) {
		try {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(listener);
			return true;
		} catch (Exception e) {
		}

		return false;
	}

}
