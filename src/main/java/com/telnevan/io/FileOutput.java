/*
 * Writes the buffered output to a file channel, taken from a given FileOutputStream or from one
 * opened on a path; the file is truncated unless appendToFile is set.
 */
package com.telnevan.io;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileOutput extends BufferBasedOutput {
    protected FileOutputStream fos;

    protected FileChannel channel;

    public FileOutput(FileOutputStream stream) {
        // SIZE * 5 makes the default buffer 10 MiB.
        this(stream, SIZE * 5);
    }

    public FileOutput(FileOutputStream stream, int bufferSize) {
        super(bufferSize);
        fos = stream;
        channel = fos.getChannel();
    }

    public FileOutput(String filePath) throws FileNotFoundException {
        this(filePath, SIZE * 5);
    }

    public FileOutput(String filePath, int bufferSize) throws FileNotFoundException {
        this(filePath, bufferSize, false);
    }

    public FileOutput(String filePath, int bufferSize, boolean appendToFile) throws FileNotFoundException {
        super(bufferSize);
        fos = new FileOutputStream(filePath, appendToFile);
        channel = fos.getChannel();
    }

    @Override
    public void dispose() {
        // Closes the channel, then the stream; a failure is printed, not thrown.
        try {
            if (channel != null)
                channel.close();

            if (fos != null)
                fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void writeToOutput(ByteBuffer buffer) throws IOException {
        if (channel == null)
            throw new IOException("File not found");

        // A channel write may take only part of the buffer; the inherited flush loop calls again
        // until it is drained.
        channel.write(buffer);
    }
}
