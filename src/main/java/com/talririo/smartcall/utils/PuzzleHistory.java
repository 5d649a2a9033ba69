/*
 * Decodes history recording bitmaps into per-day lists of one-minute segments and passes each
 * non-empty day to HistoryVideoContainer. Each dataMap entry maps a start time in seconds to
 * units. Unit i covers the eight minutes from begin + i*480, bit k of video marks recording in
 * minute k, and bit k of mode gives that segment's mode. The three parsers differ in day keys:
 * parseBit_OS172 and parseBit key each segment by its own start, while parseBit_OS17 files a whole
 * entry under the entry's start date.
 */
package com.talririo.smartcall.utils;

import android.util.Log;

import com.talririo.smartcall.entity.HistoryVideoContainer;
import com.talririo.smartcall.entity.msg.MsgTimeData;
import com.talririo.smartcall.entity.msg.req.HistoryBitRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgHistoryListBaseRsp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PuzzleHistory {

    private static final String TAG = "PuzzleHistory";
    private static final String safeForamtPattern = "yyyy-MM-dd";
    /**
     * safeFormat and safeFormat_ use Locale.UK and the others the default locale. None sets a time
     * zone, so all format in the device's default zone.
     */
    public static final SimpleDateFormat safeFormat = new SimpleDateFormat(safeForamtPattern, Locale.UK);
    public static final SimpleDateFormat safeFormatlocal = new SimpleDateFormat(safeForamtPattern);
    public static final SimpleDateFormat safeFormatlocalShow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * HOLDER[k] holds k+1 zeros and is used only for padding in flatIntTo8bitStr.
     */
    private static final String[] HOLDER = {"0", "00", "000", "0000", "00000", "000000", "0000000", "00000000"};
    public static final SimpleDateFormat safeFormat_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);


    /**
     * Prints the binary of 0x7fff (fifteen ones) and bit counts 15 and 3. 28 is 11100.
     */
    public static void main(String[] args) {
        System.out.println(":what" + Integer.toBinaryString(0x7fff));
        System.out.println(":what" + getBitCnt(0x7fff));
        System.out.println(":what" + getBitCnt(28));
    }

    private static void flatBitList(List<HistoryBitRsp.Unit> units) {
        Collections.reverse(new LinkedList<>(units));
    }

    /**
     * Pads to eight characters. For x=5, s is "101", length is 8-3-1=4, and HOLDER[4] is five
     * zeros, giving "00000101". Strings of eight or more characters, such as a negative x, are
     * returned unpadded.
     */
    public static String flatIntTo8bitStr(int x) {
        String s = Integer.toBinaryString(x);
        int i = 8;
        int length = i - s.length() - 1;
        int truth = Math.max(length, 0);
        return s.length() >= i ? s : HOLDER[truth] + s;
    }

    //analyze history video bit data
    public static void parseBit_OS172(HistoryBitRsp obj) {
        // A null dataMap returns without touching the container.
        Set<Integer> keys = obj.dataMap == null ? null : obj.dataMap.keySet();
        if (keys == null) {
            return;
        }
        Map<String, ArrayList<MsgTimeData>> dateMap = new HashMap<>(16);
        for (Integer begin : keys) {
            List<HistoryBitRsp.Unit> pieces = obj.dataMap.get(begin);
            Log.d(TAG, "parseBit_OS172: 起始时间转化为本地时间：　" + PuzzleHistory.safeFormatlocal.format(begin.longValue() * 1000));
            //按8分钟一块遍历
            int total = com.talririo.shellutils.ListUtils.getSize(pieces);
            for (int i = 0; i < total; i++) {
                HistoryBitRsp.Unit unit = pieces.get(i);
                if (unit.video == 0) { //该8分钟块内没有录像
                    continue;
                }
                // Box start in seconds. For example, begin 1000 and i=2 give 1000 + 960 = 1960.
                long everyBoxStartTime = begin + i * 8 * 60;
                int video = unit.video;
                int dArrayInx = 0;
                // Walks bits from the lowest. For example, video 0b101 gives segments at box+0 and
                // box+120. A negative video fails the test at once and yields no segments.
                while (video > 0) {
                    if ((video & 1) == 1) {
                        //主要封装成msgTimeDate
                        long everyVideoStartTime = everyBoxStartTime + dArrayInx * 60;
                        Log.d(TAG, "这条录像开始时间: " + safeFormatlocalShow.format(everyVideoStartTime * 1000));
                        // Every segment lasts 60 seconds, and its mode is the same-position bit of
                        // unit.mode.
                        MsgTimeData msgTimeData = new MsgTimeData(everyVideoStartTime, 60, (unit.mode >> dArrayInx) & 1);
                        //封装成dateKey
                        String dateKey = safeFormatlocal.format(everyVideoStartTime * 1000);
                        ArrayList<MsgTimeData> dateList = (ArrayList<MsgTimeData>) dateMap.get(dateKey);
                        if (dateList == null) {
                            dateList = new ArrayList<>();
                            dateMap.put(dateKey, dateList);
                        }
                        dateList.add(msgTimeData);

                    }
                    dArrayInx++;
                    video >>= 1;
                }
            }
        }
        // addDateList runs once per day key and skips empty lists.
        if (dateMap.size() > 0) {
            //config data
            for (String date : dateMap.keySet()) {
                ArrayList<MsgTimeData> dayMsgList = dateMap.get(date);
                if (com.talririo.shellutils.ListUtils.isEmpty(dayMsgList)) {
                    continue;
                }
                HistoryVideoContainer.getInstance().addDateList(date, dayMsgList);
            }
        }
    }

    /**
     * @param obj data
     */
    public static void parseBit_OS17(HistoryBitRsp obj) {
        Set<Integer> keys = obj.dataMap == null ? null : obj.dataMap.keySet();
        if (keys == null) {
            return;
        }
        Map<String, ArrayList<MsgTimeData>> dateMap = new HashMap<>(16);
        for (Integer begin : keys) {
            List<HistoryBitRsp.Unit> pieces = obj.dataMap.get(begin);

            // The whole entry goes under its start date, so segments past midnight stay on that
            // day.
            String dateKey = safeFormat.format(begin * 1000L);
            Log.i(TAG, "解析到：" + dateKey);
            // The list is created even if every unit is zero. The isEmpty check below then skips
            // it.
            ArrayList<MsgTimeData> dateList = (ArrayList<MsgTimeData>) dateMap.get(dateKey);
            if (dateList == null) {
                dateList = new ArrayList<>();
                dateMap.put(dateKey, dateList);
            }
            //按8分钟一块遍历
            int total = com.talririo.shellutils.ListUtils.getSize(pieces);
            for (int i = 0; i < total; i++) {
                HistoryBitRsp.Unit unit = pieces.get(i);
                if (unit.video == 0) { //该8分钟块内没有录像
                    continue;
                }
                long everyBoxStartTime = begin + i * 8 * 60;
                int video = unit.video;
                int dArrayInx = 0;
                while (video > 0) {
                    if ((video & 1) == 1) {
                        //主要封装成msgTimeDate
                        long everyVideoStartTime = everyBoxStartTime + dArrayInx * 60;
                        Log.d(TAG, "这条录像开始时间: " + getTestTime(everyVideoStartTime * 1000));
                        MsgTimeData msgTimeData = new MsgTimeData(everyVideoStartTime, 60, (unit.mode >> dArrayInx) & 1);
                        dateList.add(msgTimeData);

                    }
                    dArrayInx++;
                    video >>= 1;
                }
            }
        }
        if (dateMap.size() > 0) {
            //config data
            for (String date : dateMap.keySet()) {
                ArrayList<MsgTimeData> dayMsgList = dateMap.get(date);
                if (com.talririo.shellutils.ListUtils.isEmpty(dayMsgList)) {
                    continue;
                }
                HistoryVideoContainer.getInstance().addDateList(date, dayMsgList);
            }
        }
    }

    /**
     * Formats epoch milliseconds as date and time with the UK-locale format.
     */
    public static String getTestTime(long l) {
        return safeFormat_.format(new Date(l));
    }

    public static void parseBit(HistoryBitRsp obj) {
        Set<Integer> keys = obj.dataMap == null ? null : obj.dataMap.keySet();
        if (keys == null) {
            return;
        }
        //封装成MsgTimeData
        Map<String, ArrayList<MsgTimeData>> dateMap = new HashMap<>(16);
        for (Integer begin : keys) {
            List<HistoryBitRsp.Unit> pieces = obj.dataMap.get(begin);

            //按8分钟一块遍历
            Log.d(TAG, "list Size:" + com.talririo.shellutils.ListUtils.getSize(pieces));
            int total = com.talririo.shellutils.ListUtils.getSize(pieces);
            for (int i = 0; i < total; i++) {
                HistoryBitRsp.Unit unit = pieces.get(i);
                if (unit.video == 0) { //该8分钟块内没有录像
                    continue;
                }
                long everyBoxStartTime = begin + i * 8 * 60;
                int video = unit.video;
                int dArrayInx = 0;
                while (video > 0) {
                    if ((video & 1) == 1) {
                        //主要封装成msgTimeDate
                        long everyVideoStartTime = everyBoxStartTime + dArrayInx * 60;
                        // Same decoding as parseBit_OS172, but fields are set directly and the day
                        // key comes from DateFormatSyncUtils with the same date pattern.
                        MsgTimeData msgTimeData = new MsgTimeData();
                        msgTimeData.begin = everyVideoStartTime;
                        msgTimeData.duration = 60;
                        msgTimeData.mode = (unit.mode >> dArrayInx) & 1;
                        //封装成dateKey
                        String dateKey = DateFormatSyncUtils.format(new Date(everyVideoStartTime * 1000), safeForamtPattern);
                        ArrayList<MsgTimeData> dateList = (ArrayList<MsgTimeData>) dateMap.get(dateKey);
                        if (dateList == null) {
                            dateList = new ArrayList<>();
                            dateMap.put(dateKey, dateList);
                        }
                        dateList.add(msgTimeData);

                    }
                    dArrayInx++;
                    video >>= 1;
                }
            }
        }
        if (dateMap.size() > 0) {
            //config data
            for (String date : dateMap.keySet()) {
                ArrayList<MsgTimeData> dayMsgList = dateMap.get(date);
                if (com.talririo.shellutils.ListUtils.isEmpty(dayMsgList)) {
                    continue;
                }
                HistoryVideoContainer.getInstance().addDateList(date, dayMsgList);
            }
        }
    }

    /**
     * Counts set bits and returns 0 for negative input. For example, 28 (11100) gives 3.
     */
    public static int getBitCnt(int value) {
        if (value < 0) {
            return 0;
        }
        int ans = 0;
        while (value > 0) {
            ans += (value & 1);
            value >>= 1;
        }
        return ans;
    }

    public static MsgHistoryListBaseRsp parse(HistoryBitRsp obj) {
        return null;
    }

    public void fetchHistoryArray(int year, int month) {
    }

    public void fetchHistoryByTime(int time) {
    }
}
