/*
 * Frames each root object with a raw header. writeRoot emits the header bytes with no length
 * prefix, then the object, which matches AbstractInput's scan when both sides use the same header.
 */
package com.telnevan.io;

import com.telnevan.ICoder;
import com.telnevan.IOutput;

import java.io.IOException;

public abstract class AbstractOutput implements IOutput {

    protected static final byte[] DEFAULT_HEADER = new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA };

    private byte[] header = DEFAULT_HEADER;

    public byte[] getHeader() {
        return header;
    }

    protected void initCharBufferEncoder(int maxLength) {
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    protected abstract void writePureBytes(byte[] bytes) throws IOException;

    public void writeRoot(ICoder obj) throws IOException {
        writePureBytes(getHeader());
        write(obj);
    }
}
