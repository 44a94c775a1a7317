/*
 * A click listener that drops clicks arriving less than 1000 ms after the last accepted one and
 * passes the rest to onNoDoubleClick.
 */
package com.pelvovio.utils;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener{
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Example: a click at t is accepted, one at t+500 is dropped, and one at t+1100 is
        // accepted. Dropped clicks do not move lastClickTime. Its initial value of 0 lets the
        // first click through.
        if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = currentTime;
        onNoDoubleClick(v);
    }

    public abstract void onNoDoubleClick(View v);
}
