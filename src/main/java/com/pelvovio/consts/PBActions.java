/*
 * Default URI action, read from app resources when the class first loads.
 */
package com.pelvovio.consts;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;

public class PBActions {

    /**用于uri操作的默认方式*/
    public static final String ACTION_VIEW = RuntimeContext.getAppContext().getString(R.string.Action_VIEW);

}
