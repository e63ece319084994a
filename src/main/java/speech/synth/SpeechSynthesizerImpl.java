/*
 * Manages up to two SpeakSession objects: the current one, which plays, and a next one, prepared
 * ahead from the next_text parameter. startSpeaking cancels a current session that is still
 * speaking. It then reuses the prepared session when its text matches and it is active without
 * error, or else discards that session and starts a fresh one. Each path prepares a new next
 * session when next_text is set. Session changes happen under the object's lock; stop and
 * stopSpeaking cancel both sessions and clear sessionText, the extra text copied into new sessions
 * when non-empty.
 */
package speech.synth;

import android.content.Context;
import android.text.TextUtils;

import app.logging.Logger;
import speech.engine.SpeechEngine;

/**
 * @category TTS
 *
 */
public class SpeechSynthesizerImpl extends SpeechEngine implements SessionOwner {

	private Context appContext = null;

	private SpeakSession currentSession = null;
	
	private SpeakSession nextSession = null;
	
	private String sessionText = "";
	
	public SpeechSynthesizerImpl(Context context) {
		super(context);
		appContext = context.getApplicationContext();
	}
	
	/** 创建 TTS 会话 */
	private void startSession(String text, TtsListener listener, String nextText) {
		
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][startSession] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] new Session Start");

		// The current session gets a player and starts synthesis at once. The next session only
		// stores its text and params until resumeNext calls restart on it.
		currentSession = new SpeakSession(appContext);
		currentSession.setOwner(this);
		
		if(!TextUtils.isEmpty(sessionText)){
			currentSession.setText(sessionText);
		}
		
		currentSession.speak(text, params, audioFormat, listener, true);
		
		if(!TextUtils.isEmpty(nextText)){
			nextSession = new SpeakSession(appContext);
			nextSession.setOwner(this);
			
			if(!TextUtils.isEmpty(sessionText)){
				nextSession.setText(sessionText);
			}
			
			nextSession.prepareNext(nextText, params);
		}
	}

	@Override
	public void resumeNext() {

		synchronized(this){
			if(nextSession != null){
				// Starts the prepared session's synthesis ahead of time, with no listener and no
				// player.
				nextSession.restart();
			}
		}
	}

	@Override
	public boolean stop() {
		 this.sessionText = "";
		 stopSpeaking(false);
		 // Cancels both sessions without error notices before the base stop.
		 super.stop();
		 return true;
	}
	
	/**
	 * 开始语音合成
	 */
	public int startSpeaking(String text, final TtsListener listener) {

		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][startSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] startSpeaking enter");
		
		synchronized(this){
			
			// Read before any session change; a null or empty value means no next session is
			// prepared.
			String nextText =  params.getString("next_text");
		
			if (currentSession != null && currentSession.isSpeaking()) {
				// tts_interrupt_error (default false) decides whether the interrupted listener
				// receives a 20017 completion.
				currentSession.cancel(params.getBoolean("tts_interrupt_error", false));
			}
			
			if(nextSession == null){
				startSession(text, listener, nextText);
			} else {
				SpeakSession sess = nextSession;

				// Reuse needs an exact text match: if the prepared text is "b", a request for "b"
				// can reuse it, and any other text cancels it and starts over.
				if (!text.equals(sess.text)) { 
					nextSession.cancel(false);
					nextSession = null;
					this.startSession(text, listener, nextText);
				} else if (sess.error != null || !sess.active) {
					nextSession.cancel(false);
					nextSession = null;
					this.startSession(text, listener, nextText);
				} else{
					// The reused session is detached before a replacement is built, so both fields
					// never hold the same session.
					nextSession = null;
					if( !TextUtils.isEmpty(nextText) ){
						nextSession = new SpeakSession(appContext);
						nextSession.setOwner(this);
						if(!TextUtils.isEmpty(sessionText)){
							nextSession.setText(sessionText);
						}
						nextSession.prepareNext(nextText, params);
					}
					
					currentSession = sess;
					// The listener is attached only now; the session ran with a null callback, so
					// no earlier progress messages were queued.
					currentSession.setCallback(listener);
					// For a session started by restart, player is null, so resume creates one and
					// starts playback if the buffer is ready.
					currentSession.resume();
					
					if(currentSession.paused){
						// Calls restart on the newly prepared next session, not on the reused one.
						this.resumeNext();
						Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][startSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] startSpeaking NextSession pause");
					}
				}
			}
		}
		
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][startSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] startSpeaking leave");
		
		return 0;
	}
	
	/** 暂停当前语音合成 */
	public void pauseSpeaking() {
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][pauseSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] pauseSpeaking enter");
		synchronized(this){	
			if ( (currentSession != null) ){
				currentSession.pause();
			}
		}
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][pauseSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] pauseSpeaking leave");
	}
	
	/** 结束当前语音合成 */
	public void stopSpeaking(boolean error) {
		
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][stopSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] stopSpeaking enter:"+error);
		synchronized(this){	
			if (currentSession != null) {
				
				Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][stopSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] -->stopSpeaking cur");
				// The current session may notify its listener of the error; the next one is
				// cancelled without notice.
				currentSession.cancel(error);
				currentSession = null;
			}
			if (nextSession != null) {
				Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][stopSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] -->stopSpeaking cur next");
				nextSession.cancel(false);
				nextSession = null;
			}
		}
		
		this.sessionText = "";
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][stopSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] stopSpeaking leave");
	}

	/** 是否正在合成 */
	public boolean isSpeaking() {
		
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][isSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] isSpeaking enter");
		
		boolean isSpeaking = false;
		synchronized(this){
			if( currentSession != null ){
				// Only the current session counts; a prepared next session that is synthesizing
				// does not make this true.
				isSpeaking = currentSession.isSpeaking();
			}
		}
		
		Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechSynthesizerImpl][isSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] isSpeaking leave");
		return isSpeaking;
	}
}
