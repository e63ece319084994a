/*
 * Wraps a SpeechSynthesizerImpl behind SpeechParams: speak copies the stored params into the
 * engine and starts speaking, stop halts an active utterance, and setName forwards the name. The
 * constructor posts message 0 to a main-looper DispatchHandler.
 */
package speech.synth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import speech.engine.ProgressListener;
import speech.engine.SpeechParams;

public class TtsEngine extends SpeechParams {
	private SpeechSynthesizerImpl engine=null;
	ProgressListener listener=null;
	private Handler mainHandler=new DispatchHandler( this, Looper.getMainLooper());
	public TtsEngine(Context context,ProgressListener listener) {
		this.listener=listener;	
		engine=new SpeechSynthesizerImpl( context);
		Message.obtain(mainHandler, 0, 0, 0, null) .sendToTarget();
	}
	
	@Override
	public void setName(String name){
		super.setName(name);
		if(engine!=null)engine.setName(name);
	}

	public boolean isReady() {
		if(engine != null) return engine.isIdle();
		return true;
	}
	public void stop(){
		if(engine != null && engine.isSpeaking()){
			engine.stopSpeaking(false);
		}
	}


	/**
	 * Returns 21001 when there is no engine. text must be non-null because it is trimmed.
	 * next_text is removed from this object's params after the handover, so it goes with one call
	 * only.
	 */
	public int speak(String text,TtsListener listener) {
		if (engine == null) return 21001;
		engine.replaceParams(params);
		params.remove("next_text");
		return engine.startSpeaking(text.trim(),listener);
	}
	
	
}
