/*
 * Listens on the push client for command messages. For a new_game command it sets the named team
 * match to status 1 and broadcasts ACTIVITY_INFO_CHANGED with that match. The constructor
 * registers the listener, so the first setup or getInstance call starts listening, and destroy
 * unregisters it and clears the singleton.
 */
package com.pelvovio.data.misc;

import android.os.Bundle;

import com.dortera.transo.PushClient;
import com.dortera.transo.PushMessage;
import com.dortera.transo.TransoContext;
import com.dortera.transo.event.Event;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.match.TeamMatch;
import com.torletor.event.AppEventHub;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler implements PushClient.IListener {

    private static PushHandler mInstance;

    private PushHandler() {
        PushClient client = TransoContext.getInstance().getPushClient();
        client.register("command", this, 5);
    }

    public static PushHandler getInstance() {
        // The unsynchronized check is only a shortcut; setup repeats it under the class lock so
        // that one instance is built.
        if (mInstance == null) {
            return setup();
        }
        return mInstance;
    }

    public static synchronized PushHandler setup() {
        if (mInstance == null) {
            mInstance = new PushHandler();
        }
        return mInstance;
    }

    public void destroy() {
        TransoContext.getInstance().getPushClient().unregister("command", this);
        synchronized (PushHandler.class) {
            // Clears the field only if it still holds this instance, so destroying a stale
            // instance leaves a newer one in place.
            if (mInstance == this) {
                mInstance = null;
            }
        }
    }

    @Override
    public void handle(PushMessage message, PushClient.PushContext context) {
        if (message.getType().equals("command")) {
            String content = message.getMessage();

            if (message.getMessageType().equals("new_game")) {
                String gameId = null;
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optString yields an empty string when game_id is missing, so gameId stays
                    // null only when the content is not valid JSON.
                    gameId = jsonObject.optString("game_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (gameId == null) {
                    return;
                }

                TeamMatch match = TeamMatchAccess.getInstance().updateMatchStatus(gameId, 1);
                // The message is marked handled even when no match has that id; only the event
                // needs a match.
                context.setHandled(true);
                if (match != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", match);
                    AppEventHub.getInstance().dispatch(new Event(PBEvent.ACTIVITY_INFO_CHANGED, bundle));
                }
            }
        }
    }
}
