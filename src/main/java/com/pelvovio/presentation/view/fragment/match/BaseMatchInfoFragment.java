/*
 * Base for match info fragments that observe match detail changes and reach the match, its id and
 * the MatchDetailModel through a MatchProvider set by the host. It has no view model of its own,
 * and its execution callbacks only forward to the parent class.
 */
package com.pelvovio.presentation.view.fragment.match;

import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.viewmodel.match.MatchDetailModel;
import com.pelvovio.presentation.viewmodel.match.MatchDetailObserver;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;

public abstract class BaseMatchInfoFragment extends FragmentBase implements MatchDetailObserver  {

    public interface MatchProvider {
        MatchDetailModel getModel();
        void showEditScoreDialog();
        void onMatchStatusChange();
    }

    protected MatchProvider mMatchProvider;

    /**
     * setProvider must run first, because these getters read through mMatchProvider without a null
     * check.
     */
    public TeamMatch getMatch() {
        return mMatchProvider.getModel().getMatch();
    }

    public String getMatchId() {
        return mMatchProvider.getModel().getMatchId();
    }

    public MatchDetailModel getModel() {
        return mMatchProvider.getModel();
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void onMatchChanged(TeamMatch match) {

    }

    /**
     * Empty hook that subclasses can override to react after a match edit.
     */
    public void onMatchEdited() {

    }

    @Override
    public void onStartExecuting(int i) {
        super.onStartExecuting(i);
    }

    @Override
    public void onExecuteFail(int i, Throwable throwable) {
        super.onExecuteFail(i, throwable);
    }

    @Override
    public void onExecuteSuccess(int i, Object... objects) {
        super.onExecuteSuccess(i, objects);
    }

    public BaseMatchInfoFragment setProvider(MatchProvider provider) {
        mMatchProvider = provider;
        return this;
    }

}
