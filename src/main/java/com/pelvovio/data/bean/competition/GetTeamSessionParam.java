/*
 * Declares no fields of its own, so everything comes from BasePageParam.
 */
package com.pelvovio.data.bean.competition;

import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BasePageParam;

public class GetTeamSessionParam extends BasePageParam implements HttpKeys {


    public GetTeamSessionParam() {
    }

}
