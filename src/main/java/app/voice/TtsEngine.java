package app.voice;

import android.content.Context;

import speech.engine.ConfigManager;
import speech.engine.ProgressListener;
import speech.engine.TranslationEngine;
import speech.synth.TtsListener;

/**
 * Reads text aloud through the offline speech engine (speech.synth.TtsEngine): init sets up the
 * SDK, synthesize speaks one text with the given speed and speaker.
 */
public class TtsEngine {

    public interface TtsInitListener {
        void voiceInit(boolean isSuccess, int code);
    }

    private String initParams = "";
    private speech.synth.TtsEngine engine;
    private boolean ready;

    /** Engine start-up parameters of the offline engine (none needed by the bundled resources). */
    public void useDefaultConfig() {
        initParams = "engine_type=local";
    }

    public void init(Context context, final TtsInitListener listener) {
        ConfigManager.getInstance(context);
        if (TranslationEngine.getInstance(context, initParams) == null) {
            listener.voiceInit(false, 21001);
            return;
        }
        engine = new speech.synth.TtsEngine(context, new ProgressListener() {
            @Override
            public void onProgress(int code) {
                ready = code == 0;
                listener.voiceInit(ready, code);
            }
        });
    }

    public boolean isReady() {
        return ready && engine.isReady();
    }

    public void stop() {
        if (engine != null) {
            engine.stop();
        }
    }

    /** Speaks the text; speed is the engine's 0-100 scale, speaker 0 or 1 picks the voice. */
    public int synthesize(String text, int mode, int speed, int speaker, TtsListener listener) {
        if (engine == null) {
            return 21001;
        }
        engine.setParam("speed", String.valueOf(speed));
        engine.setParam("vid", String.valueOf(speaker));
        return engine.speak(text, listener);
    }

    public void release() {
        if (engine != null) {
            engine.stop();
            engine = null;
        }
        ready = false;
    }
}
