/*
 * Stores a new weibo locally in the publishing state, with one resource row per selected photo
 * linked to it by the weibo's row id, and deletes the weibo row if a photo row fails. The overload
 * that takes a prepared DBWeibo also dispatches PUBLISH_WEIBO_ENQUEUE and schedules the upload
 * half a second later. The overload that builds the record from message elements only stores it.
 */
package com.torletor.presentation.viewmodel.find;

import android.content.Context;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.SocialContext;
import com.torletor.data.db.entity.DBWeibo;
import com.torletor.data.db.entity.MapResource;
import com.torletor.data.db.helper.ResOperator;
import com.torletor.data.db.helper.WeiboHelper;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;

import java.util.List;

public class PublishDynamicModel extends BaseViewModel {
    public PublishDynamicModel(ITaskObserver observer) {
        super(observer);
    }


    /**
     * Fills userId, creation time and publishing status into the given record. Returns false if
     * the weibo row or any photo row cannot be created, and true once the publish is scheduled.
     */
    public boolean createLocalWeibo(final DBWeibo dbWeibo, List<PhotoInfo> photoList, String userId) {
        dbWeibo.setUserId(userId);
        dbWeibo.setCreateTime(TimeUtils.convertTimeType(System.currentTimeMillis()));
        dbWeibo.setStatus(WeiboHelper.STATUS_PUBLISHING);

        boolean result = WeiboHelper.getInstance().createDBWeibo(dbWeibo);
        if (result) {
            if (photoList != null && photoList.size() > 0) {
                MapResource mapResource = null;
                for (PhotoInfo photoInfo: photoList) {
                    mapResource = new MapResource();
                    mapResource.setCreateTime(TimeUtils.convertTimeType(System.currentTimeMillis()));
                    mapResource.setLocalUrl(photoInfo.getPhotoPath());
                    // The row id is read after createDBWeibo succeeds and ties each photo to this
                    // weibo.
                    mapResource.setResourceId(dbWeibo.getRowId());

                    result = ResOperator.getInstance().createResource(mapResource);

                    if (!result) {
                        // The first failed photo deletes the weibo row and ends the call with
                        // false.
                        WeiboHelper.getInstance().deleteDBWeibo(dbWeibo.getRowId());
                        return false;
                    }
                }
            }
            // Dispatched before the upload starts; LifeCircleActivityModel reacts to this event by
            // refetching its ids.
            AppEventHub.getInstance().dispatch(new Event(AppEvent.PUBLISH_WEIBO_ENQUEUE));
            // publishWeibo runs on the executor 500 ms later, after the caller has already
            // received true.
            ThreadExecutor.getInstance().executeDelay(new Runnable() {
                @Override
                public void run() {
                    WeiboHelper.getInstance().publishWeibo(dbWeibo);
                }
            }, 500);
        } else {
            return false;
        }

        return true;
    }


    /**
     * Builds the record from the current user's id, avatar and nickname and from elementList.
     * Unlike the other overload, it neither dispatches an event nor schedules publishing.
     */
    public boolean createLocalWeibo(List<Element> elementList,
                                    List<PhotoInfo> photoList, String auth) {
        DBWeibo dbWeibo = new DBWeibo();
        dbWeibo.setUserId(SocialContext.getInstance().getCurrentUserId());
        dbWeibo.setAuth(auth);
        dbWeibo.setOwnerAvatar(SocialContext.getInstance().getCurrentUser().getAvatar());
        dbWeibo.setOwnerName(SocialContext.getInstance().getCurrentUser().getNickName());
        dbWeibo.setCreateTime(TimeUtils.convertTimeType(System.currentTimeMillis()));

        // Message.convertContent flattens the elements into one description string.
        String content = Message.convertContent(elementList);
        dbWeibo.setDescription(content);
        dbWeibo.setStatus(WeiboHelper.STATUS_PUBLISHING);

        boolean result = WeiboHelper.getInstance().createDBWeibo(dbWeibo);
        if (result) {
            if (photoList != null && photoList.size() > 0) {
                MapResource mapResource = null;
                for (PhotoInfo photoInfo: photoList) {
                    mapResource = new MapResource();
                    mapResource.setCreateTime(TimeUtils.convertTimeType(System.currentTimeMillis()));
                    mapResource.setLocalUrl(photoInfo.getPhotoPath());
                    mapResource.setResourceId(dbWeibo.getRowId());

                    result = ResOperator.getInstance().createResource(mapResource);

                    if (!result) {
                        WeiboHelper.getInstance().deleteDBWeibo(dbWeibo.getRowId());
                        return false;
                    }
                }
            }
        } else {
            return false;
        }

        return true;
    }

    public void goLifeCircle(Context context) {
        SocialNavigator.getInstance().goLifeCircle(context);
    }

}
