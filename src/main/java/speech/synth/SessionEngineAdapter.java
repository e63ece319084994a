/*
 * Bridges synthesizer callbacks to a SpeakSession: each audio chunk is appended to the session's
 * engine and saved to localPath, the engine is finished at 100 percent, progress goes to the UI
 * handler as message 2, and playback is asked to start after every chunk. Errors are stored on the
 * session, finish the engine and go to the UI handler as message 6.
 */
package speech.synth;

import android.os.Bundle;
import android.os.Message;

import com.iflytek.aipsdk.util.SpeechError;

import java.util.ArrayList;

/**
 * Feeds the synthesizer's PCM into the session's audio source, reports buffer progress to the
 * UI handler and starts playback once enough is buffered.
 */
class SessionEngineAdapter implements TtsResultListener {

    private final SpeakSession session;

    SessionEngineAdapter(SpeakSession session) {
        this.session = session;
    }

    @Override
    public void onAudioData(ArrayList<byte[]> audioBuffer, int progress, int begin, int end, String text, String localPath) {
        session.engine.append(audioBuffer, progress, begin, end);
        for (byte[] data : audioBuffer) {
            session.saveAudio(data, localPath);
        }
        // Appending happens before this check, so the last chunk is already in the engine when
        // finish is called.
        if (progress >= 100) {
            session.engine.finish();
        }
        // Progress messages go out only while a callback is set, whereas the error message in
        // onError is always sent.
        if (session.callback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("percent", progress);
            bundle.putInt("begpos", begin);
            bundle.putInt("endpos", end);
            bundle.putString("spellinfo", text);
            Message.obtain(session.uiHandler, 2, bundle).sendToTarget();
        }
        session.startPlayback();
    }

    @Override
    public void onErrorCode(int code) {
    }

    @Override
    public void onError(SpeechError error) {
        session.error = error;
        session.engine.finish();
        Message.obtain(session.uiHandler, 6, error).sendToTarget();
    }

    @Override
    public void onFileSaved(String path, int errorx) {
    }
}
