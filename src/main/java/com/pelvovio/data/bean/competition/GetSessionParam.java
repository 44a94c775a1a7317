/*
 * Paged request parameters for fetching sessions by league id or session id, with a sort value.
 * The class is Parcelable, and besides its own fields it also carries the inherited paging fields
 * offset and limit through the parcel, in the same order on write and read.
 */
package com.pelvovio.data.bean.competition;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

public class GetSessionParam extends BasePageParam implements Parcelable {
    public static final Creator<GetSessionParam> CREATOR = new Creator<GetSessionParam>() {
        @Override
        public GetSessionParam createFromParcel(Parcel in) {
            return new GetSessionParam(in);
        }

        @Override
        public GetSessionParam[] newArray(int size) {
            return new GetSessionParam[size];
        }
    };

    @HZHField("league_id")
    private Long leagueId;

    @HZHField("session_id")
    private Long sessionId;

    private Integer sort;

    public GetSessionParam() {
    }

    /**
     * Reads leagueId, sessionId, sort, offset and limit in exactly the order writeToParcel writes
     * them; changing one side without the other shifts every later value. readValue keeps nulls,
     * so unset fields stay null after a round trip.
     */
    protected GetSessionParam(Parcel in) {
        leagueId = (Long) in.readValue(Long.class.getClassLoader());
        sessionId = (Long) in.readValue(Long.class.getClassLoader());
        sort = (Integer) in.readValue(Integer.class.getClassLoader());
        // offset and limit come from BasePageParam; restoring them here keeps the paging position
        // across a parcel round trip.
        offset = (Integer) in.readValue(Integer.class.getClassLoader());
        limit = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Long getLeagueId() {
        return leagueId;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public Integer getSort() {
        return sort;
    }

    public void setLeagueId(Long leagueId) {
        this.leagueId = leagueId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(leagueId);
        dest.writeValue(sessionId);
        dest.writeValue(sort);
        // Paging fields are written last, matching their position in the Parcel constructor.
        dest.writeValue(offset);
        dest.writeValue(limit);
    }
}
