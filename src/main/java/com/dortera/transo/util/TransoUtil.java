/*
 * Exposes the status-bit checks of TransoUtilBase unchanged and adds no members.
 */
package com.dortera.transo.util;

public class TransoUtil extends TransoUtilBase {

}
