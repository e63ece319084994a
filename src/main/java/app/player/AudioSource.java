package app.player;

import android.content.Context;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Mono 16-bit PCM buffered from the synthesizer for PcmPlayer: appended in chunks that carry the
 * text positions they speak, read back by the play thread.
 */
public class AudioSource {

    private final int sampleRate;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final List<AudioChunk> chunks = new ArrayList<>();
    private String text;
    private volatile boolean finished;
    private volatile int synthPercent;
    private int readPos;

    public AudioSource(Context context, int sampleRate, String text) {
        this.sampleRate = sampleRate;
        this.text = text;
    }

    public void setSource(String text) {
        this.text = text;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** Adds synthesized audio for the text from begin to end; percent is the share synthesized. */
    public synchronized void append(List<byte[]> data, int percent, int begin, int end) {
        int start = buffer.size();
        for (byte[] bytes : data) {
            buffer.write(bytes, 0, bytes.length);
        }
        chunks.add(new AudioChunk(this, start, buffer.size(), begin, end));
        synthPercent = percent;
    }

    /** No more audio will come. */
    public void finish() {
        finished = true;
    }

    /** True when at least minSec seconds are buffered, or synthesis is over. */
    public synchronized boolean isBufferReady(int minSec) {
        return finished || buffer.size() >= minSec * sampleRate * 2;
    }

    public synchronized void beginPlay() {
        readPos = 0;
    }

    public synchronized boolean hasPlayableData() {
        return readPos < buffer.size();
    }

    public synchronized boolean isPlayFinished() {
        return finished && readPos >= buffer.size();
    }

    /** Percent of the text played so far. */
    public synchronized int getProgress() {
        return buffer.size() == 0 ? 0 : (int) ((long) readPos * synthPercent / buffer.size());
    }

    /** The chunk the next write plays. */
    public synchronized AudioChunk getCurrentChunk() {
        for (AudioChunk chunk : chunks) {
            if (readPos >= chunk.startTime && readPos < chunk.endTime) {
                return chunk;
            }
        }
        return null;
    }

    /** Writes up to size bytes to the track. */
    public void writeAudio(AudioTrack track, int size) {
        byte[] data;
        synchronized (this) {
            int length = Math.min(size, buffer.size() - readPos);
            data = new byte[length];
            System.arraycopy(buffer.toByteArray(), readPos, data, 0, length);
            readPos += length;
        }
        track.write(data, 0, data.length);
    }
}
