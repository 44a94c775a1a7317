/*
 * Shows the albums of one owner, given as type and id in the intent, in a pull-to-refresh list
 * paged through the AlbumModel page context. Refresh resets that context before loading, while
 * load-more reuses it. When the "bool" extra is true an upload action opens AddAlbumActivity, and
 * any result that is not cancelled reloads the list from the start. Tapping an album remembers it
 * in mAlbum and asks for confirmation before deleting it. Model results arrive in onExecuteSuccess
 * or onExecuteFail, which post UI changes to the main thread and always end the pull-to-refresh
 * state.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.resource.Resource;
import com.pelvovio.data.bean.resource.ResourceArrayResp;
import com.pelvovio.data.bean.team.album.Album;
import com.pelvovio.data.bean.team.album.SearchAlbumParam;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.team.AlbumAdapter;
import com.pelvovio.presentation.viewmodel.team.AlbumModel;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

/**
 * 球队相册界面
 */
public class AlbumActivity extends ActionBarActivity implements AlbumModel.AlbumObserver, XListView.IXListViewListener, ItemClickListener {

    private final int		REQUEST_ADD_ALBUM	= 100;
    private XListView		mListView;
    /** 模块的数据 */
    private AlbumModel		mModel;
    private String			mScope;
    private String			mScopeId;
    /**
     * Controls whether the upload action is shown; false unless the caller passes true.
     */
    private boolean			mCanEdit;
    private AlbumAdapter	mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_album);
        Intent intent = getIntent();
        mScope = intent.getStringExtra("data");
        mScopeId = intent.getStringExtra("id");
        if (TextUtils.isEmpty(mScope) || TextUtils.isEmpty(mScopeId)) {
            Log.e("Info", "Invalid scope info, scope: " + mScope + " scopeId: " + mScopeId);
            finish();
            return;
        }
        mCanEdit = intent.getBooleanExtra("bool", false);
        initView();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.Title_Album));
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void rightTextClick(TextView textView) {
        super.rightTextClick(textView);
        PBNavigator.getInstance().goAddAlbum(this, mScope, mScopeId, REQUEST_ADD_ALBUM);
    }

    private void initView() {
        mListView = (XListView) findViewById(R.id.album_lv);
        mListView.setXListViewListener(this);
        // Load-more starts disabled.
        mListView.setPullLoadEnableStrictly(false);
        mAdapter = new AlbumAdapter();
        mAdapter.setItemClickListener(this);
        mListView.setAdapter(mAdapter);
        if (mCanEdit) {
            setRightText("上传");
            showRightText();
        }
        mModel = new AlbumModel(this);
        loadAlbum(false);
    }

    protected void loadAlbum(boolean isClean) {
        // Returns while the model is not yet created, since it is built in initView.
        if (null == mModel) {
            return;
        }
        if (isClean) {// 是否清理数据（第一页）
            // Resetting the page context makes the next request fetch the first page.
            mModel.getAlbumContext().reset();
        }
        SearchAlbumParam albumParam = new SearchAlbumParam();
        albumParam.setOwnerId(mScopeId);
        albumParam.setOwnerType(mScope);
        mModel.getAlbums(albumParam);
    }

    /**
     * 结束刷新
     */
    private void stopListView() {
        // Stops both load-more and refresh, since either may be in progress when a result arrives.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        });
    }

    private void updateAlbum() {
        AlbumAdapter adapter = mAdapter;
        // Clears the adapter and refills it from the page context's list.
        adapter.removeAll();
        PageRequestContext<Album> pageContext = mModel.getAlbumContext();
        if (pageContext.getCount() > 0) {
            adapter.add(pageContext.getList());
        }
        adapter.notifyDataSetChanged();
        checkEmpty();
    }

    /**
     * 空页面切换
     */
    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean hasMember = true;
                AlbumAdapter adapter = mAdapter;
                if (null == adapter || adapter.getCount() <= 0) {
                    hasMember = false;
                }
                showView(R.id.EmptyPanel, !hasMember);

                if (!hasMember) {
                    // Load-more is switched off when the list is empty.
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onExecuteSuccess(int type, final Object... data) {
        switch (type) {
            // The album list comes from the model's page context rather than from the callback
            // arguments.
            case TASK_GET_ALBUMS:
                updateAlbum();
                hideLoading();
                break;
            case TASK_GET_RESOURCES:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data.length > 0) {
                            ResourceArrayResp mResArrayResp = (ResourceArrayResp) data[0];
                            Resource[] result = mResArrayResp.getResult();
                            if (result.length > 0) {
                                // The first resource's owner id picks the album, and the whole
                                // array is assigned to it, so one response is treated as belonging
                                // to one album.
                                Album albumInfo = mAdapter.getById(result[0].getOwnerId());
                                albumInfo.setResourceInfos((result));
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        checkEmpty();
                    }
                });
                break;
            case TASK_DEL_ALBUM:
                hideLoading();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Removes the album tapped most recently, so mAlbum must still refer to
                        // the confirmed album when the delete succeeds.
                        mAdapter.remove(mAlbum);
                        mAdapter.notifyDataSetChanged();
                        checkEmpty();
                    }
                });
                break;
            default:
                break;
        }
        // Reached after every task type, so the list leaves its refresh or load-more state.
        stopListView();
    }

    @Override
    public void onExecuteFail(int type, Throwable throwable) {
        hideLoading();
        showError(throwable);
        checkEmpty();
        stopListView();
    }

    @Override
    public void onStartExecuting(int type) {

    }

    @Override
    public void onRefresh() {
        loadAlbum(true);
    }

    @Override
    public void onLoadMore() {
        loadAlbum(false);
    }

    /**
     * Album picked for deletion, set on tap and read by the confirm dialog and the delete result.
     */
    private Album	mAlbum;

    @Override
    public void handleItemClick(View itemView, int position, int action) {
        mAlbum = mAdapter.get(position);
        showDeleteHint();
    }

    protected void showDeleteHint() {
        CommonDialog.OnClickListener listener = new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    // Only the confirm button deletes; any other click just closes the dialog.
                    case R.id.confirmLayout:
                        if (null != mAlbum) {
                            showLoading();
                            mModel.deleteAlbum(mAlbum.getId());
                        }
                        break;
                }
                dialog.dismiss();
            }
        };
        CommonDialog dialog = new CommonDialog(this, listener);
        dialog.setContentView(R.layout.dialog_common_confirm);
        dialog.setTitle(R.id.title_tv, "确定要删除该相册");
        dialog.setText(R.id.confirm_tv, getString(R.string.team_more_dismiss_team_sure));
        dialog.setText(R.id.cancel_tv, getString(R.string.team_more_dismiss_team_cancel));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A plain finish without setResult, such as cancelling the upload screen, arrives here as
        // cancelled and changes nothing.
        if (RESULT_CANCELED == resultCode) {
            return;
        }

        switch (requestCode) {
            case REQUEST_ADD_ALBUM:
                // 重新加载相册
                loadAlbum(true);
                break;
            default:
                break;
        }
    }
}
