/*
 * Looks up a string resource by id through the application context, for code that has no Context
 * of its own.
 */
package com.pelvovio.utils;

import com.pelvovio.app.RuntimeContext;

public class GetResourceString {
    public static String getString(int id) {
        return RuntimeContext.getAppContext().getString(id);
    }
}
