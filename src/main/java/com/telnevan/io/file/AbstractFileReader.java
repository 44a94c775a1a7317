/*
 * Base for readers that open a source, read coder objects from it and move a position within it.
 * Each public operation is final: it checks the opened flag and then hands off to a protected
 * do-method, so subclasses implement only the work itself. open must succeed before any read or
 * move. close clears the flag and releases the source only once.
 */
package com.telnevan.io.file;

import com.telnevan.ICoder;
import com.telnevan.io.IHZHReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * file reader
 */
public abstract class AbstractFileReader<T extends ICoder> implements IHZHReader<T> {


    protected boolean opened = false;

    /**
     * Guard run by every public read and move, so a do-method never touches a source that was
     * never opened or is already closed.
     */
    protected void checkAvailable() throws IOException {
        if (!opened)
            throw new IOException("this reader is not opened yet");
    }

    @Override
    public final void close() throws IOException {
        // The flag is cleared before doClose, so a throwing doClose still leaves the reader
        // closed, and a second close does nothing.
        if (opened) {
            opened = false;
            doClose();
        }
    }

    protected abstract void doClose() throws IOException;

    protected abstract int doMoveBackward(int count) throws IOException;

    protected abstract int doMoveForward(int count) throws IOException;

    protected abstract boolean doMoveTo(long id) throws IOException;

    protected abstract void doOpen() throws IOException;

    protected abstract T doRead() throws IOException;

    /**
     * Builds on the public read(), so each step re-checks the flag. It stops at the first null, so
     * the result may hold fewer than count items. A count of zero or less gives an empty list.
     */
    protected Collection<T> doRead(int count) throws IOException {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            T v = read();
            if (v == null)
                break;
            list.add(v);
        }
        return list;
    }

    protected Collection<T> doRead(long from, int count) throws IOException {
        throw new IOException("not implemented");
    }

    @Override
    public final boolean isOpened() {
        return opened;
    }

    @Override
    public final int moveBackward(int count) throws IOException {
        checkAvailable();
        return doMoveBackward(count);
    }

    @Override
    public final int moveForward(int count) throws IOException {
        checkAvailable();
        return doMoveForward(count);
    }

    @Override
    public final boolean moveTo(long id) throws IOException {
        checkAvailable();
        return doMoveTo(id);
    }

    @Override
    public final void open() throws IOException {
        // The flag is set only after doOpen returns, so a failed doOpen leaves the reader
        // unopened.
        doOpen();
        this.opened = true;
    }

    @Override
    public final T read() throws IOException {
        checkAvailable();
        return doRead();
    }

    @Override
    public final Collection<T> read(int count) throws IOException {
        checkAvailable();
        return doRead(count);
    }

    @Override
    public final Collection<T> read(long from, int count) throws IOException {
        checkAvailable();
        return doRead(from, count);
    }

}
