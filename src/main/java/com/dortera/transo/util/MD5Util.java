/*
 * Hashes the string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits.
 */
package com.dortera.transo.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as 32 hex digits.
 */
public class MD5Util {
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this wraps a checked exception
            // that does not occur in practice.
            throw new RuntimeException(e);
        }
    }
}
