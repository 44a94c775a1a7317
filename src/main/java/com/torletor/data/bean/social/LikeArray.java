/*
 * Holds one page of like records: the total and page counts sit beside an array of Like entries,
 * and each entry records who liked and when. Every member is a plain getter or setter with no
 * checks, so unset ints read as 0 and unset references as null.
 */
package com.torletor.data.bean.social;

public class LikeArray
{
    /**
     * Both counts stay 0 until their setters are called; nothing here checks them against the
     * length of result.
     */
    private int dataCount;
    private int pageCount;
    /**
     * Null until setResult is called.
     */
    private Like[] result;

    //=================================================================


    public int getDataCount()
    {
        return dataCount;
    }


    public int getPageCount()
    {
        return pageCount;
    }


    public Like[] getResult()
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


    public void setResult(Like[] result)
    {
        this.result = result;
    }

    //=================================================================

    public static class Like
    {
        /**
         * Kept as the raw string given to the setter; nothing here parses or validates it.
         */
        private String createTime;
        private String headUrl;
        private String nickName;
        private String userId;

        //=================================================================


        public String getCreateTime()
        {
            return createTime;
        }


        public String getHeadUrl()
        {
            return headUrl;
        }


        public String getNickName()
        {
            return nickName;
        }


        public String getUserId()
        {
            return userId;
        }


        public void setCreateTime(String createTime)
        {
            this.createTime = createTime;
        }


        public void setHeadUrl(String headUrl)
        {
            this.headUrl = headUrl;
        }


        public void setNickName(String nickName)
        {
            this.nickName = nickName;
        }


        public void setUserId(String userId)
        {
            this.userId = userId;
        }
    }
}
