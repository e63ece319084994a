package app.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import app.player.WavWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records 16-bit PCM from the microphone in segments (one per startSegment/stop pair) and joins
 * them into one WAV file at the given path. Listener calls come on the main thread.
 */
public class AudioRecorder {

    public interface RecordListener {
        void onProgress(long duration);

        void onMaxDurationReached();
    }

    private final String path;
    private final int sampleRate;
    private final int channels;
    private final List<File> segments = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int maxDuration = 60 * 1000;
    private RecordListener listener;
    private AudioRecord audioRecord;
    private Thread worker;
    private volatile boolean recording;
    /** Bytes of PCM recorded in all segments. */
    private volatile long recordedBytes;

    public AudioRecorder(Context context, String path, int sampleRate, int channels) {
        this.path = path;
        this.sampleRate = sampleRate > 0 ? sampleRate : 16000;
        this.channels = channels == 2 ? 2 : 1;
    }

    public void setMaxDuration(int maxDurationMs) {
        this.maxDuration = maxDurationMs;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /** Starts recording a new segment. */
    public synchronized void startSegment() {
        if (recording) {
            return;
        }
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT), sampleRate * channels / 5);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final File segment = new File(path + ".part" + segments.size());
        segments.add(segment);
        final AudioRecord record = audioRecord;
        final byte[] buffer = new byte[bufferSize];
        recording = true;
        record.startRecording();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try (OutputStream out = new FileOutputStream(segment)) {
                    while (recording) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n <= 0) {
                            continue;
                        }
                        out.write(buffer, 0, n);
                        recordedBytes += n;
                        final long duration = getDuration();
                        if (duration >= maxDuration) {
                            recording = false;
                            post(true, duration);
                        } else {
                            post(false, duration);
                        }
                    }
                } catch (IOException e) {
                    recording = false;
                }
            }
        }, "AudioRecorder");
        worker.start();
    }

    private void post(final boolean maxReached, final long duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (maxReached) {
                    listener.onMaxDurationReached();
                } else {
                    listener.onProgress(duration);
                }
            }
        });
    }

    /** Ends the current segment (pause); startSegment begins the next one. */
    public synchronized void stop() {
        recording = false;
        if (worker != null) {
            try {
                worker.join(2000);
            } catch (InterruptedException ignored) {
            }
            worker = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /** Finishes recording: ends the current segment, if any. */
    public void run() {
        stop();
    }

    /** Frees the microphone; the recorded segments stay for mergeSegments. */
    public void release() {
        stop();
        listener = null;
    }

    /** Recorded length in ms. */
    public long getDuration() {
        return recordedBytes * 1000 / (sampleRate * channels * 2L);
    }

    /** Joins the segments into the WAV file at the path and deletes them. */
    public boolean mergeSegments() {
        File target = new File(path);
        target.delete();
        WavWriter writer = null;
        try {
            writer = new WavWriter(target, sampleRate, (short) channels);
            byte[] buffer = new byte[8192];
            for (File segment : segments) {
                if (!segment.exists()) {
                    continue;
                }
                try (InputStream in = new FileInputStream(segment)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        writer.write(buffer, 0, n);
                    }
                }
                segment.delete();
            }
            segments.clear();
            writer.writeHeader();
            writer.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
