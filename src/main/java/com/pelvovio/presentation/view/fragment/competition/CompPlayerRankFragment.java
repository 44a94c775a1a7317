/*
 * Lists player ranks of one rank type, read from the "type" argument, and shows that type's title
 * above the list. The rows come from the host activity when it implements PlayerRankProvider;
 * otherwise the list stays empty. onViewCreated wires the list, header and adapter before the
 * first refresh(), and the host can call refresh() again to reload.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.PlayerRank;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.adapter.CompPlayerRankAdapter;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.Collections;
import java.util.List;

public class CompPlayerRankFragment extends FragmentBase implements ItemClickListener{

    private String mType;
    private ListView mListView;
    private CompPlayerRankAdapter mAdapter;

    /**
     * Contract the host activity implements to supply the session and the ranks for a given type.
     */
    public interface PlayerRankProvider {
        public Session getSession();
        public List<PlayerRank> getRanks(String type);
    }

    /**
     * Null when the fragment is detached or the activity does not implement the provider.
     */
    public PlayerRankProvider getProvider() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PlayerRankProvider) {
            return (PlayerRankProvider) activity;
        }

        return null;
    }

    /**
     * The adapter is cleared first, so a null list leaves the list empty after the redraw.
     */
    private void refresh(List<PlayerRank> list) {
        mAdapter.removeAll();
        if (list != null) {
            mAdapter.setData(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    public List<PlayerRank> getRanks(String type) {
        PlayerRankProvider provider = getProvider();

        // An empty list rather than null, so refresh(List) always gets a value to show.
        return provider != null ? provider.getRanks(type) : Collections.<PlayerRank>emptyList();
    }

    public Session getSession() {
        PlayerRankProvider provider = getProvider();

        return provider != null ? provider.getSession() : null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_comp_player_rank;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void handleItemClick(View view, int position, int id) {
        PlayerRank rank = mAdapter.get(position);
        // Rows without a user id do nothing on click; otherwise the tap opens that user's home.
        if(!TextUtils.isEmpty(rank.getUserId())){
            SocialNavigator.getInstance().goUserHome(getActivity(), rank.getUserId());
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle bundle) {
        super.onViewCreated(rootView, bundle);
        mListView = (ListView) findViewById(R.id.ListView);
        // The title header is added before setAdapter, which older ListView versions require. It
        // is inflated without a parent.
        mListView.addHeaderView(LayoutInflater.from(rootView.getContext()).inflate(R.layout.lt_comp_player_rank_title, null));
        mAdapter = new CompPlayerRankAdapter();
        mAdapter.setItemClickListener(this);
        mListView.setAdapter(mAdapter);

        Bundle args = getArguments();
        String type = null;
        if (args != null) {
            type = args.getString("type");
        }

        TextView rankTypeView = (TextView) findViewById(R.id.RankTypeView);
        rankTypeView.setText(ConvertUtil.getPlayerRankTypeValueTitle(rootView.getContext(), type));
        // mType is set only here, so refresh() called before the view exists, or with no "type"
        // argument, does nothing.
        mType = type;

        refresh();
    }

    public void refresh() {
        if (mType != null) {
            refresh(getRanks(mType));
        }
    }

}
