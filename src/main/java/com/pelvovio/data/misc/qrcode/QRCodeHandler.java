/*
 * Runs scanned text through UrlMapping, then through the bind-device, site-link and plain-link
 * handlers in that order. Each handler receives the previous one's output, and the first to return
 * null consumes the text and stops the chain.
 */
package com.pelvovio.data.misc.qrcode;

import android.content.Context;

import com.torletor.utils.UrlMapping;

import java.util.ArrayList;

/**
 * 处理二维码的东西
 */
public class QRCodeHandler implements IQRCodeHandler {

    private ArrayList<IQRCodeHandler> mHandlers = new ArrayList<IQRCodeHandler>();

    public QRCodeHandler() {
        // Order matters: BindDeviceHandler must come before SwitchHandler, because SwitchHandler
        // consumes every link containing the site host.
        mHandlers.add(new BindDeviceHandler());
        mHandlers.add(new SwitchHandler()); // 本站链接
        mHandlers.add(new UrlHandler()); // 普通链接
    }

    @Override
    public String handle(Context context, String text, int action) {
        String result = null;
        result = UrlMapping.getInstance().map(text);
        for (IQRCodeHandler handler : mHandlers) { // 代理处理所以事件。
            result = handler.handle(context, result, action);
            if (result == null)
                return null;
        }
        return result;
    }

}
