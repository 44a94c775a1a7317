/*
 * Inherits the unsigned binary token layout of ByteArrayTokenPaser unchanged.
 */
package com.telnevan.app.token;

public class RsaSignedToken extends ByteArrayTokenPaser{
}
