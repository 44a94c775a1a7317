/*
 * Receives one Response; returns an int and may throw I/O, remote or security exceptions.
 */
package com.dortera.transo;

import android.os.RemoteException;

import java.io.IOException;
import java.security.GeneralSecurityException;

public interface IResponseHandler {

	int onResponse(Response response) throws IOException, RemoteException, GeneralSecurityException;

}
