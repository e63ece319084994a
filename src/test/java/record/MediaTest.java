/*
 * Drives the recordAudio prompt of a WebPage end to end under Robolectric. A test sends the prompt
 * with a JSON argument, clicks buttons in the popup it opens, and reads the scripts the app sends
 * back through page.notifications(). The setup pauses the choreographer, grants the microphone,
 * and replaces AudioRecord's input with a source that paces itself on the wall clock, so real
 * sleeps in a test become recorded bytes. The tests cover a full start, finish and submit round
 * ending in a WAV file, a cancel, and two count-down prompts in a row.
 */
package record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpweb.WebPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each prompt names this directory as dir, and the first test checks that the WAV file lands
     * directly in it.
     */
    private File dir;

    @Before
    public void microphone() {
        ShadowChoreographer.setPaused(true);            // frames of the spinning icon only as the clock moves
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dir = new File(app.getFilesDir(), "rec");
        // the microphone gives 16-bit samples in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeps as long as the bytes would take at 32000 bytes per second, which is
                    // 16000 two-byte samples a second; a 3200-byte read takes 100 ms. An interrupt
                    // cuts the wait short, but the buffer is still filled.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException ignored) {
                }
                for (int i = offset; i < offset + size; i++) {
                    // A repeating, non-silent pattern taken from the buffer index and cut to a
                    // byte: index 37 gives 259, stored as 3.
                    buffer[i] = (byte) (i * 7);
                }
                // Every read is full, and the source never reports an error or a short read.
                return size;
            }
        });
    }

    /**
     * The latest popup tracked by the application's shadow, which is the recording popup in these
     * tests; when none was shown, this is null and click fails.
     */
    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private void click(int id) {
        // Finds the button in that popup's content view and clicks it on the test thread. An id
        // that is not in the popup gives NullPointerException.
        popup().getContentView().findViewById(id).performClick();
    }

    @Test
    public void recordingEndsInWavFileWhosePathReachesThePage() throws Exception {
        WebPage page = WebPage.open();
        page.prompt("recordAudio", "{\"dir\":\"" + dir + "\",\"timeLimit\":60,\"eventID\":\"rec\"}");
        page.notifications();
        assertTrue(popup().isShowing());
        click(R.id.recordSubmitButton);                 // 开始
        // Recording runs in real time. 1.2 s at 32000 bytes per second offers about 38400 bytes,
        // above the 32000 (one second) that the data size check below needs.
        Thread.sleep(1200);
        page.notifications();
        click(R.id.recordSubmitButton);                 // 完成: merge
        page.notifications();
        click(R.id.recordSubmitButton);                 // 提交
        // Only this list, returned after the last click, is counted: the submit must produce
        // exactly one script for the page.
        List<String> js = page.notifications();
        assertEquals(1, js.size());
        // Takes the text from the first ",{" (keeping the brace) up to the last ")", so a call
        // such as f('rec',{...}) yields the object {...}. Its result field is then parsed a second
        // time, as JSON text.
        String json = js.get(0).substring(js.get(0).indexOf(",{") + 1, js.get(0).lastIndexOf(')'));
        JSONObject result = JSON.parseObject(JSON.parseObject(json).getString("result"));
        File wav = new File(result.getString("path"));
        assertEquals(dir, wav.getParentFile());
        assertTrue(result.getIntValue("duration") >= 1);
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            byte[] header = new byte[44];
            f.readFully(header);
            assertEquals("RIFF", new String(header, 0, 4, "ASCII"));
            assertEquals("WAVE", new String(header, 8, 4, "ASCII"));
            // Bytes 40 to 43 hold the data size, little-endian: 00 7D 00 00 gives 0x7D00 = 32000.
            // It must equal the bytes after the 44-byte header.
            int dataSize = (header[40] & 0xff) | (header[41] & 0xff) << 8 | (header[42] & 0xff) << 16 | (header[43] & 0xff) << 24;
            assertEquals(f.length() - 44, dataSize);
            // 32000 bytes is one second of the source's audio.
            assertTrue(dataSize >= 32000);
        }
        // The popup is closed once the result has been submitted.
        assertTrue(!popup().isShowing());
    }

    @Test
    public void cancelReachesThePageWithStatusZero() {
        WebPage page = WebPage.open();
        page.prompt("recordAudio", "{\"dir\":\"" + dir + "\",\"eventID\":\"rec\"}");
        page.notifications();
        // Cancels right after the prompt, with nothing recorded.
        click(R.id.recordCancelButton);
        List<String> js = page.notifications();
        assertEquals(1, js.size());
        // The eventID comes back quoted, together with success false; the script itself is the
        // message shown if the check fails.
        assertTrue(js.get(0), js.get(0).contains("'rec'") && js.get(0).contains("\"success\":false"));
    }

    @Test
    public void countDownRecordingReachesThePageOnceEachTime() throws Exception {
        WebPage page = WebPage.open();
        // Two rounds run on the same page, and the second prompt must also give exactly one
        // script, so nothing from the first round is sent again.
        for (int i = 0; i < 2; i++) {
            page.prompt("recordAudio", "{\"dir\":\"" + dir + "\",\"isCountDownFinish\":true,\"eventID\":\"rec\"}");
            page.notifications();
            click(R.id.recordSubmitButton);             // 完成: merged, then sent at once
            assertEquals(1, page.notifications().size());
        }
    }
}
