/*
 * Collects filters for a paged appointment list query on top of BasePageParam: type and status as
 * arrays, plus site, location, area, position, reference ids, id, game rule, keyword and sort.
 * Type can be replaced as a whole, set to one value, or grown one value at a time. Reference ids
 * accumulate as a comma-separated string. Fields carry HZHField annotations with snake_case keys
 * where their names differ.
 */
package com.pelvovio.data.bean.appoint;

import android.text.TextUtils;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

/**
 * 查询球局列表参数
 */
public class QueryAppointParam extends BasePageParam {
    /**
     * Null means no type filter; setType, setTypeArray and addType are the only writers in this
     * class.
     */
    private Integer[] type;
    /**
     * 所属场地
     */
    @HZHField("site_id")
    private Long siteId;
    @HZHField("long_lat")
    private String longLat;
    @HZHField("area_code")
    private String areaCode;
    private Integer[] status;
    private Integer position;
    /**
     * 多个id以逗号分隔
     */
    @HZHField("reference_id")
    private String referenceId;
    private Long id;

    @HZHField("game_rule")
    private Integer gameRule;

    public static final String SORT_START_TIME = "plan_start_time";
    public static final String SORT_DISTANCE = "distance";
    private int sort;

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * 关键字
     */
    @HZHField("keyword")
    private String keyword;

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getLongLat() {
        return longLat;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Replaces any existing status array with a one-element array, e.g. setStatus(1) leaves status
     * as [1].
     */
    public void setStatus(int status) {
        setStatus(new Integer[]{status});
    }


    public Integer[] getTypeArray() {
        return type;
    }

    /**
     * type 为数组，返回其中的第一个
     * @return
     */
    @Deprecated
    public Integer getType() {
        if (type != null && type.length > 0) {
            return type[0];
        }
        return null;
    }

    public void setTypeArray(Integer[] type) {
        this.type = type;
    }

    /**
     * Clears the array before adding, so setType(3) leaves exactly [3] and setType(null) leaves no
     * type filter.
     */
    public void setType(Integer type) {
        this.type = null;
        if (type != null) {
            addType(type);
        }
    }

    /**
     * Grows the array by one through a copy on each call and keeps earlier entries in order:
     * starting from null, addType(1) then addType(4) gives [1, 4]. Duplicates are kept.
     */
    public void addType(int type) {
        if (this.type == null) {
            this.type = new Integer[1];
            this.type[0] = type;
        } else {
            Integer[] arr = new Integer[this.type.length + 1];
            System.arraycopy(this.type, 0, arr, 0, this.type.length);
            this.type = arr;
            this.type[this.type.length - 1] = type;
        }
    }


    public Integer[] getStatus() {
        return status;
    }

    public void setStatus(Integer[] status) {
        this.status = status;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * A null id is reported as 0, so this getter cannot tell an unset id from an explicit 0.
     */
    public Long getId() {
        return id != null ? id : 0;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGameRule() {
        return gameRule;
    }

    public void setGameRule(Integer gameRule) {
        this.gameRule = gameRule;
    }

    /**
     * Null or empty ids are ignored; others are appended with a comma separator, so adding "12"
     * then "34" gives "12,34". Duplicates are not filtered.
     */
    public void addReferenceId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (this.referenceId == null) {
            this.referenceId = id;
        } else {
            this.referenceId = this.referenceId + "," + id;
        }
    }
}
