/*
 * Drives the user-center screen. Each public action sends one request through SocialHttpGate or
 * PBHttpGate and reports the outcome to the stored UserCenterObserver as onExecuteSuccess or
 * onExecuteFail, tagged with one of the observer's task codes. When follow, unfollow or blacklist
 * requests succeed, two local copies are updated to match: the in-memory state in UserCenter and a
 * per-user cache list kept through SocialHttpGate. Follow and unfollow share successFollow and
 * successDisFollow, which also broadcast an app event. A failure with code 626 goes down that same
 * success path. isFollow and isBlack read UserCenter without sending any request.
 */
package com.pelvovio.presentation.viewmodel;

import com.dortera.transo.TransoException;
import com.dortera.transo.event.Event;
import com.pelvovio.data.bean.others.MatchSummary;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.Attention;
import com.torletor.data.bean.social.SocialSummary;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.utils.UserCenter;

import java.util.List;

public class UserCenterViewModel extends MeViewModel{

    public final static String TAG = "UserCenterViewModel";
    private List<String> mAttentionList;
    /**
     * Values accepted for the addOrRemove argument of addOrRemoveBlactlist; the same integer is
     * also sent to the server unchanged.
     */
    private final int BALCK_ADD = 1;
    private final int BALCK_REMOVE = 0;

    /**
     * Task codes passed as the first argument of onExecuteSuccess and onExecuteFail, so one
     * observer can tell which request finished; the six codes are distinct but not contiguous.
     */
    public interface UserCenterObserver extends MeObserver{

        int TASK_SOCIAL_SUMMARY = 511;       /*get summary of user*/

        int TASK_MATCH_SUMMARY = 512;        /*get summary about match*/

        int TASK_CANCEL_FOLLOW = 515;        /*cancel follow someone operation*/

        int TASK_CHANGE_WALLPAPER = 516;     /*change the wallpaper of user*/

        int TASK_FOLLOW = 514;               /*follow someone operation*/

        int TASK_ADD_OR_REMOVE = 518;               /*add someone to or remove someone from blacklist*/

    }

    /**
     * The same object handed to super, kept here under its UserCenterObserver type for the
     * callbacks below.
     */
    private UserCenterObserver mObserver;

    public UserCenterViewModel(UserCenterObserver observer) {
        super(observer);
        mObserver = observer;
    }


// ================================================= Utils Method Start ===================================================
    public void addCacheItem(String memoryKey , String targetUid){
        // Adds targetUid to the list stored under memoryKey for the current user. This class uses
        // the keys "blacklist" and "follows", and delCacheItem removes the entry using the same
        // key.
        SocialHttpGate.getInstance().addUserItem(memoryKey , SocialContext.getInstance().getCurrentUserId() , targetUid);
    }
    public void delCacheItem(String memoryKey , String targetUid){
        SocialHttpGate.getInstance().removeUserItem(memoryKey , SocialContext.getInstance().getCurrentUserId() , targetUid);
    }
// ================================================= Utils Method End ===================================================



