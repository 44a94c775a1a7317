/*
 * Hands bytes from a writer thread to a reader thread through the inherited buffer. An append
 * fills the buffer, stores the count in lastRead, marks it as waiting for read and wakes the
 * reader; readFromInput waits until lastRead is nonzero, returns it and clears it. A writer that
 * finds data still waiting blocks until the reader asks for more, so the two alternate under the
 * sync lock. close sets lastRead to -1, which the inherited checkAvailable turns into an
 * EOFException.
 */
package com.telnevan.io;

import com.telnevan.Consts;
import com.telnevan.ICoderFactory;
import com.telnevan.model.IResumableCoder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;

public class BlockingAppendableInput extends BufferBasedInput implements IAppendableInput {

    static final int STATUS_UNKNOWN = 0;

    static final int STATUS_WAITINGFORREAD = 1;

    static final int STATUS_WAITINGFORWRITE = 2;

    public static final int DEFAULT_BUFFER_SIZE = 512 * 1024;

    public BlockingAppendableInput(ICoderFactory factory) {
        super(factory, DEFAULT_BUFFER_SIZE);
    }

    public BlockingAppendableInput(ICoderFactory factory, int bufferSize) {
        super(factory, bufferSize);
    }

    /**
     * Monitor guarding lastRead and status; every wait and notify between writer and reader goes
     * through it.
     */
    private Object sync = new Object();

    /**
     * Bytes appended and not yet taken by readFromInput: 0 means none, -1 means closed.
     */
    private int lastRead = 0;

    /**
     * Set to waiting-for-read after each append and to waiting-for-write when the reader blocks;
     * appenders wait only in the first state.
     */
    private int status = STATUS_UNKNOWN;

    public int append(IAppendableInput.IWriter appender) throws IOException {

        synchronized (sync) {
            if (status == STATUS_WAITINGFORREAD) {
                try {
                    sync.wait();
                } catch (InterruptedException e) {
                    logger.warn("appending bytebuffer encounting interrupted exception", e);
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("interrupted while waiting for reader");
                }
            }

            // Cleared before the appender runs, so if write throws, the reader still sees 0 and
            // keeps waiting instead of taking a stale count.
            lastRead = 0;

            lastRead = appender.write(buffer);

            status = STATUS_WAITINGFORREAD;
            sync.notify();

            return lastRead;
        }
    }

    /**
     * Copies in chunks no larger than the space left in this buffer and wakes the reader after
     * each chunk. Returns the count not copied, which is 0 unless an interrupt ends the wait.
     */
    public int append(ByteBuffer buffer) {
        synchronized (sync) {
            int total = buffer.remaining();
            while (total > 0) {

                // wait for reader to consume the bytes
                if (status == STATUS_WAITINGFORREAD) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        logger.warn("appending bytebuffer encounting interrupted exception", e);
                        Thread.currentThread().interrupt();
                        return total;
                    }
                }
                // Example: 100 source bytes with 60 free here copies 60, leaves total at 40 and
                // wakes the reader; the next pass waits for the reader, then copies again from
                // what is left.
                if (buffer.remaining() >= this.buffer.remaining()) {
                    int maxToCopy = Math.min(total, this.buffer.remaining());
                    for (int index = 0; index < maxToCopy; index++) {
                        this.buffer.put(buffer.get());
                    }
                    lastRead = maxToCopy;
                } else {
                    lastRead = total;
                    this.buffer.put(buffer);
                }
                total -= lastRead;

                status = STATUS_WAITINGFORREAD;
                sync.notify();
            }

            return total;
        }
    }

    public int append(byte[] b, int off, int len) throws IOException {
        // A negative off, len, space after off + len, or an overflowed off + len sets the sign bit
        // of the OR. For example, off 2 and len 5 on a 6-byte array give 6 - 7 = -1 and throw.
        if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
            throw new IndexOutOfBoundsException();

        synchronized (sync) {
            int total = len;

            while (total > 0) {
                // wait for reader to consume the bytes
                if (status == STATUS_WAITINGFORREAD) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        logger.warn("appending bytebuffer encounting interrupted exception", e);
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("interrupted while waiting for reader");
                    }
                }

                // Copies at most the free space, so a 25-byte array with 10 bytes free each time
                // goes over as 10, 10 and 5, each handed to the reader before the next.
                lastRead = Math.min(total, buffer.remaining());
                buffer.put(b, off, lastRead);
                total -= lastRead;
                off += lastRead;

                status = STATUS_WAITINGFORREAD;
                sync.notify();
            }

            // The loop ends only when total reaches 0, so a normal return is 0.
            return total;
        }
    }

    public void close() {
        synchronized (sync) {
            // -1 ends the reader's wait loop and reaches checkAvailable as end of input.
            lastRead = -1;
            sync.notify();
        }
    }

    public boolean readBoolean(Context context) throws IOException {
        return false;
    }

    public byte readByte(Context context) throws IOException {
        return 0;
    }

    public byte[] readBytes(Context context) throws IOException {
        return null;
    }

    public double readDouble(Context context) throws IOException {
        return 0;
    }

    public float readFloat(Context context) throws IOException {
        return 0;
    }

    protected int readFromInput() throws IOException {
        synchronized (sync) {
            // An interrupt is logged and the wait repeats, so only an append with a nonzero count
            // or close ends this loop.
            while (lastRead == 0) {
                // A writer may be blocked on waiting-for-read; waking it lets it append the next
                // chunk once this thread waits and releases the lock.
                if (status == STATUS_WAITINGFORREAD) {
                    sync.notify();
                }

                try {
                    status = STATUS_WAITINGFORWRITE;
                    sync.wait();
                } catch (InterruptedException e) {
                    logger.warn("reading from bytebuffer encounting interrupted exception", e);
                }
            }

            int result = lastRead;
            lastRead = 0;

            return result;
        }
    }

    public int readInt(Context context) throws IOException {
        return 0;
    }

    public long readLong(Context context) throws IOException {
        return 0;
    }

    public IResumableCoder readObject(Context context) throws IOException {
        return null;
    }

    public String readString(Context context) throws IOException {
        byte[] value = readBytes(context);
        if (context.getResult()) {
            if (value == null || value.length == 0)
                return null;
            return new String(value, Consts.CHARSET);
        }
        return null;
    }

}
