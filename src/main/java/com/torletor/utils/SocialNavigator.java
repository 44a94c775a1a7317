/*
 * A stateless singleton whose go methods build an intent for one social screen and start it, most
 * through start, which adds a new task when the context is not an activity. goActionUri first
 * rewrites a link with DataUtils.checkNavigateUri, then looks up its path without the leading
 * slash in LINKS and hands the rewritten uri to the matching screen. goGroupDetail and goUserHome
 * build the same query-form link with createLink, so their screens read parameters exactly as they
 * do from a shared link. Methods that take an Activity and a request code deliver their result
 * through startActivityForResult.
 */
package com.torletor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.dortera.transo.chat.ChatMessage;
import com.pelvovio.presentation.view.activity.find.PBLifeCircleActivity;
import com.pelvovio.presentation.view.activity.find.PublishWeiboActivity;
import com.pelvovio.presentation.view.activity.find.WeiboDetailActivity;
import com.pelvovio.presentation.view.activity.login.LoginActivity;
import com.pelvovio.presentation.view.activity.login.RegisterActivity;
import com.pelvovio.presentation.view.activity.match.MatchDetailActivity;
import com.pelvovio.presentation.view.activity.own.UserCenterActivity;
import com.pelvovio.presentation.view.activity.team.TeamDetailActivityNew;
import com.pelvovio.presentation.view.activity.team.TeamMemberManagerActivity;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.presentation.view.activity.HTMLActivity;
import com.torletor.presentation.view.activity.SelectShareTargetActivity;
import com.torletor.presentation.view.activity.UserListActivity;
import com.torletor.presentation.view.activity.chat.ChatActivity;
import com.torletor.presentation.view.activity.chat.ChatAddActivity;
import com.torletor.presentation.view.activity.chat.ChatContactActivity;
import com.torletor.presentation.view.activity.chat.ChatFansActivity;
import com.torletor.presentation.view.activity.chat.ChatFollowActivity;
import com.torletor.presentation.view.activity.chat.ContactSearchActivity;
import com.torletor.presentation.view.activity.chat.NewFriendActivity;
import com.torletor.presentation.view.activity.chat.PhoneContactActivity;
import com.torletor.presentation.view.activity.chat.RecentMessageActivity;
import com.torletor.presentation.view.activity.chat.UserSearchActivity;
import com.torletor.presentation.view.activity.find.FavourActivity;
import com.torletor.presentation.view.activity.find.PublishWeiboGateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.finalteam.galleryfinal.PhotoPreviewActivity;
import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Opens the social screens. Links (see UrlMapping) are dispatched by their path.
 */
public class SocialNavigator {
    /**
     * Created eagerly; it holds no fields besides the static link table.
     */
    private static final SocialNavigator INSTANCE = new SocialNavigator();

    /**
     * Link path to the screen that reads its query parameters.
     */
    private static final Map<String, Class<? extends Activity>> LINKS = new HashMap<>();

    static {
        // Keys match the rewritten link's path without its leading "/", e.g.
        // "/team/detail?team_id=42" looks up "team/detail". Several paths share a screen, which
        // receives the full uri as its data.
        LINKS.put("team/detail", TeamDetailActivityNew.class);
        LINKS.put("team/apply", TeamMemberManagerActivity.class);
        LINKS.put("team/invitation", TeamMemberManagerActivity.class);
        LINKS.put("game/detail", MatchDetailActivity.class);
        LINKS.put("game/apply", MatchDetailActivity.class);
        LINKS.put("game/invitation", MatchDetailActivity.class);
        LINKS.put("feed/detail", WeiboDetailActivity.class);
        LINKS.put("user/detail", UserCenterActivity.class);
        LINKS.put("message/chat", ChatActivity.class);
    }

    public static SocialNavigator getInstance() {
        return INSTANCE;
    }

    private SocialNavigator() {
    }

