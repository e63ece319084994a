/*
 * Robolectric tests of the speech engine and a speak session. A shared listener records callbacks
 * as strings in heard, so each test asserts on what arrived and in what order. idleUntil covers
 * callbacks posted from other threads: it runs the main looper and sleeps 5 ms between tries, at
 * most 400 times.
 */
package speech.synth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.aipsdk.util.SpeechError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private final TtsListener listener = new TtsListener() {
        public void onSpeakBegin() { heard.add("begin"); }
        public void onSpeakPaused() { heard.add("paused"); }
        public void onSpeakResumed() { heard.add("resumed"); }
        public void onSpeakProgress(int progress, int beginPos, int endPos) { }
        public void onBufferProgress(int progress, int beginPos, int endPos, String info) { }
        // A null error is recorded as 0, e.g. "completed 0".
        public void onCompleted(SpeechError error) { heard.add("completed " + (error == null ? 0 : error.getErrorCode())); }
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) { heard.add("event " + eventType); }
        public void onBufferCompleted(String text, int errc) { }
        public void onPreError(int code) { }
    };

    /**
     * Returns quietly when the time runs out; the assertion that follows then fails, showing what
     * was heard.
     */
    private void idleUntil(String event) throws InterruptedException {
        for (int i = 0; i < 400 && !heard.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void stopEndsTheSpeechThatIsPlaying() throws Exception {
        app.voice.TtsEngine tts = new app.voice.TtsEngine();
        tts.useDefaultConfig();
        // A one-element array, so the anonymous init listener can write the result.
        final boolean[] ready = {false};
        tts.init(app, new app.voice.TtsEngine.TtsInitListener() {
            public void voiceInit(boolean isSuccess, int code) { ready[0] = isSuccess; }
        });
        // Runs pending main-looper work so the init result has reached voiceInit before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready[0]);
        assertEquals(0, tts.synthesize("请出示证件", 1, 60, 0, listener));
        tts.stop();                                      // the session is cancelled, not held
        // The recorded list is the failure message, showing which callbacks did arrive.
        assertTrue(heard.toString(), heard.contains("event 21002"));
    }

    @Test
    public void aPlayerErrorReachesTheListenerAndResumeWithoutSpeechDoesNothing() throws Exception {
        SpeakSession session = new SpeakSession(app);
        session.resume();                                // nothing spoken yet: no engine to play
        session.setCallback(listener);
        // The player's error must reach the session's callback as onCompleted with the same code,
        // and it must be the only entry, so the earlier resume produced no callback.
        new SessionPlayerListener(session).onError(new SpeechError(20011));
        idleUntil("completed 20011");
        assertEquals("[completed 20011]", heard.toString());
    }
}
