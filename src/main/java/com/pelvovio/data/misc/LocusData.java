/*
 * Wraps a list of playback sources built from match records, each colored according to its team.
 * The public success and fail counters start at zero and are read by hasFail and hasSuccess.
 */
package com.pelvovio.data.misc;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.player.BaseSource;

import java.util.ArrayList;
import java.util.List;

public class LocusData {
    public final List<BaseSource> SourceList;
    public int SuccessCount;
    public int FailCount;

    public LocusData(List<BaseSource> sources) {
        SourceList = sources;
        SuccessCount = 0;
        FailCount = 0;
    }

    /**
     * Returns null for a null or empty list, so callers must handle null. Example with teamId "A":
     * a record of team A gets the home color, a record of team B gets the away color, and a record
     * with no team gets white. With an empty teamId, every record gets the home color.
     */
    public static LocusData create(List<IMatchRecord> matchRecords, String teamId) {
        int size = 0;
        if (matchRecords != null) {
            size = matchRecords.size();
        }

        Resources res = RuntimeContext.getAppContext().getResources();
        int home = res.getColor(R.color.PlaybackHome);
        int away = res.getColor(R.color.PlaybackAway);

        if (size > 0) {
            ArrayList<BaseSource> sources = new ArrayList<>(size);
            for (IMatchRecord record : matchRecords) {
                BaseSource source = BaseSource.create(record);
                if (TextUtils.isEmpty(teamId) || TextUtils.equals(record.getTeamId(), teamId)) {
                    source.setColor(home);
                } else {
                    if (TextUtils.isEmpty(record.getTeamId())) {
                        source.setColor(Color.parseColor("#FFFFFF"));
                    } else {
                        source.setColor(away);
                    }
                }

                sources.add(source);
            }

            return new LocusData(sources);
        }

        return null;
    }

    public boolean hasFail() {
        return FailCount > 0;
    }

    public boolean hasSuccess() {
        return SuccessCount > 0;
    }
}
