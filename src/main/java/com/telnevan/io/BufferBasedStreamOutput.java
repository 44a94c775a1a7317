/*
 * Writes the buffered output to an OutputStream, flushing whenever a write would not fit in the
 * space left.
 */
package com.telnevan.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class BufferBasedStreamOutput extends BufferBasedOutput {

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    protected OutputStream stream;

    public BufferBasedStreamOutput(OutputStream stream) {
        this(stream, DEFAULT_BUFFER_SIZE);
    }

    public BufferBasedStreamOutput(OutputStream stream, int bufferSize) {
        super(bufferSize);
        this.stream = stream;
    }

    @Override
    public final void checkCapacity(int x) throws IOException {
        if (buffer.remaining() < x)
            flush();
    }

    @Override
    public void dispose() {
        // Only closes the stream; bytes still in the buffer are written only if flush is called
        // first.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
            stream = null;
        }
    }

    @Override
    protected void writeToOutput(ByteBuffer buffer) throws IOException {
        // Takes every remaining byte in one pass and flushes the stream, so the caller's drain
        // loop runs once per flush.
        if (buffer.hasRemaining()) {
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            stream.write(data);
            stream.flush();
        }
    }
}
