/*
 * Wraps the app's social server calls behind one lazily created singleton: account checks,
 * registration, follow, fan, friend and blacklist lists, weibo posts, comments, likes, tags,
 * groups and a per-user id cache. Most methods put their arguments in an HZHData body and wrap it
 * in a BaseParam. They then pair it with an HttpCallback that names the result class, and send it
 * either through the TransoContext requester (request and doRequest) or through a UserAgent or
 * WeiboAgent method. Reply and like lists are then filled with nicknames and avatars from
 * UserCenter. Direct agent lookups post their results to the UI thread through ThreadExecutor.
 */
package com.torletor.data.http;

import android.support.annotation.NonNull;
import android.util.Log;

import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHString;
import com.telnevan.util.HZHArrayUtil;
import com.dortera.transo.RequestEvent;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.dortera.transo.cache.IObjectAgent;
import com.dortera.transo.model.HZHArrayWrapper;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.user.UserAgent;
import com.dortera.transo.weibo.IWeiboAgent;
import com.dortera.transo.weibo.WeiboAgent;
import com.torletor.data.FeedbackParam;
import com.torletor.data.bean.http.keys.BaseKeys;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.data.bean.http.keys.WeiboKeys;
import com.torletor.data.bean.http.param.BasePageParam;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.bean.http.param.SearchNearbyParam;
import com.torletor.data.bean.social.Attention;
import com.torletor.data.bean.social.LikeArray;
import com.torletor.data.bean.social.Reply;
import com.torletor.data.bean.social.ReplyArray;
import com.torletor.data.bean.social.SearchUserParam;
import com.torletor.data.bean.social.SocialSummary;
import com.torletor.data.bean.social.TagArray;
import com.torletor.data.bean.social.comment.AddCommentParam;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.data.bean.social.comment.CommentArrayResp;
import com.torletor.data.bean.social.comment.CommentSummary;
import com.torletor.data.bean.social.comment.CommentSummaryResp;
import com.torletor.data.bean.social.comment.DeleteCommentParam;
import com.torletor.data.bean.social.comment.GetCommentSummaryParam;
import com.torletor.data.bean.social.comment.QueryCommentParam;
import com.torletor.data.bean.social.weibo.PublishWeiboParam;
import com.torletor.data.bean.social.weibo.PublishWeiboReslut;
import com.torletor.data.bean.social.weibo.WeiBoArrayResp;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.social.weibo.WeiboIdResult;
import com.torletor.data.bean.user.AddGroupParam;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.Group;
import com.torletor.data.bean.user.GroupArrayResp;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.data.bean.user.RegisterParam;
import com.torletor.data.bean.user.User;
import com.torletor.data.bean.user.UserArrayResp;
import com.torletor.data.bean.user.UserIndexArray;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton gateway; the constructor is private, so callers reach it only through getInstance.
 */
public class SocialHttpGate implements BaseKeys, WeiboKeys {
    private static final String TAG = "SocialHttpGate";
    /**
     * When true, getVerification and updateAuthority make no request and report success at once,
     * with 1 and true respectively. It starts false, and no code in this class changes it.
     */
    private static boolean debug = false;

    private SocialHttpGate() {
    }

    private static SocialHttpGate INSTANCE;

    /**
     * Double-checked lazy creation. The unlocked null test skips the class lock once the instance
     * exists. The second test inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static SocialHttpGate getInstance() {
        if (INSTANCE == null) {
            synchronized (SocialHttpGate.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SocialHttpGate();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 检测是否存在账号（登录注册）
     */
    public void ifExistAccount(String phone, ICallback<Integer> callback) {
        // The phone number is sent under the key telephone, and the server's Integer reply goes
        // straight to the callback.
        HZHData data = new HZHData();
        data.put("telephone", phone);
        doRequest(50397185, "checkUserExist", data, callback, Integer.class);
    }

    /**
     * 注册
     */
    public void register(RegisterParam param, ICallback<Integer> callback) {
        // Uses the same event number as ifExistAccount and differs only in the subEvent. The body
        // comes whole from the param.
        doRequest(
                50397185,
                "register",
                param.getParamData(),
                callback,
                Integer.class
        );
    }

    /**
     * 发送短信验证码
     */
    public void getVerification(String phone, ICallback<Integer> callback) {
        // With debug off, the phone goes under the key receive. With debug on, no request is made
        // and onSuccess(1) runs on the caller's own thread.
        if (!debug) {
            HZHData data = new HZHData();
            data.put("receive", phone);
            doRequest(
                    50790913,
                    "sendIdentification",
                    data,
                    callback,
                    Integer.class
            );
        } else {
            callback.onSuccess(1);
        }
    }

    /**
     * 获取推荐动态
     */
    public void getRecommendWeibo(BasePageParam param, ICallback<WeiBoArrayResp> callback) {
        // Goes through request(), which stamps the event and subEvent onto param before its data
        // is read.
        request(WeiboAgent.WEIBO_EVENT_TYPE, "getRecommended", param, callback, WeiBoArrayResp.class);
    }

