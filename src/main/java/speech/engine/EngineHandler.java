/*
 * Base class for engine workers that handle messages on a dedicated HandlerThread. handleMessage
 * passes each message to the subclass's processMessage and turns anything thrown into a
 * SpeechError for notifyError. Message 21 is the stop message: its SpeechError, possibly null,
 * goes to handleError, and then the thread is quit. A RecognizerState tracks progress and is
 * changed when messages are sent rather than when they are handled; exiting and exited are final,
 * after which dispatchMessage drops new messages. Timeout and sample rate are read by loadParams
 * from a cloned ParamMap.
 */
package speech.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.iflytek.aipsdk.common.RecognizerState;
import com.iflytek.aipsdk.common.ResultPrecision;
import com.iflytek.aipsdk.util.SpeechError;

import app.logging.Logger;
import speech.param.ParamMap;

public abstract class EngineHandler extends Handler {
    /**
     * Defaults to 16000. loadParams replaces it with "sample_rate" when that key is present.
     */
    public int sampleRate = 16000;
    private HandlerThread thread;
    private ParamMap params = new ParamMap();
    protected volatile boolean cancelled = false;
    private volatile RecognizerState status = RecognizerState.init;
    /**
     * Defaults to 20000 and is replaced by the "timeout" parameter in loadParams.
     */
    protected int timeoutMs = 20000;

    public EngineHandler(Context context, HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
        this.cancelled = false;
    }

