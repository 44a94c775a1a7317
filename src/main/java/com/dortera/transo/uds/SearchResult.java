/*
 * Holds a list of result rows plus count and total values. The fields are package-private and are
 * filled directly by the engines in this package, since there are no setters.
 */
package com.dortera.transo.uds;

import com.telnevan.util.StringUtils;

import java.util.List;

public class SearchResult<T> {
    List<T> result;
    long count;
    long total;

    public long getCount() {
        return count;
    }

    public List<T> getResult() {
        return result;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "SearchResult{" +
                "result=[" + StringUtils.collectionToCommaDelimitedString(result) + "]" +
                ", count=" + count +
                ", total=" + total +
                '}';
    }
}
