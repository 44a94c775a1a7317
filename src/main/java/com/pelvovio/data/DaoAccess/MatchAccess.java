/*
 * Singleton accessor for the match table: a newest-match lookup plus insert, update, load-all and
 * delete calls passed straight to the DAO. It extends DataAccess directly, so the
 * database-building assertDao override in PBDataAccess does not apply here.
 */
package com.pelvovio.data.DaoAccess;

import com.pelvovio.data.bean.match.Match;
import com.pelvovio.data.db.MatchDao;
import com.torletor.data.DataAccess;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MatchAccess extends DataAccess<MatchDao> {


    /**
     * volatile, so that the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile MatchAccess INSTANCE;

    private MatchAccess(){}

    public static MatchAccess getInstance(){
        if(INSTANCE == null) {
            synchronized (MatchAccess.class) {
                if(INSTANCE == null){
                    INSTANCE = new MatchAccess();
                }
            }
        }
        return INSTANCE;
    }

    public void update(long gameId) {

    }

    /**查询最新创建的比赛*/
    public Match queryRecentMatch(){
        // Sorts by highest Id first and limits to 1, so unique() sees at most one row and returns
        // null on an empty table.
        QueryBuilder<Match> query = getDao().queryBuilder().orderDesc(MatchDao.Properties.Id).limit(1);
        return query.unique();
    }

    /**插入比赛数据*/
    public long insertDataInfo(Match match){
        return getDao().insert(match);
    }

    /**更新数据*/
    public void updateInfo(Match match){
        getDao().update(match);
    }

    public List<Match> queryAll(){
        return getDao().loadAll();
    }

    public void delDataInfo(Match match) {
        getDao().delete(match);
    }
}
