package data;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import load.DataFetcher;

public class ByteBufferFetcher implements DataFetcher<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferFetcher(ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
    }

    @Override
    public ByteBuffer getData() throws IOException {
        ((Buffer) buffer).position(0);
        return this.buffer;
    }

    @Override
    public void close() {
        // Do nothing.
    }

    public static class Factory implements DataFetcher.Factory<ByteBuffer> {
        @Override
        public DataFetcher<ByteBuffer> build(ByteBuffer byteBuffer) {
            return new ByteBufferFetcher(byteBuffer);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }
}
