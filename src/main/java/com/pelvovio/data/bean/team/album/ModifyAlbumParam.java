/*
 * Request parameter with no fields of its own beyond those of BaseParam.
 */
package com.pelvovio.data.bean.team.album;

import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BaseParam;

public class ModifyAlbumParam extends BaseParam implements HttpKeys {


    public ModifyAlbumParam() {
    }

}
