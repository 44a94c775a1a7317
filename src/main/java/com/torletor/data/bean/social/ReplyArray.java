/*
 * Paged response that holds the replies to one weibo. It extends the base page response and keeps
 * its own total and page counts beside a Reply array. getResult overrides the parent's version and
 * returns that array typed as Reply[].
 */
package com.torletor.data.bean.social;

import com.torletor.data.bean.http.keys.BaseKeys;
import com.torletor.data.bean.http.keys.WeiboKeys;
import com.torletor.data.bean.http.resp.BasePageResp;

import java.util.Arrays;

/**
 * 某条微博的所有回复
 */
public class ReplyArray extends BasePageResp implements WeiboKeys, BaseKeys
{
    /**
     * These counts are read and written only through this class's own getters and setters.
     */
    private int dataCount;
    private int pageCount;
    private Reply[] result;

    //=================================================================


    public int getDataCount()
    {
        return dataCount;
    }


    public int getPageCount()
    {
        return pageCount;
    }


    /**
     * Returns null until setResult is called.
     */
    @Override
    public Reply[] getResult()
    {
        return result;
    }


    public void setDataCount(int dataCount)
    {
        this.dataCount = dataCount;
    }


    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }


    public void setResult(Reply[] result)
    {
        this.result = result;
    }

    //=================================================================


    @Override
    public String toString()
    {
        // Arrays.toString prints each Reply through its own toString, or "null" for an unset
        // array.
        return "ReplayArray{" +
                "dataCount=" + dataCount +
                ", pageCount=" + pageCount +
                ", result=" + Arrays.toString(result) +
                '}';
    }
}
