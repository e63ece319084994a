/*
 * Singleton whose one Handler is bound to the main looper, so every delayed task it posts runs on
 * the UI thread.
 */
package task;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks later on the main looper. */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
