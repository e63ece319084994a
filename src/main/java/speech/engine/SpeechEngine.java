/*
 * Holds shared state for speech engines: a context, parameters inherited from SpeechParams, an
 * audio format, and an engine handler that subclasses set. Cancel and status calls all go through
 * that handler and do nothing while it is null.
 */
package speech.engine;

import android.content.Context;
import android.os.HandlerThread;

import speech.param.ParamMap;

/**
 * Base of the synthesizer and its sessions: context, parameters, audio format and the engine
 * handler doing the work on its own thread.
 */
public abstract class SpeechEngine extends SpeechParams {

    protected Context context;
    protected String audioFormat = "";
    /**
     * volatile, so a handler set on one thread is seen by cancel and isActive on another.
     */
    protected volatile EngineHandler engineHandler;

    public SpeechEngine(Context context) {
        this.context = context;
    }

    /** A started thread for the engine handler named after the engine type. */
    protected HandlerThread getConfig(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }

    protected void setParams(ParamMap newParams) {
        // Stores a copy, so later changes to the caller's map do not reach the engine.
        this.params = newParams.clone();
    }

    public void cancel(boolean notifyError) {
        if (engineHandler != null) {
            engineHandler.cancel(notifyError);
        }
    }

    public boolean isActive() {
        return engineHandler != null && engineHandler.isActive();
    }

    public boolean isIdle() {
        return !isActive();
    }

    public boolean stop() {
        // Always returns true, even when there is no handler to cancel.
        cancel(false);
        return true;
    }
}
