/*
 * Holds one multipart form field as a public key, content type and value. The two-argument
 * constructor sets the content type to text/plain.
 */
package com.dortera.transo.upload;

public class MultipartParam implements MultipartConsts {
    public String Key;
    public String ContentType;
    public String Value;

    public MultipartParam(String key, String value) {
        this(key, "text/plain", value);
    }

    public MultipartParam(String key, String contentType, String value) {
        Key = key;
        ContentType = contentType;
        Value = value;
    }
}
