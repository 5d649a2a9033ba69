/*
 * Size and emptiness checks where a null list counts as empty with size 0.
 */
package com.talririo.shellutils;

import java.util.List;

/**
 * Null-safe list checks.
 */
public class ListUtils {

    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
