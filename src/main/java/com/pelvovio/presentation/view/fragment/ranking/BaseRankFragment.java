/*
 * Base for ranking pages that resolves the region to rank by: from the hosting activity when it
 * implements the nested provider interface, otherwise from the app-wide runtime context.
 */
package com.pelvovio.presentation.view.fragment.ranking;

import android.support.v4.app.FragmentActivity;

import com.pelvovio.app.RuntimeContext;
import com.branebex.bean.Region;
import com.torletor.presentation.view.fragment.FragmentBase;

public abstract class BaseRankFragment extends FragmentBase {

    public interface IRegionProvider {
        Region getRegion();
    }

    public Region getRegion() {
        FragmentActivity activity = getActivity();
        // isInstance is false for a null activity, so a detached fragment falls back to the
        // runtime context's region.
        if (IRegionProvider.class.isInstance(activity)) {
            return ((IRegionProvider)activity).getRegion();
        } else {
            return RuntimeContext.getInstance().getRegion();
        }
    }

    public abstract void notifyRegionChange(Region region);
    public abstract CharSequence getTitle();
}
