package com.dortera.transo.uds;

import com.telnevan.model.HZHMap;
import com.telnevan.task.IFuture;
import com.telnevan.uds.FilterBuilder;
import com.telnevan.uds.QueryBuilder;

import java.util.List;
import java.util.Map;

/**
 * Untyped access to UDS collections by schema name, with records carried as HZHMap. Every
 * operation completes asynchronously through an IFuture.
 */
public interface IDataService {
    /**
     * count specific collection data
     *
     * @param schema    the special collection name allocated for data
     * @param condition count condition
     * @return the data counted and mapped to required tasks
     */
    IFuture<Long> count(String schema, FilterBuilder condition);

    /**
     * delete specific collection data
     *
     * @param schema    the special collection name allocated for data
     * @param condition delete condition
     * @return the data deleted and mapped to required tasks
     */
    IFuture<Long> delete(String schema, FilterBuilder condition);

    /**
     * find specific collection data
     *
     * @param conditionBuilder find condition
     * @return the data found and mapped to required tasks
     */
    IFuture<SearchResult<HZHMap>> find(QueryBuilder conditionBuilder);

    /**
     * Queries a single record. In HZHMapUDSEngine, a successful response whose data is not HZHData
     * completes with null rather than with a failure, so callers must check for null.
     */
    IFuture<HZHMap> findOne(QueryBuilder builder);

    /**
     * insert specific data into collection
     *
     * @param schema    the special collection name allocated for data
     * @param data      insert data
     * @return the insert result mapped to required tasks
     */
    IFuture<Long> insert(String schema, HZHMap data );

    /**
     * insert specific batch data into collection
     *
     * @param schema        the special collection name allocated for data
     * @param dataList      insert data
     * @return the insert result mapped to required tasks
     */
    IFuture<Long> insertBatch(String schema, List<HZHMap> dataList);

    /**
     * update specific collection data
     *
     * @param schema     the special collection name allocated for data
     * @param condition  update condition
     * @param data       update data
     * @return the number of data updated and mapped to required tasks,do not return null
     */
    IFuture<Long> update(String schema, FilterBuilder condition, HZHMap data);

    /**
     * update specific collection data
     *
     * @param schema    the special collection name allocated for data
     * @param condition update condition
     * @param data      update data
     * @return the number of data updated and mapped to required tasks,do not return null
     */
    IFuture<Long> update(String schema, FilterBuilder condition, Map<String, Object> data);

    /***
     * 返回用特定类操作 UDS 的引擎，用类名映射出 UDS 的表名
     * @param clazz 绑定的类
     * @param <T> 绑定的类
     * @return IUDSEngine
     */
    <T> IUDSEngine<T> openEngine(Class<T> clazz);

    /***
     * 返回用特定类操作 UDS 的引擎，用表名映射出 UDS 的表
     * @param clazz 绑定的类
     * @param schema 映射到 UDS 的表名
     * @param <T> 绑定的类
     * @return IUDSEngine
     */
    <T> IUDSEngine<T> openEngine(Class<T> clazz, String schema);
}
