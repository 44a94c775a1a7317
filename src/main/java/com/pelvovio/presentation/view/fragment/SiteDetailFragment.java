/*
 * Shows one site's detail screen as a comment list. The list header holds a photo pager and the
 * site's name, address, rule text and contact entry, and the rows are comments in the "site"
 * scope. The Site is fetched from a SiteProvider on every call, so setSiteProvider must run before
 * the view is created. Data loads once, when the list view exists and the fragment is resumed or
 * made visible: initData then builds the model and fires the first refresh. Load results end in
 * stopListView and checkEmpty, which settle the refresh and load-more indicators and the empty
 * panel on the UI thread.
 */
package com.pelvovio.presentation.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.viewmodel.SiteDetailModel;
import com.pelvovio.presentation.viewmodel.SiteDetailObserver;
import com.torletor.data.bean.PicInfo;
import com.torletor.presentation.view.activity.MapViewerActivity;
import com.torletor.presentation.view.adapter.CommentAdapter;
import com.torletor.presentation.view.adapter.ImagePagerAdapter;
import com.torletor.presentation.view.fragment.BaseCommentFragment;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class SiteDetailFragment extends BaseCommentFragment implements XListView.IXListViewListener, SiteDetailObserver {

    /**
     * Supplies the Site for getSite. It is used without a null check, so it has to be set before
     * onViewCreated, onClick or any comment request.
     */
    private SiteProvider mSiteProvider;
    /**
     * Created lazily in initData. While it is null, getViewModel returns null and stopListView
     * leaves the load-more state untouched.
     */
    private SiteDetailModel mModel;
    private XListView mListView;

    /**
     * Photo pager adapter with cycling turned off. It is filled in initHeader, and its data goes
     * to the image preview when a page is tapped.
     */
    private ImagePagerAdapter mImageAdapter = new ImagePagerAdapter().enableCycle(false);
    private CommentAdapter mAdapter = new CommentAdapter();

    /**
     * Returns this so the provider can be set while the fragment is being built.
     */
    public SiteDetailFragment setSiteProvider(SiteProvider provider) {
        mSiteProvider = provider;
        return this;
    }

    private void initData() {
        // Both checks matter. mListView is null until onViewCreated, so an early visibility hint
        // does nothing and onResume tries again. Once mModel is non-null, later resumes and hints
        // skip, so the first refresh fires only once.
        if (mModel == null && mListView != null) {
            mModel = new SiteDetailModel(this);
            onRefresh();
        }
    }

    private void initHeader(ListView lv) {
        @SuppressLint("InflateParams")
        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_site_detail, null);
        lv.addHeaderView(header);

        ViewPager vp = (ViewPager) header.findViewById(R.id.ViewPager);

        Site site = getSite();
        // With no photo array the adapter gets no source and the pager stays empty.
        String[] array = site.getPhotoArray();
        if (array != null) {
            ArrayList<PicInfo> list = new ArrayList<>(array.length);
            // Photos get ids counting up from 100 in array order, so three URLs become ids 100,
            // 101 and 102.
            int id = 100;

            for (String url : array) {
                PicInfo info = new PicInfo(url);
                info.setPhotoId(id++);

                list.add(info);
            }

            mImageAdapter.setSource(list);
        }
        mImageAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void handleItemClick(View v, int p, int id) {
                // Opens the preview over all pager photos, starting at the tapped position p.
                SocialNavigator.getInstance().goPreviewImage(getActivity(), mImageAdapter.getData(), p, false);
            }
        });
        Context context = header.getContext();
        vp.setAdapter(mImageAdapter);

        ((TextView) header.findViewById(R.id.NameView)).setText(site.getName());
        ((TextView) header.findViewById(R.id.AddrView)).setText(site.getAddress());
        showView(R.id.Item_GameRule, !TextUtils.isEmpty(site.getGameRuleDisplay()));
        ((TextView) header.findViewById(R.id.GameRuleView)).setText(site.getGameRuleDisplay());
        ((TextView) header.findViewById(R.id.ContactView)).setText(ConvertUtil.getDisplayText(context, site.getContactPhone()));
        // The whole contact entry is hidden when the phone is empty, although the text view above
        // still gets a display text for it.
        header.findViewById(R.id.ContactEntryView).setVisibility(TextUtils.isEmpty(site.getContactPhone()) ? View.GONE : View.VISIBLE);

        // Both header rows route to onClick below, which handles these two ids itself.
        header.findViewById(R.id.Item_Site).setOnClickListener(this);
        header.findViewById(R.id.Item_Contact).setOnClickListener(this);
    }

    /**
     * Shows the empty panel when the comment adapter has no rows. In that case it also turns off
     * pull-to-load-more, since there is nothing to page past.
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean empty;

                if (mAdapter == null) {
                    empty = true;
                } else {
                    empty = mAdapter.getCount() == 0;
                }

                showView(R.id.EmptyPanel, empty);

                if (empty) {
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    @Override
    public CommentAdapter getCommentAdapter() {
        return mAdapter;
    }

    @Override
    protected ListView getCommentListView() {
        return mListView;
    }

    @Override
    protected String getCommentScope() {
        return "site";
    }

    @Override
    protected String getCommentScopeId() {
        // Each call asks the provider again, so the scope id follows whatever site it returns at
        // that moment.
        return String.valueOf(getSite().getId());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_site_detail;
    }

    @Override
    protected View getRootView() {
        return mListView;
    }

    public Site getSite() {
        return mSiteProvider.getSite();
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void onClick(View view) {
        final Site site = getSite();

        // With no site, every click, the header rows included, goes to the base class.
        if (site == null) {
            super.onClick(view);
        } else {
            switch (view.getId()) {
                case R.id.Item_Site:
                    MapViewerActivity.start(getActivity(), site.getName(), site.getAddress(), site.getLongLat());
                    break;
                case R.id.Item_Contact:
                    // No dial is attempted for an empty phone, which matches the hidden contact
                    // entry.
                    if (!TextUtils.isEmpty(site.getContactPhone())) {
                        EnvUtils.dialTo(getActivity(), site.getContactPhone());
                    }
                    break;
                default:
                    super.onClick(view);
            }
        }
    }

    @Override
    public void onExecuteFail(int taskId, Throwable e) {
        switch (taskId) {
            // A failed comment fetch first stops the refresh and load-more indicators. It then
            // falls through to re-check the empty panel, just as a failed delete does.
            case TASK_GET_COMMENTS:
                stopListView();
                // falls through
            case TASK_DELETE_COMMENT:
                checkEmpty();
                break;
            default:
                super.onExecuteFail(taskId, e);
        }
    }

    @Override
    public void onLoadMore() {
        // Both paths request comment context 0: false continues paging, and true starts again from
        // the first page.
        loadComments(0, false);
    }

    @Override
    public void onRefresh() {
        loadComments(0, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        initData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setAdapter(mAdapter);
        initHeader(mListView);

        mListView.setXListViewListener(this);
        // Load-more starts off and is turned on by stopListView only once the model reports more
        // comments.
        mListView.setPullLoadEnableStrictly(false);

        final View clayout = findViewById(R.id.CommentLayout);
        // The tree is null-checked before the listener is added. If it is null, the bottom padding
        // is never adjusted.
        ViewTreeObserver tree = clayout.getViewTreeObserver();

        if (tree != null) {
            tree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mListView != null) {
                        // On every layout pass, the list's bottom padding is set to the comment
                        // layout's height so the last rows can scroll clear of that layout. Left,
                        // top and right padding are kept as they are.
                        mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(),
                                mListView.getPaddingRight(), clayout.getHeight());
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            initData();
        }
    }

    protected void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    mListView.stopLoadMore();
                    mListView.stopRefresh();

                    if (mModel != null) {
                        // Pull-to-load-more follows whether comment context 0 still has more
                        // pages.
                        mListView.setPullLoadEnableStrictly(mModel.getCommentContext(0).isHasMore());
                    }
                }
            }
        });
    }

    @Override
    protected void updateComments(PageRequestContext context) {
        // After the base class applies the page, the indicators are stopped and then the empty
        // panel is refreshed.
        super.updateComments(context);
        stopListView();
        checkEmpty();
    }

    public interface SiteProvider {

        Site getSite();
    }
}
