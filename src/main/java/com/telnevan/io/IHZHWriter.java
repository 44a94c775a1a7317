/*
 * Declares a writer that appends coders to a file. A caller opens it, writes single coders or
 * whole collections and arrays, flushes, and then closes it.
 */
package com.telnevan.io;

import com.telnevan.ICoder;

import java.io.IOException;
import java.util.Collection;

/**
 * Writes coders to a file.
 */
public interface IHZHWriter<T extends ICoder> {

    void close() throws IOException;

    void flush() throws IOException;

    void open() throws IOException;

    void write(T coder) throws IOException;

    void writeAll(Collection<T> coders) throws IOException;

    void writeAll(T[] coders) throws IOException;

}
