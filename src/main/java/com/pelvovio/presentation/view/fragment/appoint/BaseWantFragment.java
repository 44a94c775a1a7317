/*
 * Lets want-style fragments pull the current region, sort options and game positions from a host
 * activity that implements the nested FilterProvider interface. When the host does not implement
 * it, the two list getters fall back to an immutable empty list and getRegion falls back to null.
 * List callers can therefore iterate without a null check, but must not add to the fallback list.
 */
package com.pelvovio.presentation.view.fragment.appoint;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.teldafen.SelectItem;
import com.branebex.bean.FullRegion;
import com.torletor.presentation.view.fragment.FragmentBase;

import java.util.Collections;
import java.util.List;

public abstract class BaseWantFragment extends FragmentBase {

    protected List<SelectItem> getGamePosition() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FilterProvider) {
            FilterProvider provider = (FilterProvider) activity;
            return provider.getGamePositions();
        }
        return Collections.emptyList();
    }

    public FullRegion getRegion() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FilterProvider) {
            FilterProvider provider = (FilterProvider) activity;
            return provider.getRegion();
        }
        return null;
    }

    protected List<SelectItem> getSortList() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FilterProvider) {
            FilterProvider provider = (FilterProvider) activity;
            return provider.getSortList();
        }
        return Collections.emptyList();
    }

    public abstract void onActionClicked(View sender);

    public abstract void onRegionChanged(FullRegion region);

    /**
     * Implemented by the host activity; each getter above queries it anew, so later changes in the
     * activity show on the next call.
     */
    public interface FilterProvider {
        
        FullRegion getRegion();
        
        List<SelectItem> getSortList();

        List<SelectItem> getGamePositions();
    }
}
