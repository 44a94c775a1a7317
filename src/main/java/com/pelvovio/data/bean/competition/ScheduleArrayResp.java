/*
 * Wraps a page of Schedule items from a paged response, lets it travel through an Android Parcel,
 * and filters it by round or by target id. Parceling writes the result array, then the inherited
 * count, total and hasMore fields, and the Parcel constructor reads them back in that same order.
 */
package com.pelvovio.data.bean.competition;

import android.os.Parcel;
import android.os.Parcelable;

import com.torletor.data.bean.http.resp.BasePageResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleArrayResp extends BasePageResp<Schedule> implements Parcelable {

    public static final Creator<ScheduleArrayResp> CREATOR = new Creator<ScheduleArrayResp>() {
        @Override
        public ScheduleArrayResp createFromParcel(Parcel in) {
            return new ScheduleArrayResp(in);
        }

        @Override
        public ScheduleArrayResp[] newArray(int size) {
            return new ScheduleArrayResp[size];
        }
    };
    /**
     * Package-private and possibly null; both filters treat null as having no matches.
     */
    Schedule[] result;

    public ScheduleArrayResp() {
    }

    protected ScheduleArrayResp(Parcel in) {
        this.result = in.createTypedArray(Schedule.CREATOR);
        this.count = in.readInt();
        this.total = in.readInt();
        this.hasMore = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Schedule[] getResult() {
        return result;
    }

    /**
     * Scans result in array order and keeps each schedule whose round equals the argument; the
     * list is only allocated on the first match, so no match returns the shared immutable empty
     * list, which rejects add calls.
     */
    public List<Schedule> getScheduleByRound(int round) {
        List<Schedule> lst = null;
        if (result != null) {
            for (Schedule schedule : result) {
                if (round == schedule.getRound()) {
                    if (lst == null) {
                        lst = new ArrayList<>();
                    }
                    lst.add(schedule);
                }
            }
        }

        return lst == null ? Collections.EMPTY_LIST : lst;
    }

    /**
     * Same scan as getScheduleByRound but matches on target id; e.g. targets 7, 9, 7 filtered by 7
     * yield the first and third schedules.
     */
    public List<Schedule> getScheduleByTargetId(long targetId) {
        List<Schedule> lst = null;
        if (result != null) {
            for (Schedule schedule : result) {
                if (targetId == schedule.getTargetId()) {
                    if (lst == null) {
                        lst = new ArrayList<>();
                    }
                    lst.add(schedule);
                }
            }
        }

        return lst == null ? Collections.EMPTY_LIST : lst;
    }

    public void setResult(Schedule[] result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.result, flags);
        dest.writeInt(this.count);
        dest.writeInt(this.total);
        // hasMore travels as one byte, 1 for true and 0 for false; the constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
    }
}
