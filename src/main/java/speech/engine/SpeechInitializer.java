/*
 * Static entry point whose initialize method does nothing with the context.
 */
package speech.engine;

import android.content.Context;

/**
 * Start-up hook of the speech SDK; the engine needs nothing set up beyond ConfigManager.
 */
public class SpeechInitializer {
    public static void initialize(Context context) {
    }
}
