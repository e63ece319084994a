/*
 * Receives audio batches with progress and text range, engine error codes, errors and the saved
 * audio path.
 */
package speech.synth;

import com.iflytek.aipsdk.util.SpeechError;

import java.util.ArrayList;

public interface TtsResultListener {
	
	void onAudioData(ArrayList<byte[]> audioBuffer,int progress,int begin,int end,String text,String localPath);

	void onErrorCode(int code);

	void onError(SpeechError error);

	void onFileSaved(String path, int errorx);
}
