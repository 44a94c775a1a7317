package com.torletor.data;

import org.greenrobot.greendao.AbstractDao;

/**
 * Base of the table helpers: holds the DAO the database hands over when it is built.
 */
public class DataAccess<DAO extends AbstractDao> {
    protected DAO mDao;

    /**
     * Null when no database is open (assertDao may open one first).
     */
    public DAO getDao() {
        assertDao();
        return mDao;
    }

    public void setDao(DAO dao) {
        mDao = dao;
    }

    public boolean assertDao() {
        return mDao != null;
    }
}
