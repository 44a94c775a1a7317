/*
 * Loads a team's albums page by page, fills each album with its resources, and handles adding
 * albums, uploading resources and deleting albums. Loading runs in two stages: getAlbums stores
 * the response in mAlbumContext, which filters albums through accept. autoGetResources then starts
 * one resource search per loaded album, each attaching its results to that album. The other
 * operations are single server calls that report their outcome under their own task id.
 */
package com.pelvovio.presentation.viewmodel.team;

import com.pelvovio.data.bean.resource.ResourceArrayResp;
import com.pelvovio.data.bean.resource.SearchResourceParam;
import com.pelvovio.data.bean.resource.UploadResourceParam;
import com.pelvovio.data.bean.team.album.AddAlbumParam;
import com.pelvovio.data.bean.team.album.Album;
import com.pelvovio.data.bean.team.album.AlbumArrayResp;
import com.pelvovio.data.bean.team.album.SearchAlbumParam;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.PageRequestContext;

import java.util.ArrayList;
import java.util.List;

public class AlbumModel extends BaseViewModel<AlbumModel.AlbumObserver> implements PageRequestContext.DataFilter<Album> {

    /**
     * Ties a resource search result to the album it was requested for, so results arriving in any
     * order land on the right album.
     */
    private class AutoGetResourceCallback implements ICallback<ResourceArrayResp> {

        private Album mHost;

        public AutoGetResourceCallback(Album album) {
            mHost = album;
        }

        @Override
        public void onFail(Throwable e) {
            mObserver.onExecuteFail(AlbumObserver.TASK_GET_ALBUMS, e);
        }

        @Override
        public void onSuccess(ResourceArrayResp object) {
            // Missing or empty results leave the album's resources untouched; success is still
            // reported.
            if (object.getResult() != null && object.getResult().length > 0 && mHost != null) {
                mHost.setResourceInfos(object.getResult());
            }
            // Sent once per album without payload: with 3 loaded albums the observer gets 3
            // TASK_GET_ALBUMS results, one per search.
            mObserver.onExecuteSuccess(AlbumObserver.TASK_GET_ALBUMS);
        }
    }

    public interface AlbumObserver extends ITaskObserver {
        int TASK_GET_ALBUMS = 1001;
        int TASK_GET_RESOURCES = 1003;
        int TASK_ADD_ALBUM = 1002;
        int TASK_ADD_RESOURCES = 1004;
        int TASK_DEL_ALBUM = 1005;
    }

    private PageRequestContext<Album> mAlbumContext = new PageRequestContext<Album>();

    public AlbumModel(AlbumObserver observer) {
        super(observer);
        // Registering this model as the filter lets accept decide which albums the context keeps.
        mAlbumContext.setDataFilter(this);
    }

    @Override
    public boolean accept(Album value) {
        // Albums with no resources are dropped, so a page of 5 albums with 2 empty ones keeps 3.
        return value != null && value.getResourceCount() > 0;
    }

    public void addAlbum(AddAlbumParam param) {
        PBHttpGate.getInstance().addAlbum(param, new ICallback<Album>() {

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(AlbumObserver.TASK_ADD_ALBUM, e);
            }

            @Override
            public void onSuccess(Album object) {
                mObserver.onExecuteSuccess(AlbumObserver.TASK_ADD_ALBUM, object);
            }
        });
    }

    public void addResource(UploadResourceParam param) {
        PBHttpGate.getInstance().uploadResource(param, new ICallback<ResourceArrayResp>() {

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(AlbumObserver.TASK_ADD_RESOURCES, e);
            }

            @Override
            public void onSuccess(ResourceArrayResp object) {
                mObserver.onExecuteSuccess(AlbumObserver.TASK_ADD_RESOURCES, object);
            }
        });
    }

    protected void autoGetResources() {
        // The loop walks a copy, so later changes to the context's list do not change which albums
        // are queried.
        List<Album> albums = new ArrayList<Album>(mAlbumContext.getList());
        int size = albums.size();

        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                getResourcesForAlbum(albums.get(i));
            }
        } else {
            // With no albums no resource search starts, so success is reported here to end the
            // album task.
            mObserver.onExecuteSuccess(AlbumObserver.TASK_GET_ALBUMS);
        }
    }

    public void deleteAlbum(String id) {
        mObserver.onStartExecuting(AlbumObserver.TASK_DEL_ALBUM);
        PBHttpGate.getInstance().deleteAlbum(id, new ICallback<Object>() {

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(AlbumObserver.TASK_DEL_ALBUM, e);
            }

            @Override
            public void onSuccess(Object object) {
                mObserver.onExecuteSuccess(AlbumObserver.TASK_DEL_ALBUM);
            }
        });
    }

    public PageRequestContext<Album> getAlbumContext() {
        return mAlbumContext;
    }

    public void getAlbums(SearchAlbumParam param) {
        // The context applies its paging state to the parameters before the request is sent.
        mAlbumContext.handleParam(param);
        mObserver.onStartExecuting(AlbumObserver.TASK_GET_ALBUMS);
        PBHttpGate.getInstance().searchAlbum(param, new ICallback<AlbumArrayResp>() {

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(AlbumObserver.TASK_GET_ALBUMS, e);
            }

            @Override
            public void onSuccess(AlbumArrayResp resp) {
                mAlbumContext.handleResponse(resp);
                // The album task's success is reported only after this step, either directly when
                // there are no albums or from each album's resource callback.
                autoGetResources();
            }
        });
    }

    protected void getResourcesForAlbum(Album album) {
        SearchResourceParam param = new SearchResourceParam();
        param.setOwnerId(album.getId());
        PBHttpGate.getInstance().searchResource(param, new AutoGetResourceCallback(album));
    }

    public void searchResource(SearchResourceParam param, int offset) {
        mObserver.onStartExecuting(AlbumObserver.TASK_GET_RESOURCES);
        PBHttpGate.getInstance().searchResource(param, new ICallback<ResourceArrayResp>() {

            @Override
            public void onSuccess(ResourceArrayResp object) {
                // An empty result is reported as success without data, letting the observer tell
                // "nothing found" from a filled response.
                if (object.getResult() == null || object.getResult().length <= 0) {
                    mObserver.onExecuteSuccess(AlbumObserver.TASK_GET_RESOURCES);
                } else {
                    mObserver.onExecuteSuccess(AlbumObserver.TASK_GET_RESOURCES, object);
                }
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(AlbumObserver.TASK_GET_RESOURCES, e);
            }
        });
    }
}
