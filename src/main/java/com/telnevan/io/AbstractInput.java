/*
 * Finds each root object by scanning the input for a header byte sequence, then reading one object
 * after it. The scan counts matched header bytes and, on a mismatch, falls back to the longest
 * header prefix that still ends the bytes seen, so a header starting inside a broken match is not
 * lost.
 */
package com.telnevan.io;

import com.telnevan.ICoder;
import com.telnevan.IInput;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractInput implements IInput {
    protected static Logger logger = LoggerFactory.getLogger(AbstractInput.class);

    protected static final byte[] DEFAULT_HEADER = new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA };

    /**
     * Shares the DEFAULT_HEADER array until setHeader replaces it. An empty header makes
     * readRootObject read an object at once.
     */
    protected byte[] header = DEFAULT_HEADER;

    public byte[] getHeader() {
        return header;
    }

    // skips bytes until the whole header sequence has been read
    protected void readHeader(IInput stream) throws IOException {
        int index = 0;
        while (index < header.length) {
            byte b = stream.readByte();
            if (b != header[index]) {
                index = matchedAfter(index, b);
                continue;
            }
            index++;
        }
    }

    // longest header prefix that ends the bytes read so far, when b breaks a match of index bytes
    protected int matchedAfter(int index, byte b) {
        // Example for a header 1,2,1,3 with 1,2,1 matched (index 3) and b = 2: k = 3 fails since
        // header[2] is 1; k = 2 passes since header[1] is 2 and header[0] equals header[2]; so the
        // scan resumes with 2 bytes matched.
        for (int k = index; k > 0; k--) {
            boolean ok = header[k - 1] == b;
            for (int i = 0; ok && i < k - 1; i++) {
                ok = header[i] == header[index - k + 1 + i];
            }
            if (ok) {
                return k;
            }
        }
        return 0;
    }

    public ICoder readRootObject() throws IOException {
        readHeader(this);
        return readObject();
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }
}
