/*
 * Paging request for the player ranking, filtered by area code and keyword.
 */
package com.pelvovio.data.bean.others;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

/**
 * 球员排行榜
 */
public class GetPlayerRankParam extends BasePageParam {

    /**
     * The rank type values are plain string constants; the instance itself stores only the area
     * code and keyword.
     */
    public static final String RANK_TYPE_DISTANCE = "total_range";
    public static final String RANK_TYPE_MATCH_COUNT = "match_count";

    @HZHField("area_code")
    private String areaCode;

    private String keyword;

    public String getAreaCode() {
        return areaCode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
