/*
 * Output whose checkCapacity flushes the buffer to its destination before any write that would not
 * fit in the space left.
 */
package com.telnevan.io;

import java.io.IOException;

public abstract class AutoFlushableBufferBasedOutput extends BufferBasedOutput {

    public AutoFlushableBufferBasedOutput(int primaryBufferSize) {
        super(primaryBufferSize);
    }

    @Override
    public void checkCapacity(int increment) throws IOException {
        if (buffer.remaining() < increment)
            flush();
    }

}
