/*
 * Base for group-level schedule pages. getMySchedules reads the schedule response stored under
 * EXTRA_SCHEDULES in the arguments and passes it through handleSchedules, which subclasses may
 * override. The default filter uses the inherited getSection() and getMySection(), and narrows the
 * list only when the user's section is a stage.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.os.Bundle;

import com.pelvovio.data.bean.competition.Schedule;
import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.SectionArrayResp;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCompScheduleGroupFragment extends SectionBasedFragment {

    public final static String EXTRA_SCHEDULES = "schedules";

    public ScheduleArrayResp getMySchedules() {
        ScheduleArrayResp schedules = getSchedules();

        return handleSchedules(schedules);
    }

    public ScheduleArrayResp getSchedules() {
        Bundle b = getArguments();
        if (b != null) {
            return b.getParcelable(EXTRA_SCHEDULES);
        }

        return null;
    }

    /**
     * 子类可以覆盖。当前用户的Section为阶段时，只保留其子Section下的赛程
     */
    protected ScheduleArrayResp handleSchedules(ScheduleArrayResp schedules) {
        SectionArrayResp sectionArrayResp = getSection();
        ScheduleArrayResp newArrayResp = new ScheduleArrayResp();
        // A null input gives an empty response rather than null, so callers of the default filter
        // get no null here.
        if (schedules == null) {
            return newArrayResp;
        }

        // Without the section list no parent lookup is possible, so the input object is returned
        // unfiltered.
        if (sectionArrayResp == null) {
            return schedules;
        }

        Section section = getMySection();

        if (section == null || !section.isStage()) {
            return schedules;
        }

        if (section != null && section.isStage()) {
            long sectionId = section.getId();
            Schedule[] scheduleArray = schedules.getResult();

            // If the result array is null, the fresh response is returned with none of its fields
            // set.
            if (scheduleArray != null) {
                List<Schedule> list = null;
                for (Schedule s : scheduleArray) {
                    // A schedule is kept when the section it targets is a direct child of the
                    // stage. For example, with stage id 5, schedules whose target section has
                    // parent id 5 are kept and the rest are dropped.
                    Section subSection = sectionArrayResp.getSectionById(s.getTargetId());
                    if (subSection != null && subSection.getParentId() == sectionId) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }

                        list.add(s);
                    }
                }

                // With no match, count and total are 0 and the result array stays null, not empty.
                int count = list == null ? 0 : list.size();
                Schedule[] array = null;
                if (count > 0) {
                    array = new Schedule[count];
                    list.toArray(array);
                }

                newArrayResp.setCount(count);
                newArrayResp.setTotal(count);
                newArrayResp.setResult(array);
            }
        }

        return newArrayResp;
    }
}
