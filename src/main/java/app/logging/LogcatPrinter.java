/*
 * Prints one LogRecord to logcat under the tag ecplog, at the record's own level, framed by dashed
 * separator lines. Messages longer than 4096 characters are split into consecutive chunks, and a
 * throwable's stack trace follows the message.
 */
package app.logging;

import android.util.Log;

import app.files.ReflectUtil;

public class LogcatPrinter {

    public void print(LogRecord logRecord) {
        int logLevel = logRecord.getLevel();

        Log.println(logLevel, "ecplog", "-------------------------------------------------------------------------------------------------------------------------------------------");

        String logContent = logRecord.getMessage();
        // Long messages are cut into 4096-character pieces in order. For example, a 9000-character
        // message prints as 4096, 4096 and a final 808 characters.
        if ((long) logContent.length() <= 4096L) {
            Log.println(logLevel, "ecplog", logContent);
        } else {
            while (logContent.length() > 4096) {
                String secLog = logContent.substring(0, 4096);
                logContent = logContent.substring(4096);
                Log.println(logLevel, "ecplog", secLog);
            }

            Log.println(logLevel, "ecplog", logContent);
        }

        // An empty entry separates the message from the stack trace and the closing separator.
        Log.println(logLevel, "ecplog", "");

        if (logRecord.getThrowable() != null) {
            Log.println(logLevel, "ecplog", ReflectUtil.getStackTraceText(logRecord.getThrowable()));
        }

        Log.println(logLevel, "ecplog", "---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
    }
}
