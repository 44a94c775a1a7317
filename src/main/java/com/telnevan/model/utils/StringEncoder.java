/*
 * Encodes strings into a caller's ByteBuffer through a CharsetEncoder. Each chunk of characters is
 * copied into one reusable CharBuffer whose size is fixed at construction. A chunk is never cut
 * between the two halves of a surrogate pair. The first encode reports how many characters fit;
 * the second encodes the whole string and reports nothing.
 */
package com.telnevan.model.utils;

import com.telnevan.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * not thread safe
 */
public class StringEncoder {
    private CharsetEncoder encoder;
    private CharBuffer charBuffer;
    private char[] charArray;
    private int charBufferSize;

    public StringEncoder(CharsetEncoder encoder, int size) {
        super();
        this.encoder = encoder;
        charBuffer = CharBuffer.allocate(size);
        charArray = charBuffer.array();
        charBufferSize = charArray.length;
    }

    public int encode(String str, int off, int length, ByteBuffer byteBuffer) {
        if (StringUtils.isEmpty(str)) {
            return 0;
        }
        // length is an end index, not a count. The characters encoded run from off up to
        // min(str.length(), length), so a 10-character string with off 2 and length 8 encodes 6
        // characters.
        if (off >= length) {
            return 0;
        }
        int total = Math.min(str.length(), length);
        int len = total - off;

        int n;
        for (int i = off; len > 0; len -= n, i += n) {
            n = Math.min(len, charBufferSize);
            // When a chunk would end on a high surrogate with more input left, it is shortened by
            // one so the pair stays together. The n > 1 condition keeps a chunk from shrinking to
            // zero.
            if (n < len && n > 1 && Character.isHighSurrogate(str.charAt(i + n - 1))) {
                n--;
            }
            str.getChars(i, i + n, charArray, 0);
            ((Buffer) charBuffer).limit(n);
            ((Buffer) charBuffer).position(0);
            // The limit and position were reset just before this call so the encoder reads exactly
            // n characters from the start of the reused buffer.
            CoderResult result = encoder.encode(charBuffer, byteBuffer, true);
            if (result.isOverflow()) {
                // On overflow the result counts the characters before this chunk plus those
                // consumed within it. With a buffer size of 4 and an overflow after 1 character of
                // the second chunk, starting at off 0, the result is 4 + 1 = 5.
                return i - off + charBuffer.position();
            }
        }
        // Reached only when every chunk fits, so the result is the full count from off to the end
        // index.
        return total - off;
    }

    public void encode(String str, ByteBuffer byteBuffer) {
        if (StringUtils.isEmpty(str)) {
            return;
        }
        int len = str.length();
        int n;
        for (int i = 0; len > 0; len -= n, i += n) {
            n = Math.min(len, charBufferSize);
            if (n < len && n > 1 && Character.isHighSurrogate(str.charAt(i + n - 1))) {
                n--;
            }
            str.getChars(i, i + n, charArray, 0);
            ((Buffer) charBuffer).limit(n);
            ((Buffer) charBuffer).position(0);
            // The encoder's result is not checked here, so the caller is not told if the
            // ByteBuffer fills before the string ends.
            encoder.encode(charBuffer, byteBuffer, true);
        }
        return;
    }
}