    /**
     * Acts only while the thread is alive. It removes queued what codes 0–19, stops the looper and
     * drops the thread reference.
     */
    private void releaseThread() {
        if (this.thread.isAlive()) {
            clearAllMessages();
            this.thread.quit();
            this.thread = null;
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Every code except 21 is worker traffic, and 21 is never passed to processMessage.
        if (message.what != 21) {
            try {
                processMessage(message);
            } catch (SpeechError se) {
                Logger.trace(se);
                Logger.error("AIPSDK",
                        "[" + Thread.currentThread().getName() +
                                "][" + "MscHandler" +
                                "][handleMessage] " +
                                "[" +
                                "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() +
                                "] " + this.getLogTag() + " occur Error = " + se.toString());
                notifyError(se);
            } catch (Exception e) {
                Logger.trace(e);
                SpeechError err = new SpeechError(e);
                Logger.error("AIPSDK",
                        "[" + Thread.currentThread().getName() +
                                "][" + "MscHandler" +
                                "][handleMessage] " +
                                "[" +
                                "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() +
                                "] " + this.getLogTag() + " occur Error = " + err.toString());
                notifyError(err);
            } catch (UnsatisfiedLinkError ule) {
                Logger.trace(ule);
                SpeechError err = new SpeechError(20021);
                Logger.error("AIPSDK",
                        "[" + Thread.currentThread().getName() +
                                "][" + "MscHandler" +
                                "][handleMessage] " +
                                "[" +
                                "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() +
                                "] " + this.getLogTag() + " occur Error = " + err.toString());
                notifyError(err);
            } catch (Throwable e) {
                Logger.trace(e);
                SpeechError err = new SpeechError(20999);
                Logger.error("AIPSDK",
                        "[" + Thread.currentThread().getName() +
                                "][" + "MscHandler" +
                                "][handleMessage] " +
                                "[" +
                                "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() +
                                "] " + this.getLogTag() + " occur Error = " + err.toString());
                notifyError(err);
            }
        } else {
            // obj is whatever stopWithError attached, so it is null after cancel.
            SpeechError err = (SpeechError)message.obj;
            handleError(err);
            releaseThread();
        }
    }

    protected abstract void processMessage(Message message) throws Exception;

    protected abstract void notifyError(SpeechError err);

    protected String getLogTag() {
        return getClass().toString();
    }

    protected void sendTypedMessage(int what) {
        this.dispatchNormal(this.obtainMessage(what));
    }

    /**
     * Sets the flag, empties the queue and posts the stop message. The actual shutdown happens
     * later, on the handler thread.
     */
    public void cancel(boolean immediate) {
        this.cancelled = true;
        this.clearAllMessages();
        stopWithError(null);
    }

    /**
     * Code 0 at max precision with no delay goes to the front of the queue and moves status to
     * start.
     */
    protected void sendStartMessage() {
        this.sendStatusMessage(0, ResultPrecision.max, false,
                0);
    }

    protected void sendStatusMessage(int what, ResultPrecision precision, boolean clearQueue,
                                     int delayMs) {
        Message msg = this.obtainMessage(what);
        this.dispatchMessage(msg, precision, clearQueue, delayMs);
    }

    protected void dispatchNormal(Message msg) {
        this.dispatchMessage(msg, ResultPrecision.normal, false, 0);
    }

    protected void dispatchMessage(Message msg, ResultPrecision precision, boolean clearQueue,
                                   int delayMs) {
        // Once status is exiting or exited, every later message is silently dropped, including a
        // second stop message.
        if (this.getStatus() == RecognizerState.exited ||
                this.getStatus() == RecognizerState.exiting)
        {
            return;
        }
        switch (msg.what) {
            case 3:
                this.setStatus(RecognizerState.waitresult);
                break;
            case 0:
                recordStartTime();
                this.setStatus(RecognizerState.start);
                break;
            case 21:
                this.setStatus(RecognizerState.exiting);
        }

        // Only max precision with no delay jumps the queue. For example, sendStatusMessage(3, max,
        // false, 500) is posted 500 ms later at the back, like any normal message.
        if ((precision == ResultPrecision.max) && (delayMs <= 0))
            sendMessageAtFrontOfQueue(msg);
        else
            sendMessageDelayed(msg, delayMs);
    }

    private void recordStartTime() {
        long startTime = System.currentTimeMillis();
    }

    protected synchronized void setStatus(RecognizerState setStatus) {
        Logger.debug("AIPSDK",
                "[" + Thread.currentThread().getName() +
                        "][" + "MscHandler" +
                        "][" + "setStatus" + "] " +
                        "[" +
                        "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() +
                        "] " + "curStatus=" + this.status + ",setStatus=" + setStatus);
        // Exited accepts no further state, and exiting accepts only exited. For example,
        // setStatus(start) while exiting leaves status at exiting.
        if ((this.status == RecognizerState.exited) ||
                ((this.status == RecognizerState.exiting) &&
                        (setStatus != RecognizerState.exited))) {
            return;
        }
        Logger.debug("AIPSDK",
                "[" + Thread.currentThread().getName() +
                        "][MscHandler][setStatus] [Line " +
                        Thread.currentThread().getStackTrace()[2].getLineNumber() +
                        "] setStatus success=" + setStatus);
        this.status = setStatus;
        long elapsedRealtime = SystemClock.elapsedRealtime();
    }

    protected void onInit() {}

    /**
     * Runs on the handler thread when the stop message arrives; it marks the state final and drops
     * anything still queued.
     */
    protected void handleError(SpeechError error) {
        setStatus(RecognizerState.exited);
        clearAllMessages();
    }

    /**
     * With an error, pending work is cleared first so the stop is handled next. With null, the
     * stop goes to the back of the queue behind messages already posted. Either way
     * dispatchMessage sets exiting at once, so nothing sent through it afterwards is queued.
     */
    protected synchronized void stopWithError(SpeechError error) {
        if (error != null) {
            clearAllMessages();
        }
        dispatchNormal(obtainMessage(21, error));
    }

    public abstract String getEngineName();

    /**
     * Stores a clone so later changes to the caller's map don't reach this handler, then rereads
     * timeout and sample rate.
     */
    protected void setParams(ParamMap newParams) {
        this.params = newParams.clone();
        loadParams();
    }

    protected void loadParams() {
        this.timeoutMs = this.params.getInt("timeout", this.timeoutMs);
        this.sampleRate = this.params.getInt("sample_rate", this.sampleRate);
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    /**
     * False in the init, exiting and exited states, and true in every other state.
     */
    public boolean isActive() {
        return (this.status != RecognizerState.exited) &&
                (this.status != RecognizerState.exiting) &&
                (this.status != RecognizerState.init);
    }

    protected synchronized RecognizerState getStatus() {
        return this.status;
    }

    public ParamMap getParams() {
        return this.params;
    }

    /**
     * Removes only what codes 0 through 19, so a queued stop message (21) survives this clear.
     */
    protected void clearAllMessages() {
        Logger.debug("AIPSDK",
                "[" + Thread.currentThread().getName() +
                        "][MscHandler][clearAllMsg] [Line " +
                        Thread.currentThread().getStackTrace()[2].getLineNumber() +
                        "] clear all message");
        for (int i = 0; i < 20; i++)
            removeMessages(i);
    }
}
