/*
 * Shows nearby weibo posts in a pull-to-refresh list whose header holds a button that opens
 * WithUserActivity. The view model is created lazily, on the first resume or visible hint after
 * the view exists, and that first call loads one page. Model results arrive through
 * onExecuteSuccess, onExecuteFail and successNoData, and these post their UI changes to the main
 * thread. Like and dislike change an item's counts locally only after the server call succeeds,
 * using the position saved at click time. Unsent local posts can be resent or deleted from their
 * row, and publish callbacks are registered with WeiboHelper in onViewCreated and removed in
 * onDestroy.
 */
package com.pelvovio.presentation.view.fragment.find;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dortera.transo.TransoException;
import com.dortera.transo.util.NetworkUtil;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.branebex.bean.FullRegion;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.data.bean.http.param.SearchNearbyParam;
import com.torletor.data.bean.social.weibo.LocalWeibo;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.user.User;
import com.torletor.data.db.helper.WeiboHelper;
import com.torletor.data.share.ShareService;
import com.torletor.data.share.WeiboContentProvider;
import com.torletor.presentation.view.activity.find.WithUserActivity;
import com.torletor.presentation.view.adapter.find.LifeCircleAdapter;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.find.WeiboAroundModel;
import com.torletor.presentation.viewmodel.find.WeiboAroundObserver;
import com.torletor.utils.HintDialog;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class WeiboAroundFragment extends FragmentBase implements WeiboAroundObserver, View.OnClickListener,
		ItemClickListener, XListView.IXListViewListener, WeiboHelper.PublishCallback, CommonDialog.OnClickListener {
	final String TAG = "WeiboAroundFragment";

	private LifeCircleAdapter mAdapter;
	private XListView mContent;
	private WeiboAroundModel mModel;
	/**
	 * Adapter position of the last like click, read later by like, dislike and onDialogClick.
	 */
	private int mSelWeiboPos;
	/**
	 * Returns null until initData has created the model.
	 */
	@Override
	protected IViewModel getViewModel() {
		return mModel;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_weibo_around;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContent = (XListView) findViewById(R.id.content_lv);
		FrameLayout header = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.header_life_circle, null);
		header.findViewById(R.id.newMsg_btn).setOnClickListener(this);
		// A header shifts list rows by one, which is why like and dislike pass getHeaderViewsCount
		// when they refresh a row.
		mContent.addHeaderView(header);
		mAdapter = new LifeCircleAdapter(true);
		mAdapter.setItemClickListener(this);
		mContent.setAdapter(mAdapter);
		mContent.setXListViewListener(this);
		mContent.setAutoLoadEnable(true);
        // Pull-to-load stays off until a loaded page reports more data in updateWeibos.
        mContent.setPullLoadEnableStrictly(false);
		// Paired with the unregister call in onDestroy.
		WeiboHelper.getInstance().registerPublishCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
            case R.id.newMsg_btn:
				startActivity(new Intent(getActivity(), WithUserActivity.class));
                break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		WeiboHelper.getInstance().unregisterPublishCallback(this);
	}

	@Override
	public void onUserUpdate(final User user) {
		// mAdapter is still null if this arrives before onViewCreated.
		if(user == null || mAdapter == null){
			return;
		}
		final LifeCircleAdapter adatper = mAdapter;
		// This callback may arrive off the UI thread, so the item edits and the notify are posted there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (Weibo weibo : adatper.getItems()) {
					// Every item owned by this user gets the new avatar and name, not just the
					// first match.
					if(user.getId().equals(weibo.getUserId())){
						weibo.setOwnerAvatar(user.getAvatar());
						weibo.setOwnerName(user.getNickName());
					}
				}
				adatper.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onWeiboDeleted(long id) {
        // removeById returns null when the id is not in the list, and then nothing is redrawn.
        Weibo weibo = mAdapter.removeById(id);
        if(weibo != null){
            mAdapter.notifyDataSetChanged();
            checkEmpty();
        }
	}

	@Override
	public void onWeiboChanged(Weibo weibo) {
		// Only the like flag and the counts are copied onto the existing item, and other fields of
		// the incoming weibo are ignored.
		Weibo oldW = mAdapter.findById(weibo.getId());
		if(oldW != null){
			oldW.setIsLiked(weibo.getIsLiked());
			oldW.setLikeCount(weibo.getLikeCount());
			oldW.setCommentCount(weibo.getCommentCount());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleItemClick(View view, int position, int viewId) {
		if(viewId == R.id.avatar_iv){
			//个人头像
			SocialNavigator.getInstance().goUserHome(getContext(), mAdapter.get(position).getUserId());
		}else if(viewId == R.id.share_ll){
			ShareService.getInstance().share(getActivity(), new WeiboContentProvider(mAdapter.getItem(position)));
		}else if(viewId == R.id.like_ll){
			//like
			Weibo weibo = mAdapter.getItem(position);
			// Stored for the like result (tasks 2000/2001) and for the deletion dialog that a
			// failed like opens; other clicks leave it alone.
			mSelWeiboPos = position;
			// Only the values 1 and 0 send a request, so any other value makes the click do
			// nothing.
			if(weibo.getIsLiked() == 1){
				mModel.dislike(weibo.getId());
			}else if(weibo.getIsLiked() == 0){
				mModel.like(weibo.getId());
			}
		}else if(viewId == R.id.comment_ll){
			//comment
			SocialNavigator.getInstance().goDynamicDetail(getContext(), mAdapter.get(position));

		}else if(viewId == R.id.item_ll){
			//detail
			SocialNavigator.getInstance().goDynamicDetail(getContext(), mAdapter.get(position));

		}else if(viewId == R.id.resend_iv){
			if(!NetworkUtil.isNetworkConnected(getContext())){
				showToast("网络不可用");
				return;
			}
			// The resend view carries the delete and progress views as tags under those ids, and
			// swapping their visibility shows the row as sending.
			View trash = (View) view.getTag(R.id.delete_tv);
			View progress = (View) view.getTag(R.id.sending_pb);
			trash.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);

			// The item here must be a LocalWeibo, otherwise the cast throws ClassCastException.
			LocalWeibo oldW = (LocalWeibo)mAdapter.get(position);
			oldW.setStatus(1);

			// The new status is written with updateWeibo before publishWeibo starts, so the stored
			// row already carries it.
			WeiboHelper.getInstance().updateWeibo(oldW.toDBWeibo());
			WeiboHelper.getInstance().publishWeibo(oldW);
		}else if(viewId == R.id.delete_tv){
			LocalWeibo oldW = (LocalWeibo)mAdapter.get(position);
			// The row leaves the list before its database record is deleted by row id.
			mAdapter.remove(oldW);
			mAdapter.notifyDataSetChanged();
            checkEmpty();
			WeiboHelper.getInstance().deleteDBWeibo(oldW.getRowId());
		}else if(viewId == LifeCircleAdapter.ID_CLICK_TAG){
			//标签
			SocialNavigator.getInstance().goLifeCircleWithTag(getContext(), (String) view.getTag());
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // onResume and setUserVisibleHint both call initData, and the null check on mModel there
        // lets only the first call load.
        initData();
    }

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    private void initData() {
        Log.i(TAG, "Request load weibos: " + mModel);
        // When the visible hint comes before onViewCreated, mContent is null, nothing is created,
        // and a later call builds the model.
        if(mModel == null && mContent != null){
            mModel = new WeiboAroundModel(this);
            loadWeibos(false);
        }
    }

    private void loadWeibos(boolean refresh) {
        if(refresh){
            // A refresh resets the request context so paging starts over, while load-more keeps it
            // and asks for the next 10.
            mModel.getRequestContext().reset();
        }
		SearchNearbyParam param = new SearchNearbyParam();
		param.setLimit(10);
		FullRegion region = RuntimeContext.getInstance().getRegion();
		// The area code is null when no region is known, and the long/lat is sent either way.
		param.setAreaCode(region == null ? null : region.cityCode);
		param.setLongLat(ConvertUtil.getNearByLongLat());
        mModel.getWeibos(param);
    }

    @Override
	public void onRefresh() {
		loadWeibos(true);
		Log.e("LifeCircleOnRefresh", "onRefresh");
	}

	@Override
	public void onLoadMore() {
		loadWeibos(false);
	}
	
	private void stopListView(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mContent.stopRefresh();
				mContent.stopLoadMore();
			}
		});
	}
	protected void checkEmpty() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// An empty list also turns pull-to-load off, so the footer cannot ask for more
				// with nothing shown.
				boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;
				showView(R.id.EmptyPanel, isEmpty);
				if(isEmpty){
                    mContent.setPullLoadEnableStrictly(false);
				}
			}
		});
	}
    private void updateWeibos(final PageRequestContext<Weibo> context){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
				Log.i(TAG, "Get weibo Success:" + mModel.getRequestContext().getList().size());
				mContent.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                // The adapter is cleared and refilled from the request context's list instead of
                // appended to, so it always mirrors that list.
                mAdapter.removeAll();
                if(context.getList() != null)
                    mAdapter.add(context.getList());
                checkEmpty();
				// hasMore decides whether pull-to-load is enabled. For example, false after the
				// last page disables it.
				if(!context.isHasMore()){
					mContent.setPullLoadEnableStrictly(false);
				}else{
                    mContent.setPullLoadEnableStrictly(true);
				}
                mAdapter.notifyDataSetChanged();
            }
        });
    }
	@Override
	public void onExecuteSuccess(int task, Object... result) {
		switch (task) {
		case TASK_GET_WEIBO:
			// updateWeibos and stopListView each post their own runnable to the UI thread.
			updateWeibos(mModel.getRequestContext());
			stopListView();
			break;
		case TASK_LIKE:
			like(mSelWeiboPos);
			break;
		case TASK_DISLIKE:
			dislike(mSelWeiboPos);
			break;
		}
	}
	/**
	 * Runs only after the server confirms. For example, a like count of 4 becomes 5 and the flag
	 * becomes 1, and the header count maps the adapter position to its list row.
	 */
	private void like(int pos){
		Weibo weibo = mAdapter.getItem(pos);
		weibo.setLikeCount(weibo.getLikeCount() + 1);
		weibo.setIsLiked(1);
		mAdapter.updateItemOfLike(pos, mContent.getHeaderViewsCount(), mContent);
	}
	private void dislike(int pos){
		Weibo weibo = mAdapter.getItem(pos);
		// The reverse of like. For example, a count of 5 becomes 4 and the flag becomes 0.
		weibo.setLikeCount(weibo.getLikeCount() - 1);
		weibo.setIsLiked(0);
		mAdapter.updateItemOfLike(pos, mContent.getHeaderViewsCount(), mContent);
	}

	@Override
	public void onExecuteFail(int task, Throwable ex) {
		// ex may be null, and then only the task switch runs.
		if(ex != null)
			ex.printStackTrace();
		switch (task) {
		case TASK_LIKE:
		case TASK_DISLIKE: {
			hideLoading();
			// A TransoException with code 621 means the weibo no longer exists and triggers the
			// deletion dialog.
			if (ex instanceof TransoException && ((TransoException) ex).getCode() == HttpErrorCodeKeys.CODE_WEIBO_INVALID) {
				weiboInValid();
			}
		} break;
		// A failed load still hides the loading panel, updates the empty state and ends any
		// refresh or load-more in progress.
		case TASK_GET_WEIBO:
			Log.i(TAG, "Get weibo failed:" + mModel.getRequestContext().getList().size());
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					checkEmpty();
					stopListView();
				}
			});
			break;
		default:
			// Any other task falls back to the base class's failure handling.
			super.onExecuteFail(task, ex);
			break;
		}
	}
	private void weiboInValid(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Passing the fragment as listener routes the dialog's button clicks to
				// onDialogClick.
				HintDialog dialog = new HintDialog(R.layout.dialog_social_hint, getActivity(), WeiboAroundFragment.this);
				dialog.setMessage(R.id.dialog_social_show, "该微博已被删除");
				// Any exception from show is printed and swallowed, so the dialog simply does not
				// appear.
				try{
					dialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * For TASK_GET_WEIBO it hides the loading views and updates the empty state, and for every
	 * task it stops refresh and load-more.
	 */
	protected void successNoData(final int task) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (task) {
				case TASK_GET_WEIBO:
					findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					checkEmpty();
					hideLoading();
					break;
				}
				stopListView();
			}
		});
	}

	/**
	 * Both publish callbacks do nothing here.
	 */
	@Override
	public void onPublishFailure(Throwable exception, LocalWeibo weibo) {
	}
	
	@Override
	public void onPublishSuccess(LocalWeibo weibo) {
	}

	@Override
	public void onDialogClick(View view, Dialog dialog) {
		// Only the confirm button acts, and other clicks leave the dialog open.
		if (view.getId() == R.id.dialog_social_sure) {
			Weibo weibo = mAdapter.getItem(mSelWeiboPos);
			// The model is told to remove the post by id, and the adapter entry at the saved
			// position is then dropped.
			mModel.removeWeibo(weibo.getId());
			delWeibo(mSelWeiboPos);
			mAdapter.notifyDataSetChanged();
			dialog.dismiss();
			checkEmpty();
		}
	}

	private void delWeibo(int selWeiboPos) {
		Weibo weibo = mAdapter.getItem(selWeiboPos);
		mAdapter.remove(weibo);
		mAdapter.notifyDataSetChanged();
		checkEmpty();
	}

}
