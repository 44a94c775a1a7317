/*
 * Reads and writes team match records in a greenDAO table through one shared instance. Each search
 * method builds a QueryBuilder from getDao(), adds conditions that must all hold, sets ordering
 * and paging, and passes the builder to queryList. queryList fills a TeamMatchRecordArrayResp with
 * three things: a total from a count query, the number of rows returned, and those rows as an
 * array. Single lookups return one entity or null, and insertOrReplace writes records one at a
 * time.
 */
package com.pelvovio.data.DaoAccess;

import android.text.TextUtils;

import com.pelvovio.data.bean.match.SearchTeamMatchRecordParam;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.match.TeamMatchRecordArrayResp;
import com.pelvovio.data.db.TeamMatchRecordDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class TeamMatchRecordAccess extends PBDataAccess<TeamMatchRecordDao> {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static TeamMatchRecordAccess instance;

    private TeamMatchRecordAccess() {

    }

    public static TeamMatchRecordAccess getInstance() {
        if (instance == null) {
            instance = new TeamMatchRecordAccess();
        }
        return instance;
    }

    /**
     * Filters are combined with AND. A ground or device id of 0 adds no condition.
     */
    public TeamMatchRecordArrayResp getMatchRecordDetailInfo(SearchTeamMatchRecordParam param) {
        // No offset or limit is set, so every matching row is returned; with no filters at all the
        // whole table is listed.
        QueryBuilder<TeamMatchRecord> queryBuilder = getDao().queryBuilder();
        if (param.getGroundId() != 0L) {
            queryBuilder = queryBuilder.where(TeamMatchRecordDao.Properties.GroundId.eq(param.getGroundId()));
        }
        if (param.getDeviceId() != 0) {
            queryBuilder = queryBuilder.where(TeamMatchRecordDao.Properties.DeviceId.eq(param.getDeviceId()));
        }
        // Null or empty strings add no condition.
        if (!TextUtils.isEmpty(param.getUserId())) {
            queryBuilder = queryBuilder.where(TeamMatchRecordDao.Properties.UserId.eq(param.getUserId()));
        }
        if (!TextUtils.isEmpty(param.getGameId())) {
            queryBuilder = queryBuilder.where(TeamMatchRecordDao.Properties.GameId.eq(param.getGameId()));
        }
        if (!TextUtils.isEmpty(param.getTeamId())) {
            queryBuilder = queryBuilder.where(TeamMatchRecordDao.Properties.TeamId.eq(param.getTeamId()));
        }
        // An id list that is null or empty adds no condition; otherwise only rows whose Id is in
        // the list match.
        if ((param.getIds() != null) && (param.getIds().size() > 0)) {
            queryBuilder = queryBuilder.where(TeamMatchRecordDao.Properties.Id.in(param.getIds()));
        }
        return queryList(queryBuilder);
    }

    /**
     * Picks the record with the latest StartTime among those whose Status is 2. The limit of 1
     * keeps unique() from seeing more than one row, and it returns null when none match.
     */
    public TeamMatchRecord getMyNearRecordInfo() {
        return this.getDao().queryBuilder().where(
                TeamMatchRecordDao.Properties.Status.eq(2)).orderDesc(TeamMatchRecordDao.Properties.StartTime).offset(0).limit(1).unique();
    }

    /**
     * Looks up by primary key; returns null when no row has that id.
     */
    public TeamMatchRecord getRecordInfoById(long id) {
        return this.getDao().load(id);
    }

    /**
     * Returns the user's records with the newest StartTime first, skipping offset rows and
     * returning at most limit; for example, offset 20 and limit 10 give the 21st to 30th records.
     */
    public TeamMatchRecordArrayResp getRecordsInfoByUserId(String userId, int offset, int limit) {
        QueryBuilder<TeamMatchRecord> builder=this.getDao().queryBuilder().where(
                TeamMatchRecordDao.Properties.UserId.eq(userId)).orderDesc(TeamMatchRecordDao.Properties.StartTime);
        builder.offset(offset).limit(limit);
        return queryList(builder);
    }

    /**
     * Same paging and order as getRecordsInfoByUserId, but both conditions must hold: the user id
     * matches and Status is 2.
     */
    public TeamMatchRecordArrayResp getRecordsInfoOfFinishedByUserId(String userId,int offset,int limit) {
        QueryBuilder<TeamMatchRecord> builder=this.getDao().queryBuilder().where(
                TeamMatchRecordDao.Properties.UserId.eq(userId),TeamMatchRecordDao.Properties.Status.eq(2)).orderDesc(TeamMatchRecordDao.Properties.StartTime);
        builder.offset(offset).limit(limit);
        return queryList(builder);
    }

    /**
     * A null array writes nothing; each record is inserted, or replaces the row with the same key,
     * in array order.
     */
    public void insertOrReplace(TeamMatchRecord[] records) {
        if (records != null) {
            TeamMatchRecordDao dao = this.getDao();
            for (TeamMatchRecord record : records) {
                dao.insertOrReplace(record);
            }
        }
    }

    /**
     * Returns null rather than an empty array when the list is null or empty.
     */
    public TeamMatchRecord[] listToArray(List<TeamMatchRecord> list) {
        int size = list != null ? list.size() : 0;
        if (size > 0) {
            TeamMatchRecord[] array = new TeamMatchRecord[list.size()];
            list.toArray(array);
            return array;
        }
        return null;
    }

    /**
     * Total comes from a separate count() query on the same builder, and count comes from the size
     * of list(). When nothing is found, setResult is not called.
     */
    public TeamMatchRecordArrayResp queryList(QueryBuilder<TeamMatchRecord> queryBuilder) {
        TeamMatchRecordArrayResp resp = new TeamMatchRecordArrayResp();
        resp.setTotal((int)queryBuilder.count());
        List<TeamMatchRecord> list = queryBuilder.list();
        int size = list != null ? list.size() : 0;
        resp.setCount(size);
        if (size > 0) {
            resp.setResult(listToArray(list));
        }
        return resp;
    }
}
