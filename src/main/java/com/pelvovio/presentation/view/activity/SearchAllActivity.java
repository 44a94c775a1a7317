/*
 * Hosts a five-tab search screen in which one keyword box drives a search fragment per tab, and
 * the fragments read the keyword and model back through the SearchProvider methods. Pressing the
 * keyboard search action sends the typed text to whichever fragment is on screen, which the pager
 * listener tracks. Clearing the box wipes the keyword and every fragment's results. Model
 * callbacks arrive here and are fanned out to all five fragments before the base class sees them.
 * The model and views are set only in onCreate.
 */
package com.pelvovio.presentation.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.BaseSearchAllFragment;
import com.pelvovio.presentation.view.fragment.SearchAllFragment;
import com.pelvovio.presentation.view.fragment.SearchCompetitionFragment;
import com.pelvovio.presentation.view.fragment.SearchPlayerFragment;
import com.pelvovio.presentation.view.fragment.SearchSiteFragment;
import com.pelvovio.presentation.view.fragment.SearchTeamFragment;
import com.pelvovio.presentation.viewmodel.SearchAllModel;
import com.pelvovio.presentation.viewmodel.SearchAllObserver;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

public class SearchAllActivity extends BaseActivity implements SearchAllObserver,
        BaseSearchAllFragment.SearchProvider, TextView.OnEditorActionListener {

    /**
     * Array order is the tab order: index 0 is the combined search, then player, team, site and
     * competition. The index mapping in jumpTo and the tab title array in onCreate both rely on
     * this order.
     */
    private BaseSearchAllFragment[] mFragments = new BaseSearchAllFragment[]{
            new SearchAllFragment(),
            new SearchPlayerFragment(),
            new SearchTeamFragment(),
            new SearchSiteFragment(),
            new SearchCompetitionFragment()};

    private EditText mInputView;
    private View mDeleteView;
    private ViewPager mViewPager;
    private SearchAllModel mModel;

    private String mKeyword;

    private BaseSearchAllFragment mCurrentFragment;

    private TextWatcher mInputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing also resets mKeyword to null, so searching the same word again after
            // emptying the box is not skipped by the equality check in onEditorAction.
            boolean isEmpty = TextUtils.isEmpty(s.toString());
            mDeleteView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            if (isEmpty) {
                mKeyword = null;
                for (BaseSearchAllFragment fragment : mFragments) {
                    fragment.clearResult();
                }
            }
        }
    };

    @Override
    public String getKeyword() {
        return mKeyword;
    }

    @Override
    public SearchAllModel getSearchModel() {
        return mModel;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void jumpTo(String type) {
        // Maps a type name to its tab index; for example, "team" gives 2 and selects the team tab.
        // Any other string leaves -1 and nothing happens. type must not be null, since equals is
        // called on it.
        int index = -1;
        if (type.equals("player")) {
            index = 1;
        } else if (type.equals("team")) {
            index = 2;
        } else if (type.equals("site")) {
            index = 3;
        } else if (type.equals("competition")) {
            index = 4;
        }
        if (index != -1) {
            BaseSearchAllFragment fragment = mFragments[index];
            fragment.update();
            mViewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IV_Left:
                finish();
                break;
            case R.id.DeleteView:
                // Setting null empties the field, which fires the text watcher and so also clears
                // the keyword and every fragment's results.
                mInputView.setText(null);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_search_all);
        findViewById(R.id.IV_Left).setOnClickListener(this);
        mInputView = (EditText) findViewById(R.id.InputEdit);
        mInputView.addTextChangedListener(mInputWatcher);
        mInputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mInputView.setOnEditorActionListener(this);
        mDeleteView = findViewById(R.id.DeleteView);
        mDeleteView.setOnClickListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.TabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);

        mViewPager = viewPager;
        // The first tab is visible at start, so until the user swipes, searches go to the combined
        // fragment.
        mCurrentFragment = mFragments[0];
        mModel = new SearchAllModel(this);

        PagerAdapter adapter = new CommonFragPagerAdapter<>(this.getSupportFragmentManager(),
                mFragments, new String[]{"全部", "球友", "球队", "球场", "赛事"});
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // A limit equal to the page count keeps every fragment attached while swiping. Results in
        // unseen tabs are kept, and each fragment can take the fanned-out model callbacks.
        viewPager.setOffscreenPageLimit(mFragments.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mCurrentFragment in step with the visible tab, both for swipes and for
                // jumpTo, so a new search reaches the page the user sees.
                mCurrentFragment = mFragments[position];
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action is always consumed by returning true, even when the text is empty or
        // unchanged; other actions fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String input = v.getText().toString();
            if (!TextUtils.isEmpty(input)) {
                // A repeated search is skipped: with mKeyword "abc", pressing search again on
                // "abc" does nothing, while "abcd" refreshes the current fragment. Only the
                // visible fragment is refreshed here.
                if (!TextUtils.equals(input, mKeyword)) {
                    mKeyword = input;
                    mCurrentFragment.refresh(input);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onExecuteFail(int e, Throwable error) {
        // Every fragment gets every failure, whichever one started the request, and the base
        // handler runs last; the success and start callbacks below follow the same order.
        for (BaseSearchAllFragment fragment : mFragments) {
            fragment.onExecuteFail(e, error);
        }
        super.onExecuteFail(e, error);
    }

    @Override
    public void onExecuteSuccess(int e, Object... objs) {
        for (BaseSearchAllFragment fragment : mFragments) {
            fragment.onExecuteSuccess(e, objs);
        }
        super.onExecuteSuccess(e, objs);
    }

    @Override
    public void onStartExecuting(int e) {
        for (BaseSearchAllFragment fragment : mFragments) {
            fragment.onStartExecuting(e);
        }
        super.onStartExecuting(e);
    }
}
