/*
 * Gives appointment fragments read access to filter options and the current region held by the
 * hosting activity through the nested IConditionProvider interface. Each getter checks whether the
 * activity implements that interface and forwards the call. Otherwise it returns null, which also
 * happens when getActivity yields null. Subclasses must handle action clicks and region changes.
 */
package com.pelvovio.presentation.view.fragment.appoint;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.teldafen.SelectItem;
import com.branebex.bean.FullRegion;
import com.torletor.presentation.view.fragment.FragmentBase;

import java.util.List;

public abstract class BaseAppointFragment extends FragmentBase {

    /**
     * Callers get null both when no provider is attached and when the provider itself returns
     * null, and cannot tell the two apart.
     */
    public List<SelectItem> getGameLocs() {
        FragmentActivity activity = getActivity();
        if (activity instanceof IConditionProvider) {
            IConditionProvider provider = (IConditionProvider) activity;
            return provider.getGameLocs();
        }
        return null;
    }

    public List<SelectItem> getGameRules() {
        FragmentActivity activity = getActivity();
        if (activity instanceof IConditionProvider) {
            IConditionProvider provider = (IConditionProvider) activity;
            return provider.getGameRules();
        }
        return null;
    }

    public FullRegion getRegion() {
        FragmentActivity activity = getActivity();
        if (activity instanceof IConditionProvider) {
            IConditionProvider provider = (IConditionProvider) activity;
            return provider.getRegion();
        }
        return null;
    }

    public List<SelectItem> getSortFields() {
        FragmentActivity activity = getActivity();
        if (activity instanceof IConditionProvider) {
            IConditionProvider provider = (IConditionProvider) activity;
            return provider.getSortFields();
        }
        return null;
    }

    public abstract void onActionClicked(View sender);

    public abstract void onRegionChanged(FullRegion region);

    /**
     * Implemented by the host activity; nothing is cached here, so every getter call reads the
     * activity's current values.
     */
    public interface IConditionProvider {
        List<SelectItem> getSortFields();

        List<SelectItem> getGameRules();

        List<SelectItem> getGameLocs();

        FullRegion getRegion();
    }
}
