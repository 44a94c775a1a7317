/*
 * Base for competition fragments. Each one reads its own Section from the "data" argument and
 * reaches the shared section list and session through the host activity, when that activity
 * implements SectionProvider. Each accessor returns null when there are no arguments, no activity,
 * or no provider, so callers must check for null.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.torletor.presentation.view.fragment.FragmentBase;

public abstract class SectionBasedFragment extends FragmentBase {
    protected Section getMySection() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getParcelable("data");
        }
        return null;
    }

    /**
     * Without an attached activity, the instanceof check fails and this returns null.
     */
    public SectionProvider getProvider() {
        FragmentActivity aty = getActivity();
        if (aty instanceof SectionProvider) {
            return (SectionProvider) aty;
        }
        return null;
    }

    public SectionArrayResp getSection() {
        SectionProvider provider = getProvider();
        return provider != null ? provider.getSection() : null;
    }

    public Session getSession() {
        SectionProvider provider = getProvider();
        return provider != null ? provider.getSession() : null;
    }

    /**
     * Subclasses reload their content from the provider and arguments here.
     */
    public abstract void refresh();

    public interface SectionProvider {
        SectionArrayResp getSection();

        Session getSession();
    }
}
