/*
 * Shows a paged strip of adverts for one ad position, fetched through ADModel and rendered by
 * AdvertViewAdapter with a page indicator. The model is created lazily in checkContent, which runs
 * on resume and whenever the fragment becomes visible, but only once the pager view exists.
 * Results come back through onExecuteSuccess and are applied on the UI thread. When the pager is a
 * CycleViewPager, its cycling is paused and resumed along with the fragment.
 */
package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.advert.ADListResp;
import com.pelvovio.data.bean.advert.Advert;
import com.pelvovio.data.bean.advert.GetADParam;
import com.pelvovio.presentation.view.adapter.AdvertViewAdapter;
import com.pelvovio.presentation.view.widget.CycleViewPager;
import com.pelvovio.presentation.viewmodel.ADModel;
import com.pelvovio.presentation.viewmodel.ADObserver;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;

import me.relex.circleindicator.CircleIndicator;

public class ADFragment extends FragmentBase implements ADObserver {

	private static final String TAG = "ADFragment";

	/**
	 * Request code that ties getAdverts replies to the callbacks below.
	 */
	private static final int GET_ADVERT = 1000;

	private ViewPager mViewPager;

	private AdvertViewAdapter mAdapter;

	private ADModel mModel;

	private String mADPosition;

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_home_ad;
	}

	@Override
	protected IViewModel getViewModel() {
		return this.mModel;
	}

	@Override
	public void onExecuteFail(int requestCode, Throwable e) {
		switch (requestCode) {
		case GET_ADVERT:
			// A failed advert load is only logged; the pager keeps whatever it already showed.
			if (e != null) {
				e.printStackTrace();
			}
			break;
		default:
			super.onExecuteFail(requestCode, e);
			break;
		}
	}

	@Override
	public void onExecuteSuccess(int requestCode, Object... args) {
		switch (requestCode) {
		case GET_ADVERT:
			if (args != null && args.length > 0) {
				// The first argument is cast to ADListResp, and its result array, possibly null,
				// goes to updateAdverts.
				ADListResp adists = (ADListResp) args[0];
				updateAdverts(adists.getResult());
			}
			break;
		default:
			super.onExecuteSuccess(requestCode, args);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (CycleViewPager.class.isInstance(mViewPager)) {
			((CycleViewPager) mViewPager).pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkContent();
		if (CycleViewPager.class.isInstance(mViewPager)) {
			((CycleViewPager) mViewPager).resume();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.mViewPager = (ViewPager) this.findViewById(R.id.ViewPager);
	}

	public void refresh() {
		if (this.mModel != null) {
			this.mModel.getAdverts(this.createParam());
		}
	}

	/**
	 * Shows the given adverts directly, without a request.
	 */
	public void refresh(final Advert[] adverts) {
		this.updateAdverts(adverts);
	}

	/**
	 * Must be set before the fragment resumes or becomes visible; otherwise checkContent logs a
	 * warning and loads nothing.
	 */
	public ADFragment setADPosition(String adPosition) {
		this.mADPosition = adPosition;
		return this;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			checkContent();
		}
	}

	/**
	 * Called from both onResume and setUserVisibleHint, so it requests only when needed. The first
	 * call after the view exists creates the model and loads; later calls reload only while no
	 * adverts are shown.
	 */
	private void checkContent() {
		if (this.mADPosition == null) {
			Log.w(TAG, "Null ad position");
			return;
		}
		if (this.mModel == null) {
			if (this.mViewPager != null) {
				this.mModel = new ADModel(this);
				this.mModel.getAdverts(this.createParam());
			}
		} else if (this.mAdapter == null || this.mAdapter.getCount() == 0) {
			this.mModel.getAdverts(this.createParam());
		}
	}

	private GetADParam createParam() {
		GetADParam param = new GetADParam();
		param.addAdPosition(this.mADPosition);
		return param;
	}

	private void updateAdverts(final Advert[] adverts) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null array counts as zero adverts.
				final int count = adverts == null ? 0 : adverts.length;
				if (CycleViewPager.class.isInstance(mViewPager)) {
					((CycleViewPager) mViewPager).setItemCount(count);
				}
				if (mAdapter == null) {
					mAdapter = new AdvertViewAdapter();
					mAdapter.setSource(adverts);
					mViewPager.setAdapter(mAdapter);
					CircleIndicator indicator = (CircleIndicator) ADFragment.this.findViewById(R.id.PageIndicator);
					// Cycling is off while the indicator attaches to the pager and is turned back
					// on afterwards; the indicator then listens for later data changes.
					mAdapter.enableCycle(false);
					indicator.setViewPager(mViewPager);
					mAdapter.enableCycle(true);
					mAdapter.registerDataSetObserver(indicator.getDataSetObserver());
					// The indicator shows only for two or more adverts; for example, a count of 1
					// hides it.
					showView(R.id.PageIndicator, count > 1);
				} else {
					mAdapter.setSource(adverts);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
