package com.pelvovio.data.bean.competition;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

/**
 * Paged request parameters for listing one team's competitions, optionally filtered by status. The
 * class is Parcelable, with writeToParcel and the Parcel constructor handling teamId, status,
 * offset and limit in the same order.
 */
public class GetTeamCompetitionParam extends BasePageParam implements Parcelable {
    public static final Creator<GetTeamCompetitionParam> CREATOR = new Creator<GetTeamCompetitionParam>() {
        @Override
        public GetTeamCompetitionParam createFromParcel(Parcel in) {
            return new GetTeamCompetitionParam(in);
        }

        @Override
        public GetTeamCompetitionParam[] newArray(int size) {
            return new GetTeamCompetitionParam[size];
        }
    };

    private Integer status;
    @HZHField("team_id")
    private String teamId;

    public GetTeamCompetitionParam() {
    }

    /**
     * teamId uses readString and the rest use readValue, matching the writeString and writeValue
     * calls; both forms carry null, so unset fields come back null.
     */
    protected GetTeamCompetitionParam(Parcel in) {
        teamId = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        offset = (Integer) in.readValue(Integer.class.getClassLoader());
        limit = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Integer getStatus() {
        return status;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout: teamId "t1", status null, offset 20 and limit
        // 10 are written as four entries and read back into the same four fields.
        dest.writeString(teamId);
        dest.writeValue(status);
        dest.writeValue(offset);
        dest.writeValue(limit);
    }
}
