/*
 * Sends tagged messages to Android's log. Once openFile has created a writer, it also appends them
 * as formatted UTF-8 lines to a timestamped text file. All file writes are serialized on the
 * Logger class lock, and output rolls over to a fresh file once the byte count passes the size
 * limit. Until openFile succeeds, file output is silently dropped.
 */
package log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger class for store the logs
 */
public class Logger {
    private static final String TAG = "a";

    private static boolean debugEnabled = true;
    private static boolean fileEnabled = true;
    private static boolean timingEnabled;

    /**
     * Null until openFile succeeds and again after closeWriter; writeToFile skips writing while it
     * is null.
     */
    private static RandomAccessFile writer = null;
    /**
     * Bytes written to the current file; reset to zero on rollover.
     */
    private static int currentSize;
    private static int maxFileSize = 2000000;// 默认最大2兆
    private static String logDirOverride;

    /**
     * Sets the writer to null even when close fails, so later writes are dropped until openFile
     * runs again.
     */
    public static synchronized void closeWriter() {
        if (!fileEnabled) return;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                writer = null;
            }
        }
    }

    /**
     * Returns the Log call's result, or 0 when console output is off; file output does not affect
     * the return value.
     */
    public static int debug(String tag, String msg) {
        int result = 0;
        if (debugEnabled) {
            result = Log.d(tag, msg);
        }
        if (fileEnabled) {
            writeToFile(tag, msg, "d");
        }
        return result;
    }

    public static int error(String tag, String msg) {
        int result = 0;
        if (debugEnabled) {
            result = Log.e(tag, msg);
        }
        if (fileEnabled) {
            writeToFile(tag, msg, "e");
        }
        return result;
    }

    public static void printThrowable(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    /**
     * A new formatter is made on each call, so no SimpleDateFormat instance is shared between
     * callers.
     */
    public static String fileTimestamp() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(date);
    }

    private static String formatTime() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss SSS");
        return format.format(date);
    }

    /**
     * Uses logDirOverride when it is non-empty, otherwise a test folder on external storage. mkdir
     * creates only the last level, so if the parent is missing the folder stays absent and opening
     * fails. File names have one-second resolution, so a second file opened in the same second
     * deletes and replaces the first.
     */
    public static void openFile() {
        String root = Environment.getExternalStorageDirectory().getPath() + "/test";
        if (!TextUtils.isEmpty(logDirOverride)) root = logDirOverride;
        File file = new File(root);
        if (!file.exists()) {
            file.mkdir();
        }
        String logName = "Log_" + fileTimestamp() + ".txt";
        String pathName = root + "/" + logName;
        try {
            File logFile = new File(pathName);
            if (logFile.isFile() && logFile.exists()) {
                logFile.delete();
            }

            // If opening fails, the error is logged and writer is not assigned, so file lines are
            // dropped.
            writer = new RandomAccessFile(pathName, "rw");
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    public static void logElapsed(long startTime, String message) {
        if (timingEnabled) {
            final long consuming = System.currentTimeMillis() - startTime;
            debug("PREF", "[" + consuming + "]" + message);
        }
    }

    /**
     * Produces [time][tag][level]msg followed by a newline; the time pattern has two spaces
     * between the date and the time.
     */
    private static String formatLine(String tag, String msg, String level) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(formatTime());
        builder.append("]");
        builder.append("[");
        builder.append(tag);
        builder.append("]");
        builder.append("[");
        builder.append(level);
        builder.append("]");
        builder.append(msg);
        builder.append("\n");
        return builder.toString();
    }

    public static int verbose(String tag, String msg) {
        int result = 0;
        if (debugEnabled) {
            result = Log.v(tag, msg);
        }
        if (fileEnabled) {
            writeToFile(tag, msg, "v");
        }
        return result;
    }

    /**
     * Size is counted in encoded bytes, not characters. The limit is checked before the current
     * line is added, so a file can exceed it by one line. At 1,999,990 bytes a 50-byte line is
     * still written, bringing the total to 2,000,040, and the next write opens a new file.
     */
    public static void writeToFile(String tag, String msg, String level) {
        synchronized (Logger.class) {
            if (writer == null) return;
            try {
                byte[] bytes = formatLine(tag, msg, level).getBytes("utf-8");
                int limit = bytes.length;
                if (currentSize > maxFileSize) {
                    // closeWriter locks the same class monitor, which this thread already holds,
                    // so the call does not block.
                    closeWriter();
                    openFile();
                    currentSize = 0;
                    if (writer == null) return;
                }
                currentSize = currentSize + limit;
                writer.write(bytes, 0, limit);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }

    }
}
