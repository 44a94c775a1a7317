/*
 * Data bean describing one competition, with plain getters and setters over its fields. Fields
 * whose outside key is snake_case carry an HZHField annotation holding that key; the others have
 * no annotation. TYPE_LEAGUE and TYPE_CUP are the two values this class defines for the type
 * field.
 */
package com.pelvovio.data.bean.competition;

import com.telnevan.model.utils.HZHField;

public class Competition {
    /**
     * Nothing in this class checks type against these values, so setType stores any int unchanged.
     */
    public static final int TYPE_LEAGUE = 1;
    public static final int TYPE_CUP = 2;

    private String area;
    /**
     * The snake_case key lives only in the annotation value, so the Java field name and the key
     * can differ; area above has no annotation.
     */
    @HZHField("area_code")
    private String areaCode;
    @HZHField("area_level")
    private int areaLevel;
    @HZHField("banner_id")
    private String bannerId;
    /**
     * cyclicCount is an int, while stageCount below is a String, so a caller wanting stageCount as
     * a number has to parse it and handle null when it was never set.
     */
    @HZHField("cyclic_count")
    private int cyclicCount;
    private String description;
    private String hosts;
    /**
     * id is a primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;
    private int level;
    private String name;
    private String organizers;
    private String poster;
    private int rank;
    private String remark;
    private int rule;
    private String sponsors;
    @HZHField("stage_count")
    private String stageCount;
    private String tag;
    /**
     * type is a primitive int defaulting to 0, which matches neither TYPE_LEAGUE nor TYPE_CUP, so
     * a fresh instance has no defined type until setType is called.
     */
    private int type;
    private String website;

    public String getArea() {
        return area;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public int getAreaLevel() {
        return areaLevel;
    }

    public String getBannerId() {
        return bannerId;
    }

    public int getCyclicCount() {
        return cyclicCount;
    }

    public String getDescription() {
        return description;
    }

    public String getHosts() {
        return hosts;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getOrganizers() {
        return organizers;
    }

    public String getPoster() {
        return poster;
    }

    public int getRank() {
        return rank;
    }

    public String getRemark() {
        return remark;
    }

    public int getRule() {
        return rule;
    }

    public String getSponsors() {
        return sponsors;
    }

    public String getStageCount() {
        return stageCount;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public String getWebsite() {
        return website;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaLevel(int areaLevel) {
        this.areaLevel = areaLevel;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setCyclicCount(int cyclicCount) {
        this.cyclicCount = cyclicCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganizers(String organizers) {
        this.organizers = organizers;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public void setSponsors(String sponsors) {
        this.sponsors = sponsors;
    }

    public void setStageCount(String stageCount) {
        this.stageCount = stageCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
