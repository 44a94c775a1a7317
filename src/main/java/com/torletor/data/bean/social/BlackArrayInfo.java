/*
 * Wraps one array of blacklist entries under the name result, with a getter, a setter and a
 * readable toString.
 */
package com.torletor.data.bean.social;

import java.util.Arrays;

/**
 * 黑名单条目列表
 */
public class BlackArrayInfo
{

    private BlackItem[] result;


    public BlackItem[] getResult()
    {
        return result;
    }


    public void setResult(BlackItem[] result)
    {
        this.result = result;
    }


    @Override
    public String toString()
    {
        // Arrays.toString prints "null" when no array has been set.
        return "BlackArrayInfo{" + "result=" + Arrays.toString(result) + '}';
    }
}
