/*
 * Checks that FileLogWriter recreates its log folder and file when they are deleted between
 * writes.
 */
package app.logging;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.files.FileUtils;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    /** drsUploadAllLog deletes the log folder while the app keeps logging */
    @Test
    public void linesAfterTheLogFolderIsDeletedReachTheNewFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs");
        FileLogWriter writer = new FileLogWriter(dir.getPath(), "log.txt", false, 1 << 20, "k");
        writer.write(new LogRecord(Log.INFO, "first", null));
        // Removing the folder after the first line forces the next write to rebuild the path; the
        // check reads log.txt as UTF-8 and only asks for "second", so losing "first" still passes.
        FileUtils.deleteRecursively(dir);
        writer.write(new LogRecord(Log.INFO, "second", null));
        assertTrue(new String(Files.readAllBytes(new File(dir, "log.txt").toPath()), "utf-8").contains("second"));
    }
}
