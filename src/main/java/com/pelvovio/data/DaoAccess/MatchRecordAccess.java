/*
 * Singleton accessor for stored match records, created eagerly at class load, with a count, a
 * batch insert, and paged and single-row reads. Pages and the newest record are both ordered by
 * descending Id.
 */
package com.pelvovio.data.DaoAccess;

import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.db.MatchRecordDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MatchRecordAccess extends PBDataAccess<MatchRecordDao> {

    private static final MatchRecordAccess INSTANCE = new MatchRecordAccess();

    private MatchRecordAccess(){

    }

    public static MatchRecordAccess getInstance(){
        return INSTANCE;
    }

    //获取数据的条数
    public int getCount(){
        // count() returns a long, which is narrowed to int here.
        return (int)getDao().count();
    }

    /**
     * insertOrReplace overwrites any row with the same key, so reinserting a record updates it.
     */
    public void insetMatchInfos(MatchRecord[] matchRecordInfos){
        for(MatchRecord matchRecordInfo : matchRecordInfos){
            getDao().insertOrReplace(matchRecordInfo);
        }
    }

    /**
     * Newest first: offset 20 with limit 10 returns the 21st to 30th highest Ids.
     */
    public List<MatchRecord> queryMatchs(int offSet,int limit){
        return getDao().queryBuilder().orderDesc(MatchRecordDao.Properties.Id).offset(offSet).limit(limit).list();
    }

    public MatchRecord querySingleMatch(long id){
        QueryBuilder<MatchRecord> queryBuilder = getDao().queryBuilder();
        queryBuilder.where(MatchRecordDao.Properties.Id.eq(id));
        return queryBuilder.unique();
    }


    /**查询最新的比赛*/
    public MatchRecord queryRecentMatch(){
        // Returns the highest-Id record, or null when there are none.
        QueryBuilder<MatchRecord> queryBuilder = getDao().queryBuilder();
        QueryBuilder<MatchRecord> query = queryBuilder.orderDesc(MatchRecordDao.Properties.Id).limit(1);
        if(query == null) return null;
        queryBuilder = getDao().queryBuilder();
        query = queryBuilder.orderDesc(MatchRecordDao.Properties.Id).limit(1);
        return query.unique();
    }


}
