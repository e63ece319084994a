/*
 * Wraps a task so that any Throwable it raises, errors included, is logged and not rethrown.
 */
package com.symetor.ecpmobile.ecpbase.base;

import app.logging.Logger;

/** Runs a task and logs any error it throws instead of letting it end the thread. */
public class RunnableWrapper implements Runnable {
    private final Runnable task;

    public RunnableWrapper(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable e) {
            Logger.exception("task failed", e);
        }
    }
}
