/*
 * Holds a compile-time debug switch, which is set to false here.
 */
package com.torletor.constant;

public class Config {
    public static final boolean DEBUG = false;
}
