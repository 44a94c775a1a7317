/*
 * Represents one node of a competition tree, a stage, section or group by type, that nests child
 * nodes through subs and can be parceled recursively. Identity rests only on id: equals and
 * hashCode ignore every other field, while compareTo orders nodes by stage. Status and
 * contest-type checks compare the stored ints against fixed codes. Fields with an HZHField
 * annotation pair each camelCase field with a snake_case name.
 */
package com.pelvovio.data.bean.competition;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.telnevan.model.utils.HZHField;

public class Section implements Parcelable, Comparable<Section> {

    /**
     * Codes for contestType, tested by isPointContest and isOutContest.
     */
    public static final int CONTEST_TYPE_POINTS = 1;
    public static final int CONTEST_TYPE_OUT = 2;

    /**
     * Codes for type; isStage, isSection and isGroup compare against the same values written as
     * the literals 1, 2 and 3.
     */
    public static final int TYPE_STAGE = 1;
    public static final int TYPE_SECTION = 2;
    public static final int TYPE_GROUP = 3;

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
    private long id;
    @HZHField("session_id")
    private long sessionId;
    @HZHField("parent_id")
    private long parentId;
    private String name;
    private int type;
    @HZHField("start_date")
    private String startDate;
    @HZHField("end_date")
    private String endDate;
    @HZHField("contest_type")
    private int contestType;
    @HZHField("cyclic_count")
    private int cyclicCount;
    @HZHField("round_count")
    private int roundCount;
    @HZHField("current_round")
    private int currentRound;
    @HZHField("team_count")
    private int teamCount;
    private int stage;
    private String description;
    private int status;
    private String tag;
    private String remark;
    /**
     * Child nodes; null marks a leaf, and the search helpers in SectionArrayResp descend only when
     * it is non-null.
     */
    private Section[] subs;

    public Section() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (type comes before name, unlike
     * the declaration order); subs is rebuilt recursively with this class's own CREATOR, so a
     * whole subtree round-trips.
     */
    protected Section(Parcel in) {
        this.id = in.readLong();
        this.sessionId = in.readLong();
        this.parentId = in.readLong();
        this.type = in.readInt();
        this.name = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.contestType = in.readInt();
        this.cyclicCount = in.readInt();
        this.roundCount = in.readInt();
        this.currentRound = in.readInt();
        this.teamCount = in.readInt();
        this.stage = in.readInt();
        this.description = in.readString();
        this.status = in.readInt();
        this.tag = in.readString();
        this.remark = in.readString();
        this.subs = in.createTypedArray(CREATOR);
    }

    /**
     * Ascending by stage, computed as a difference: stage 3 against stage 1 gives 2, so this node
     * sorts after the other. It does not agree with equals, which looks only at id.
     */
    @Override
    public int compareTo(@NonNull Section another) {
        return this.stage - another.getStage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two sections are equal when they share id, whatever their name, type or children; a subclass
     * instance never equals a plain Section because the classes must match exactly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Section section = (Section) o;

        return id == section.id;

    }

    public int getContestType() {
        return contestType;
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public int getCyclicCount() {
        return cyclicCount;
    }

    public String getDescription() {
        return description;
    }

    public String getEndDate() {
        return endDate;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public String getRemark() {
        return remark;
    }

    public int getRoundCount() {
        return roundCount;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getStage() {
        return stage;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getStatus() {
        return status;
    }

    public Section[] getSubs() {
        return subs;
    }

    public String getTag() {
        return tag;
    }

    public int getTeamCount() {
        return teamCount;
    }

    public int getType() {
        return type;
    }

    /**
     * Folds the 64-bit id into an int by XOR of its high and low halves, the same scheme as
     * Long.hashCode, so equal ids give equal hashes; e.g. id 5 hashes to 5.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Status 1 counts as busy and 2 as finished; any other value makes both checks false.
     */
    public boolean isBusy() {
        return status == 1;
    }

    public boolean isFinished() {
        return status == 2;
    }

    /**
     * At most one of isStage, isSection and isGroup holds; a type outside 1 to 3 makes all three
     * false.
     */
    public boolean isGroup() {
        return getType() == 3;
    }

    public boolean isOutContest() {
        return contestType == CONTEST_TYPE_OUT;
    }

    public boolean isPointContest() {
        return contestType == CONTEST_TYPE_POINTS;
    }

    public boolean isSection() {
        return getType() == 2;
    }

    public boolean isStage() {
        return getType() == 1;
    }

    public void setContestType(int contestType) {
        this.contestType = contestType;
    }

    public void setCurrentRound(int currentRound) {
        this.currentRound = currentRound;
    }

    public void setCyclicCount(int cyclicCount) {
        this.cyclicCount = cyclicCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoundCount(int roundCount) {
        this.roundCount = roundCount;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stores the array reference as given; later changes to that array show through getSubs.
     */
    public void setSubs(Section[] subs) {
        this.subs = subs;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTeamCount(int teamCount) {
        this.teamCount = teamCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.sessionId);
        dest.writeLong(this.parentId);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeInt(this.contestType);
        dest.writeInt(this.cyclicCount);
        dest.writeInt(this.roundCount);
        dest.writeInt(this.currentRound);
        dest.writeInt(this.teamCount);
        dest.writeInt(this.stage);
        dest.writeString(this.description);
        dest.writeInt(this.status);
        dest.writeString(this.tag);
        dest.writeString(this.remark);
        // Written last, after all scalar fields; a null array is written by writeTypedArray as a
        // marker and read back as null by createTypedArray.
        dest.writeTypedArray(this.subs, flags);
    }
}
