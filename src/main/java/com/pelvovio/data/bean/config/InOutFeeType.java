/*
 * Supplies four income and five expense category labels as localized strings read from resources,
 * each field final and assigned only in the static block.
 */
package com.pelvovio.data.bean.config;

import android.content.Context;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;

/**
 * 支出
 * 收入
 */
public class InOutFeeType {

    //收入
    public static final String FEE_IN_TEAM;
    public static final String FEE_IN_BONUS;
    public static final String FEE_IN_SPONSOR;
    public static final String FEE_IN_OTHER;
    //支出
    public static final String FEE_OUT_SITE;
    public static final String FEE_OUT_UNIFORM;
    public static final String FEE_OUT_DINE;
    public static final String FEE_OUT_EQUIPMENT;
    public static final String FEE_OUT_OTHER;

    static {
        Context appContext = RuntimeContext.getAppContext();
        FEE_IN_TEAM = appContext.getString(R.string.FeeInTeam);
        FEE_IN_BONUS = appContext.getString(R.string.FeeInBonus);
        FEE_IN_SPONSOR = appContext.getString(R.string.FeeInSponsor);
        FEE_IN_OTHER = appContext.getString(R.string.FeeInOther);
        FEE_OUT_SITE = appContext.getString(R.string.FeeOutSite);
        FEE_OUT_UNIFORM = appContext.getString(R.string.FeeOutUniform);
        FEE_OUT_DINE = appContext.getString(R.string.FeeOutDine);
        FEE_OUT_EQUIPMENT = appContext.getString(R.string.FeeOutEquipment);
        FEE_OUT_OTHER = appContext.getString(R.string.FeeOutOther);
    }
}
