/*
 * Reads files written by EncryptingFileOutputStream and returns their original bytes. The
 * constructor probes the first 16 bytes for the header. On a match, reads continue on this stream
 * past the header and undo the XOR on the first byte of every 2048-byte block. Otherwise the file
 * is reopened into a delegate, and every call is forwarded so plain files read unchanged from the
 * start. position tracks payload bytes consumed since the header so block boundaries line up with
 * the writer's.
 */
package app.secure;

import android.support.annotation.NonNull;

import com.symetor.ecpmobile.ecpbase.app.ECPException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class DecryptingFileInputStream extends FileInputStream {

    private File file;
    /**
     * Stays false whenever delegate is set; true means bytes come from super with the header
     * already consumed.
     */
    private boolean encrypted = false;
    private FileInputStream delegate;
    /**
     * Counts payload bytes after the header, matching the writer's position, which also excludes
     * the header.
     */
    private long position = 0;

    private void detectEncryption() {
        byte[] bs = new byte[16];
        try {
            int len = super.read(bs, 0, 16);
            if (len > 0) {
                // A short read leaves zeros at the end of bs, so a file shorter than the header
                // never matches.
                encrypted = Arrays.equals(bs, EncryptingFileOutputStream.ZZX_ENCRYPTION_HEADER.getBytes("utf-8"));
            } else {
                encrypted = false;
            }
        } catch (Exception e) {
            encrypted = false;
        }
        if (!encrypted) {
            try {
                super.close();
                // The probe consumed up to 16 bytes, so a fresh stream is needed to read a plain
                // file from byte 0.
                delegate = new FileInputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            delegate = null;
        }
    }

    /**
     * Creates a new DecryptingFileInputStream by opening a connection to an
     * actual file, the file named by the specified path.
     *
     * @param filePath the filePath of the file to open for input
     * @throws FileNotFoundException if {@code filePath} does not exist
     */
    public DecryptingFileInputStream(@NonNull final String filePath) throws FileNotFoundException {
        this(new File(filePath));
    }

    /**
     * Creates a new DecryptingFileInputStream by opening a connection to an
     * actual file, the file named by the File object file in the file system.
     *
     * @param file the file to be opened for input.
     * @throws FileNotFoundException if {@code file} does not exist
     */
    public DecryptingFileInputStream(@NonNull final File file) throws FileNotFoundException {
        super(file);
        this.file = file;
        detectEncryption();
    }

    @Override
    public int read(@NonNull final byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    @Deprecated
    public int read() throws IOException {
        // Single-byte reads of an encrypted file would bypass the XOR undo and the position
        // tracking, so they throw ECPException; plain files pass through.
        if (delegate == null) throw new ECPException("不支持此方法");
        return delegate.read();
    }

    @Override
    public int read(@NonNull final byte[] buffer, final int byteOffset,
                    final int byteCount) throws IOException {
        if (delegate != null) return delegate.read(buffer, byteOffset, byteCount);
        final int read = super.read(buffer, byteOffset, byteCount);
        if (read <= 0) return read;
        // Example: position 2000 and 100 bytes read. startPos % 2048 is 2000, so blockRemaining is
        // 48. byteIndex 48 is under 100, so buffer[48], stream offset 2048, is restored. The next
        // index, 2096, is past the read, so the loop stops.
        long startPos = position;
        long targetPos = position + read;
        if (encrypted) {
            long v2Read = targetPos;
            // undo the XOR on the first byte of each 2048-byte block
            int blockCount = 0;
            // Distance from startPos to the next block start, or 0 when startPos is already on a
            // boundary.
            int blockRemaining = (int) (startPos % EncryptingFileOutputStream.BLOCK_SIZE);
            if (blockRemaining != 0) blockRemaining = EncryptingFileOutputStream.BLOCK_SIZE - blockRemaining;
            for (long offset = startPos; offset < v2Read; offset += EncryptingFileOutputStream.BLOCK_SIZE) {
                int byteIndex = blockCount * EncryptingFileOutputStream.BLOCK_SIZE + blockRemaining;
                if (byteIndex >= read || (position + byteIndex) > v2Read) {
                    break;
                }
                // XOR with the same key the writer used restores the original byte.
                buffer[byteOffset + byteIndex] = (byte) ((buffer[byteOffset + byteIndex] ^ EncryptingFileOutputStream.xor_key) & 0xFF);
                blockCount++;
            }
        }
        // Must advance even when no block start fell in this read, or later reads would XOR the
        // wrong bytes.
        position = targetPos;
        return read;
    }

    @Override
    public FileChannel getChannel() {
        if (delegate != null) return delegate.getChannel();
        return super.getChannel();
    }

    @Override
    public void close() throws IOException {
        if (delegate != null) {
            delegate.close();
            return;
        }
        super.close();
    }

    @Override
    public int available() throws IOException {
        if (delegate != null) return delegate.available();
        return super.available();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (delegate != null) return delegate.skip(byteCount);
        long skipped = super.skip(byteCount);
        // Skipped bytes still count toward position so block alignment stays correct for later
        // reads.
        position += skipped;
        return skipped;
    }

    @Override
    public synchronized void mark(int readlimit) {
        if (delegate != null) {
            delegate.mark(readlimit);
            return;
        }
        super.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        if (delegate != null) {
            delegate.reset();
            return;
        }
        super.reset();
    }

    @Override
    public boolean markSupported() {
        if (delegate != null) return delegate.markSupported();
        return super.markSupported();
    }


}
