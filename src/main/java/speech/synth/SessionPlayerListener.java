/*
 * Bridges player events back to the owning SpeakSession by posting coded messages to its
 * uiHandler, where SessionMessageHandler maps them to TtsListener calls. Pause and resume post
 * only while a callback is set. Stop posts a completion with no error. Progress packs the cache
 * percent and first-audio value into arg1/arg2 and boxes the total length. An error is dispatched
 * synchronously, then the player is stopped and the session is cancelled.
 */
package speech.synth;

import android.os.Message;

import com.iflytek.aipsdk.util.SpeechError;

import app.player.PlayerListener;
import app.logging.Logger;

class SessionPlayerListener implements PlayerListener{
	
	final SpeakSession session;
	SessionPlayerListener(SpeakSession sess){
		session = sess;
	}

	@Override
	public void onPaused() {
		// Nothing is queued without a callback, since the handler would drop the message anyway.
		if(session.callback != null){
        	final Message msg = Message.obtain(session.uiHandler, 3);
        	msg.sendToTarget();
        }
	}

	@Override
	public void onResumed() {
		if(session.callback != null){
        	final Message msg = Message.obtain(session.uiHandler, 4);
        	msg.sendToTarget();
        }
	}
	
	@Override
	public void onStopped() {
		
		Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][onStoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] play---complete:" + System.currentTimeMillis());
		
		// obj is null here, which the handler reports as completion without an error.
		final Message msg = Message.obtain(session.uiHandler, 6, (SpeechError)null);
		msg.sendToTarget();
	}

	@Override
	public void onError(SpeechError error) {

		Logger.error("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][onError] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  onError:" + error);
		
		// Errors are delivered as completion, at once on this main thread, because cancel below drops
		// the callback. The player is then stopped and the session cancelled without a second error
		// notification.
		final Message msg = Message.obtain(session.uiHandler, 6, error);
		session.uiHandler.dispatchMessage(msg);
		
		if (session.player != null) {
			session.player.stop();
		}

		session.cancel(false);
	}

	@Override
	public void onProgress(int cachePercent, int firstAudioData, int totalAudioLen) {
		
		final Message msg = Message.obtain(session.uiHandler,
				   5,
				   cachePercent, firstAudioData, 
				   Integer.valueOf(totalAudioLen));
		msg.sendToTarget();
		
		Logger.info("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][onPercent] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] play---progress:" + System.currentTimeMillis() );
	}
}
