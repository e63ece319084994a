/*
 * Appends formatted log lines to one file, optionally passing each line's bytes through
 * CryptoUtils.xorWithKey. The constructor resolves the key, creates the directory and records the
 * target file. write turns a LogRecord into one text line and hands it to writeLine. writeLine
 * enforces the size cap, recreates the file if it is missing, and keeps an append stream open
 * between calls. The stream is unsynchronized shared state, so calls are expected from one thread,
 * as Logger's worker provides.
 */
package app.logging;

import android.text.TextUtils;
import android.util.Log;

import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;

import cipher.CipherUtils;
import app.secure.CryptoUtils;
import app.files.AppUtil;
import app.files.ReflectUtil;
import app.resources.StringRes;

import java.io.File;
import java.io.FileOutputStream;

public class FileLogWriter {

    private File logFile;

    private boolean encrypt;
    private byte[] key = null;

    private long maxSize;
    private FileOutputStream stream = null;

    public FileLogWriter(String dir, String fileName, boolean encrypt, long maxSize, String key) {
        this.encrypt = encrypt;
        this.maxSize = maxSize;

        try {
            // A null or empty key falls back to a value decrypted from StringRes.LOG_KEY; if this
            // step throws, the key field keeps its null initial value.
            key = TextUtils.isEmpty(key) ? CipherUtils.decrypt(ECPBaseApplication.getInstance(), StringRes.LOG_KEY) : key;

            this.key = key.getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        File destFolder = new File(dir);
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }

        File destFile = new File(destFolder, fileName);

        openFile(destFile);
    }

    private void openFile(File file) {
        try {
            // logFile is assigned before the stream is attempted, so writeLine has a target even
            // if opening fails; stream ends up null here and writeLine opens it on first use.
            logFile = file;
            stream = new FileOutputStream(logFile, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtil.closeQuietly(stream);
            stream = null;
        }
    }

    private void writeLine(String line) {
        // The check runs before writing, so the file can grow past maxSize by one line. For
        // example, with maxSize 1000 a file already at 1000 bytes is deleted and the line starts a
        // new file.
        if (logFile.length() >= maxSize) {
            try {
                logFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppUtil.closeQuietly(stream);
            stream = null;
        }

        line = line + "\n";

        try {
            // This covers both the delete above and removal from outside: the old stream is
            // closed, the folders and file are recreated, and a new stream is opened below.
            if (!logFile.exists()) {
                AppUtil.closeQuietly(stream);
                stream = null;
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }

            if (stream == null) {
                stream = new FileOutputStream(logFile, true);
            }
            byte[] data;
            // In encrypt mode, each line, newline included, goes through xorWithKey on its own
            // with the same key.
            if (encrypt) {
                data = CryptoUtils.xorWithKey(line.getBytes("utf-8"), key);
            } else {
                data = line.getBytes("utf-8");
            }
            stream.write(data);
            stream.flush();
        } catch (Exception e) {
            // After a failed write the stream is dropped so the next call reopens it; the current
            // line is not retried.
            e.printStackTrace();
            AppUtil.closeQuietly(stream);
            stream = null;
        }
    }
    /**
     * Formats one line as a level letter, the timestamp, a space and the message, for example "i
     * <time> started". Levels other than DEBUG, INFO, WARN and ERROR get no letter, and a
     * throwable adds a newline and its stack trace to the same entry.
     */
    public void write(LogRecord logRecord) {

        StringBuffer sb = new StringBuffer();

        int level = logRecord.getLevel();
        if (level == Log.DEBUG) {
            sb.append("d ");
        } else if (level == Log.INFO) {
            sb.append("i ");
        } else if (level == Log.WARN) {
            sb.append("w ");
        } else if (level == Log.ERROR) {
            sb.append("e ");
        }

        sb.append(logRecord.getTimestamp());
        sb.append(" ");
        sb.append(logRecord.getMessage());

        if (logRecord.getThrowable() != null) {
            sb.append(" \n ");
            sb.append(ReflectUtil.getStackTraceText(logRecord.getThrowable()));
        }

        writeLine(sb.toString());
    }
}
