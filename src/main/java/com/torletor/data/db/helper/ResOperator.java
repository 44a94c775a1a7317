/*
 * Keeps the local media files of a weibo row in the MapResource table, uploads the ones that have
 * no remote URL yet, and rewrites content elements to point at the uploaded copies. Records are
 * grouped by ResourceId, which WeiboHelper fills with the weibo row id. uploadResource schedules a
 * ResSender for an id only when none is in the shared sendTask map, and the sender reports to one
 * Callback once every upload has answered. replaceLocalUrl reads the remote URLs the sender saved,
 * so it belongs after a successful upload.
 */
package com.torletor.data.db.helper;

import android.util.Log;

import com.dortera.transo.TransoContext;
import com.dortera.transo.msg.content.element.Audio;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.torletor.data.DataAccess;
import com.torletor.data.db.MapResourceDao;
import com.torletor.data.db.entity.MapResource;
import com.torletor.data.qiniu.QiNiuCallback;
import com.torletor.data.qiniu.QiNiuFuture;
import com.torletor.data.qiniu.QiNiuHelper;
import com.torletor.data.qiniu.QiNiuToken;
import com.torletor.utils.SPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * ResOperator is the single class who can operate resources, all resources can only be
 * accessed by ResOperator
 */

public class ResOperator extends DataAccess<MapResourceDao> {

    private static ResOperator instance = null;

    /**
     * Running senders keyed by resource id. An entry is added when a ResSender is scheduled and
     * removed by that sender once all its uploads have reported, so a later uploadResource call
     * for the same id only swaps the callback.
     */
    private static Map<Long, Runnable> sendTask;

    private ResOperator() {
        // The map is static but is created in the constructor, so it exists only after getInstance
        // has built the singleton.
        sendTask = new HashMap<>();
    }

    public static ResOperator getInstance() {
        if (instance == null) {
            synchronized (SPHelper.class) {
                if (instance == null) {
                    instance = new ResOperator();
                }
            }
        }

        return instance;
    }

    /**
     * insertOrReplace returns the row id, and a result of zero or less is treated as a failed
     * write.
     */
    public boolean createResource(MapResource resource) {
        long result = 0;
        result = this.getDao().insertOrReplace(resource);
        return !(result <= 0);
    }


