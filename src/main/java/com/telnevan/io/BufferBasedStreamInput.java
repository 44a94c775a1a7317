/*
 * Feeds the buffered reader from an InputStream. Each refill reads into a temporary array and
 * copies what arrived into the buffer.
 */
package com.telnevan.io;

import com.telnevan.ICoderFactory;

import java.io.IOException;
import java.io.InputStream;

public class BufferBasedStreamInput extends BufferBasedInput {

    public static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    private InputStream stream;

    public BufferBasedStreamInput(ICoderFactory factory,InputStream stream) {
        this(factory, stream, DEFAULT_BUFFER_SIZE);
    }

    public BufferBasedStreamInput(ICoderFactory factory,InputStream stream, int size) {
        super(factory,size);
        this.stream = stream;
    }

    @Override
    public void dispose() {
        // Close failures are ignored, and the stream is nulled so a second dispose skips it; the
        // buffer is released either way.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
            stream = null;
        }
        super.dispose();
    }

    @Override
    protected int readFromInput() throws IOException {

        // Reads up to 51,200 bytes per call; a 0 result returns 0, and checkAvailable asks again.
        final byte[] bytes = new byte[MAXTOREAD * 5];

        final int result = stream.read(bytes);

        // a negative result marks the end of the stream
        if (result > 0) {
            buffer.put(bytes, 0, result);
        }

        return result;
    }
}
