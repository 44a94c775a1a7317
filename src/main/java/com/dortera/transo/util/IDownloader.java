/*
 * Abstracts fetching an address either as callback-delivered text or as an input stream.
 */
package com.dortera.transo.util;

import com.dortera.transo.ICallback;

import java.io.IOException;
import java.io.InputStream;

public interface IDownloader {

    public void downloadText(String address, ICallback<String> callback);

    public InputStream getStream(String address) throws IOException;

}
