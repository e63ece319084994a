/*
 * Callbacks for playback start, pause, resume, progress, buffering, events, early errors and
 * completion of spoken text.
 */
package speech.synth;

import android.os.Bundle;

import com.iflytek.aipsdk.util.SpeechError;

public interface TtsListener{

	void onSpeakBegin();
	
	void onSpeakPaused();
	
	void onSpeakResumed ();
	
	void onSpeakProgress( int progress, int beginPos, int endPos) ;
	
	void onBufferProgress( int progress, int beginPos, int endPos,String info) ;
	
	void onCompleted( SpeechError error) ;
	
	void onEvent(  int eventType, int arg1, int arg2, Bundle obj);

	void onBufferCompleted( String text ,int errc);
	
	void onPreError(int code);
}
