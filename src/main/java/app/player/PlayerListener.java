package app.player;

import com.iflytek.aipsdk.util.SpeechError;

/**
 * All callbacks are delivered on the main thread through PlayerHandler; onStopped and onError are
 * the last call of a run.
 */
public interface PlayerListener {

	/**
	 * do on progress
	 * @param step the step
	 * @param total the second progress value of the chunk
	 * @param position the current play position
	 */
	void onProgress(int step,int total, int position);

	/**
	 * do on the end
	 */
	void onStopped();

	/**
	 * on playing failed
	 */
	void onError(SpeechError error);

	/**
	 * when player on paused
	 */
	void onPaused();

	/**
	 * when player on resummed
	 */
	void onResumed();
}
