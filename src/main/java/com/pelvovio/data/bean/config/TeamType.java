/*
 * Team categories, each pairing a stored int code with a label read from string resources while
 * the enum class initializes, so the app context must exist before first use.
 */
package com.pelvovio.data.bean.config;

import android.support.annotation.StringRes;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;

/**
 * 球队种类
 *
 */
public enum TeamType {
    OTHER(0, R.string.TeamType_Other),
    WORKMATES(1,R.string.TeamType_WorkMates),
    SCHOOLMATES(2,R.string.TeamType_SchoolMates),
    HOMETOWN_MATES(3,R.string.TeamType_HomeTownMates),
    CORP_MATES(4,R.string.TeamType_CorpMates),
    CAMPUS(5,R.string.TeamType_Campus),
    PROFESSION(6,R.string.TeamType_Profession);

    public final int value;
    public final String name;

    TeamType(int value, @StringRes int nameID) {
        this.value = value;
        this.name = RuntimeContext.getAppContext().getString(nameID);
    }

    /**
     * Searches by code in declaration order; an unknown code such as 9 falls back to OTHER instead
     * of throwing.
     */
    public static TeamType valueOf(int value) {
        for (TeamType t : values()) {
            if (t.value == value) return t;
        }
        return OTHER;
    }

    @Override
    public String toString() {
        return name;
    }
}
