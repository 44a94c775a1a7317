package com.telnevan.io;

import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads from a ByteBuffer set by setByteBuffer, from its position to its limit; the input ends
 * there.
 */
public class ByteBufferInput extends BufferBasedInput {

    public ByteBufferInput(ICoderFactory factory) {
        super(factory, 0);
    }

    @Override
    protected void checkAvailable(int requiredBytes) throws IOException {
        if (buffer.remaining() < requiredBytes) {
            throw new EOFException("the end of the buffer is reached");
        }
    }

    @Override
    protected int readFromInput() throws IOException {
        return -1;
    }

    /**
     * @return null when no bytes remain
     */
    @Override
    public ICoder readRootObject() throws IOException {
        if (!buffer.hasRemaining()) {
            return null;
        }
        return super.readRootObject();
    }

    public void setByteBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
        this.bufferSize = buffer.capacity();
        this.maxToRead = Math.min(bufferSize, MAXTOREAD);
    }

}
