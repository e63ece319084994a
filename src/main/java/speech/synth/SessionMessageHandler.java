/*
 * Turns session messages posted to the looper into calls on the session's TtsListener, so listener
 * callbacks run on that looper's thread. The message code picks the callback, using the codes
 * listed below. Play progress carries two ints in arg1/arg2 and the total length boxed in obj,
 * buffer progress carries a Bundle, and completion carries a SpeechError that may be null. Any
 * exception from a cast or a callback is logged and not rethrown.
 */
package speech.synth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.aipsdk.util.SpeechError;

import app.logging.Logger;

class SessionMessageHandler extends Handler {

	final SpeakSession session;
	SessionMessageHandler(SpeakSession sess, Looper loop){
		super(loop);
		session = sess;
	}

	@Override
	public void handleMessage(Message msg) {

		try
		{
			// The callback is read at handling time, so messages queued before SpeakSession.cancel
			// clears it are dropped here.
			if(session.callback == null){
				return;
			}
			
			// 1 开始播放, 2 缓冲进度, 3 暂停, 4 恢复, 5 播放进度, 6 完成, 7 事件
			switch(msg.what){
			case 5:
				int totalAudioLen = (Integer)msg.obj;
				if (session.callback != null) {
					Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] tts-onSpeakProgress");
					session.callback.onSpeakProgress(msg.arg1, msg.arg2, totalAudioLen);
				}
				break;
				
			case 2:
				Bundle bundle = (Bundle)msg.obj;
				// Bundle lookups fall back to 0 for missing int keys and null for a missing
				// spellinfo string.
				int percent = bundle.getInt("percent");
				int begPos = bundle.getInt("begpos");
				int endPos = bundle.getInt("endpos");
				String info = bundle.getString("spellinfo");
				if (session.callback != null) {
					Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] tts-onBufferProgress");
					session.callback.onBufferProgress(percent, begPos, endPos, info);
				}
				break;
				
			case 1:
				Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] tts-onSpeakBegin");
				session.callback.onSpeakBegin();
				break;
				
			case 3:
				Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] tts-onSpeakPaused");
				session.callback.onSpeakPaused();
				break;
				
			case 4:
				Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] tts-onSpeakResumed");
				session.callback.onSpeakResumed();
				break;
				
			case 6:
				// A null SpeechError marks a normal end: onStopped in the player listener posts
				// null, and onError passes the actual error.
				SpeechError obj = (SpeechError)msg.obj;
				Logger.debug("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] tts-onCompleted");
				session.callback.onCompleted(obj);
				break;
			case 7:
				session.callback.onEvent(20001, 0, 0, (Bundle) msg.obj);
				break;
			}
            
		}
		catch(Exception e)
		{
			Logger.error("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] SpeakSession mUiHandler error:" + e);
		}
	}
}
