/*
 * Supplies data-point message ids to request. A static table maps levels to id lists, and only
 * LEVEL_DEFAULT is filled. getDpIdsByLevel intersects the table entry with the fixed list from
 * extractDpIdsFromPropTable. The table list is narrowed in place, so the stored entry keeps that
 * result for later calls.
 */
package com.talririo.smartcall.utils;

import android.util.SparseArray;

import com.talririo.smartcall.pty.PropertiesLoader;

import java.util.ArrayList;
import java.util.List;

public class PropsTableHelper {
    public static final int LEVEL_DEFAULT = 0;

    private static final SparseArray<List<Integer>> sLevelDpMsgIds = new SparseArray<>();

    static {
        //添加默认级别
        List<Integer> msgIds = new ArrayList<>();
        msgIds.add(201);
        msgIds.add(206);
        msgIds.add(204);
        msgIds.add(222);
        msgIds.add(501);
        msgIds.add(207);
        msgIds.add(553);
        sLevelDpMsgIds.put(LEVEL_DEFAULT, msgIds);
    }

    /**
     * 从属性表中获取DpId
     *
     * @param level   等级
     * @param isLocal 是否是局域网
     * @return 消息
     */
    public static List<Integer> extractDpIdsFromPropTable(int level, boolean isLocal) {
        // Ignores level and isLocal and builds a new eight-id list on every call.
        List<Integer> dpMsgIds = new ArrayList<>();
        PropertiesLoader.getInstance();
        dpMsgIds.add(201);
        dpMsgIds.add(206);
        dpMsgIds.add(204);
        dpMsgIds.add(222);
        dpMsgIds.add(501);
        dpMsgIds.add(207);
        dpMsgIds.add(543);
        dpMsgIds.add(553);
        return dpMsgIds;
    }


    /**
     * 根据设备的映射表中拉取数据
     */
    public static List<Integer> getDpIdsByLevel(int propSafeLevel, int level, boolean isLocal) {
        // An unknown level gives null, so the extracted list is returned as is.
        List<Integer> msgIds = sLevelDpMsgIds.get(level);
        return getSame(msgIds, PropsTableHelper.extractDpIdsFromPropTable(propSafeLevel, isLocal));
    }

    /**
     * 获取相同消息IDs
     */
    private static List<Integer> getSame(List<Integer> msg1, List<Integer> msg2) {
        // When either side is null or empty, the other list is returned unchanged.
        if (msg1 == null || msg1.size() == 0) {
            return msg2;
        }
        if (msg2 == null || msg2.size() == 0) {
            return msg1;
        }
        // Removes from msg1 the ids absent in msg2 and keeps msg1's order. For the default level,
        // every id is also in the extracted list, so nothing is removed and 543 (only in msg2) is
        // not added.
        ArrayList<Integer> remove = new ArrayList<>(msg1);
        remove.removeAll(msg2);
        msg1.removeAll(remove);
        return msg1;
    }

}