    /**
     * A link in query form, e.g. ("/user/detail", "user_id", "42") gives
     * "http://www.pelvovio.cn/user/detail?user_id=42". A null value leaves the parameter out.
     */
    private static Uri createLink(String path, String key, String value) {
        // path() replaces any path of the host string, and appendQueryParameter encodes the value.
        Uri.Builder builder = Uri.parse(DataUtils.PUBLIC_HOST).buildUpon().path(path);
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
        return builder.build();
    }

    /**
     * Contexts that are not activities need a new task to start an activity.
     */
    private static void start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * The app's links go to their screen with the link as data; other web pages open in
     * HTMLActivity, anything else in an outside app.
     */
    public void goActionUri(Context ctx, Uri uri) {
        // checkNavigateUri returns null only for a null uri, so callers must pass a non-null uri
        // or target.getPath() fails.
        Uri target = DataUtils.checkNavigateUri(uri);
        String path = target.getPath();
        if (path != null && path.startsWith("/")) {
            // E.g. "/user/detail" becomes "user/detail", the form used as keys in LINKS.
            path = path.substring(1);
        }
        Class<? extends Activity> screen = LINKS.get(path);
        if (screen != null) {
            start(ctx, new Intent(ctx, screen).setData(target));
        } else if (DataUtils.isNetUrl(uri.toString())) {
            start(ctx, new Intent(ctx, HTMLActivity.class).putExtra("url", uri.toString()));
        } else {
            // Other schemes such as "tel:" go to whichever app handles ACTION_VIEW; if none does,
            // startActivity throws ActivityNotFoundException.
            start(ctx, new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Group ids ("team_42") open the group chat, other ids the chat with that user.
     */
    public void goChat(Context ctx, String id) {
        // BaseUser.isGroup decides the scope from the id alone.
        goChat(ctx, id, BaseUser.isGroup(id) ? "group" : "user");
    }

    /**
     * @param scope "user" or "group"
     */
    public void goChat(Context ctx, String id, String scope) {
        Intent intent = new Intent(ctx, ChatActivity.class);
        // These extra keys must match the ones ChatActivity reads.
        intent.putExtra("chat_id", id);
        intent.putExtra("scope_type", scope);
        start(ctx, intent);
    }

    public void goChatAdd(Context ctx) {
        ChatAddActivity.startActivity(ctx);
    }

    public void goChatContact(Context ctx) {
        ChatContactActivity.startActivity(ctx);
    }

    public void goChatFans(Context ctx, String userId) {
        ChatFansActivity.startActivity(ctx, userId);
    }

    /**
     * Picks a fan, returned to the caller with this request code.
     */
    public void goChatFans(Activity act, String userId, boolean select, int requestCode) {
        Intent intent = new Intent(act, ChatFansActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("bool", select);
        // startActivityForResult exists only on Activity, which is why these overloads take an
        // Activity and skip start; the result returns to act's onActivityResult with requestCode.
        act.startActivityForResult(intent, requestCode);
    }

    public void goChatFollow(Context ctx, String userId) {
        ChatFollowActivity.startActivity(ctx, userId);
    }

    public void goChatFollow(Activity act, String userId, boolean select, int requestCode) {
        Intent intent = new Intent(act, ChatFollowActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("bool", select);
        act.startActivityForResult(intent, requestCode);
    }

    public void goContactSearch(Context ctx) {
        ContactSearchActivity.startActivity(ctx);
    }

    public void goDynamicDetail(Context ctx, Weibo weibo) {
        // Overloads pass either a loaded Weibo under "data" or only its id, a long, under "id".
        start(ctx, new Intent(ctx, WeiboDetailActivity.class).putExtra("data", weibo));
    }

    public void goDynamicDetail(Context ctx, long weiboId) {
        start(ctx, new Intent(ctx, WeiboDetailActivity.class).putExtra("id", weiboId));
    }

    public void goFavour(Context ctx, long weiboId) {
        FavourActivity.startActivity(ctx, weiboId);
    }

    /**
     * @param teamId the team id without its scope
     */
    public void goGroupDetail(Context ctx, String teamId) {
        // A null teamId leaves team_id out of the link.
        start(ctx, new Intent(ctx, TeamDetailActivityNew.class).setData(createLink("/team/detail", "team_id", teamId)));
    }

    public void goLifeCircle(Context ctx) {
        // A null userId is passed on under "id".
        goLifeCircle(ctx, null, false);
    }

    public void goLifeCircle(Context ctx, String userId) {
        goLifeCircle(ctx, userId, false);
    }

    public void goLifeCircle(Context ctx, String userId, boolean bool) {
        Intent intent = new Intent(ctx, PBLifeCircleActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("bool", bool);
        start(ctx, intent);
    }

    public void goLifeCircleWithTag(Context ctx, String tag) {
        start(ctx, new Intent(ctx, PBLifeCircleActivity.class).putExtra("extra_data", tag));
    }

    /**
     * @param initial true when opened on start, before the home screen exists
     */
    public void goLogin(Context ctx, boolean initial) {
        start(ctx, new Intent(ctx, LoginActivity.class).putExtra("bool", initial));
    }

    public void goNewFriend(Context ctx) {
        NewFriendActivity.startActivity(ctx);
    }

    public void goPhoneContact(Context ctx) {
        PhoneContactActivity.startActivity(ctx);
    }

    /**
     * @param fullScreen passed on as the preview's "long_click"
     */
    public void goPreviewImage(Context ctx, List<? extends PhotoInfo> photos, int position, boolean fullScreen) {
        Intent intent = new Intent(ctx, PhotoPreviewActivity.class);
        // Copying into an ArrayList gives the extra a concrete serializable list whatever list
        // type the caller passes.
        intent.putExtra("photo_list", new ArrayList<PhotoInfo>(photos));
        intent.putExtra("current_position", position);
        // The screen reads this flag under "long_click", not under a full-screen name.
        intent.putExtra("long_click", fullScreen);
        start(ctx, intent);
    }

    public void goPublishWeibo(Context ctx, ArrayList<? extends PhotoInfo> photos, String userId) {
        Intent intent = new Intent(ctx, PublishWeiboActivity.class);
        // The ArrayList goes into the intent as a Serializable extra.
        intent.putExtra("data", photos);
        intent.putExtra("id", userId);
        start(ctx, intent);
    }

    public void goPublishWeiboGate(Context ctx, String userId) {
        start(ctx, new Intent(ctx, PublishWeiboGateActivity.class).putExtra("id", userId));
    }

    public void goRecentMessage(Context ctx) {
        start(ctx, new Intent(ctx, RecentMessageActivity.class));
    }

    public void goRegister(Context ctx, boolean initial) {
        start(ctx, new Intent(ctx, RegisterActivity.class).putExtra("bool", initial));
    }

    public void goSelectShareTarget(Activity act, ChatMessage message) {
        // The cast selects the Parcelable overload of putExtra; ChatMessage must be Parcelable at
        // runtime or the cast throws. The call goes straight to act, so start's new-task flag is
        // not needed.
        act.startActivity(new Intent(act, SelectShareTargetActivity.class).putExtra("data", (Parcelable) message));
    }

    public void goUserHome(Context ctx, String userId) {
        // A null userId leaves user_id out of the link.
        start(ctx, new Intent(ctx, UserCenterActivity.class).setData(createLink("/user/detail", "user_id", userId)));
    }

    /**
     * @param type UserListActivity.TYPE_FRIENDS, TYPE_GROUPS, TYPE_FANS or TYPE_FOLLOWS
     */
    public void goUserList(Activity act, String userId, boolean select, int type, int requestCode) {
        Intent intent = new Intent(act, UserListActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("bool", select);
        // Here "data" carries the int list type, while other screens use "data" for an object.
        intent.putExtra("data", type);
        act.startActivityForResult(intent, requestCode);
    }

    public void goUserSearch(Context ctx) {
        UserSearchActivity.startActivity(ctx);
    }
}
