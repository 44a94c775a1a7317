/*
 * Hosts two WantedFragment pages (types 4 and 5) in a ViewPager with optional tabs, and acts as
 * their FilterProvider, exposing shared game-position options, sort options and the current
 * region. The region is taken from the intent extra, then the runtime context, then the located
 * region, and otherwise stays at the default. A region returned with REQUEST_REGION replaces it,
 * is shown in the action bar and is pushed to every fragment. The add button toggles a popup whose
 * two buttons lead to the create-player or create-team screens.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldafen.SelectItem;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.misc.ConditionsChecker;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.BlurredPopupWindow;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.fragment.appoint.BaseWantFragment;
import com.pelvovio.presentation.view.fragment.appoint.WantedFragment;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WantSquareActivityNew extends ActionBarActivityBase implements BaseWantFragment.FilterProvider {

	/**
	 * Request code that onActivityResult treats as a region-picker result.
	 */
	private static final int REQUEST_REGION = 100;

	private TabLayout mTab;

	private ViewPager mViewPager;

	/**
	 * Built once with the activity; the same instances go to the pager adapter and to the notify
	 * loops, so notifications reach the pages actually shown.
	 */
	private BaseWantFragment[] mFragments = {
		new WantedFragment().setType(4),
		new WantedFragment().setType(5)
	};

	/**
	 * Fallback used when no source supplies a region, and when the picker returns without a city.
	 */
	private FullRegion DEFAULT_REGION = new FullRegion(null, new City(null, "全国", null, null), null);

	private FullRegion mRegion = DEFAULT_REGION;

	private BlurredPopupWindow mPopupWindow;

	private ArrayList<SelectItem> mGamePositionList = new ArrayList<>();

	private ArrayList<SelectItem> mSortList = new ArrayList<>();

	/**
	 * Both lists are cleared before filling, so calling this again does not duplicate entries. The
	 * resource arrays must hold at least four and two labels, or the indexed reads throw.
	 */
	private void initConditions() {
		String[] key, values;

		key = getResources().getStringArray(R.array.GamePosition);
		// game position flags, in the order of the GamePosition labels
		int[] positions = {1, 2, 4, 8};
		mGamePositionList.clear();
		// Leading entry with INVALID_ID stands for no position filter, so real positions start at
		// list index 1.
		mGamePositionList.add(new SelectItem(SelectItem.INVALID_ID, getString(R.string.AllGameLoc), null));
		for (int i = 0; i < positions.length; i++) {
			// Pairs by index: label 0 gets flag 1, label 3 gets flag 8; each flag is a distinct
			// single bit.
			mGamePositionList.add(new SelectItem(Integer.valueOf(positions[i]), key[i], null));
		}

		key = getResources().getStringArray(R.array.Appoint_Sort);
		values = new String[]{"plan_start_time", "distance"};
		mSortList.clear();
		for (int i = 0; i < values.length; i++) {
			// Here the item id is the sort key string rather than a number.
			mSortList.add(new SelectItem(values[i], key[i], null));
		}
	}

	@Override
	public List<SelectItem> getGamePositions() {
		// Returns the live list, not a copy, so callers see later changes.
		return mGamePositionList;
	}

	@Override
	public FullRegion getRegion() {
		return mRegion;
	}

	@Override
	public List<SelectItem> getSortList() {
		return mSortList;
	}

	@Override
	protected IViewModel getViewModel() {
		return null;
	}

	@Override
	protected void onActionBarViewClicked(View v) {
		switch (v.getId()) {
			case R.id.IV_Right:
				// The right action-bar image opens the user's own appointments with mode 2.
				PBNavigator.getInstance().goMyAppoint(this, 2);
				break;
			default:
				super.onActionBarViewClicked(v);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_REGION:
					City city = data.getParcelableExtra("city");
					// A missing city resets to the default region instead of keeping the previous
					// one.
					updateRegion(city == null ? DEFAULT_REGION : new FullRegion(null, city, null));
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.AddAppointBTN:
				// A second tap on the add button closes an open popup instead of reopening it.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				else {
					showCreateDialog(v);
				}
				break;
			case R.id.CreateWantPlayerBTN:
				// These buttons live only inside the popup, so it already exists when they are
				// clicked.
				mPopupWindow.close();
				if (ConditionsChecker.checkUserSession(this)) {
					if (!TeamMatchHelper.hasTeam()) {
						// The toast is shown only when navigation to team creation reports true.
						if(PBNavigator.getInstance().goCreateTeam(this)) {
							showToast(getString(R.string.Tips_TeamNeeded));
						}
					} else {
						PBNavigator.getInstance().goCreateWantPlayer(this, null);
					}
				}
				break;
			case R.id.CreateWantTeamBTN:
				mPopupWindow.close();
				PBNavigator.getInstance().goCreateWantTeam(this);
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The saved bundle is not passed on, so the base class restores nothing.
		super.onCreate(null);
		
		setContentView(R.layout.activity_appointsquare);
		mActionBar.setTheme(1);

		FullRegion intentRegion = getIntent().getParcelableExtra("extra_data");
		// Fallback order: intent extra, then runtime context, then located region.
		intentRegion = intentRegion == null ? RuntimeContext.getInstance().getRegion() : intentRegion;
		intentRegion = intentRegion == null ? ConvertUtil.getLocatedRegion() : intentRegion;
		if (intentRegion != null) {
			mRegion = intentRegion;
		}

		mActionBar.setRightImage(R.drawable.btn_personal_data_selected);

		initConditions();

		mTab = (TabLayout) findViewById(R.id.TabLayout);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);

		findViewById(R.id.AddAppointBTN).setOnClickListener(this);

		CommonFragPagerAdapter adapter = new CommonFragPagerAdapter(getSupportFragmentManager(), mFragments, getResources().getStringArray(R.array.Want_Tab));
		mViewPager.setAdapter(adapter);
		// Keeping every page offscreen keeps both fragments alive while the user switches tabs.
		mViewPager.setOffscreenPageLimit(adapter.getCount());
		// The layout may lack a TabLayout; the pager works without tabs.
		if (mTab != null) mTab.setupWithViewPager(mViewPager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void notifyActionBTNClicked(View v) {
		for (BaseWantFragment frag: mFragments) {
			frag.onActionClicked(v);
		}
	}

	private void notifyRegionChanged(FullRegion region) {
		// Every fragment is told, not only the visible one.
		for (BaseWantFragment frag: mFragments) {
			frag.onRegionChanged(region);
		}
	}

	private void showCreateDialog(View v) {
		// The popup is inflated once and reused on later taps.
		if (mPopupWindow == null) {
			ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.lt_want_add_popup, null);
			contentView.findViewById(R.id.CreateWantPlayerBTN).setOnClickListener(this);
			contentView.findViewById(R.id.CreateWantTeamBTN).setOnClickListener(this);
			mPopupWindow = new BlurredPopupWindow(this, contentView);
			mPopupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.H_SquarePop));
		}
		try {
			// Errors from show are printed and swallowed, so a failed popup does not end the
			// activity.
			mPopupWindow.show(v, 0);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateRegion(FullRegion region) {
		mRegion = region;
		// A null region skips the action-bar text but is still sent to the fragments.
		if (region != null) {
			mActionBar.setRightText(region.cityName);
		}
		notifyRegionChanged(mRegion);
	}
}
