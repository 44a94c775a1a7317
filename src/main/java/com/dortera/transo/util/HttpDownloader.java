/*
 * Sends an HTTP GET to an address and either returns the raw response stream or reads the whole
 * body as text and reports it through a callback. downloadText builds on getStream, which returns
 * null for any status other than 200. downloadText turns that null, and any IOException, into
 * onFailed calls.
 */
package com.dortera.transo.util;

import com.dortera.transo.ICallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader implements IDownloader {

    @Override
    public void downloadText(String address, ICallback<String> callback) {
        try {
            InputStream in = getStream(address);
            if (in != null) {
                // Decodes with the platform default charset, because no charset is passed.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                try {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips line terminators, so a body of "a\nb" is delivered as "ab".
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    callback.onSucceed(sb.toString());
                } finally {
                    in.close();
                }
            } else {
                callback.onFailed(new Error("unknown exception received while trying to download the file"), null);
            }
        } catch (IOException e) {
            callback.onFailed(e, null);
        }
    }

    @Override
    public InputStream getStream(String address) throws IOException {
        URL downloader = new URL(address);
        HttpURLConnection conn = (HttpURLConnection) downloader.openConnection();
        // Only the connect phase has a 5000 ms limit; no read timeout is set here.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        conn.connect();

        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        } else {
            conn.disconnect();
            return null;
        }
    }

}
