/*
 * Decodes big-endian primitives, length-prefixed byte arrays and strings, and factory-built
 * objects from a ByteBuffer kept in read mode. Each read first calls checkAvailable, which
 * compacts unread bytes to the front, has the subclass's readFromInput append more, and flips back
 * once enough are present. readObject reads a class id, builds the object with the factory and
 * lets it read its own fields from this input.
 */
package com.telnevan.io;

import com.telnevan.Assert;
import com.telnevan.Consts;
import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BufferBasedInput extends AbstractInput {

    protected static final int BUFFERSIZE = 20 * 1024 * 1024;

    protected static final int MAXTOREAD = 10 * 1024;

    protected static Logger logger = LoggerFactory.getLogger(BufferBasedInput.class);

    protected ByteBuffer buffer;

    protected int bufferSize;

    protected int maxToRead = MAXTOREAD;

    protected ICoderFactory factory;

    public BufferBasedInput(ICoderFactory factory, int bufferSize) {
        super();
        Assert.notNull(factory, "factory can't be null");
        this.factory = factory;
        createByteBuffer(bufferSize);
    }

    protected void checkAvailable(int requiredBytes) throws IOException {
        // A request larger than the whole buffer could never be met, so it fails at once.
        if (requiredBytes > bufferSize)
            throw new IOException("the input count(" + requiredBytes + ") is bigger than the BUFFERSIZE,which is "
                    + bufferSize);

        int remaining = buffer.remaining();
        if (remaining < requiredBytes) {
            // Example with 2 bytes left and 4 needed: compact moves those 2 to the front, a read
            // returning 10 makes remaining 12, and the flip exposes all 12. A read of 0 just
            // loops.
            buffer.compact();
            while (true) {
                int read = readFromInput();
                if (read < 0) {
                    throw new EOFException("The socket is disconnected");
                }
                remaining += read;
                if (remaining >= requiredBytes) {
                    ((Buffer) buffer).flip();
                    return;
                }
            }
        }
    }

    protected void createByteBuffer(int bufferSize) {
        if (buffer != null)
            releaseBuffer();

        this.bufferSize = bufferSize;
        buffer = ByteBuffer.allocate(this.bufferSize);
        ((Buffer) buffer).flip();
        // Keeps each readBytes chunk within what checkAvailable can supply.
        maxToRead = Math.min(bufferSize, maxToRead);
    }

    public void dispose() {
        releaseBuffer();
    }

    public boolean readBoolean() throws IOException {
        // Any byte other than 1 reads as false.
        return readByte() == 1;
    }

    public byte readByte() throws IOException {
        checkAvailable(1);
        return buffer.get();
    }

    public byte[] readBytes() throws IOException {
        int length = readInt();
        if (length < 0)
            throw new IOException("invalid byte array length: " + length);
        byte[] value;
        if (length != 0) {
            // The first allocation is capped at bufferSize, so a large length prefix does not
            // allocate its full size before the bytes arrive; the array grows as chunks come in.
            value = new byte[Math.min(length, bufferSize)];
            int offset = 0;
            while (offset < length) {

                int toRead = Math.min(length - offset, maxToRead);
                checkAvailable(toRead);
                if (offset + toRead > value.length) {
                    // Example with length 30,000, bufferSize 16,384 and maxToRead 10,240: the
                    // array starts at 16,384 and grows to min(30,000, 32,768) = 30,000 before the
                    // second chunk. The chunks are 10,240, 10,240 and 9,520.
                    long grown = Math.max((long) value.length * 2, (long) offset + toRead);
                    value = Arrays.copyOf(value, (int) Math.min(length, grown));
                }
                buffer.get(value, offset, toRead);
                offset += toRead;
            }
        } else {
            value = new byte[0];
        }

        return value;
    }

    public double readDouble() throws IOException {
        checkAvailable(8);
        return buffer.getDouble();
    }

    public float readFloat() throws IOException {
        checkAvailable(4);
        return buffer.getFloat();
    }

    protected abstract int readFromInput() throws IOException;

    public int readInt() throws IOException {
        checkAvailable(4);
        return buffer.getInt();
    }

    public long readLong() throws IOException {
        checkAvailable(8);
        return buffer.getLong();
    }

    public ICoder readObject() throws IOException {
        final int classId = readInt();
        ICoder obj = factory.create(classId);
        // When the factory has no object for the id, null is returned and nothing after the id is
        // read.
        if (obj != null) {
            obj.read(this);
            return obj;
        }

        return null;
    }

    public String readString() throws IOException {

        byte[] value = readBytes();
        // Null and empty both decode as null, matching the writers, which send a 0 length for
        // either.
        if (value == null || value.length == 0)
            return null;
        return new String(value, Consts.CHARSET);
    }

    protected void releaseBuffer() {
        ((Buffer) buffer).clear();
        buffer = null;
    }
}
