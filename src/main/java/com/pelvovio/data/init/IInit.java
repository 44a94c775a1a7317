/*
 * Contract for one startup step: init returns whether the step succeeded.
 */
package com.pelvovio.data.init;

import android.content.Context;

public interface IInit {
    boolean init(Context context);
}
