/*
 * Pages through the current user's friends. getFriendIds loads the ids from UserCenter into mIds
 * and sets the paging total; getFriendInfo then loads users for the next window of ids and drops
 * any whose id matches a user in the filter list. getFriendIds must complete first, since
 * getFriendInfo reads mIds. Once the offset reaches the total, TASK_COMPLETED is reported instead.
 */
package com.torletor.presentation.viewmodel.chat;

import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.PagingViewModel;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 完成查询自己的好友信息
 */
public class OwnFriendModel extends PagingViewModel<OwnFriendModel.IObserver> {

    private List<String> mIds;
    /**
     * Users to leave out of each page, matched by id; it is iterated for every user returned, so
     * it must not be null.
     */
    private List<User> mFilterUser;

    public OwnFriendModel(IObserver observer,List<User> filter) {
        super(observer);
        mFilterUser =filter;

    }
    public interface IObserver extends ITaskObserver {
        int TASK_GET_FRIEND_IDS = 1;
        int TASK_GET_FRIEND_INFO = 2;
        int TASK_COMPLETED = 3;
    }

    /**
     * 获取好友id列表
     */
    public void getFriendIds() {
        UserCenter.getInstance().getFriends(new ICallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                if (mIds == null) {
                    mIds = new ArrayList<>();
                }
                mIds.clear();
                mIds.addAll(data);
                // The id count becomes the paging total that getFriendInfo compares mOffset
                // against.
                setTotal(mIds.size());
                mObserver.onExecuteSuccess(IObserver.TASK_GET_FRIEND_IDS, mIds.size());
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(IObserver.TASK_GET_FRIEND_IDS, e);
            }
        },false);
    }

    /**
     * 获取好友信息列表
     */
    public void getFriendInfo() {
        //计算位移和步长
        computePaging();
        // mLimit serves as the exclusive end index of subList, not a count: offset 20 and limit 40
        // request ids 20 to 39.
        if (mOffset != mTotal) {
            UserCenter.getInstance().getUserList(mIds.subList(mOffset, mLimit), false, new ICallback<List<User>>() {
                @Override
                public void onSuccess(List<User> data) {
                    // True when this page ends at the total, i.e. it is the last page; the fields
                    // are read when the callback runs.
                    boolean isToTop = (mLimit == mTotal);

                    if(data != null && data.size() > 0){
                        Iterator<User> iterator = data.iterator();

                        // Iterator.remove deletes during traversal without a
                        // ConcurrentModificationException, and the labelled break leaves the
                        // filter loop after the first match; the returned list must support
                        // removal.
                        while (iterator.hasNext()) {
                            User user = iterator.next();
                            def:
                            for (User user1 : mFilterUser) {
                                if (user.getId().equals(user1.getId())) {
                                    iterator.remove();
                                    break def;
                                }
                            }
                        }
                    }

                    // The list may be null, empty, or shorter than requested after filtering; it
                    // is passed on as is.
                    mObserver.onExecuteSuccess(IObserver.TASK_GET_FRIEND_INFO, data, isToTop);
                }

                @Override
                public void onFail(Throwable e) {
                    mObserver.onExecuteFail(IObserver.TASK_GET_FRIEND_INFO, e);
                }
            });
        }else {
            mObserver.onExecuteSuccess(IObserver.TASK_COMPLETED);
        }
    }
}
