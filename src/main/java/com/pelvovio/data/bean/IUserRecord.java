package com.pelvovio.data.bean;

/**
 * Implemented Class Record user's behavior(operation or game);
 */
public interface IUserRecord {
    /**
     * Values returned by getRecordType: 0 for operation records, 1 for game records.
     */
    public final static int TYPE_OPERATE_RECORD=0;
    public final static int TYPE_GAME_RECORD=1;
    public int getRecordType();
    public String getRecordUserId();
}
