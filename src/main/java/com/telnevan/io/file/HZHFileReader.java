/*
 * Reads coder objects one after another from a single file, decoding each root object through a
 * coder factory. The file is opened in open(), not in the constructor. Only sequential reading is
 * supported, and every move throws. createInput is the hook a subclass overrides to supply another
 * input.
 */
package com.telnevan.io.file;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;
import com.telnevan.IInput;
import com.telnevan.io.FileInput;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HZHFileReader<T extends ICoder> extends AbstractFileReader<T> {


    /**
     * A 1 MiB read buffer, used when no size is given.
     */
    protected static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;
    protected IInput input;
    protected String file;
    protected ICoderFactory coderFactory;
    protected int bufferSize;

    public HZHFileReader(String file) throws FileNotFoundException {
        this(file, new BuiltInTypesCoderFactory());
    }

    public HZHFileReader(String file, ICoderFactory coderFactory) throws FileNotFoundException {
        this(file, coderFactory, DEFAULT_BUFFER_SIZE);
    }

    public HZHFileReader(String file, ICoderFactory coderFactory, int bufferSize) throws FileNotFoundException {
        this.file = file;
        this.coderFactory = coderFactory;
        this.bufferSize = bufferSize;
    }

    protected IInput createInput(File file, ICoderFactory coderFactory, int bufferSize) throws FileNotFoundException {
        return new FileInput(coderFactory, file.getAbsolutePath(), bufferSize);
    }

    @Override
    protected void doClose() throws IOException {
        // input is cleared so that a later open builds a fresh one.
        input.dispose();
        input = null;
    }


    @Override
    protected int doMoveBackward(int count) throws IOException {
        throw new IOException("not implemented");
    }

    @Override
    protected int doMoveForward(int count) throws IOException {
        throw new IOException("not implemented");
    }

    @Override
    protected boolean doMoveTo(long id) throws IOException {
        throw new IOException("not implemented");
    }

    @Override
    protected void doOpen() throws IOException {
        input = createInput(new File(file), coderFactory, bufferSize);
    }

    @Override
    protected T doRead() throws IOException {
        try {
            // The cast is unchecked, so an object of the wrong type shows up as a
            // ClassCastException where the caller uses it.
            return (T) input.readRootObject();
        } catch (EOFException e) {
            return null;
        }
    }

}
