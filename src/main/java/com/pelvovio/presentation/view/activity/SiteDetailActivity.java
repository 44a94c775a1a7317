/*
 * Shows the Site passed in the launching intent under "data" by hosting a SiteDetailFragment in
 * the Container view, and the fragment reads the site back through getSite. The right action bar
 * icon shares that site. Without a site the screen closes at once.
 */
package com.pelvovio.presentation.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.view.fragment.SiteDetailFragment;
import com.pelvovio.share.SiteShareProvider;
import com.torletor.data.share.ShareService;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

public class SiteDetailActivity extends ActionBarActivityBase implements SiteDetailFragment.SiteProvider {

    /**
     * Created eagerly, but replaced in onCreate when the fragment manager already holds a restored
     * fragment.
     */
    private SiteDetailFragment mSiteFragment = new SiteDetailFragment();
    private Site mSite;

    @Override
    public Site getSite() {
        return mSite;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.IV_Right:
                ShareService.getInstance().share(this, new SiteShareProvider(getSite()));
                break;
            default:
                super.onActionBarViewClicked(view);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_detail);
        mSite = getIntent().getParcelableExtra("data");
        // A missing extra finishes the screen before any fragment is wired up or added.
        if (mSite == null) {
            finish();
            return;
        }
        setTitle(R.string.Title_Site_Detail);
        // After recreation the manager restores the old fragment, and reusing it avoids adding a
        // second copy. The provider is set again because the restored instance is not linked to
        // this new activity.
        if (getSupportFragmentManager().findFragmentById(R.id.Container) instanceof SiteDetailFragment) {
            mSiteFragment = (SiteDetailFragment) getSupportFragmentManager().findFragmentById(R.id.Container);
            mSiteFragment.setSiteProvider(this);
            return;
        }
        mSiteFragment.setSiteProvider(this);
        getSupportFragmentManager().beginTransaction().add(R.id.Container, mSiteFragment).commit();
    }
}
