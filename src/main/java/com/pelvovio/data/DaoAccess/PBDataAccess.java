/*
 * Base for accessors that builds the app database on demand when no DAO has been set yet.
 */
package com.pelvovio.data.DaoAccess;

import com.pelvovio.app.RuntimeContext;
import com.torletor.data.DataAccess;

import org.greenrobot.greendao.AbstractDao;

/**
 * 用于创建数据库
 *
 */
public class PBDataAccess<DAO extends AbstractDao> extends DataAccess<DAO> {

    /**
     * Returns false if mDao is still null after the build attempt.
     */
    @Override
    public boolean assertDao(){
        if(mDao == null){
            RuntimeContext.getInstance().buildDatabase();
        }
        return mDao != null;
    }

}
