/*
 * Declares a cursor over the coders stored in a file. A caller opens it, moves the cursor forward,
 * backward or to an id, reads one coder or a batch, and then closes it.
 */
package com.telnevan.io;

import com.telnevan.ICoder;

import java.io.IOException;
import java.util.Collection;

/**
 * Reads coders from a file, moving a cursor through them.
 */
public interface IHZHReader<T extends ICoder> {

    void close() throws IOException;

    boolean isOpened();

    int moveBackward(int count) throws IOException;

    int moveForward(int count) throws IOException;

    boolean moveTo(long id) throws IOException;

    void open() throws IOException;

    T read() throws IOException;

    Collection<T> read(int count) throws IOException;

    Collection<T> read(long from, int count) throws IOException;

}
