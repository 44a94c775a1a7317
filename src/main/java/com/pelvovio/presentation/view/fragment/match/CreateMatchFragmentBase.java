/*
 * Base for the steps of a multi-step create-match flow. When the hosting activity implements
 * ICreateMatchNavi, it provides back and next navigation and a shared Bundle. The getters read the
 * home team, away team and create param from that Bundle under "data", "extra_data" and "create".
 * Every getter returns null, and navigation does nothing, when the activity does not implement the
 * interface. The action bar's left icon goes back and its right text goes forward.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.CreateEditTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.torletor.presentation.view.fragment.ActionBarFragmentBase;

public abstract class CreateMatchFragmentBase extends ActionBarFragmentBase {
    public interface ICreateMatchNavi {
        void back(CreateMatchFragmentBase fragment);
        void next(CreateMatchFragmentBase fragment);

        Bundle getParam();
    }

    /**
     * Same value as the literal key that getCreateParam reads.
     */
    public static final String EXTRA_CREATE_PARAM = "create";

    protected void back() {
        ICreateMatchNavi navi = getNavi();
        if (navi != null) navi.back(this);
    }

    public Team getAwayTeam() {
        Team team;
        ICreateMatchNavi navi = getNavi();
        if (navi != null) {
            Bundle result = navi.getParam();
            team = (Team) result.getParcelable("extra_data");

            return team;
        }

        return null;
    }

    public CreateEditTeamParam getCreateParam() {
        CreateEditTeamParam param;
        ICreateMatchNavi navi = getNavi();
        if (navi != null) {
            Bundle result = navi.getParam();
            param = result.getParcelable("create");

            return param;
        }

        return null;
    }

    public Team getHomeTeam() {
        Team team;
        ICreateMatchNavi navi = getNavi();
        if (navi != null) {
            Bundle result = navi.getParam();
            team = (Team) result.getParcelable("data");

            return team;
        }

        return null;
    }

    /**
     * isInstance is false for a null activity, so a detached fragment also gets null here.
     */
    protected ICreateMatchNavi getNavi() {
        FragmentActivity activity = getActivity();
        if (ICreateMatchNavi.class.isInstance(activity))
            return (ICreateMatchNavi) activity;

        return null;
    }

    protected void next() {
        ICreateMatchNavi navi = getNavi();
        if (navi != null) navi.next(this);
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        // Only IV_Left and TV_Right are handled here; every other action-bar view goes to the base
        // class.
        int id = view.getId();
        if (id == R.id.IV_Left) {
            back();
        } else if (id == R.id.TV_Right) {
            next();
        } else {
            super.onActionBarViewClicked(view);
        }
    }
}
