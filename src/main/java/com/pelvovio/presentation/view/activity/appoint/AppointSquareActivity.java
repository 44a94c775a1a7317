/*
 * Hosts the appointment square, which shows team, recruit and scatter appointment lists in a
 * tabbed pager and has a popup for creating new appointments. The activity holds the filter state
 * that fragments read through IConditionProvider: the current region plus the sort, game-rule and
 * game-location option lists built by initConditions. A region returned in onActivityResult goes
 * through updateRegion, which pushes it to every fragment. Clicks on the add button and on the
 * popup's two entries all come back through onClick.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldafen.SelectItem;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.misc.ConditionsChecker;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.BlurredPopupWindow;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.fragment.appoint.BaseAppointFragment;
import com.pelvovio.presentation.view.fragment.appoint.RecruitAppointFragment;
import com.pelvovio.presentation.view.fragment.appoint.ScatterAppointFragment;
import com.pelvovio.presentation.view.fragment.appoint.TeamAppointFragment;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppointSquareActivity extends ActionBarActivityBase implements BaseAppointFragment.IConditionProvider
{
    /**
     * Request code that onActivityResult checks for a region picker result.
     */
    private static final int REQUEST_REGION = 100;

    private BaseAppointFragment[] mFragments = new BaseAppointFragment[] {
            new TeamAppointFragment(),
            new RecruitAppointFragment(),
            new ScatterAppointFragment() };

    private ViewPager mViewPager;
    private TabLayout mTab;
    /**
     * Fallback region that holds only a city with a fixed display name and null in every other
     * field. It is used when no region is found at start and when the picker returns no city.
     */
    private FullRegion DEFAULT_REGION = new FullRegion(null, new City(null, "全国", null, null), null);

    private FullRegion mRegion = DEFAULT_REGION;
    private ArrayList<SelectItem> mSortList = new ArrayList<>();
    private ArrayList<SelectItem> mGameRuleList = new ArrayList<>();
    private ArrayList<SelectItem> mGameLocList = new ArrayList<>();

    private BlurredPopupWindow mPopupWindow;

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.AddAppointBTN:
            // The button toggles the popup: a second tap while it is showing dismisses it instead
            // of opening it again.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                showCreateDialog(v);
            }
            break;

        case R.id.CreateTeamAppoint:
            // mPopupWindow is non-null here because these two ids exist only in the popup layout
            // inflated by showCreateDialog.
            mPopupWindow.close();
            if (ConditionsChecker.checkUserSession(this)) {
                // A team appointment needs a team. Without one, the user is sent to team creation,
                // a toast appears when that navigation reports success, and the appointment form
                // is skipped.
                if (!TeamMatchHelper.hasTeam()) {
                    if (PBNavigator.getInstance().goCreateTeam(this)) {
                        showToast(getString(R.string.Tips_TeamNeeded));
                    }
                    break;
                }

                PBNavigator.getInstance().goCreateTeamAppoint(this, null);
            }
            break;
        case R.id.CreateScatterAppoint:
            mPopupWindow.close();
            PBNavigator.getInstance().goCreateScatterAppoint(this);
            break;
        default:
            break;
        }

        // Runs for every id, including the ones handled above, so the base class still sees each
        // click.
        super.onClick(v);
    }

    /**
     * Goes to all three fragments, not only the visible page.
     */
    private void notifyRegionChanged(FullRegion region) {
        for (BaseAppointFragment fragment : mFragments) {
            fragment.onRegionChanged(region);
        }
    }

    private void notifyActionBTNClicked(View v) {
        for (BaseAppointFragment fragment : mFragments) {
            fragment.onActionClicked(v);
        }
    }

    private void initConditions() {
        int index;
        int[] idArray;
        String[] idNameArray;

        // Sort
        idNameArray = getResources().getStringArray(R.array.Appoint_Sort);
        // Sort keys are paired by index with the Appoint_Sort labels. That array needs at least
        // two entries, or the loop throws ArrayIndexOutOfBoundsException.
        String[] fieldArray = new String[] { "plan_start_time", "distance" };
        mSortList.clear();
        index = 0;
        for (String field : fieldArray) {
            mSortList.add(new SelectItem(field, idNameArray[index++], null));
        }

        // Game rule
        idNameArray = getResources().getStringArray(R.array.GameRule);
        // A leading INVALID_ID entry labelled AllGameRule comes first. Each id then takes the
        // GameRule label at its own index, so id 8 gets idNameArray[1]. GameRule therefore needs
        // at least five entries.
        idArray = new int[] { 2, 8, 16, 32, 64 };
        mGameRuleList.clear();
        mGameRuleList.add(new SelectItem(SelectItem.INVALID_ID, getString(R.string.AllGameRule), null));
        index = 0;
        for (int id : idArray) {
            mGameRuleList.add(new SelectItem(Integer.valueOf(id), idNameArray[index++], null));
        }

        // Game location
        idNameArray = getResources().getStringArray(R.array.GamePosition);
        // Same pattern for locations: INVALID_ID first, then ids 1, 2, 4 and 8 matched to
        // GamePosition[0..3], for five items in all.
        idArray = new int[] { 1, 2, 4, 8 };
        mGameLocList.clear();
        mGameLocList.add(new SelectItem(SelectItem.INVALID_ID, getString(R.string.AllGameLoc), null));
        index = 0;
        for (int id : idArray) {
            mGameLocList.add(new SelectItem(Integer.valueOf(id), idNameArray[index++], null));
        }
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
        case R.id.IV_Right:
            // Handles the right image set in onCreate; every other action bar view goes to the
            // base handler.
            PBNavigator.getInstance().goMyAppoint(this, 1);
            break;
        default:
            super.onActionBarViewClicked(v);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_REGION: {
                // data is assumed non-null whenever the result is OK. A missing city resets the
                // region to DEFAULT_REGION rather than keeping the previous one.
                City city = (City) data.getParcelableExtra("city");
                updateRegion(city == null ? DEFAULT_REGION : new FullRegion(null, city, null));
                break;
            }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved state is dropped, so the fragment manager does not restore old fragments, and the
        // pages stay the fresh instances in mFragments that notifyRegionChanged talks to.
        super.onCreate(null);

        setContentView(R.layout.activity_appointsquare);
        setTitle(R.string.Title_AppointSquare);
        mActionBar.setTheme(1);

        // The starting region is the first non-null of: the intent's extra_data, the runtime
        // context, and the located region. If all three are null, DEFAULT_REGION stays.
        FullRegion region = (FullRegion) getIntent().getParcelableExtra("extra_data");
        if (region == null) {
            region = RuntimeContext.getInstance().getRegion();
        }
        if (region == null) {
            region = ConvertUtil.getLocatedRegion();
        }
        if (region != null) {
            mRegion = region;
        }
        mActionBar.setRightImage(R.drawable.btn_personal_data_selected);
        initConditions();

        mTab = (TabLayout)findViewById(R.id.TabLayout);
        mViewPager = (ViewPager)findViewById(R.id.ViewPager);

        findViewById(R.id.AddAppointBTN).setOnClickListener(this);

        CommonFragPagerAdapter<BaseAppointFragment> adapter = new CommonFragPagerAdapter<BaseAppointFragment>(getSupportFragmentManager(),
            mFragments, getResources().getStringArray(R.array.Appoint_Tab));
        mViewPager.setAdapter(adapter);
        // Keeps every page's fragment attached, so off-screen pages keep their views while the
        // user swipes between tabs.
        mViewPager.setOffscreenPageLimit(adapter.getCount());

        if (mTab != null) {
            mTab.setupWithViewPager(mViewPager);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void updateRegion(FullRegion region) {
        mRegion = region;

        // The null check only guards the action bar text; fragments are notified even when the
        // region is null.
        if (mRegion != null) {
            mActionBar.setRightText(mRegion.cityName);
        }

        notifyRegionChanged(mRegion);
    }

    private void showCreateDialog(View v) {
        // Inflated once and reused; later calls only show the existing popup anchored at the
        // tapped button.
        if (mPopupWindow == null) {
            ViewGroup group = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.lt_appoint_add_popup, null);
            ((TextView) group.findViewById(R.id.CreateTeamAppoint)).setOnClickListener(this);
            ((TextView) group.findViewById(R.id.CreateScatterAppoint)).setOnClickListener(this);

            mPopupWindow = new BlurredPopupWindow(this, group);
            mPopupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.H_SquarePop));
        }

        mPopupWindow.show(v, 0);
    }

    @Override
    public FullRegion getRegion() {
        return mRegion;
    }

    @Override
    public List<SelectItem> getSortFields() {
        // Returns the activity's own list rather than a copy, so callers see the items
        // initConditions filled in.
        return mSortList;
    }

    @Override
    public List<SelectItem> getGameRules() {
        return mGameRuleList;
    }

    @Override
    public List<SelectItem> getGameLocs() {
        return mGameLocList;
    }
}
