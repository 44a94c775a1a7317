package com.dortera.transo;

import com.dortera.transo.ITransoServiceListener;
import com.dortera.transo.Request;

/**
 * The binder of TransoService: sends requests to the server and reports back through the
 * registered listeners.
 */
interface ITransoService {
    Request sendRequest(in Request request);
    boolean cancelRequest(long tag);
    int networkStatus();
    void registerCallback(ITransoServiceListener cb);
    void unregisterCallback(ITransoServiceListener cb);
}
