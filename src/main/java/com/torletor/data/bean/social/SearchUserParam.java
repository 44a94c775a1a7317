/*
 * Request parameters for a paged user search. They extend the base page parameters with the fields
 * to search, specific user ids, a keyword, the fields to return and an area code. All members are
 * plain getters and setters with no defaults, so unset values stay null.
 */
package com.torletor.data.bean.social;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

import java.util.List;

/**
 * 普通用户(用户)搜索的请求参数
 */
public class SearchUserParam extends BasePageParam
{
    /**
     * Protected, so subclasses can read and set these four fields directly.
     */
    protected List<String> column;                  // 搜索所属的字段
    protected List<String> ids;                     // 搜索的用户 id
    protected String keyword;                       // 搜索的关键词
    protected List<String> field;                   // 要返回的字段

    //======================= 用户的地区 =======================
    @HZHField("area_code")
    private String areaCode;                        // 地区

    //=================================================================


    public String getAreaCode()
    {
        return areaCode;
    }


    public List<String> getColumn()
    {
        return column;
    }


    public List<String> getField()
    {
        return field;
    }


    public List<String> getIds()
    {
        return ids;
    }


    public String getKeyword()
    {
        return keyword;
    }


    public void setAreaCode(String areaCode)
    {
        this.areaCode = areaCode;
    }


    public void setColumn(List<String> column)
    {
        this.column = column;
    }


    public void setField(List<String> field)
    {
        this.field = field;
    }


    public void setIds(List<String> ids)
    {
        this.ids = ids;
    }


    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    //=================================================================


    @Override
    public String toString()
    {
        // Prints column, ids, keyword and field; areaCode is not included.
        return "SearchUserParam{" +
                "column=" + column +
                ", ids=" + ids +
                ", keyword='" + keyword + '\'' +
                ", field=" + field +
                '}';
    }
}
