package com.dortera.transo.uds;

import com.telnevan.task.IFuture;
import com.telnevan.uds.FilterBuilder;
import com.telnevan.uds.QueryBuilder;

import java.util.List;
import java.util.Map;

/***
 * 特定类操作 UDS 的引擎
 * @param <T> 绑定的类
 */
public interface IUDSEngine<T> {

    /**
     * count specific collection data
     *
     * @param condition count condition
     * @return the data counted and mapped to required tasks
     */
    IFuture<Long> count(FilterBuilder condition);

    /**
     * delete specific collection data
     *
     * @param condition delete condition
     * @return the data deleted and mapped to required tasks
     */
    IFuture<Long> delete(FilterBuilder condition);

    /**
     * find specific collection data
     *
     * @param conditionBuilder find condition
     * @return the data found and mapped to required tasks
     */
    IFuture<SearchResult<T>> find(QueryBuilder conditionBuilder);

    /**
     * Queries a single record converted to the bound class. In MyDataEngine, this succeeds with
     * null whenever tryConvert returns null, so a null result does not mean the query failed.
     */
    IFuture<T> findOne(QueryBuilder builder);

    /**
     * insert specific data into collection
     *
     * @param data      insert data
     * @return the insert result mapped to required tasks
     */
    IFuture<Long> insert(T data);

    /**
     * insert specific batch data into collection
     *
     * @param dataList      insert data
     * @return the insert result mapped to required tasks
     */
    IFuture<Long> insertBatch(List<T> dataList);

    /**
     * update specific collection data
     *
     * @param condition update condition
     * @param data      update data
     * @return the number of data updated and mapped to required tasks,do not return null
     */
    IFuture<Long> update(FilterBuilder condition, T data);

    /**
     * update specific collection data
     *
     * @param condition update condition
     * @param data      update data
     * @return the number of data updated and mapped to required tasks,do not return null
     */
    IFuture<Long> update(FilterBuilder condition, Map<String, Object> data);
}
