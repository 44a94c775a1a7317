/*
 * Serializes into a fixed-size in-memory buffer with no capacity checks, so writing past its size
 * throws BufferOverflowException. Each flush copies what was written into a new, exact-size result
 * buffer that is ready for reading, and clears the working buffer for the next batch; getResult
 * returns that copy.
 */
package com.telnevan.io;

import com.telnevan.Consts;
import com.telnevan.ICoder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferOutput extends AbstractOutput {

    protected static final int SIZE = 20 * 1024 * 1024;

    protected ByteBuffer buffer;

    private ByteBuffer result;

    public ByteBufferOutput(int size) {
        buffer = ByteBuffer.allocate(size);
    }

    public void dispose() {
        if (result != null) {
            ((Buffer) result).clear();
            result = null;
        }

        if (buffer != null) {
            ((Buffer) buffer).clear();
            buffer = null;
        }
    }

    public void flush() throws IOException {
        ((Buffer) buffer).flip();
        if (result != null)
            ((Buffer) result).clear();
        result = ByteBuffer.allocate(buffer.remaining());
        result.put(buffer);
        ((Buffer) result).flip();

        ((Buffer) buffer).clear();
    }

    /**
     * Null until the first flush.
     */
    public ByteBuffer getResult() {
        return result;
    }

    public void write(byte value) {
        buffer.put(value);
    }

    public void write(double value) {
        buffer.putDouble(value);
    }

    public void write(float value) {
        buffer.putFloat(value);
    }

    public void write(int value) {
        buffer.putInt(value);
    }

    public void write(long value) {
        buffer.putLong(value);
    }

    public void write(ICoder obj) throws IOException {
        if (obj != null) {
            obj.write(this);
        } else {
            write(0);
        }
    }

    public void write(String value) throws IOException {
        if (value == null || value.length() == 0) {
            write(0);
        } else {
            // Strings always take the byte-array form: an int length, then the CHARSET bytes.
            write(value.getBytes(Consts.CHARSET));
        }
    }

    public void write(boolean value) {
        buffer.put(value ? (byte) 1 : (byte) 0);
    }

    public void write(byte[] value) throws IOException {
        if (value == null || value.length == 0) {
            // Null and empty arrays, and through write(String) null and empty strings, become a
            // bare 0.
            write(0);
        } else {
            write(value.length);
            writePureBytes(value);
        }
    }

    protected void writePureBytes(byte[] bytes) throws IOException {
        buffer.put(bytes);
    }
}
