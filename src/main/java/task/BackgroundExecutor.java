/*
 * Process-wide singleton splitting work between a cached thread pool and a Handler on the main
 * looper. Worker tasks are tracked in a map from Runnable to Future until they end, which lets
 * cancel reach both kinds: it drops pending main-looper posts and interrupts the worker Future.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's one executor: execute/submit run on a worker thread; postDelayed, executeDelayed and
 * runOnUiThread run on the main looper; cancel stops a task given to either.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the caller's Runnable, so submitting the same instance twice keeps only the later
     * Future.
     */
    private final Map<Runnable, Future<?>> running = new ConcurrentHashMap<>();

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        submit(task);
    }

    public Future<?> submit(final Runnable task) {
        Future<?> future = pool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Removal sits in finally so the entry goes away even when the task throws.
                    running.remove(task);
                }
            }
        });
        running.put(task, future);
        return future;
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Posts to the main looper just like postDelayed, not to the pool.
     */
    public void executeDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void cancel(Runnable task) {
        mainHandler.removeCallbacks(task);
        Future<?> future = running.remove(task);
        if (future != null) {
            future.cancel(true);
        }
    }
}
