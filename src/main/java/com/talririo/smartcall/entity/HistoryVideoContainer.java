/*
 * Holds recording segments grouped by day in a single process-wide instance. The keys are day
 * strings formatted by PuzzleHistory.safeFormat from each segment's start time in seconds.
 * parseListToDateList splits any segment that runs past midnight into two pieces and merges the
 * result into historyMap. addDateList replaces one day's list outright. getDateList,
 * getDateListTransforCloudvideo and getModeByTime read a day back and look up a time within it. A
 * separate sorted list of integer dates is kept through setDateList and is unrelated to the map.
 */
package com.talririo.smartcall.entity;

import android.text.TextUtils;

import com.talririo.shellutils.ListUtils;
import com.talririo.smartcall.entity.msg.MsgTimeData;
import com.talririo.smartcall.oss.CloudVideo;
import com.talririo.smartcall.utils.PuzzleHistory;
import com.talririo.smartcall.utils.TimeUtils;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class HistoryVideoContainer {

    private static HistoryVideoContainer instance;
    private ArrayList<Integer> dateList = new ArrayList<>();
    /**
     * Stays null until getHistoryMap, addDateList or parseJson creates it, which is why isEmpty
     * and getDateList check for null.
     */
    private ConcurrentHashMap<String, ArrayList<MsgTimeData>> historyMap;

    public static HistoryVideoContainer getInstance() {
        if (instance == null) {
            instance = new HistoryVideoContainer();
        }
        return instance;
    }

    public boolean isEmpty() {
        return (historyMap == null || historyMap.size() == 0);
    }

    public void clear() {
        if (historyMap != null) {
            historyMap.clear();
        }
    }

    private HistoryVideoContainer() {
    }

    public void setDateList(ArrayList<Integer> dayList) {
        // Sorts the caller's list in place and keeps that same list object, not a copy.
        Collections.sort(dayList);
        this.dateList = dayList;
    }

    public ArrayList<Integer> getDateList() {
        return dateList;
    }

    public ArrayList<MsgTimeData> getDateList(String day) {
        ArrayList<MsgTimeData> dayList = null;
        if (historyMap != null) {
            dayList = historyMap.get(day);
        }
        return dayList;
    }

    public ArrayList<CloudVideo> getDateListTransforCloudvideo(String key) {
        ArrayList<MsgTimeData> dateList = getDateList(key);
        ArrayList<CloudVideo> temp = new ArrayList<>();
        if (dateList != null) {
            for (MsgTimeData time : dateList) {
                // begin is in seconds and is scaled to milliseconds for CloudVideo; duration is
                // passed through unchanged.
                temp.add(new CloudVideo(time.begin * 1000L, time.duration, ""));
            }
        }
        return temp;
    }

    /**
     * time is in seconds. The method returns the mode of the first segment where begin < time <=
     * begin + duration, and 1 when the day has no list or nothing matches. For example, with begin
     * 100 and duration 50, time 100 gives 1 and time 150 gives that segment's mode.
     */
    public int getModeByTime(long time) {
        ArrayList<MsgTimeData> msgTimes = getDateList(PuzzleHistory.safeFormat.format(new Date(time * 1000)));
        if (ListUtils.getSize(msgTimes) == 0)
            return 1;

        for (MsgTimeData msg : msgTimes) {
            if (msg.begin < time && msg.begin + msg.duration >= time) {
                return msg.mode;
            }
        }
        return 1;
    }

    public ConcurrentHashMap<String, ArrayList<MsgTimeData>> getHistoryMap() {
        if (historyMap == null) {
            historyMap = new ConcurrentHashMap<>(16);
        }
        return historyMap;
    }


    public ArrayList<String> getSortedDateList() {
        // Copies the map so the key set does not change while it is sorted; the keys are sorted as
        // strings.
        Map map = new HashMap<>(getHistoryMap());
        Set keys = map.keySet();

        if (null == keys || keys.size() == 0) {
            return new ArrayList<>();
        }

        ArrayList<String> dateList = new ArrayList<>(keys);
        Collections.sort(dateList);

        return dateList;
    }


    public void addDateList(String date, ArrayList<MsgTimeData> list) {
        if (historyMap == null) {
            historyMap = new ConcurrentHashMap<>(16);
        }
        // The TreeSet drops segments that compare equal under MsgTimeData's ordering. Any list
        // already stored for this date is replaced, not merged.
        ArrayList<MsgTimeData> dataList = new ArrayList<>(new TreeSet<>(list));
        Collections.sort(dataList);

        historyMap.put(date, dataList);
    }

    /**
     * 拆分有时候为跨天视频，拆分为两个正常视频段
     * 又可以分为按照date time得到key查找视频段list
     */
    public void parseListToDateList(List<MsgTimeData> list) {
        synchronized (this) {
            int size = ListUtils.getSize(list);
            if (size > 0) {
                String firstVideoDay = PuzzleHistory.safeFormat.format(new Date(list.get(0).begin * 1000L));
                String lastVideoDay = PuzzleHistory.safeFormat.format(new Date(list.get(--size).begin * 1000L));
                if (!TextUtils.equals(firstVideoDay, lastVideoDay)) {
                }
            }
            // Runs under the instance lock; parseJson is synchronized on the same object, and Java
            // locks are re-entrant, so this does not deadlock.
            parseJson(list);


        }

    }

    // 如果list中有跨天视频，把跨天视频进行拆分，并合并至全局
    private synchronized void parseJson(List<MsgTimeData> list) {
        int size = ListUtils.getSize(list);
        if (size == 0)
            return;

        // First groups the incoming segments by the day of their start, then merges these groups
        // into historyMap.
        Map<String, ArrayList<MsgTimeData>> dayHistory = new HashMap<>(16);
        for (int k = 0; k < size; k++) {
            MsgTimeData time = list.get(k);
            String day = PuzzleHistory.safeFormat.format(new Date(time.begin * 1000L));
            // Despite its name, this holds the day string of the segment's end time; when it
            // differs from day, the segment crosses midnight.
            String duration = PuzzleHistory.safeFormat.format(new Date(time.begin * 1000L + time.duration * 1000));
            // Only a segment that neither starts on an already-seen day nor crosses midnight falls
            // to the else branch, which opens a new list for its day.
            if (dayHistory.containsKey(day) || !TextUtils.equals(day, duration)) {
                ArrayList<MsgTimeData> temp = dayHistory.get(day);
                if (temp == null) {
                    temp = new ArrayList<>();
                    dayHistory.put(day, temp);
                }
                // 处理跨天日期
                if (!TextUtils.equals(day, duration)) {
                    SLog.d("录像跨天");
                    long specificDayEndTime = TimeUtils.getSpecificDayEndTime(time.begin * 1000L);
                    long specificDayStartTime = TimeUtils.getSpecificDayStartTime(time.begin * 1000L);
                    long nextday = specificDayStartTime + 24 * 60 * 60 * 1000;
                    // The first piece runs from begin up to the day end time in seconds. If the
                    // day starts at S seconds and begin is S+85800 with duration 1200, the second
                    // piece below starts at S+86400 with 85800+1200-86400 = 600 seconds.
                    temp.add(new MsgTimeData(time.begin, (int) (specificDayEndTime / 1000 - time.begin), time.mode));
                    MsgTimeData logTimeData = new MsgTimeData(nextday / 1000, (int) (time.begin + time.duration - nextday / 1000), time.mode);
                    ArrayList<MsgTimeData> nextTime = new ArrayList<>();
                    nextTime.add(logTimeData);
                    // The next day's piece is put as a new list under the end-day key.
                    dayHistory.put(duration, nextTime);
                } else {
                    temp.add(time);
                }
            } else {
                ArrayList<MsgTimeData> logtimes = new ArrayList<>();
                logtimes.add(time);
                dayHistory.put(day, logtimes);
            }
        }
        // Merges into the shared instance's map. A day with no entry takes the new sorted list. A
        // day already present gets the new segments appended and the list re-sorted, with no
        // removal of duplicates, unlike addDateList.
        Map<String, ArrayList<MsgTimeData>> historyMap = HistoryVideoContainer.getInstance().getHistoryMap();
        Set<String> keys = dayHistory.keySet();
        for (String key : keys) {
            ArrayList<MsgTimeData> originValue = historyMap.get(key);
            if (originValue == null) {
                ArrayList<MsgTimeData> sortedValue = dayHistory.get(key);
                Collections.sort(sortedValue);
                historyMap.put(key, sortedValue);
            } else {
                originValue.addAll(dayHistory.get(key));
                Collections.sort(originValue);
                historyMap.put(key, originValue);
            }
        }
    }
}