    /**
     * Stops at the first failed insert and returns false, and records written before it stay in
     * the table. An empty list returns true.
     */
    public boolean createResources(List<MapResource> list) {
        for (MapResource res : list) {
            if (!createResource(res)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Delete resource from database. After weibo has been published, the local resources will be deleted.
     */
    public void deleteResource(long id) {
        this.getDao().queryBuilder().where(MapResourceDao.Properties.ResourceId.eq(id)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public List<MapResource> getResources(long id) {
        return this.getDao().queryBuilder().where(MapResourceDao.Properties.ResourceId.eq(id)).list();
    }


    /**
     * Builds a new list in the original order. An img or audio element is replaced by a new
     * element that carries the remote URL of the stored record whose local URL equals its source,
     * and an image keeps its width and height. Other element types are copied as they are.
     * Example: an img with source /a.jpg and a record mapping /a.jpg to a remote URL yields one
     * Image with that remote URL and the old size.
     */
    public List<Element> replaceLocalUrl(long id, List<Element> list) {

        List<Element> resultList = new ArrayList<>(list.size());
        List<MapResource> resList = getResources(id);

        for (Element element : list) {

            if (element.Type.equals("img")) {
                for (MapResource res : resList) {

                    if (element.getSource().equals(res.getLocalUrl())) {
                        Image image = (Image) element;
                        Image image1 = new Image(res.getRemoteUrl());
                        image1.setWidth(image.getWidth());
                        image1.setHeight(image.getHeight());
                        resultList.add(image1);
                    }
                }

            } else if (element.Type.equals("audio")) {

                for (MapResource res : resList) {

                    if (element.getSource().equals(res.getLocalUrl())) {
                        resultList.add(new Audio(res.getRemoteUrl()));
                    }
                }

            } else {
                resultList.add(element);
            }
        }

        return resultList;
    }




    /**
     * Writes the record by its key. ResSender calls this from the upload callbacks to save the
     * remote URL and the status.
     */
    public void updateResource(MapResource resource) {
        this.getDao().update(resource);
    }

    /**
     * Upload the resources that are not uploaded yet (Sender class); the callback is notified
     * when all of them are done
     */
    public void uploadResource(long id, Callback cb) {
        // status 2: uploaded successfully
        List<MapResource> resList = this.getDao().queryBuilder().where(MapResourceDao.Properties.ResourceId.eq(id)).
                where(MapResourceDao.Properties.Status.notEq(2)).
                where(MapResourceDao.Properties.RemoteUrl.isNull()).list();

        // Nothing is left to upload. If no sender is running for this id, the caller is told of
        // success at once; otherwise the running sender takes this callback and reports when it
        // finishes.
        if (resList == null || resList.size() <= 0) {
            if (!sendTask.containsKey(id)) {

                if (cb != null) {
                    cb.onSuccess(id);
                }
            } else {
                ResSender resSender = (ResSender) sendTask.get(id);
                resSender.setCallback(cb);
            }

        } else {
            // Uploads are pending. A new sender is scheduled with no delay, or, if one is already
            // running, only its callback is replaced so that the newest caller receives the
            // result.
            if (!sendTask.containsKey(id)) {
                ResSender resSender = new ResSender(id, resList, cb);
                sendTask.put(id, resSender);
                TransoContext.getInstance().getScheduler().scheduleOnce(resSender, 0);
            } else {
                ResSender resSender = (ResSender) sendTask.get(id);
                resSender.setCallback(cb);
            }
        }
    }

    /**
     * Uploads one batch of records and counts the answers. The callbacks on each upload future
     * update the counters and call ifNotifyResult, which reports once every record has answered.
     */
    private class ResSender implements Runnable {

        private long resourceId;
        private List<MapResource> resources;

        private int failCount;
        private int successCount;
        /**
         * Set at construction from the list size. The outcome is decided when successCount plus
         * failCount reaches this value.
         */
        private int resCount;
        private Callback cb;

        public ResSender(long resourceId, List<MapResource> resources, Callback cb) {
            this.resourceId = resourceId;
            this.resources = resources;
            this.resCount = resources.size();
            this.cb = cb;
        }

        private void ifNotifyResult() {

            // Example: with three records, two successes and one failure make the sum 3, equal to
            // resCount. The task is then removed and onFailure is sent, because successCount is 2,
            // not 3.
            if (failCount == resCount || successCount == resCount || (successCount + failCount == resCount)) {
                // The entry is removed before notifying, so a callback that calls uploadResource
                // for the same id gets a fresh sender.
                sendTask.remove(resourceId);

                if (!(successCount == resCount)) {

                    if (cb != null) {
                        cb.onFailure(resourceId);
                    }

                } else {

                    if (cb != null) {
                        cb.onSuccess(resourceId);
                    }
                }
            }
        }

        private void setCallback(Callback cb) {
            this.cb = cb;
        }


        @Override
        public void run() {

            // Each record is stored under a random UUID as its remote key. The loop only registers
            // callbacks on each future, and the results are counted inside those callbacks.
            for (final MapResource res : resources) {
                QiNiuFuture<String> resFuture = QiNiuHelper.uploadFile(res.getLocalUrl(),
                        UUID.randomUUID().toString(), QiNiuToken.getToken("pelvovio"), "http://img.cdn.example/");
                resFuture.onSuccess(new QiNiuCallback<String>() {
                    @Override
                    public QiNiuFuture<String> call(QiNiuFuture<String> param) {
                        Log.d("ResSender", "onPublishSuccess");

                        // Status 2 together with a non-null remote URL keeps the record out of the
                        // pending query in uploadResource.
                        res.setRemoteUrl(param.getResult());
                        res.setStatus(2);
                        updateResource(res);
                        successCount++;
                        ifNotifyResult();

                        return param;
                    }
                });

                resFuture.onFailure(new QiNiuCallback<String>() {
                    @Override
                    public QiNiuFuture<String> call(QiNiuFuture<String> param) {
                        Log.d("ResSender", "onPublishFailure");

                        // Status 0 with no remote URL leaves the record pending, so the next
                        // uploadResource call uploads it again.
                        res.setStatus(0);
                        updateResource(res);
                        failCount++;
                        ifNotifyResult();

                        return param;
                    }
                });
            }
        }
    }


    /**
     * Receives the outcome for a whole resource id. onSuccess comes when every pending record
     * uploaded, or at once when none was pending; onFailure comes when at least one upload failed.
     */
    public interface Callback {

        void onSuccess(long resourceId);

        void onFailure(long resourceId);
    }



}
