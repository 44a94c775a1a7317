package com.torletor.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtils {
    /**
     * The fragment of that class the manager kept (e.g. after recreation), or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T getSavedFragment(FragmentManager fm, Class<T> clazz) {
        java.util.List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (clazz.isInstance(fragment)) {
                    return (T) fragment;
                }
            }
        }
        return null;
    }

    /**
     * One entry per class, in the same order; null unless every one was kept.
     */
    public static Fragment[] getSavedFragments(FragmentManager fm, Class<? extends Fragment>... classes) {
        Fragment[] result = new Fragment[classes.length];
        for (int i = 0; i < classes.length; i++) {
            result[i] = getSavedFragment(fm, classes[i]);
            if (result[i] == null) {
                return null;
            }
        }
        return result;
    }
}
