/*
 * Shows a paged banner of choices for the scope given to setScope. When the fragment becomes
 * visible, checkContent creates the ChoiceBannerModel and requests data. The model reports back
 * through onExecuteSuccess, and updateChoices turns the request context's Choiceness list into
 * Advert items, which updateAdverts binds to the pager on the UI thread. Nothing is requested
 * until both the pager view exists and a scope has been set. When the pager is a CycleViewPager,
 * auto cycling is switched off at view creation, and the pager is paused and resumed with the
 * fragment.
 */
package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.advert.Advert;
import com.pelvovio.data.bean.others.Choiceness;
import com.pelvovio.presentation.view.adapter.AdvertViewAdapter;
import com.pelvovio.presentation.view.widget.CycleViewPager;
import com.pelvovio.presentation.viewmodel.ChoiceBannerModel;
import com.pelvovio.presentation.viewmodel.ChoiceBannerObserver;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;

import java.util.ArrayList;
import java.util.Iterator;

import me.relex.circleindicator.CircleIndicator;

/**
 * Description: 推荐
 */
public class ChoiceBannerFragment extends FragmentBase implements ChoiceBannerObserver {
    /**
     * Created lazily in checkContent. While it is null, getChoices returns at once and
     * getViewModel returns null.
     */
    private ChoiceBannerModel mModel;
    private ViewPager mViewPager;
    private AdvertViewAdapter mAdapter;
    /**
     * Passed to the model on every request. It also sets the adapter's flag, which is true only
     * when the scope equals "game". While it is null, getChoices sends nothing.
     */
    private String mScope;

    /**
     * Runs each time the fragment becomes visible. The first call that finds the pager creates the
     * model and loads. Later calls reload only when the adapter is missing or holds no pages, so a
     * filled banner is not fetched again each time it is shown.
     */
    private void checkContent() {
        if (mModel == null) {
            if (mViewPager != null) {
                mModel = new ChoiceBannerModel(this);
                getChoices(true);
            }
        } else {
            if (mAdapter == null || mAdapter.getCount() == 0) {
                getChoices(true);
            }
        }
    }

    /**
     * A null array means there were no choices and is treated as zero items.
     */
    private void updateAdverts(Advert[] advert) {
        final Advert[] adverts = advert;
        // The pager and adapter are only changed inside this posted runnable, which goes through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = (adverts == null) ? 0 : adverts.length;
                boolean cycle = true;
                if (CycleViewPager.class.isInstance(mViewPager)) {
                    CycleViewPager pager = (CycleViewPager) mViewPager;
                    // Gives the cycling pager the real number of adverts, or 0 when the array is
                    // null.
                    pager.setItemCount(size);
                }
                // On the first data set the adapter is built, attached and bound to the page
                // indicator once. Later data sets only swap the source and notify, and the
                // indicator follows through the observer registered below.
                if (mAdapter == null) {
                    mAdapter = new AdvertViewAdapter(TextUtils.equals("game", mScope));
                    mAdapter.setSource(adverts);
                    mViewPager.setAdapter(mAdapter);
                    CircleIndicator pageIndicator = (CircleIndicator) findViewById(R.id.PageIndicator);
                    // cycling is disabled while the indicator binds to the pager, then enabled again
                    mAdapter.enableCycle(false);
                    pageIndicator.setViewPager(mViewPager);
                    mAdapter.enableCycle(true);
                    // Lets the indicator redraw its dots when later updates call
                    // notifyDataSetChanged.
                    mAdapter.registerDataSetObserver(pageIndicator.getDataSetObserver());
                    showView(R.id.PageIndicator, size > 1 ? cycle : !cycle);
                } else {
                    mAdapter.setSource(adverts);
                    mAdapter.notifyDataSetChanged();
                }
                // Because cycle is true, this shows the indicator only for more than one advert: 1
                // advert hides it, 3 show it.
                showView(R.id.PageIndicator, size > 1 ? cycle : !cycle);
            }
        });
    }

    /**
     * Builds one Advert per Choiceness, in list order. Each gets its index as id, type "img", the
     * choice's url as link, its title, and its image as content; two choices give ids 0 and 1. A
     * zero count, or an empty or null list, leaves the array null, which empties the banner.
     */
    private void updateChoices() {
        PageRequestContext<Choiceness> context = mModel.getRequestContext();
        Advert[] adverts = null;
        if (context.getCount() > 0) {
            ArrayList<Choiceness> list = context.getList();
            int size = list == null ? 0 : list.size();
            if (size > 0) {
                adverts = new Advert[size];
                int index = 0;
                for (Choiceness choice : list) {
                    Advert advert = new Advert();
                    adverts[index] = advert;
                    advert.setId(index);
                    advert.setLink(choice.getUrl());
                    advert.setType("img");
                    advert.setTitle(choice.getTitle());
                    advert.setContent(choice.getImage());
                    index++;
                }
            }
        }
        updateAdverts(adverts);
    }

    /**
     * With refresh true, the request context is reset before the model is asked for choices, so
     * the request starts over instead of following on from earlier results.
     */
    protected void getChoices(boolean refresh) {
        if (mModel == null) {
            return;
        }
        if (mScope == null) {
            return;
        }
        if (refresh) {
            mModel.getRequestContext().reset();
        }
        mModel.getChoices(mScope);
    }

    public void refresh() {
        getChoices(true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_home_ad;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void onExecuteFail(int id, Throwable exception) {
        // A failed choice request only prints its stack trace, and the banner keeps what it
        // showed. Other task ids go to the base class.
        switch (id) {
            case TASK_GET_CHOICE:
                if (exception != null) {
                    exception.printStackTrace();
                }
                break;
            default:
                super.onExecuteFail(id, exception);
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int id, Object... obj) {
        // Results are read from the model's request context inside updateChoices; obj is not used
        // for this task.
        switch (id) {
            case TASK_GET_CHOICE:
                updateChoices();
                break;
            default:
                super.onExecuteSuccess(id, obj);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the cycling pager while the fragment is paused; onResume starts it again.
        if (CycleViewPager.class.isInstance(mViewPager)) {
            CycleViewPager pager = CycleViewPager.class.cast(mViewPager);
            pager.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CycleViewPager.class.isInstance(mViewPager)) {
            CycleViewPager pager = CycleViewPager.class.cast(mViewPager);
            pager.resume();
        }
    }

    /**
     * Returns this so it can be chained. Until a scope is set, getChoices requests nothing.
     */
    public ChoiceBannerFragment setScope(String scope) {
        mScope = scope;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // checkContent creates the model only once this lookup has set the pager.
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        if (mViewPager instanceof CycleViewPager) {
            CycleViewPager pager = CycleViewPager.class.cast(mViewPager);
            pager.enableAutoCycle(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If this arrives before onViewCreated, checkContent finds no pager and nothing loads
        // until a later visible hint or a call to refresh.
        if (isVisibleToUser) {
            checkContent();
        }
    }
}
