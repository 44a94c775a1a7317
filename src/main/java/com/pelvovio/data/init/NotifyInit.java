/*
 * On first launch, reads default notification settings as JSON from notifySet.txt and writes them
 * as boolean preferences through SPHelper. It then sets the "first" marker so that later runs skip
 * the copy.
 */
package com.pelvovio.data.init;

import android.content.Context;
import android.util.Log;

import com.pelvovio.data.bean.others.DefaultNotifySet;
import com.torletor.utils.FileUtil;
import com.torletor.utils.GsonUtil;
import com.torletor.utils.SPHelper;

public class NotifyInit implements IInit {
    private static final String TAG = "NotifyInit";
    /**
     * Marker values stored under the "first" key. Any stored value other than NOT_FIRST counts as
     * a first run, and that includes FIRST, the default returned when the key is absent.
     */
    private final int NOT_FIRST=100;
    private final int FIRST=-100;
    @Override
    public boolean init(Context context) {
        boolean first = isFirst();
        Log.d(TAG, "initView: is first" + first);
        if (first){
            saveToCache();
        }
        return false;
    }

    public boolean isFirst(){
        int first = SPHelper.getInstance().getInt("first", FIRST);
        if (NOT_FIRST==first){
            return false;
        }else if (FIRST==first){
            return true;
        }else {
            return true;
        }
    }

    /**
     * The "first" marker goes into the same commit as the settings, so if the commit fails the
     * copy is tried again on the next run. commit writes synchronously on the calling thread. If
     * parsing yields null, set.toString throws before anything is written.
     */
    public void saveToCache(){
        String news = FileUtil.getFirstFixInfo("notifySet.txt");
        DefaultNotifySet set = GsonUtil.getGson().fromJson(news, DefaultNotifySet.class);
        Log.d(TAG, "DefaultNotifySet:" + set.toString());
        SPHelper.getInstance().getDB().edit()
                .putBoolean("system", set.isDefaultSystemMessage())
                .putBoolean("new_message", set.isDefaultNewMessage())
                .putBoolean("attention_me", set.isDefaultAttentionMe())
                .putBoolean("comment_me", set.isDefaultCommentMe())
                .putBoolean("replay_me", set.isDefaultReplayMe())
                .putBoolean("like_me", set.isDefaultLikeMe())
                .putBoolean("sound", set.isDefaultSound())
                .putBoolean("vibrate", set.isDefaultVibrate())
                .putBoolean("phone_find_me", set.isDefaultFindMe())
                .putBoolean("commend_friends", set.isDefaultCommend())
                .putBoolean("all_people", set.isDefaultAllPeople())
                .putBoolean("my_friends", set.isDefaultMyFriends())
                .putInt("first", NOT_FIRST)
                .commit();
    }
}
