/*
 * Writes coder objects to one file through a buffered output created on open, and puts a fixed int
 * header value in front of each object.
 */
package com.telnevan.io.file;

import com.telnevan.ICoder;
import com.telnevan.IOutput;
import com.telnevan.io.FileOutput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HZHFileWriter<T extends ICoder> extends AbstractFileWriter<T> {


    /**
     * A 1 MiB output buffer, used when no size is given.
     */
    protected static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;
    static final int HEADER = 0xaaaaaaaa;
    protected IOutput output;
    protected String filepath;
    protected boolean append;
    protected int bufferSize;

    public HZHFileWriter(String filepath) throws FileNotFoundException {
        this(filepath, false);
    }

    public HZHFileWriter(String filepath, boolean append) throws FileNotFoundException {
        this(filepath, append, DEFAULT_BUFFER_SIZE);
    }

    public HZHFileWriter(String filepath, boolean append, int bufferSize) throws FileNotFoundException {
        this.filepath = filepath;
        this.append = append;
        this.bufferSize = bufferSize;
    }

    protected IOutput createOutput(File file, boolean append, int bufferSize) throws FileNotFoundException {
        // Without append, an existing file is deleted first so writing starts on an empty file.
        // With append, the file is kept.
        if (file.exists() && !append)
            file.delete();
        return new FileOutput(file.getAbsolutePath(), bufferSize);
    }

    @Override
    protected void doClose() {
        output.dispose();
    }

    @Override
    protected void doFlush() throws IOException {
        output.flush();
    }

    @Override
    protected void doOpen() throws IOException {
        output = createOutput(new File(filepath), append, bufferSize);
    }

    @Override
    protected void doWrite(T coder) throws IOException {
        // The header is written before every object, not once per file.
        output.write(HEADER);
        output.write(coder);
    }

}
