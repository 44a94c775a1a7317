/*
 * Loads a list of competition sessions and shows them in a list with pull-to-refresh and load-more
 * turned off. The request type is picked from the runtime class of the parameter passed in the
 * arguments under "data". When the host activity implements Listener, it is told about successful
 * loads and failures, and it gets first refusal on item clicks; otherwise a click opens the
 * competition detail.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.GetCompetitionParam;
import com.pelvovio.data.bean.competition.GetSessionParam;
import com.pelvovio.data.bean.competition.GetTeamCompetitionParam;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.competition.SessionArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.CompetitionAdapter;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.Arrays;

public class QuickCompetitionsFragment extends FragmentBase implements ItemClickListener {
    private XListView mListView;

    private CompetitionAdapter mAdapter = new CompetitionAdapter();

    /**
     * Returns null when the activity does not implement Listener, or when the fragment has no
     * activity. Every notify method checks for that null.
     */
    private Listener getListener() {
        FragmentActivity aty = getActivity();
        if (aty instanceof Listener) {
            return (Listener) aty;
        }
        return null;
    }

    /**
     * Returns null when no arguments were set, which makes loadCompetitions do nothing.
     */
    private BaseParam getParam() {
        Bundle args = getArguments();
        return args != null ? (BaseParam) args.getParcelable("data") : null;
    }

    /**
     * Returns false when there is no listener, so the default navigation runs.
     */
    private boolean notifyClicked(View view, Session session) {
        boolean handled = false;

        Listener l = getListener();
        if (l != null) {
            handled = l.onCompetitionClicked(view, session);
        }

        return handled;
    }

    private void notifyLoadFailed(Throwable error) {
        Listener l = getListener();
        if (l != null) {
            l.onLoadFailed(error);
        }
    }

    private void notifyLoaded(SessionArrayResp resp) {
        Listener l = getListener();
        if (l != null) {
            l.onLoaded(mListView, resp);
        }
    }

    /**
     * Clears the adapter first, so a null or empty response leaves an empty list rather than the
     * old entries.
     */
    private void updateCompetitions(SessionArrayResp resp) {
        CompetitionAdapter adapter = mAdapter;
        adapter.removeAll();
        if (resp != null && resp.getCount() > 0 && resp.getResult() != null) {
            adapter.add(Arrays.asList(resp.getResult()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_quick_competitions;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void handleItemClick(View view, int id, int viewType) {
        Session item = mAdapter.get(id);
        // A true return from the listener stops the built-in navigation to the competition detail.
        if (!notifyClicked(view, item)) {
            PBNavigator.getInstance().goCompetitionDetail(getActivity(), item);
        }
    }

    /**
     * The first matching parameter type decides which endpoint is called. A parameter of any other
     * type sends no request and triggers no callback.
     */
    protected void loadCompetitions() {
        BaseParam param = getParam();
        if (param == null) {
            return;
        }
        PBHttpGate httpGate = PBHttpGate.getInstance();
        if (param instanceof GetTeamCompetitionParam) {
            httpGate.getTeamCompetitions((GetTeamCompetitionParam) param, new LoadCallback());
        } else if (param instanceof GetSessionParam) {
            httpGate.getSessions((GetSessionParam) param, new LoadCallback());
        } else if (param instanceof GetCompetitionParam) {
            httpGate.getLastSessions((GetCompetitionParam) param, new LoadCallback());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setAdapter(mAdapter);
        // The list is a fixed single load: neither pulling down nor pulling up starts a request.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(false);

        mAdapter.setItemClickListener(this);

        loadCompetitions();
    }

    /**
     * Repeats the same request. On success the list content is replaced, not appended.
     */
    public void refresh() {
        loadCompetitions();
    }

    private class LoadCallback implements ICallback<SessionArrayResp> {
        @Override
        public void onFail(Throwable cause) {
            if (cause != null) {
                cause.printStackTrace();
            }

            notifyLoadFailed(cause);
        }

        @Override
        public void onSuccess(final SessionArrayResp sessionArrayResp) {
            // Adapter and list updates are posted to the UI thread. The listener is notified only
            // after the list has been updated.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCompetitions(sessionArrayResp);
                    notifyLoaded(sessionArrayResp);
                }
            });
        }
    }

    public interface Listener {
        /**
         * Receives the list view together with the raw response after the adapter has been filled.
         */
        void onLoaded(View view, SessionArrayResp resp);

        /**
         * Return true to take over the click and stop the default detail navigation.
         */
        boolean onCompetitionClicked(View view, Session item);

        void onLoadFailed(Throwable error);
    }
}
