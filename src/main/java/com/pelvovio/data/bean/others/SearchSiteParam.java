/*
 * Holds a site search query: an optional name, an area code annotated as area_code and a sort
 * choice, on top of BasePageParam.
 */
package com.pelvovio.data.bean.others;

import com.pelvovio.data.http.HttpKeys;
import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

public class SearchSiteParam extends BasePageParam implements HttpKeys {

    private String name;
    @HZHField("area_code")
    private String areaCode;
    /**
     * sort is a boxed Integer, so it can stay null when no sort is chosen, whereas an int field
     * would default to 0.
     */
    private Integer sort;

    public SearchSiteParam() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

}
