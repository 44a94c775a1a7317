/*
 * Writes root objects to a main file channel, while a second FileOutput, the journal, records the
 * byte length of each root as an int. One flush covers both, journal first and then the main
 * buffer. With autoFlush on, each writeRoot first checks for room and flushes both when the
 * journal buffer runs low.
 */
package com.telnevan.io;

import com.telnevan.ICoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class BatchJournaledFileOutput extends BufferBasedOutput {

    protected int sizeToKeepAvailable = 512 * 1024;

    protected int journalFileBufferSize = 40000;

    protected boolean autoFlush = false;

    /**
     * This is 16 ints, 64 bytes; below this much journal buffer space, checkSpace flushes both
     * files.
     */
    protected int freeSpace4JournalFile = 16 * (Integer.SIZE / Byte.SIZE);

    protected FileOutputStream outputStream;

    protected FileChannel channel;

    protected FileOutput journalOutput;

    public BatchJournaledFileOutput(FileOutputStream stream, FileOutputStream journalFileOutputStream, int bufferSize) {
        super(bufferSize);
        outputStream = stream;
        channel = stream.getChannel();
        journalOutput = new FileOutput(journalFileOutputStream, journalFileBufferSize);
    }

    protected void checkSpace() throws IOException {
        checkCapacity(getSizeToKeepAvailable());
        if (journalOutput.buffer.remaining() < freeSpace4JournalFile) {
            flush();
        }
    }

    @Override
    public void dispose() {
        // Releases only the journal file; the main stream and channel given to the constructor are
        // not closed here.
        journalOutput.dispose();
    }

    @Override
    public void flush() throws IOException {
        journalOutput.flush();
        super.flush();
    }

    public int getSizeToKeepAvailable() {
        return sizeToKeepAvailable;
    }

    public boolean isAutoFlush() {
        return autoFlush;
    }

    public void setAutoFlush(boolean autoFlush) {
        this.autoFlush = autoFlush;
    }

    public void setSizeToKeepAvailable(int sizeToKeepAvailable) {
        this.sizeToKeepAvailable = sizeToKeepAvailable;
    }

    public void writeRoot(ICoder root) throws IOException {

        if (isAutoFlush()) {
            checkSpace();
        }

        int oldPosition = buffer.position();
        super.writeRoot(root);
        // This counts the header plus the encoded object. For example, 4 header bytes and a
        // 20-byte object give 24, which goes to the journal as a 4-byte int.
        int length = buffer.position() - oldPosition;

        journalOutput.write(length);
    }

    @Override
    protected void writeToOutput(ByteBuffer buffer) throws IOException {
        if (channel == null)
            throw new IOException("File not found");
        channel.write(buffer);
    }

}
