/*
 * Manages the current user's block list in two steps. First the blocked ids are fetched from
 * UserCenter, then the caller passes those ids to queryBlacksInfo to load the user details.
 * Removing an entry calls the server first. Only after that succeeds is the user dropped from the
 * named cache and from UserCenter's in-memory list, and then the observer is notified. Each result
 * is tagged with a BlackListObserver task id, and the id and info lists are reused between calls.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.SocialContext;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class BlackListViewModel implements IViewModel {

    private BlackListObserver mObsever;
    /**
     * Reused across fetches: it is cleared and refilled, so the observer receives the same list
     * object every time.
     */
    private List<String> mBlackIdList;
    private List<BaseUser> mBlackInfoList;
    /**
     * Captured once at construction and used by delCacheItem to scope the cache removal.
     */
    private String loginId;

    public BlackListViewModel(BlackListObserver obsever) {
        mObsever = obsever;
        loginId = SocialContext.getInstance().getCurrentUserId();
    }

    @Override
    public void start() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    /**
     * 先获取到该用户黑名单中的id
     */
    public void queryBlacksIds() {
        // This call and refreshNewIds differ only in the boolean passed to getBlacks, and both
        // results arrive in BlackIdsCallBack.
        UserCenter.getInstance().getBlacks(new BlackIdsCallBack(),false);
    }

    /**
     * 刷新数据源
     */
    public void refreshNewIds() {
        UserCenter.getInstance().getBlacks(new BlackIdsCallBack(),true);
    }

    /**
     * 根据黑名单中用户id获取其对应信息
     * @param blackIdList    黑名单中id集合
     */
    public void queryBlacksInfo(List<String> blackIdList) {
        // Nothing here chains this call to queryBlacksIds, so the caller must supply the ids, such
        // as those from a TASK_BLACK_LIST_ID result.
        UserCenter.getInstance().getUserList(blackIdList, false, new QueryBlackInfoCallback());
    }

    /**
     * 移除某条黑名单
     *
     * @param removeUserId
     */
    public void remove(final String removeUserId) {
        // Local state changes only after the server call succeeds, so a failed removal leaves the
        // cache and the memory list as they were.
        SocialHttpGate.getInstance().addOrRemoveBlackList(removeUserId, 0, new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // Both local copies are cleaned up before the observer is notified.
                delCacheItem("blacklist",removeUserId);
                UserCenter.getInstance().updateMemoryBlackRemove(removeUserId);
                mObsever.onExecuteSuccess(BlackListObserver.TASK_REMOVE, data);
            }

            @Override
            public void onFail(Throwable e) {
                mObsever.onExecuteFail(BlackListObserver.TASK_REMOVE, e);
                e.printStackTrace();
            }
        });
    }


    /**
     * Removes one user from the named cache, scoped to the login id captured in the constructor.
     */
    public void delCacheItem(String cacheName,String userId){
        SocialHttpGate.getInstance().removeUserItem(cacheName,loginId,userId);
    }
    /**
     * 获取到黑名单的id回调
     */
    private class BlackIdsCallBack implements ICallback<List<String>> {

        @Override
        public void onSuccess(List<String> data) {
            // Created on the first success. Later successes clear and refill the same list.
            if (mBlackIdList == null) {
                mBlackIdList = new ArrayList<>();
            } else {
                mBlackIdList.clear();
            }
            mBlackIdList.addAll(data);
            mObsever.onExecuteSuccess(BlackListObserver.TASK_BLACK_LIST_ID, mBlackIdList);
        }

        @Override
        public void onFail(Throwable e) {
            mObsever.onExecuteFail(BlackListObserver.TASK_BLACK_LIST_ID, e);
        }
    }

    /**
     * 获取到黑名单用户的信息
     */
    private class QueryBlackInfoCallback implements ICallback<List<User>> {

        @Override
        public void onSuccess(List<User> data) {
            // Follows the same reuse rule as the id list.
            if (mBlackInfoList == null) {
                mBlackInfoList = new ArrayList<>();
            }else {
                mBlackInfoList.clear();
            }
            mBlackInfoList.addAll(data);
            mObsever.onExecuteSuccess(BlackListObserver.TASK_BLACK_LIST_INFO, mBlackInfoList);
        }

        @Override
        public void onFail(Throwable e) {
            mObsever.onExecuteFail(BlackListObserver.TASK_BLACK_LIST_INFO, e);
        }
    }

    /**
     * Task ids that this view model uses to tag its results.
     */
    public interface BlackListObserver extends ITaskObserver {
        /**
         * 黑名单ids
         */
        public static final int TASK_BLACK_LIST_ID = 545;

        /**
         * 移除黑名单用户
         */
        public static final int TASK_REMOVE = 546;

        /**
         * 黑名单用户信息
         */
        public static final int TASK_BLACK_LIST_INFO = 547;
    }
}
