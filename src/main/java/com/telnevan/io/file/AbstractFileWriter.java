/*
 * Base for writers that mirrors the reader base. The public open, write, writeAll and flush are
 * final: each checks the opened flag and then hands off to a protected do-method. Batch writes go
 * through the public write, so a subclass needs only single-object writes, a flush, an open and a
 * close.
 */
package com.telnevan.io.file;

import com.telnevan.ICoder;
import com.telnevan.io.IHZHWriter;

import java.io.IOException;
import java.util.Collection;

public abstract class AbstractFileWriter<T extends ICoder> implements IHZHWriter<T> {

    protected boolean opened = false;

    protected void checkAvailable() throws IOException {
        if (!opened)
            throw new IOException("this reader is not opened yet");
    }

    @Override
    public final void close() throws IOException {
        // Cleared before doClose, so a throwing doClose still leaves the writer closed and a
        // repeated close is harmless.
        if (opened) {
            opened = false;
            doClose();
        }
    }

    protected abstract void doClose() throws IOException;

    protected abstract void doFlush() throws IOException;

    protected abstract void doOpen() throws IOException;

    protected abstract void doWrite(T coder) throws IOException;

    protected void doWriteAll(Collection<T> coders) throws IOException {
        // Null or empty input does nothing. Otherwise each element goes through write(), which
        // re-checks the flag before calling doWrite.
        if (coders != null && coders.size() > 0) {
            for (T coder : coders)
                write(coder);
        }
    }

    protected void doWriteAll(T[] coders) throws IOException {
        if (coders != null && coders.length > 0) {
            for (T coder : coders)
                write(coder);
        }
    }

    @Override
    public final void flush() throws IOException {
        checkAvailable();
        doFlush();
    }

    public final boolean isOpened() {
        return opened;
    }

    @Override
    public final void open() throws IOException {
        // opened becomes true only once doOpen returns, so writes after a failed open are
        // rejected.
        doOpen();
        this.opened = true;
    }

    @Override
    public final void write(T coder) throws IOException {
        checkAvailable();
        doWrite(coder);
    }

    @Override
    public final void writeAll(Collection<T> coders) throws IOException {
        checkAvailable();
        doWriteAll(coders);
    }

    @Override
    public final void writeAll(T[] coders) throws IOException {
        checkAvailable();
        doWriteAll(coders);
    }

}
