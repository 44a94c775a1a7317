/*
 * Merges operation records so that each creator keeps one entry: the last one for that creator in
 * the input list. It returns those entries in a new list ordered by creation time, oldest first.
 */
package com.pelvovio.utils;

import com.pelvovio.data.bean.operate.OperateRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合并同类操作记录
 *
 */
public class CoverSameOperateUtil {

    // 按创建时间比较操作记录
    private static class TeamComparator implements Comparator<OperateRecord>{

        @Override
        public int compare(OperateRecord lhs, OperateRecord rhs) {
            // Returning 1, -1 or 0 makes the sort put the earlier createTime first. Ties come out
            // in whatever order the HashMap produced, which is unspecified.
            if(lhs.getCreateTime() > rhs.getCreateTime()){
                return 1;
            }else if(lhs.getCreateTime() < rhs.getCreateTime()){
                return -1;
            }

            return 0;
        }
    }

    public static List<OperateRecord> coverJoinTeamOperate(List<OperateRecord> data) {
        // 同一创建者只保留最后一条记录
        Map<Object, OperateRecord> ores = new HashMap<>();
        for (OperateRecord or : data) {
            // A later record overwrites an earlier one with an equal creator key. Example:
            // A(creator 1, time 5), B(creator 2, time 3) and C(creator 1, time 9) leave C and B,
            // which are then sorted to B, C.
            ores.put(or.getCreator(), or);
        }
        Collection<OperateRecord> list = ores.values();

        // The values view is copied into an ArrayList because it cannot be sorted in place. An
        // empty input gives an empty list.
        ArrayList<OperateRecord> records = new ArrayList<>(list);
        Collections.sort(records, new TeamComparator());
        return records;
    }
}
