/*
 * An immutable value passed from Logger's queue to its printers: an android.util.Log level, a
 * message, an optional throwable and a timestamp.
 */
package app.logging;

import app.files.RandomUtil;

class LogRecord {

    private String timestamp;
    private int level;

    private String message = "";
    private Throwable throwable;

    LogRecord(int level, String message, Throwable throwable) {
        this.level = level;
        this.message = message;
        this.throwable = throwable;

        // The timestamp is taken here, so it records when the message was queued, not when the
        // worker thread later prints or writes it.
        timestamp = RandomUtil.getTimeString(1);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
    public int getLevel() {
        return level;
    }
}
