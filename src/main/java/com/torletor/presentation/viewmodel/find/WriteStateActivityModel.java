/*
 * Supports writing a new post: it publishes content elements through the HTTP gate, saves a local
 * copy with its images to the database and uploads image files. Results go to one observer, keyed
 * by the task ids in IObserver. Local creation runs on the calling thread. The upload moves to a
 * background thread and reports back through the future's callbacks. The lifecycle methods do
 * nothing.
 */
package com.torletor.presentation.viewmodel.find;

import android.util.Log;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.weibo.PublishWeiboParam;
import com.torletor.data.bean.social.weibo.PublishWeiboReslut;
import com.torletor.data.db.entity.DBWeibo;
import com.torletor.data.db.entity.MapResource;
import com.torletor.data.db.helper.ResOperator;
import com.torletor.data.db.helper.WeiboHelper;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.data.qiniu.QiNiuCallback;
import com.torletor.data.qiniu.QiNiuFuture;
import com.torletor.data.qiniu.QiNiuHelper;
import com.torletor.data.qiniu.QiNiuToken;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;

import java.io.IOException;
import java.util.List;

/**
 * 发表状态（说说）
 */

public class WriteStateActivityModel implements IViewModel {

    private final String TAG = "WriteStateActivityModel";
    private IObserver mObserver;
    public WriteStateActivityModel(IObserver observer) {
        mObserver = observer;
    }

    public void goLifeCircle() {
        SocialNavigator.getInstance().goLifeCircle(mObserver.getViewContext());
    }

    /**
     * Publishes as the current user. Both a success and a failure reach the observer.
     */
    public void publishWeibo(List<Element> list ) {
        Log.e(TAG,"publishWeibo......");
        // Start is signalled on the caller's thread before the request is sent.
        mObserver.onStartExecuting(IObserver.TASK_PUBLISH);

        PublishWeiboParam param = new PublishWeiboParam();
        param.setUserId(SocialContext.getInstance().getCurrentUserId());
        param.setList(list);
        SocialHttpGate.getInstance().publishWeibo(param, new ICallback<PublishWeiboReslut>() {
            @Override
            public void onSuccess(PublishWeiboReslut reslut) {
                Log.e(TAG,"onPublishSuccess......");
                // The result is wrapped in an array so it arrives as the single vararg.
                mObserver.onExecuteSuccess(IObserver.TASK_PUBLISH, new Object[]{reslut});
            }

            @Override
            public void onFail(Throwable throwable) {
                Log.e(TAG,"onFail......");
                mObserver.onExecuteFail(IObserver.TASK_PUBLISH, throwable);
            }
        });
    }

    /**
     * Stores the post with publishing status, plus one resource row per image. Success produces no
     * callback; only failures are reported. If an image row cannot be written, the weibo row is
     * deleted and the remaining images are skipped.
     */
    public void createLocalWeibo(List<Element> list, List<PhotoInfo> images) {
        DBWeibo dbWeibo = new DBWeibo();
        dbWeibo.setUserId(SocialContext.getInstance().getCurrentUserId());
        dbWeibo.setOwnerAvatar(SocialContext.getInstance().getCurrentUser().getAvatar());
        dbWeibo.setOwnerName(SocialContext.getInstance().getCurrentUser().getNickName());
        dbWeibo.setCreateTime(TimeUtils.convertTimeType(System.currentTimeMillis()));
        dbWeibo.setDescription(Message.convertContent(list));
        dbWeibo.setStatus(WeiboHelper.STATUS_PUBLISHING);
        if (!WeiboHelper.getInstance().createDBWeibo(dbWeibo)) {
            mObserver.onExecuteFail(IObserver.TASK_CREATE_LOCAL_WEIBO, new Throwable("创建微博失败"));
            return;
        }
        if (images != null && images.size() > 0) {
            for (PhotoInfo item : images) {
                MapResource res = new MapResource();
                res.setCreateTime(TimeUtils.convertTimeType(System.currentTimeMillis()));
                res.setLocalUrl(item.getPhotoPath());
                // Each resource row points at the weibo through the weibo's row id.
                res.setResourceId(dbWeibo.getRowId());
                if (!ResOperator.getInstance().createResource(res)) {
                    mObserver.onExecuteFail(IObserver.TASK_CREATE_LOCAL_WEIBO, new Throwable("创建微博资源列表失败"));
                    WeiboHelper.getInstance().deleteDBWeibo(dbWeibo.getRowId());
                    return;
                }
            }
        }
    }

    /**
     * The token and the upload start run off the UI thread. An IOException while starting fails at
     * once; otherwise the future's callbacks report the uploaded results or a failure.
     */
    public void uploadImgs(final String[] paths) {
        mObserver.onStartExecuting(IObserver.TASK_UPLOAD_IMAGE);
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String token = QiNiuToken.getToken("pelvovio");
                QiNiuFuture<String[]> future = null;
                try {
                    future = QiNiuHelper.uploadImgs(paths, token);
                } catch (IOException e) {
                    e.printStackTrace();
                    mObserver.onExecuteFail(IObserver.TASK_UPLOAD_IMAGE, e);
                    return;
                }
                future.onSuccess(new QiNiuCallback<String[]>() {
                    @Override
                    public QiNiuFuture<String[]> call(QiNiuFuture<String[]> future) {
                        // The result array is wrapped so it arrives as one vararg rather than
                        // being spread.
                        mObserver.onExecuteSuccess(IObserver.TASK_UPLOAD_IMAGE, new Object[]{future.getResult()});
                        return future;
                    }
                });
                future.onFailure(new QiNiuCallback<String[]>() {
                    @Override
                    public QiNiuFuture<String[]> call(QiNiuFuture<String[]> future) {
                        // Failure passes a null throwable, so observers must not dereference it
                        // for this task.
                        mObserver.onExecuteFail(IObserver.TASK_UPLOAD_IMAGE, null);
                        return future;
                    }
                });
            }
        });
    }

    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    /**
     * Only publish and upload send onStartExecuting; local creation reports failures only.
     */
    public interface IObserver extends ITaskObserver {
        public static final int TASK_PUBLISH = 0;
        public static final int TASK_UPLOAD_IMAGE = 1;
        public static final int TASK_CREATE_LOCAL_WEIBO = 2;
    }
}
