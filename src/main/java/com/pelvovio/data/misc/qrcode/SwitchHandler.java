/*
 * Consumes any text containing the site host. With action 100 it dispatches TYPE_MATCH_SELECT_AWAY
 * carrying the link's team_id under "id" and finishes the last screen; with any other action it
 * opens the link through SocialNavigator. Both paths return null to end the chain.
 */
package com.pelvovio.data.misc.qrcode;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.dortera.transo.event.Event;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.app.PBEvent;
import com.torletor.event.AppEventHub;
import com.torletor.utils.SocialNavigator;

/**
 * 处理本站链接
 */
public class SwitchHandler implements IQRCodeHandler {

    @Override
    public String handle(Context context, String text, int action) {
        if (text.contains("www.pelvovio.cn")) {
            Uri link = Uri.parse(text);
            try {
                if (100 == action) {
                    // A link without team_id puts null into the bundle unchanged.
                    String id = link.getQueryParameter("team_id");
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    Event event = new Event(PBEvent.TYPE_MATCH_SELECT_AWAY, bundle);
                    AppEventHub.getInstance().dispatch(event);
                    // 关闭上一个界面
                    RuntimeContext.getInstance().finishLast();
                    return null;
                }
                SocialNavigator.getInstance().goActionUri(context, link);
                return null;
            } catch (Exception e) {
                // After an exception the text is returned below, so the next handler in the chain
                // still gets a chance at it.
                e.printStackTrace();
            }
        }
        return text;
    }

}
