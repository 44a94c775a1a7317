/*
 * Contract for objects that fill themselves from, and write themselves to, binary streams.
 */
package com.pelvovio.player;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface ICacheable<T> {
    T read(DataInput input) throws IOException;
    void write(DataOutput output) throws IOException;
}