    /*get the social summary */
    public void getSocialSummary(final String userId){
        // Forwards the summary or the error unchanged under TASK_SOCIAL_SUMMARY.
        SocialHttpGate.getInstance().getSocialSummary(userId, new ICallback<SocialSummary>() {
            @Override
            public void onSuccess(SocialSummary socialSummary) {
                mObserver.onExecuteSuccess(UserCenterObserver.TASK_SOCIAL_SUMMARY , socialSummary);
            }

            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(UserCenterObserver.TASK_SOCIAL_SUMMARY , throwable);
            }

        });
    }

    /*add to or remove from blacklist*/
    public void addOrRemoveBlactlist(final String userId, final int addOrRemove){
        // Local state changes only after the server succeeds. A value of 1 adds userId to the
        // cache list and to UserCenter, and 0 removes it from both. Any other value changes
        // neither, yet still reports success with the server's Integer.
        SocialHttpGate.getInstance().addOrRemoveBlackList(userId, addOrRemove, new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer resp) {
                if(BALCK_ADD == addOrRemove){
                    addCacheItem("blacklist" , userId);
                    UserCenter.getInstance().updateMemoryBlackAdd(userId);
                }else if(BALCK_REMOVE == addOrRemove){
                    delCacheItem("blacklist" , userId);
                    UserCenter.getInstance ().updateMemoryBlackRemove(userId);
                }
                mObserver.onExecuteSuccess(UserCenterObserver.TASK_ADD_OR_REMOVE , resp);
            }
            @Override
            public void onFail(Throwable throwable) {
                throwable.printStackTrace();
                mObserver.onExecuteFail(UserCenterObserver.TASK_ADD_OR_REMOVE , throwable);
            }
        });
    }

    /*get match summary*/
    public void getMatchSummary(final String userId){
        // Match data comes from PBHttpGate rather than SocialHttpGate; the result passes through
        // unchanged under TASK_MATCH_SUMMARY.
        PBHttpGate.getInstance().getSummaryInfo(userId, new ICallback<MatchSummary>() {
            @Override
            public void onSuccess(MatchSummary matchSummary) {
                mObserver.onExecuteSuccess(UserCenterObserver.TASK_MATCH_SUMMARY , matchSummary);
            }
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(UserCenterObserver.TASK_MATCH_SUMMARY , throwable);
            }
        });
    }

    /*add follow*/
    public void follow(final String userId){
        // The second argument selects the action: 1 here and 0 in cancelFollow. Both report
        // through the shared success helpers.
        SocialHttpGate.getInstance().followUser(userId, 1, new ICallback<Attention>() {
            @Override
            public void onSuccess(Attention attention) {
                successFollow(userId , attention);
            }
            @Override
            public void onFail(Throwable throwable) {
                // A true result means the error was already turned into a success report, so
                // returning here keeps the observer from getting both a success and a failure for
                // one call.
                boolean isGoon = hasFollowOrDismiss(throwable , userId , true);
                if(isGoon) return;
                mObserver.onExecuteFail(UserCenterObserver.TASK_FOLLOW , throwable);
            }
        });
    }

    /*cancel follow*/
    public void cancelFollow(final String userId){
        SocialHttpGate.getInstance().followUser(userId, 0, new ICallback<Attention>() {
            @Override
            public void onSuccess(Attention attention) {
                successDisFollow(userId , attention );
            }
            @Override
            public void onFail(Throwable throwable) {
                if(hasFollowOrDismiss(throwable , userId , false)) return ;
                mObserver.onExecuteFail(UserCenterObserver.TASK_CANCEL_FOLLOW, throwable);
            }
        });
    }




// ================================================= Sub Method Start ===================================================
    private boolean hasFollowOrDismiss(Throwable throwable , String userId , boolean isFollow){
        // Only a TransoException whose code is 626 counts. Any other throwable, including null,
        // returns false, and the caller then reports the failure.
        if(throwable instanceof TransoException){
            TransoException exception = (TransoException) throwable;
            if(626 == exception.getCode()){
                // already followed or already dismissed: handle it as a success
                if(isFollow)
                    successFollow(userId , null);
                else
                    successDisFollow(userId , null);
                return true;
            }
        }
        return false;
    }

    /*modify the wallPaper*/
    public void modifyWallPaper(String url){
        // Only the user id and the wallpaper URL are set on the param, and the id is the current
        // user's, so the edit applies to the current user.
        ModifyUserParam param = new ModifyUserParam();
        param.setUserId(SocialContext.getInstance().getCurrentUserId());
        param.setWallpaperUrl(url);

        SocialHttpGate.getInstance().editUserInfo(param, new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                mObserver.onExecuteSuccess(UserCenterObserver.TASK_CHANGE_WALLPAPER , integer);
            }

            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(UserCenterObserver.TASK_CHANGE_WALLPAPER , throwable);
            }
        });
    }

    public boolean isFollow(String userId){
        // Relation values 1 and 2 both count as followed; every other value, for example 0 or 3,
        // returns false.
        int relation = UserCenter.getInstance().getRelation(userId);

        if(relation == 1 || relation == 2){
            return true;
        }
        return false;
    }

    public boolean isBlack(String userId){
        return UserCenter.getInstance().isBlack(userId);
    }

    /**
     * Updates UserCenter memory first, then the "follows" cache list, then tells the observer
     * under TASK_FOLLOW, and last broadcasts TYPE_FOLLOW. attention is null when this is reached
     * through the 626 path, so observers must accept a null result.
     */
    public void successFollow(String userId , Attention attention){
        UserCenter.getInstance().updateMemoryFollowsAdd(userId);
        addCacheItem("follows" , userId);
        mObserver.onExecuteSuccess(UserCenterObserver.TASK_FOLLOW, attention);
        AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_FOLLOW));
    }

    /**
     * Mirror of successFollow: removes userId from memory and from the "follows" list, reports
     * TASK_CANCEL_FOLLOW, then broadcasts TYPE_DISFOLLOW. attention may likewise be null.
     */
    public void successDisFollow(String userId , Attention attention ){
        UserCenter.getInstance().updateMemoryFollowsRemove(userId);
        delCacheItem("follows" , userId);
        mObserver.onExecuteSuccess(UserCenterObserver.TASK_CANCEL_FOLLOW, attention);
        AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_DISFOLLOW));
    }

// ================================================= Sub Method End ===================================================

}
