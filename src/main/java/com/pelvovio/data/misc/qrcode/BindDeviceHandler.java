/*
 * Recognises scanned text that carries the site host and a device_id query parameter, and reports
 * the outcome through AppEventHub events instead of the return value. A numeric id with a network
 * connection dispatches TYPE_SCAN_CAN_BIND_DEVICE with the id as a long under DEVICE_ID. A bad id
 * or no connection dispatches TYPE_SCAN_NOT_BIND_DEVICE with a message under KEY. Each of these
 * returns null, which ends QRCodeHandler's chain; any other text is returned unchanged.
 */
package com.pelvovio.data.misc.qrcode;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortera.transo.event.Event;
import com.dortera.transo.util.NetworkUtil;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.torletor.SocialContext;
import com.torletor.event.AppEventHub;

/**
 * 处理绑定设备的二维码。
 */
public class BindDeviceHandler implements IQRCodeHandler {

    public static String KEY = "key";
    public static String DEVICE_ID = "id";

    private void dispatchEvent(String value, int eventId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY, value);
        Event event = new Event(eventId, bundle);
        AppEventHub.getInstance().dispatch(event);
    }

    @Override
    public String handle(Context context, String text, int action) {
        // These are plain substring checks; the parsed query parameter decides whether the text is
        // really a bind link.
        if (text.contains("www.pelvovio.cn") && text.contains("device_id")) {
            Uri link = Uri.parse(text);
            String deviceId = link.getQueryParameter("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                long id;
                try {
                    // Non-digits or values beyond the long range, such as "abc" or
                    // "99999999999999999999", throw and produce the error event.
                    id = Long.valueOf(deviceId);
                } catch (NumberFormatException e) {
                    dispatchEvent(context.getString(R.string.scan_result_error), PBEvent.TYPE_SCAN_NOT_BIND_DEVICE);
                    return null;
                }
                // The network is checked only after parsing, so a malformed id is reported even
                // when offline.
                if (!NetworkUtil.isNetworkConnected(SocialContext.getInstance().getAppContext())) {
                    dispatchEvent(context.getString(R.string.scan_no_net), PBEvent.TYPE_SCAN_NOT_BIND_DEVICE);
                    return null;
                }
                Bundle bundle = new Bundle();
                bundle.putLong(DEVICE_ID, id);
                Event event = new Event(PBEvent.TYPE_SCAN_CAN_BIND_DEVICE, bundle);
                AppEventHub.getInstance().dispatch(event);
                return null;
            }
        }
        // An empty device_id also falls through here, leaving the link to SwitchHandler.
        return text;
    }

}
