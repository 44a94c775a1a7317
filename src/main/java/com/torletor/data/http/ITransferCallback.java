/*
 * Combines result delivery with progress reporting for file uploads.
 */
package com.torletor.data.http;

import com.dortera.transo.IProgressListener;

public interface ITransferCallback<T> extends IProgressListener, ICallback<T> {

}