    /**
     * 获取动态回复信息
     */
    public void getCommentList(long weiboId, int start, final int end, final ICallback<ReplyArray> cb) {
        // The type is fixed to comment, so this call only ever asks for comment replies of the
        // given weibo.
        HZHData data = new HZHData();
        data.put("weiboId", weiboId);
        data.put("type", "comment");
        // Paging keys are sent only when they make sense. A negative start or an end of zero or
        // less leaves that key out; for example start=-1, end=20 sends only limitEnd=20.
        if (start >= 0) {
            data.put("limitStart", start);
        }
        if (end > 0) {
            data.put("limitEnd", end);
        }
        BaseParam param = new BaseParam(data);

        // Wraps cb so the reply list is filled with each commenter's nickname and avatar before it
        // is handed on.
        final ICallback<ReplyArray> innerCallback = new ICallback<ReplyArray>() {
            @Override
            public void onFail(Throwable error) {
                cb.onFail(error);
            }

            @Override
            public void onSuccess(ReplyArray t) {
                // A null response or null result array is passed through unchanged, with no user
                // lookup.
                if (t == null || t.getResult() == null) {
                    cb.onSuccess(t);
                    return;
                }
                // Arrays.asList wraps the reply array without copying it, so the Reply objects
                // changed below are the same objects held by t.
                final List<Reply> replays = Arrays.asList(t.getResult());

                final ReplyArray finalT = t;

                // 获取用户头像跟昵称
                List<String> userIds = new ArrayList<>(replays.size());
                for (Reply reply : replays) {
                }

                // Collects distinct commenter ids in first-seen order; commenters A, B, A give [A,
                // B].
                for (Reply reply : replays) {
                    if (!userIds.contains(reply.getCommentUserId())) {
                        userIds.add(reply.getCommentUserId());
                    }
                }

                // An empty result array leaves no ids, so the replies go back as they came and no
                // lookup is made.
                if (userIds.size() <= 0) {
                    cb.onSuccess(finalT);
                    return;
                }

                // A failed profile lookup is not passed on as a failure: onFail returns the
                // original replies with no names or avatars added.
                UserCenter.getInstance().getUserList(userIds, false, new ICallback<List<User>>() {
                    @Override
                    public void onFail(Throwable e) {
                        cb.onSuccess(finalT);
                    }

                    @Override
                    public void onSuccess(List<User> list) {
                        // The new ReplyArray copies only the page count and data count from
                        // finalT, then takes the updated reply objects as its result.
                        ReplyArray reply = new ReplyArray();
                        reply.setPageCount(finalT.getPageCount());
                        reply.setDataCount(finalT.getDataCount());
                        if (list != null && list.size() > 0) {
                            for (Reply r : replays) {
                                // Each reply takes the first user whose id equals its commenter
                                // id. A reply with no matching user keeps whatever avatar and
                                // nickname it already had.
                                for (BaseUser item : list) {
                                    if (r.getCommentUserId().equals(item.getId())) {
                                        r.setCommentUserAvatar(item.getAvatar());
                                        r.setCommentNickName(item.getNickName());
                                        break;
                                    }
                                }
                            }
                        }
                        reply.setResult(replays.toArray(new Reply[replays.size()]));
                        cb.onSuccess(reply);
                    }
                });
            }
        };

        // Sends through WeiboAgent.getComments rather than the generic requester; param goes only
        // to HttpCallback.
        HttpCallback requestCB = new HttpCallback<>(param, innerCallback, ReplyArray.class);
        final HZHData finalData = data;
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getWeiboAgent().getComments(finalData)
                        .onComplete(requestCB);
            }
        };
        // The runnable is given to the callback before it runs, so the callback already holds it
        // when any completion arrives.
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * 获取个人用户最新信息
     */
    public void getSocialSummary(String user_id, ICallback<SocialSummary> callback) {
        // The key here is spelled user_id, unlike the userId used by the follow and list calls.
        HZHData data = new HZHData();
        data.put("user_id", user_id);
        doRequest(50790402, "getSocialSummary", data, callback, SocialSummary.class);
    }

    /**
     * 添加或移除用户关注
     */
    public void followUser(String user_id, int is, ICallback<Attention> cb) {
        // The is flag is forwarded without a range check; the server decides whether it means
        // follow or unfollow.
        HZHData data = new HZHData();
        data.put("userId", user_id);
        data.put("is", is);
        BaseParam param = new BaseParam(data);
        HttpCallback requestCB = new HttpCallback<>(param, cb, Attention.class);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getUserAgent().followUser(data)
                        .onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * 发布事件（动态）
     */
    public void publishWeibo(PublishWeiboParam param, ICallback<PublishWeiboReslut> callback) {
        // The body is read from param once, and the runnable captures that same HZHData, so every
        // run of the runnable sends the same object.
        HZHData data = param.getParamData();
        HttpCallback requestCB = new HttpCallback<>(param, callback, PublishWeiboReslut.class);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getWeiboAgent().publishWeibo(data)
                        .onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
        return;
    }

    /**
     * 查询搜索结果
     */
    public void searchUser(SearchUserParam param, ICallback<UserArrayResp> callback) {
        // A user search goes out under UserAgent.QUERY_USER_EVENT_TYPE with subEvent query, and
        // the reply is parsed as UserArrayResp.
        doRequest(
                UserAgent.QUERY_USER_EVENT_TYPE,
                "query",
                param.getParamData(),
                callback,
                UserArrayResp.class
        );
    }

    /**
     * 获取热门标签数据
     */
    public void getHotTag(ICallback<TagArray> callback) {
        // Sends an empty BaseParam; request() still writes the event and subEvent into it.
        request(WeiboAgent.WEIBO_EVENT_TYPE, "hotTag", new BaseParam(), callback, TagArray.class);
    }

    /**
     * Key under which getCacheIds reads and saveCacheIds writes a user's id list in the cached
     * HZHData. Both sides must use the same key for a saved list to be read back.
     */
    private final String KEY = "result";

    /**
     * 编辑个人用户信息
     */
    public void editUserInfo(ModifyUserParam param, ICallback<Integer> callback) {
        // Profile edits go through UserAgent.updateUser, and the reply is parsed as an Integer.
        HZHData data = param.getParamData();
        HttpCallback requestCB = new HttpCallback<>(param, callback, Integer.class);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getUserAgent().updateUser(data)
                        .onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * 用户意见反馈
     */
    public void feedback(FeedbackParam param, ICallback<Void> callback) {
        // Uses the four-argument request, so HttpCallback receives a null result class.
        request(50397442, "feedback", param, callback);
    }

    /**
     * 获取用户关注列表
     */
    public void getAttentions(String userId, boolean forceUpdate, ICallback<UserIndexArray> callback) {
        // The forceUpdate flag is captured by the runnable and passed to getFollows along with the
        // body.
        HZHData data = new HZHData();
        data.put("userId", userId);

        BaseParam param = new BaseParam(data);

        final HttpCallback requestCB = new HttpCallback<>(param, callback, UserIndexArray.class);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getUserAgent()
                        .getFollows(data, forceUpdate)
                        .onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * Counts by fetching the whole follow list without forcing a refresh and taking its length; a
     * null result array counts as 0.
     */
    public void getAttentionsCounts(String userId, final ICallback<Integer> cb) {
        getAttentions(userId, false, new ICallback<UserIndexArray>() {
            @Override
            public void onFail(Throwable error) {
                cb.onFail(error);
            }

            @Override
            public void onSuccess(UserIndexArray t) {
                if (t.getResult() != null) {
                    cb.onSuccess(t.getResult().length);
                } else {
                    cb.onSuccess(0);
                }
            }
        });
    }

    /**
     * 获取用户粉丝列表
     */
    public void getFans(String userId, boolean forceUpdate, ICallback<UserIndexArray> callback) {
        // Same shape as getAttentions, but goes through UserAgent.getFans.
        HZHData data = new HZHData();
        data.put("userId", userId);

        BaseParam param = new BaseParam(data);
        HttpCallback requestCB = new HttpCallback<>(param, callback, UserIndexArray.class);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getUserAgent()
                        .getFans(data, forceUpdate)
                        .onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * Counts fans from the full list fetched without forcing a refresh; a null result array gives
     * 0.
     */
    public void getFansCounts(String userId, final ICallback<Integer> cb) {
        getFans(userId, false, new ICallback<UserIndexArray>() {
            @Override
            public void onFail(Throwable error) {
                cb.onFail(error);
            }

            @Override
            public void onSuccess(UserIndexArray t) {
                if (t.getResult() != null) {
                    cb.onSuccess(t.getResult().length);
                } else {
                    cb.onSuccess(0);
                }
            }
        });
    }

    /**
     * 获取用户分组信息
     */
    public void getGroupingInfo() {
        // TODO: 接口未实现
    }

    /**
     * 获取用户好友列表
     */
    public void getFriends(String userId, boolean forceUpdate, ICallback<UserIndexArray> callback) {
        // Same shape as getAttentions, but goes through UserAgent.getFriends.
        HZHData data = new HZHData();
        data.put("userId", userId);

        BaseParam param = new BaseParam(data);

        HttpCallback requestCB = new HttpCallback<>(param, callback, UserIndexArray.class);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getUserAgent()
                        .getFriends(data, forceUpdate)
                        .onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * 彻底拉黑
     */
    public void addBlackList(String id, ICallback<Integer> callback) {
        // Wraps the single id in a one-item HZHArray of HZHString under userList; the id u1 is
        // sent as userList=[u1].
        HZHString value = new HZHString(id);
        List<HZHString> lists = new ArrayList<>();
        lists.add(value);

        HZHArray array = HZHArray.fromList(lists);
        HZHData data = new HZHData();
        data.put("userList", array);
        doRequest(
                UserAgent.OPERATE_USER_EVENT_TYPE,
                "addBlacklist",
                data,
                callback,
                Integer.class
        );
    }


    public void removeBlackList(List<String> ids) {
        new HZHData();
    }


    /**
     * 拉黑或者解除拉黑
     */
    public void addOrRemoveBlackList(String userId, int Addornot, ICallback<Integer> callback) {
        // Shares the event type with addBlackList but uses the blackList subEvent, and the is flag
        // picks add or remove for one userId.
        HZHData data = new HZHData();
        data.put("is", Addornot);
        data.put("userId", userId);
        doRequest(UserAgent.OPERATE_USER_EVENT_TYPE, "blackList", data, callback, Integer.class);
    }

    /**
     * 获取用户黑名单
     */
    public void getBlacklists(String userId, boolean forceUpadte, ICallback<UserIndexArray> callback) {
        // Same shape as the other list calls, but goes through UserAgent.getBlacklist.
        HZHData data = new HZHData();
        data.put("userId", userId);

        BaseParam param = new BaseParam(data);

        HttpCallback requestCB = new HttpCallback<>(param, callback, UserIndexArray.class);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getUserAgent()
                        .getBlacklist(data, forceUpadte)
                        .onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * 标签查询
     */
    public void queryTag(String tagName, ICallback<TagArray> callback) {
        // Looks up tags by name; the reply is parsed as TagArray.
        HZHData data = new HZHData();
        data.put("tagName", tagName);
        doRequest(WeiboAgent.WEIBO_EVENT_TYPE, "queryTag", data, callback, TagArray.class);
    }

    /**
     * 标签事件查询
     */
    public void queryWeiboByTag(String tagName, ICallback<WeiboIdResult> callback) {
        // Asks for the weibo ids tagged with tagName; the reply is parsed as WeiboIdResult.
        HZHData data = new HZHData();
        data.put("tagName", tagName);
        doRequest(WeiboAgent.WEIBO_EVENT_TYPE, "queryWeiboByTag", data, callback, WeiboIdResult.class);
    }

    /**
     * Uses the same likeList subEvent as likeList(), but sends no paging keys and has HttpCallback
     * read the result as an Integer.
     */
    public void getLikes(long weiboId, ICallback<Integer> callback) {
        HZHData data = new HZHData();
        data.put("weiboId", weiboId);
        doRequest(WeiboAgent.WEIBO_EVENT_TYPE, "likeList", data, callback, Integer.class);
    }


    /**
     * Unlike getCommentList, both paging keys are always sent, whatever their values.
     */
    public void likeList(long weiboId, int start, int limit, final ICallback<LikeArray> cb) {
        HZHData data = new HZHData();
        data.put("weiboId", weiboId);
        data.put("limitStart", start);
        data.put("limitEnd", limit);
        doRequest(WeiboAgent.WEIBO_EVENT_TYPE, "likeList", data, new ICallback<LikeArray>() {
            @Override
            public void onFail(Throwable e) {
                cb.onFail(e);
            }

            @Override
            public void onSuccess(LikeArray likeArray) {
                // A null response or null result array goes back unchanged, with no user lookup.
                if (likeArray == null || likeArray.getResult() == null) {
                    cb.onSuccess(likeArray);
                    return;
                }

                // 获取用户头像跟昵称
                final List<LikeArray.Like> needShowLike = Arrays.asList(likeArray.getResult());
                List<String> userIds = new ArrayList<>(needShowLike.size());
                for (LikeArray.Like like : needShowLike) {
                }
                // Keeps each liker's id once, in first-seen order.
                for (LikeArray.Like like : needShowLike) {
                    if (!userIds.contains(like.getUserId())) {
                        userIds.add(like.getUserId());
                    }
                }

                if (userIds.size() <= 0) {
                    cb.onSuccess(likeArray);
                    return;
                }

                // A failed lookup still counts as success: the caller gets the original likes with
                // no names or avatars.
                UserCenter.getInstance().getUserList(userIds, false, new ICallback<List<User>>() {
                    @Override
                    public void onFail(Throwable e) {
                        cb.onSuccess(likeArray);
                    }

                    @Override
                    public void onSuccess(List<User> list) {
                        // A fresh LikeArray copies only the page count and data count, then takes
                        // the updated Like objects.
                        LikeArray result = new LikeArray();
                        result.setPageCount(likeArray.getPageCount());
                        result.setDataCount(likeArray.getDataCount());
                        if (list != null && list.size() > 0) {
                            for (LikeArray.Like like : needShowLike) {
                                // Each like takes the first user with a matching id; likes with no
                                // match keep their current head url and nickname.
                                for (User item : list) {
                                    if (like.getUserId().equals(item.getId())) {
                                        like.setHeadUrl(item.getAvatar());
                                        like.setNickName(item.getNickName());
                                        break;
                                    }
                                }
                            }
                        }
                        result.setResult(
                                needShowLike.toArray(new LikeArray.Like[needShowLike.size()])
                        );
                        cb.onSuccess(result);
                    }
                });
            }
        }, LikeArray.class);
    }

    /**
     * 获取用户表
     */
    public void getUserInfo(List<String> userIds, boolean isForceUpdate, final ICallback<List<User>> cb) {
        // Calls UserAgent.get directly with the library's own callback type. The results arrive as
        // entries keyed by user id, and each entry's HZHData becomes a User.
        final com.dortera.transo.ICallback innerCallback = new com.dortera.transo.ICallback<List<IObjectAgent.Entry<String, HZHData>>>() {

            @Override
            public void onFailed(final Throwable error, Object extra) {
                Log.d(TAG, "getUserInfo  onFailed: ");
                // createError posts to the UI thread itself, so a failure reaches cb after two
                // UI-thread posts.
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        createError(error, cb);
                    }
                });
            }

            @Override
            public void onSucceed(List<IObjectAgent.Entry<String, HZHData>> list) {
                // The User objects are built on the calling thread, and only the finished list is
                // delivered on the UI thread.
                final List<User> tempList = new ArrayList<>();
                for (IObjectAgent.Entry<String, HZHData> entry : list) {
                    tempList.add(new User(entry.getValue()));
                }
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(tempList);
                    }
                });
            }
        };
        TransoContext.getInstance().getUserAgent().get(userIds, innerCallback, isForceUpdate);
    }

    /**
     * 获取用户表
     */
    public void getUserInfo(final String userId, boolean isForceUpdate, final ICallback<User> cb) {
        // Wraps the single id in a one-item list so it can use the same UserAgent.get path as the
        // list version.
        final List<String> userIds = new ArrayList<>();
        userIds.add(userId);

        com.dortera.transo.ICallback innerCallback = new com.dortera.transo.ICallback<List<IObjectAgent.Entry<String, HZHData>>>() {
            @Override
            public void onFailed(Throwable error, Object extra) {
                createError(error, cb);
            }

            @Override
            public void onSucceed(List<IObjectAgent.Entry<String, HZHData>> list) {
                // A null or empty entry list gives a null User through onSuccess, not a failure.
                final User finalUser = list != null && 0 < list.size() ? new User(list.get(0).getValue()) : null;
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(finalUser);
                    }
                });
            }
        };
        TransoContext.getInstance().getUserAgent().get(userIds, innerCallback, isForceUpdate);
    }

    /**
     * Always delivers on the UI thread. A null error is replaced by a TransoException with
     * CODE_NULL_ERROR, so callers never get onFail(null).
     */
    private void createError(Throwable error, ICallback callback) {
        final Throwable finalError = error;
        final ICallback finalCallback = callback;
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                if (null == finalError) {
                    finalCallback.onFail(new TransoException(
                            HttpErrorCodeKeys.CODE_NULL_ERROR,
                            "the error is null"
                    ));
                } else {
                    finalCallback.onFail(finalError);
                }
            }
        });
    }

    /**
     * Puts userId at the front if it is absent, changing the list in place and returning it. For
     * example, [b, c] with a gives [a, b, c], and [b, c] with b stays [b, c].
     */
    private List<String> addUserId(String userId, List<String> userIds) {
        if (0 == userIds.size()) {
            userIds.add(0, userId);
            return userIds;
        }
        if (!userIds.contains(userId)) {
            userIds.add(0, userId);
        }
        return userIds;
    }

    /**
     * Removes the first equal element through List.remove(Object); a null or empty list is
     * returned untouched.
     */
    private List<String> delUserId(String userId, List<String> userIds) {
        if (null != userIds && 0 < userIds.size() && userIds.contains(userId)) {
            userIds.remove(userId);
        }
        return userIds;
    }

    /**
     * Reads the id list stored under KEY in the user's cached data for this event. With no cache
     * entry it returns a new empty list, which callers can fill and save.
     */
    private List<String> getCacheIds(String userId, String event) {
        HZHData dataCache = null;
        dataCache = TransoContext.getInstance().getUserAgent().getUserDataCache(userId, event);
        if (null == dataCache) {
            return new ArrayList<>();
        }
        HZHArrayWrapper result = (HZHArrayWrapper) dataCache.get(KEY);
        return result.toList(String.class);
    }

    /**
     * Replaces the cached data for this user and event with a fresh HZHData holding only the id
     * list under KEY.
     */
    @NonNull
    private void saveCacheIds(List<String> ids, String userId, String event) {
        HZHArray array = HZHArrayUtil.toHZHStringArray(ids);
        HZHData data = new HZHData();
        data.put(KEY, array);
        TransoContext.getInstance().getUserAgent().putUserDataToCache(userId, event, data);
    }

    /**
     * 添加用户缓存条目
     */
    public void addUserItem(String userId, String event, String itemId) {
        // Read, change and write of the cached list. itemId is the value added, while userId and
        // event only pick the cache slot.
        List<String> itemIds = getCacheIds(userId, event);
        saveCacheIds(addUserId(itemId, itemIds), userId, event);
    }

    /**
     * 移除用户缓存条目
     */
    public void removeUserItem(String userId, String event, String itemId) {
        // Same read-change-write cycle as addUserItem, but removes itemId; if it is not in the
        // list, the unchanged list is written back.
        List<String> itemIds = getCacheIds(userId, event);
        saveCacheIds(delUserId(itemId, itemIds), userId, event);
    }

    /**
     * 获取附近信息
     */
    public void searchNearby(SearchNearbyParam param, final ICallback cb, final Class clazz) {
        // The caller chooses the result class, so one method serves any kind of nearby result.
        request(50790928, "query", param, cb, clazz);
    }


    /**
     * 动态评论
     */

    public void commentWeibo(long weiboId, final List<Element> elements, final ICallback<Reply> cb) {
        // The content elements go into the comment field after Message.convertContent turns them
        // into the message content format.
        final HZHData data = new HZHData();
        data.put("weiboId", weiboId);
        data.put("comment", Message.convertContent(elements));
        final BaseParam param = new BaseParam(data);

        HttpCallback requestCB = new HttpCallback<>(param, cb, Reply.class);

        Runnable innerRequestRunnable = new Runnable() {
            @Override
            public void run() {
                // Sent through WeiboAgent.comment, and the reply is parsed as a Reply.
                TransoContext.getInstance().getWeiboAgent().comment(data).onComplete(requestCB);
            }
        };

        requestCB.setRequestRunnable(innerRequestRunnable);
        innerRequestRunnable.run();
    }

    /**
     * 发送请求 参数未校验
     */
    public void request(int event, String subEvent, BaseParam param, ICallback callback) {
        // Passes a null result class to HttpCallback.
        request(event, subEvent, param, callback, null);
    }

    /**
     * 发送请求 参数未校验
     */
    public void request(int event, String subEvent, BaseParam param, ICallback callback, Class clazz) {
        // The event and subEvent are written into param before its data is taken, and the same
        // values go into the RequestEvent together with that data.
        param.setEvent(event);
        param.setSubEvent(subEvent);
        HZHData data = param.getParamData();
        final RequestEvent requestEvent = new RequestEvent(event, subEvent, data);
        HttpCallback requestCB = new HttpCallback<>(param, callback, clazz);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                // The generic requester sends the event, and its completion is handled by
                // requestCB.
                TransoContext.getInstance().getRequester().send(requestEvent).onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * Posts the finished weibo list to the UI thread.
     */
    private void callbackWeibos(final ICallback<List<Weibo>> weiBoCb, final List<Weibo> weibos) {
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                weiBoCb.onSuccess(weibos);
            }
        });
    }

    /**
     * 删除用户评论
     */
    public void deleteComment(String weiboId, int type, ICallback<Integer> callback) {
        // The argument named weiboId is sent as commentId, and type is sent as own.
        HZHData data = new HZHData();
        data.put("commentId", weiboId);
        data.put("own", type);
        doRequest(WeiboAgent.WEIBO_EVENT_TYPE, "delReply", data, callback, Integer.class);
    }

    /**
     * Same path as request(), but takes a ready HZHData. The BaseParam built around it is given
     * only to HttpCallback, carrying the event and subEvent with the data.
     */
    public void doRequest(int event, String subEvent, HZHData data, final ICallback callback, final Class clazz) {
        BaseParam param = new BaseParam(data);
        final RequestEvent requestEvent = new RequestEvent(event, subEvent, data);
        param.setEvent(event);
        param.setSubEvent(subEvent);
        HttpCallback requestCB = new HttpCallback<>(param, callback, clazz);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getRequester().send(requestEvent).onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * 点赞或取消点赞
     */
    public void likeWeibo(final long weiboId, final String userId, final int is, final ICallback<Integer> cb) {
        // userId and the is flag are sent as they are; is=1 is read below as liking.
        HZHData data = new HZHData();
        data.put("weiboId", weiboId);
        data.put("userId", userId);
        data.put("is", is);

        BaseParam param = new BaseParam(data);
        HttpCallback requestCB = new HttpCallback<>(param, new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer t) {
                // Only a positive result counts as a change. The agent's cached copy of the weibo
                // is removed, and the local liked flag is set to is==1. For example, is=0 with t=1
                // calls setLiked(id, false).
                if (t != null && t > 0) {
                    IWeiboAgent agent = TransoContext.getInstance().getWeiboAgent();
                    agent.removeCache(weiboId);
                    agent.setLiked(weiboId, is == 1);
                }
                // cb may be null; the local cache update above still happens without a caller
                // callback.
                if (cb != null) {
                    cb.onSuccess(t);
                }
            }

            @Override
            public void onFail(Throwable error) {
                if (cb != null) {
                    cb.onFail(error);
                }
            }
        }, Integer.class);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getWeiboAgent().likeWeibo(data).onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * 删除动态实体
     */
    public void deleteWeibo(final String userId, final long weiboId, final ICallback<Integer> cb) {
        // Deletion goes through WeiboAgent.deleteWeibo, with the owner's userId and the weiboId in
        // the body.
        final HZHData data = new HZHData();
        data.put("userId", userId);
        data.put("weiboId", weiboId);
        BaseParam param = new BaseParam(data);
        HttpCallback requestCB = new HttpCallback<>(param, cb, Integer.class);
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getWeiboAgent().deleteWeibo(data).onComplete(requestCB);
            }
        };
        requestCB.setRequestRunnable(requestRunnable);
        requestRunnable.run();
    }

    /**
     * Single-weibo lookup from the agent. Unlike the list version, it does not set isLiked from
     * the agent's liked record, and a failure goes to cb as it is rather than through createError.
     */
    public void getWeiBoDetail(long weiboId, boolean isForceUpdate, final ICallback<Weibo> cb) {
        com.dortera.transo.ICallback innerCallback = new com.dortera.transo.ICallback<List<IObjectAgent.Entry<Long, HZHData>>>() {
            @Override
            public void onFailed(final Throwable error, Object obj) {
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFail(error);
                    }
                });
            }

            @Override
            public void onSucceed(List<IObjectAgent.Entry<Long, HZHData>> list) {
                // A null or empty entry list gives a null Weibo through onSuccess.
                final Weibo finalWeibo = list != null && 0 < list.size() ? new Weibo(list.get(0).getValue()) : null;
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(finalWeibo);
                    }
                });
            }
        };
        TransoContext.getInstance().getWeiboAgent().get(Long.valueOf(weiboId), innerCallback, isForceUpdate);
    }

    public void getWeiboAllId(String weiboId, ICallback<List<Long>> callback) {
    }


    /**
     * 获取动态详情
     */
    public void getWeiBoDetail(List<Long> weiboId, boolean isForceUpdate, final ICallback<List<Weibo>> weiBoCb) {
        // On success, each entry is turned into a Weibo with its liked state filled in, and the
        // list is delivered on the UI thread.
        com.dortera.transo.ICallback innerCallback = new com.dortera.transo.ICallback<List<IObjectAgent.Entry<Long, HZHData>>>() {
            @Override
            public void onFailed(final Throwable error, Object obj) {
                // When the error is a TransoException and obj is non-null, obj is cast to the
                // entry list and its weibos are set as the exception's tag. This happens only if
                // no tag is already set.
                if (error instanceof TransoException) {
                    TransoException e = (TransoException) error;
                    if (obj != null && e.getTag() == null) {
                        e.setTag(wrapInWeibos((List<IObjectAgent.Entry<Long, HZHData>>) obj));
                    }
                }
                SocialHttpGate.this.createError(error, weiBoCb);
            }

            @Override
            public void onSucceed(List<IObjectAgent.Entry<Long, HZHData>> list) {
                List<Weibo> finalWeibos = wrapInWeibos(list);
                callbackWeibos(weiBoCb, finalWeibos);
            }
        };
        TransoContext.getInstance().getWeiboAgent().get(weiboId, innerCallback, isForceUpdate);
    }

    /**
     * A null list gives an empty list. Each Weibo's isLiked is set after construction from the
     * agent's hasLiked record, as 1 or 0, replacing whatever the entry data held.
     */
    private List<Weibo> wrapInWeibos(List<IObjectAgent.Entry<Long, HZHData>> list) {
        List<Weibo> finalWeibos;
        if (list != null) {
            finalWeibos = new ArrayList<>(list.size());
            IWeiboAgent agent = TransoContext.getInstance().getWeiboAgent();
            for (IObjectAgent.Entry<Long, HZHData> entry : list) {
                Weibo weibo = new Weibo(entry.getValue());
                weibo.setIsLiked(agent.hasLiked(weibo.getId()) ? 1 : 0);
                finalWeibos.add(weibo);
            }
        } else {
            finalWeibos = new ArrayList<>();
        }
        return finalWeibos;
    }

    /**
     * 添加评论
     */
    public void addComment(AddCommentParam param, ICallback<Comment> callback) {
        // Sent on EVENT_COMMENT with subEvent add; no result class is given.
        request(EVENT_COMMENT, "add", param, callback);
        return;
    }

    /**
     * Sent on EVENT_COMMENT with subEvent query; no result class is given.
     */
    public void queryComment(QueryCommentParam param, ICallback<CommentArrayResp> callback) {
        request(EVENT_COMMENT, "query", param, callback);
    }

    /**
     * This overload takes a DeleteCommentParam and sends it on EVENT_COMMENT, unlike the delReply
     * call above.
     */
    public void deleteComment(DeleteCommentParam param, ICallback<Integer> callback) {
        request(EVENT_COMMENT, "delete", param, callback);
    }

    /**
     * 获取评论汇总信息
     */
    public void getCommentSummary(GetCommentSummaryParam param, final ICallback<CommentSummaryResp> cb) {
        // The server's reply is read as a bare CommentSummary[] and wrapped in CommentSummaryResp.
        // count and total are both set to the array length: 3 summaries give count=3 and total=3,
        // and null gives 0.
        request(EVENT_COMMENT, "getSummaryInfo", param, new ICallback<CommentSummary[]>() {
            @Override
            public void onFail(Throwable error) {
                if (cb != null) {
                    cb.onFail(error);
                }
            }

            @Override
            public void onSuccess(CommentSummary[] summarys) {
                CommentSummaryResp resp = new CommentSummaryResp();
                resp.setResult(summarys);
                int length = summarys != null ? summarys.length : 0;
                resp.setCount(length);
                resp.setTotal(length);
                if (cb != null) {
                    cb.onSuccess(resp);
                }
            }
        }, CommentSummary[].class);
    }

    /**
     * 删除分组
     */
    public void deleteGroup(String group_id, ICallback callback) {
        // The group id is sent under group_id, and the result is read as a plain Object.
        HZHData paramData = new HZHData();
        paramData.put("group_id", group_id);
        doRequest(EVENT_GROUP, "delete", paramData, callback, Object.class);
        return;
    }

    /**
     * Event numbers for the comment and group calls. As instance fields they are set before any
     * method runs, so their place after the methods that use them has no effect.
     */
    private final int EVENT_COMMENT = 53477388;
    private final int EVENT_GROUP = 50790919;

    /**
     * 添加用户分组
     */
    public void addGroup(AddGroupParam param, ICallback<Group> callback) {
        // The group body comes whole from the param, and the reply is parsed as a Group.
        HZHData paramData = param.getParamData();
        doRequest(EVENT_GROUP, "add", paramData, callback, Group.class);
        return;
    }

    /**
     * 群组搜索
     *
     * @param ids
     * @param callback
     */
    @Deprecated
    public void searchGroup(List<String> ids, ICallback<GroupArrayResp> callback) {
        // The ids are turned into an HZHString array under ids.
        HZHData paramData = new HZHData();
        paramData.put("ids", HZHArrayUtil.toHZHStringArray(ids));
        doRequest(EVENT_GROUP, "query", paramData, callback, GroupArrayResp.class);
        return;
    }

    /**
     * 群组搜索
     *
     * @param groupId
     * @param callback
     */
    public void searchGroup(String groupId, final ICallback<Group> callback) {
        // Sends a one-id query and returns only the first group in the result, or null when the
        // result is null or empty.
        List<String> ids = new ArrayList<>();
        ids.add(groupId);
        HZHData paramData = new HZHData();
        paramData.put("ids", HZHArrayUtil.toHZHStringArray(ids));
        doRequest(EVENT_GROUP, "query", paramData, new ICallback<GroupArrayResp>() {
            @Override
            public void onFail(Throwable e) {
                callback.onFail(e);
            }

            @Override
            public void onSuccess(GroupArrayResp groupArrayResp) {
                if (groupArrayResp.getResult() == null || groupArrayResp.getResult().length <= 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onSuccess(groupArrayResp.getResult()[0]);
                }
            }
        }, GroupArrayResp.class);
    }

    /**
     * 群组成员的依次搜索
     *
     * @param ids
     * @param callback
     */
    public void searchGroupMember(List<String> ids, ICallback<UserIndexArray> callback) {
        // Same ids body as searchGroup, with subEvent queryMember, and the reply is parsed as
        // UserIndexArray.
        HZHData paramData = new HZHData();
        paramData.put("ids", HZHArrayUtil.toHZHStringArray(ids));
        doRequest(EVENT_GROUP, "queryMember", paramData, callback, UserIndexArray.class);
        return;
    }

    /**
     * 更新动态权限
     */
    public void updateAuthority(String weiboId, String auth, ICallback<Boolean> callback) {
        // With debug on, no request is made and onSuccess(true) runs on the caller's thread.
        if (!debug) {
            HZHData data = new HZHData();
            data.put("weiboId", weiboId);
            data.put("auth", auth);
            BaseParam param = new BaseParam(data);
            HttpCallback requestCB = new HttpCallback<>(param, callback, Boolean.class);
            Runnable requestRunnable = new Runnable() {
                @Override
                public void run() {
                    TransoContext.getInstance().getWeiboAgent().updateAuthority(data).onComplete(requestCB);
                }
            };
            requestCB.setRequestRunnable(requestRunnable);
            requestRunnable.run();
        } else {
            callback.onSuccess(true);
        }
    }

    /**
     * Passes an empty HZHData to UserAgent.updateUserMark and sets no callback on the result.
     */
    public void updateUserMark() {
        HZHData data = new HZHData();
        TransoContext.getInstance().getUserAgent().updateUserMark(data);
    }

}
