package com.pelvovio.data.misc.qrcode;

import android.content.Context;

/**
 * One step of the QR code chain; returning null means the text was consumed.
 */
public interface IQRCodeHandler {

    /**
     * @param context 上下文
     * @param text
     * @param action 动作
     * @return 返回处理过后的text。其余的handler处理链，只处理没没有通过上一个handler处理过的内容。(比如，网址处理了一次，就不要在处理域名了。)
     */
    public String handle(Context context, String text, int action);

}
