/*
 * Exposes a non-null byte array as a Glide Resource. Its size is the array length, and recycle
 * frees nothing, since the array is held as given.
 */
package data;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class BytesFetcher implements Resource<byte[]> {
    private final byte[] data;

    public BytesFetcher(byte[] data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public void recycle() {

    }
}
