/*
 * Team member record that can be passed between Android components as a Parcelable. The no-arg
 * constructor with setters, or the all-fields constructor, builds it directly. writeToParcel and
 * the Parcel constructor flatten and rebuild it, and CREATOR is how Android obtains instances from
 * a Parcel. The two Parcel methods must keep the same field order.
 */
package com.pelvovio.data.bean.team;

import android.os.Parcel;
import android.os.Parcelable;
import com.telnevan.model.utils.HZHField;

/**
 * A member of a team; also the entity of table TEAM_MEMBER (TeamMemberDao), keyed by id.
 */
public class TeamMember implements Parcelable {

    private String id;
    @HZHField("team_id")
    private String teamId;
    @HZHField("user_id")
    private String userId;
    /**
     * Plain int, so it defaults to 0 when never set, and it is parcelled with writeInt rather than
     * writeString.
     */
    private int status;
    @HZHField("nickname")
    private String nickName;
    private String avatar;
    /**
     * The shirt number is kept as a String under the HZHField name team_no, so leading zeros or
     * non-digit values are kept exactly as given.
     */
    @HZHField("team_no")
    private String shirtNumber;
    @HZHField("team_position")
    private String teamPosition;

    public TeamMember() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getShirtNumber() {
        return shirtNumber;
    }

    public void setShirtNumber(String shirtNumber) {
        this.shirtNumber = shirtNumber;
    }

    public String getTeamPosition() {
        return teamPosition;
    }

    public void setTeamPosition(String teamPosition) {
        this.teamPosition = teamPosition;
    }

    public TeamMember(String id, String teamId, String userId, int status, String nickName, String avatar, String shirtNumber, String teamPosition) {
        this.id = id;
        this.teamId = teamId;
        this.userId = userId;
        this.status = status;
        this.nickName = nickName;
        this.avatar = avatar;
        this.shirtNumber = shirtNumber;
        this.teamPosition = teamPosition;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: seven strings and one int, with
     * status fourth. A Parcel has no field names, so reordering only one side silently assigns
     * values to the wrong fields.
     */
    protected TeamMember(Parcel in) {
        id = in.readString();
        teamId = in.readString();
        userId = in.readString();
        status = in.readInt();
        nickName = in.readString();
        avatar = in.readString();
        shirtNumber = in.readString();
        teamPosition = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(teamId);
        dest.writeString(userId);
        dest.writeInt(status);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeString(shirtNumber);
        dest.writeString(teamPosition);
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the protected Parcel
     * constructor, and newArray supplies typed arrays of the requested size with null elements.
     */
    public static final Creator<TeamMember> CREATOR = new Creator<TeamMember>() {
        @Override
        public TeamMember createFromParcel(Parcel source) {
            return new TeamMember(source);
        }

        @Override
        public TeamMember[] newArray(int size) {
            return new TeamMember[size];
        }
    };

}
