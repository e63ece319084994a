/*
 * Collects log messages from any thread into a queue and writes them on one background daemon
 * thread to logcat, a file or both. init builds the shared instance; until it runs, every static
 * logging method drops its message. The static methods funnel into enqueueDebug, enqueueInfo,
 * enqueueError and enqueueException, each of which drops records below the configured level. run
 * takes records in arrival order and hands each one to the printer and then to the file writer.
 */
package app.logging;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志收集类
 *
 */
public class Logger implements Runnable {

    /**
     * Null until init; each init call assigns a new instance.
     */
    private static Logger instance;

    // minimum output level: 1 debug, 2 info, 4 error
    private int level = 1;

    /**
     * The queue is unbounded, so producers never block; records pile up if the worker falls
     * behind.
     */
    private LinkedBlockingQueue<LogRecord> queue = new LinkedBlockingQueue<LogRecord>();
    private boolean running = true;

    /**
     * Either sink is null when its output is disabled, and run checks both before use.
     */
    private final LogcatPrinter printer;
    private final FileLogWriter fileWriter;

    private Logger(int level, boolean printLogcat, boolean writeFile, @NonNull String writeDir, boolean encrypt, long maxSize, String key) {
        this.level = level;

        printer = printLogcat ? new LogcatPrinter() : null;
        fileWriter = writeFile ? new FileLogWriter(writeDir, "ecplog.txt", encrypt, maxSize, key) : null;

        // The worker is a daemon thread, so it does not keep the process alive; records still
        // queued when the process ends are not written.
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
        thread.setPriority(Thread.MIN_PRIORITY);
    }

    public static void debug(@NonNull String message) {
        Logger logger = instance;
        if (logger != null) {
            logger.enqueueDebug(message);
        }
    }

    public static void d(@NonNull String message) {
        debug(message);
    }

    public static void error(@NonNull String message) {
        Logger logger = instance;
        if (logger != null) {
            logger.enqueueError(message);
        }
    }

    public static void exception(@NonNull String message, @NonNull Throwable tr) {
        Logger logger = instance;
        if (logger != null) {
            logger.enqueueException(message, tr);
        }
    }

    public static void info(@NonNull String message) {
        Logger logger = instance;
        if (logger != null) {
            logger.enqueueInfo(message);
        }
    }

    public static void d(@NonNull String message, @NonNull Throwable tr) {
        exception(message, tr);
    }

    public static void e(@NonNull String message, @NonNull Throwable tr) {
        exception(message, tr);
    }

    public static void error(@NonNull String message, @NonNull Throwable tr) {
        exception(message, tr);
    }

    /**
     * warn has no level of its own: it is logged as INFO and filtered by the info threshold.
     */
    public static void warn(@NonNull String message) {
        info(message);
    }

    public static void debug(String tag, String message) {
        debug(tag + ": " + message);
    }

    public static void verbose(String tag, String message) {
        debug(tag + ": " + message);
    }

    public static void info(String tag, String message) {
        info(tag + ": " + message);
    }

    public static void error(String tag, String message) {
        error(tag + ": " + message);
    }

    public static void logElapsed(long startMillis, String message) {
        // For example, a start 250 ms ago with message load logs "load 250ms".
        debug(message + " " + (System.currentTimeMillis() - startMillis) + "ms");
    }

    public static void logException(@NonNull Throwable tr) {
        // String.valueOf turns a null message into the text "null", so the record never holds a
        // null message; LogcatPrinter calls length() on the message.
        exception(String.valueOf(tr.getMessage()), tr);
    }

    public static void printException(@NonNull Throwable tr) {
        logException(tr);
    }

    public static void trace(@NonNull Throwable tr) {
        logException(tr);
    }

    public static void init(int level, boolean printLogcat, boolean writeFile, @NonNull String writeDir, boolean encrypt, long maxSize, String key) {
        // The constructor starts the worker thread, so logging works as soon as this returns.
        instance = new Logger(level, printLogcat, writeFile, writeDir, encrypt, maxSize, key);
    }

    public void enqueueDebug(@NonNull String record) {
        // With level 2, debug records are dropped while info and errors pass. Level 4 keeps only
        // errors and exceptions, and level 3 also drops info because 3 > 2.
        if (level <= 1) {
            queue.add(new LogRecord(Log.DEBUG, record, null));
        }
    }

    public void enqueueError(@NonNull String record) {
        if (level <= 4) {
            queue.add(new LogRecord(Log.ERROR, record, null));
        }
    }

    public void enqueueException(@NonNull String record, @NonNull Throwable tr) {
        if (level <= 4) {
            queue.add(new LogRecord(Log.ERROR, record, tr));
        }
    }

    public void enqueueInfo(@NonNull String record) {
        if (level <= 2) {
            queue.add(new LogRecord(Log.INFO, record, null));
        }
    }

    @Override
    public void run() {
        try {
            while (running) {
                // take blocks until a record arrives, so the worker waits without polling; an
                // interrupt leaves the loop through the catch.
                LogRecord logRecord = queue.take();

                if (logRecord != null) {
                    // For each record, logcat printing comes before the file write.
                    if (printer != null) {
                        printer.print(logRecord);
                    }
                    if (fileWriter != null) {
                        fileWriter.write(logRecord);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
