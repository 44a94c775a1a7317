/*
 * Takes a token and an HZHPeer and returns a yes-or-no verdict for them.
 */
package com.telnevan;

import com.telnevan.model.HZHPeer;

public interface IAuthorizer {

	boolean authorize(String token, HZHPeer peer);

}
