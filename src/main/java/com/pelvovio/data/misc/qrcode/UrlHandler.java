package com.pelvovio.data.misc.qrcode;

import android.content.Context;
import android.webkit.URLUtil;

import com.torletor.presentation.view.activity.HTMLActivity;

/**
 * Last handler of the chain: an http(s) link left by the others is opened in the web page screen.
 */
public class UrlHandler implements IQRCodeHandler {

    @Override
    public String handle(Context context, String text, int action) {
        if (URLUtil.isNetworkUrl(text)) {
            HTMLActivity.startActivity(context, text);
            return null;
        }
        return text;
    }

}
