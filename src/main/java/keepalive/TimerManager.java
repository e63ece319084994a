/*
 * Watches for idle time on one daemon thread and posts a message for sessionId through
 * ChunkFileManager whenever resetTimer() has not been called within timeoutMillis. configure sets
 * the session and timeout, and can start or stop the worker. start replaces any previous worker.
 * The loop checks that worker is still the current thread, so a replaced thread exits. Callers on
 * other threads share lastActivity through resetTimer(), and the worker also uses it as its wait
 * monitor.
 */
package keepalive;

import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Single shared idle watcher. While running, it posts a notification for sessionId whenever
 * resetTimer() has not been called within timeoutMillis.
 */
public class TimerManager implements Runnable {

    /**
     * Created eagerly, so getInstance() always returns this same object.
     */
    private static TimerManager instance = new TimerManager();

    private String sessionId = "";

    private int timeoutMillis = 0;

    private Thread worker;

    /**
     * Holds the time of the last activity in milliseconds. run() also locks on it for wait().
     */
    private AtomicLong lastActivity = new AtomicLong(0);

    /**
     * Cleared by stop(). Together with the worker identity check, it ends the loop in run().
     */
    private boolean running = true;

    private TimerManager() {

    }

    public static TimerManager getInstance() {
        return instance;
    }

    /**
     * A null action leaves the thread as it is; true restarts it and false stops it. run() reads
     * the wait period only once at start, so a new idel passed with a null action changes the idle
     * threshold but not how often the thread wakes.
     */
    public void configure(String sessionId, Boolean action, int idel) {
        this.sessionId = sessionId;
        this.timeoutMillis = idel;
        if (action != null) {
            if (action) {
                this.start();
            } else {
                this.stop();
            }
        }
    }

    public void start() {
        // The old worker is stopped first. Even if it is still waiting, it exits later because
        // worker no longer refers to it.
        if (worker != null) {
            stop();
        }
        // Setting the time to now keeps the first check from firing at once on a stale timestamp.
        lastActivity.set(System.currentTimeMillis());
        worker = new Thread(this);
        worker.setDaemon(true);
        worker.setPriority(Thread.MIN_PRIORITY);
        this.running = true;
        worker.start();
    }

    /**
     * Setting running to false and interrupting wakes the worker, which then leaves its loop.
     * Resetting lastActivity to 0 has no effect until the next start().
     */
    public void stop() {
        this.running = false;
        try {
            lastActivity.set(0l);
            worker.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetTimer() {
        lastActivity.set(System.currentTimeMillis());
    }

    @Override
    public void run() {
        synchronized (lastActivity) {
            // The wait never drops below 2000 ms. With timeoutMillis 500 the thread still wakes
            // every 2000 ms, but compares idle time against 500, so it posts on every wake while
            // idle.
            long waitTime = this.timeoutMillis;
            if (waitTime < 2000) {
                waitTime = 2000;
            }
            while (this.running && worker == Thread.currentThread()) {
                try {
                    // resetTimer() does not notify, so this waits the full period. interrupt()
                    // from stop() ends the wait early.
                    lastActivity.wait(waitTime);
                } catch (Exception e) {
                }
                // The message repeats on each wake while idle, because posting does not reset
                // lastActivity. With a timeout of 60000 and no reset for 61000 ms it posts, then
                // posts again about 60000 ms later. The message arguments go to ChunkFileManager
                // unchanged, with sessionId first.
                if (this.running && worker == Thread.currentThread() && System.currentTimeMillis() - lastActivity.get() > this.timeoutMillis) {
                    /**
                     * 发通知
                     */
                    ChunkFileManager.getInstance().sendMessageDelayed(true, 0, 91246, 0, 0, new String[]{this.sessionId, "1", "", ""});
                }
            }
            return;
        }
    }
}
