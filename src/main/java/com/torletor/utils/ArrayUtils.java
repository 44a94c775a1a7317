package com.torletor.utils;

import java.util.List;

public class ArrayUtils {
    /**
     * Keeps at most max items from start on, removing the others from the list itself.
     */
    public static <T> List<T> trimList(List<T> list, int start, int max) {
        if (list == null) {
            return null;
        }
        int end = Math.min(list.size(), start + max);
        if (end < list.size()) {
            list.subList(end, list.size()).clear();
        }
        if (start > 0) {
            list.subList(0, Math.min(start, list.size())).clear();
        }
        return list;
    }
}
