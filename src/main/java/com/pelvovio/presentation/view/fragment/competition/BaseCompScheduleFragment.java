/*
 * Base for a one-round schedule page. It reads the full schedule response under "data" and the
 * 1-based round under "id" from the fragment arguments, and finds sections through the inherited
 * getSection(). Without arguments the getters return null and 0.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.os.Bundle;

import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.SectionArrayResp;

public abstract class BaseCompScheduleFragment extends SectionBasedFragment{

    protected ScheduleArrayResp getAllSchedules() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getParcelable("data");
        }

        return null;
    }

    /**
     * A missing "id" gives 0, which OutScheduleFragment treats as no round and answers with its
     * empty panel.
     */
    protected int getRound() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getInt("id", 0);
        }

        return 0;
    }

    protected Section getSectionById(long id) {
        Section section = null;
        SectionArrayResp resp = getSection();
        if (resp != null) {
            section = resp.getSectionById(id);
        }

        return section;
    }

}
