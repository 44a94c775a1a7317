package com.dortera.transo;

import com.dortera.transo.Response;
import com.dortera.transo.model.HZHData;

/**
 * Callbacks from TransoService: responses, network/login status and the server clock.
 */
interface ITransoServiceListener {
    void onResponse(in Response res);
    void networkChanged(int status, in HZHData data);
    void onServerClockChanged(long serverTime, long timeDiff);
}
