/*
 * Adds a team refresh to the base push receiver's group events and names its chat and home
 * screens. On a join acceptance or a kick-out, it first requests the current user's teams from the
 * server. It passes the event to the base handling only when that request ends, whether it
 * succeeds or fails. Other events go straight through.
 */
package com.pelvovio.data.misc;

import android.content.ComponentName;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.activity.PBChatActivity;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEvent;
import com.torletor.presentation.view.broadcast.BasePushMessageReceiver;

public class PushMessageReceiver extends BasePushMessageReceiver {
    @Override
    protected void dispatchGroupEvent(final GroupPushContent content, final int eventType) {
        switch (eventType) {
            case AppEvent.GROUP_JOIN_ACCEPTED:
            case AppEvent.GROUP_KICKOUT:
                // refresh the user's teams before passing the group event on
                SearchTeamParam param = new SearchTeamParam();
                param.setUserId(SocialContext.getInstance().getCurrentUserId());
                PBHttpGate.getInstance().searchTeamByUserId(param, new ICallback<TeamArrayResp>() {
                    @Override
                    public void onFail(Throwable throwable) {
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }

                        // Failure still passes the event on, so a failed refresh delays the event
                        // but never drops it.
                        PushMessageReceiver.super.dispatchGroupEvent(content, eventType);
                    }

                    @Override
                    public void onSuccess(TeamArrayResp teamArrayResp) {
                        // The returned teams are not read here; the event goes on once the request
                        // completes.
                        PushMessageReceiver.super.dispatchGroupEvent(content, eventType);
                    }
                });
                break;
            default:
                super.dispatchGroupEvent(content, eventType);
                break;
        }
    }

    @Override
    protected ComponentName getChatComponent() {
        return new ComponentName(RuntimeContext.getAppContext(), PBChatActivity.class);
    }

    @Override
    protected ComponentName getHomeComponent() {
        // Built from the class name, which names the same component as passing the class itself.
        return new ComponentName(RuntimeContext.getAppContext(), HomeActivity.class.getName());
    }
}
