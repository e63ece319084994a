/*
 * Writes files that DecryptingFileOutputStream's reader counterpart can restore. When AppContext
 * enables encryption, it writes a 16-byte header first. It then XORs the first byte of every
 * 2048-byte block of payload with 0x36. The header is written with super.write, so position counts
 * only payload bytes and block offsets start right after the header.
 */
package app.secure;

import android.support.annotation.NonNull;

import com.symetor.ecpmobile.ecpbase.app.ECPException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.config.AppContext;

public class EncryptingFileOutputStream extends FileOutputStream {

    private boolean encrypted = false;
    private long position = 0;
    /**
     * Written first and compared byte for byte by DecryptingFileInputStream to detect encrypted
     * files.
     */
    public final static String ZZX_ENCRYPTION_HEADER = "abcvedioconde168";
    public final static int BLOCK_SIZE = 2048;
    /**
     * Self-inverse, so the reader applies the same XOR to restore each byte.
     */
    public static final int xor_key = 0x36;

    /**
     * Constructs a new EncryptingFileOutputStream that writes encrypted bytes to
     * {@code file}.
     *
     * @param file the destination file
     * @throws FileNotFoundException if {@code file} cannot be opened for writing
     */
    public EncryptingFileOutputStream(@NonNull final File file) throws FileNotFoundException {
        super(file);
        // Read once per stream, so a setting change affects only files opened afterwards.
        encrypted = AppContext.getInstance().isEncryptionEnabled();
        writeHeader();
    }

    private void writeHeader() {
        if (encrypted) {
            byte[] bytes = ZZX_ENCRYPTION_HEADER.getBytes();
            try {
                super.write(bytes, 0, bytes.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void write(@NonNull byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(@NonNull final byte[] buffer, final int offset, final int count)
            throws IOException {
        // Example: position 0 and count 5000 give blockRemaining 0, so indices 0, 2048 and 4096
        // are XORed. With position 2040, blockRemaining is 8 and index 8 is the first changed
        // byte.
        long endOfWriteOffset = position + count;
        if (encrypted) {
            // XOR the first byte of each 2048-byte block, in place in the caller's buffer
            int blockCount = 0;
            int blockRemaining =  (int) (position % BLOCK_SIZE);
            if (blockRemaining > 0) {
                blockRemaining = BLOCK_SIZE - blockRemaining;
            }
            for (long blockOffset = position; blockOffset < endOfWriteOffset; blockOffset += BLOCK_SIZE) {
                int byteIndex = blockCount * BLOCK_SIZE + blockRemaining;
                if (byteIndex >= count) {
                    break;
                }
                // The caller's array is modified in place, so its contents after write are the
                // masked bytes, not the original data.
                buffer[offset + byteIndex] = (byte) ((buffer[offset + byteIndex] ^ xor_key) & 0xFF);
                blockCount++;
            }
        }
        super.write(buffer, offset, count);
        // Updated after every write, encrypted or not.
        position = endOfWriteOffset;
    }

    @Override
    @Deprecated
    public void write(int oneByte) throws IOException {
        super.write(oneByte);
        throw new ECPException("不支持此方法");
    }

}
