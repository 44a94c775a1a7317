package com.torletor.utils;

import android.os.Bundle;

import com.dortera.transo.event.Event;
import com.torletor.data.bean.user.User;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;

/**
 * User and group info changes as app events: the user (a group as a User) goes in the extra under
 * "user", beside the caller's own "data".
 */
public class EventUtils {
    private static final String KEY_DATA = "user";

    public static void dispatchUserInfoChange(User user) {
        dispatchUserInfoChange(user, null);
    }

    public static void dispatchUserInfoChange(User user, Bundle bundle) {
        dispatch(AppEvent.TYPE_USER_INFO_CHANGED, user, bundle);
    }

    public static void dispatchGroupInfoChange(String groupId, String name, String badge, Bundle bundle) {
        dispatch(AppEvent.GROUP_INFO_CHANGED, new User(groupId, name, badge), bundle);
    }

    /**
     * The user (or group) of a 1000 or 4504 event, else null.
     */
    public static User resolveUserFromEvent(Event event) {
        Bundle extra = event == null ? null : event.getExtra();
        if (extra == null) {
            return null;
        }
        Object data = extra.getParcelable(KEY_DATA);
        return data instanceof User ? (User) data : null;
    }

    private static void dispatch(int type, User user, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable(KEY_DATA, user);
        AppEventHub.getInstance().dispatch(new Event(type, bundle));
    }
}
