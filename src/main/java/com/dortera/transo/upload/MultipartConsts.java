/*
 * Boundary, delimiters, encoding and copy-buffer size shared by the multipart upload code.
 */
package com.dortera.transo.upload;

/**
 * Pieces of a multipart/form-data body.
 */
public interface MultipartConsts {
    String BOUNDARY = "----TransoFormBoundary7MA4YWxkTrZu0gW";
    String TWO_HYPHENS = "--";
    String LINE_END = "\r\n";
    String CHARSET = "UTF-8";
    int BUFFER_SIZE = 8192;
}
