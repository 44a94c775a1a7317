/*
 * upload runs on the caller's thread and blocks until the response is read; setParam must come
 * first. The body is written in a fixed order: each text part, then the file part, then the
 * closing boundary. Status values come from Status. The listener is optional, and both progress
 * and status calls run on the uploading thread.
 */
package com.dortera.transo.upload;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file and its text fields as multipart/form-data and returns the response body.
 * Progress counts the file's bytes; the status goes UPLOADING, then FINISHED with the body or
 * ERROR with the cause.
 */
public class Uploader implements MultipartConsts {

    public interface UploadListener {
        void onProgress(long current, long total);

        void onStatusChanged(int status, Object data);
    }

    private UploadParam mParam;
    private UploadListener mListener;

    public Uploader setParam(UploadParam param) {
        mParam = param;
        return this;
    }

    public Uploader setListener(UploadListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * @return the response body, or null when the upload failed
     */
    public String upload() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mParam.Url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Chunked streaming sends the body without computing a Content-Length and without
            // buffering it all in memory, in chunks of 8192 bytes.
            conn.setChunkedStreamingMode(BUFFER_SIZE);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // UPLOADING is reported before getOutputStream opens the connection, so a connect
            // failure still ends with ERROR.
            notifyStatus(Status.UPLOADING, null);
            OutputStream out = conn.getOutputStream();
            for (MultipartParam p : mParam.Params) {
                // Each text part is a header, its value and a CRLF. Because the value is joined by
                // string concatenation, a null value is sent as "null".
                writePartHeader(out, "name=\"" + p.Key + "\"", p.ContentType);
                out.write((p.Value + LINE_END).getBytes(CHARSET));
            }
            writePartHeader(out, "name=\"" + mParam.FileKey + "\"; filename=\"" + mParam.File.getName() + "\"", mParam.ContentType);
            // A missing file gives a length of 0, and FileInputStream then throws
            // FileNotFoundException, which ends in ERROR.
            long total = mParam.File.length(), sent = 0;
            InputStream in = new FileInputStream(mParam.File);
            try {
                byte[] buf = new byte[BUFFER_SIZE];
                int n;
                // Progress is reported after each buffer. A 20000-byte file reports 8192, 16384
                // and then 20000.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (mListener != null)
                        mListener.onProgress(sent, total);
                }
            } finally {
                in.close();
            }
            // The CRLF ends the file data, and the boundary followed by "--" marks the last part.
            out.write((LINE_END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END).getBytes(CHARSET));
            out.close();

            int code = conn.getResponseCode();
            // Any status outside 200–299 fails. For 404, 404/100 = 4, so an IOException leads to
            // ERROR and a null return.
            if (code / 100 != 2)
                throw new IOException("upload failed, http status " + code);
            String body = readAll(conn.getInputStream());
            notifyStatus(Status.FINISHED, body);
            return body;
        } catch (IOException e) {
            notifyStatus(Status.ERROR, e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private void writePartHeader(OutputStream out, String disposition, String contentType) throws IOException {
        String header = TWO_HYPHENS + BOUNDARY + LINE_END
                + "Content-Disposition: form-data; " + disposition + LINE_END
                + "Content-Type: " + contentType + LINE_END + LINE_END;
        out.write(header.getBytes(CHARSET));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[BUFFER_SIZE];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buf)) > 0)
            bytes.write(buf, 0, n);
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return bytes.toString(CHARSET);
    }

    private void notifyStatus(int status, Object data) {
        if (mListener != null)
            mListener.onStatusChanged(status, data);
    }
}
